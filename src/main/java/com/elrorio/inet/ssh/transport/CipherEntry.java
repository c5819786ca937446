/*
 * Holds one JCE cipher algorithm with its SSH key length and a block length worked out once at
 * construction, and builds initialised Cipher objects on request. Both createCipher and
 * computeBlockLength look up the algorithm through the owning factory's provider, or use a
 * NullCipher when javaAlgorithm equals strings[0]. When Message.legacyPadding is true, the
 * provider and the strings[0] check are both skipped. initCipher takes the key algorithm from the
 * cipher's transformation and leaves out the IV for algorithms on the factory's IV-less list.
 */
package com.elrorio.inet.ssh.transport;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherEntry
{

    public final String javaAlgorithm;
    public final int keyLength;
    /**
     * Block size reported by the JCE cipher, captured once so that callers need no new lookup.
     */
    public final int blockLength;
    /**
     * Kept so that the provider is read from the factory when a cipher is built, not when the
     * entry is created.
     */
    final AlgorithmFactory factory;

    public CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength)
    {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;
        blockLength = computeBlockLength();
    }

    /**
     * Returns a new, initialised Cipher on every call. Lookup and init failures, including bad key
     * or IV lengths, become TransportException. The NullCipher path needs no key or IV.
     */
    public Cipher createCipher(byte key[], byte iv[], int mode)
        throws TransportException
    {
        boolean flag = Message.legacyPadding;
        String s = javaAlgorithm;
        if(flag || !s.equals(strings[0]))
            try
            {
                Cipher cipher;
                if(flag)
                    cipher = Cipher.getInstance(s);
                else
                if(AlgorithmFactory.providerOf(factory) != null)
                    cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
                else
                    cipher = Cipher.getInstance(javaAlgorithm);
                initCipher(cipher, mode, key, iv);
                return cipher;
            }
            catch(Exception ex)
            {
                throw new TransportException(ex);
            }
        else
            return new NullCipher();
    }

    /**
     * Throws IllegalArgumentException so that AlgorithmFactory.addCipher rejects an algorithm that
     * cannot be resolved at registration.
     */
    private int computeBlockLength()
    {
        boolean flag = Message.legacyPadding;
        String s = javaAlgorithm;
        if(flag || !s.equals(strings[0]))
            try
            {
                Cipher cipher;
                if(flag)
                    cipher = Cipher.getInstance(s);
                else
                if(AlgorithmFactory.providerOf(factory) != null)
                    cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
                else
                    cipher = Cipher.getInstance(javaAlgorithm);
                return cipher.getBlockSize();
            }
            catch(Exception ex)
            {
                throw new IllegalArgumentException(strings[1] + javaAlgorithm);
            }
        else
            return (new NullCipher()).getBlockSize();
    }

    private void initCipher(Cipher cipher, int mode, byte key[], byte iv[])
        throws Exception
    {
        // A transformation such as "aes/cbc/nopadding" becomes "AES/CBC/NOPADDING", and the part
        // before the first slash, "AES", names the key. A name with no slash is used whole.
        String keyAlgorithm = cipher.getAlgorithm().toUpperCase();
        int slash = keyAlgorithm.indexOf('/');
        if(slash > 0)
            keyAlgorithm = keyAlgorithm.substring(0, slash);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, keyAlgorithm);
        IvParameterSpec spec = null;
        // For listed algorithms the spec stays null, so Cipher.init gets no IV parameters.
        if(!AlgorithmFactory.getIvlessCiphers().contains(keyAlgorithm))
            spec = new IvParameterSpec(iv);
        cipher.init(mode, secretKeySpec, spec);
    }

    /**
     * Two-entry table: strings[0] is the algorithm name that selects NullCipher, and strings[1] is
     * the prefix of the block-length failure message.
     */
    private static final String strings[];

    /**
     * Each entry is built by XORing its chars with a key that cycles through five values by
     * position.
     */
    static 
    {
        String as[] = new String[2];
        String s = "";
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            default:
                k ^= 8;
                break;

            case 1: // '\001'
                k ^= 0xb;
                break;

            case 2: // '\002'
                k ^= 0x3e;
                break;

            case 3: // '\003'
                k ^= 0x1b;
                break;

            case 0: // '\0'
                k ^= 0x71;
                break;
            }
            ac[j] = (char)k;
        }

        as[0] = (new String(ac)).intern();
        s = "";
        ac = s.toCharArray();
        i = ac.length;
        for(int l = 0; l < i; l++)
        {
            int i1 = ac[l];
            switch(l % 5)
            {
            default:
                i1 ^= 8;
                break;

            case 1: // '\001'
                i1 ^= 0xb;
                break;

            case 2: // '\002'
                i1 ^= 0x3e;
                break;

            case 3: // '\003'
                i1 ^= 0x1b;
                break;

            case 0: // '\0'
                i1 ^= 0x71;
                break;
            }
            ac[l] = (char)i1;
        }

        as[1] = (new String(ac)).intern();
        strings = as;
    }
}
