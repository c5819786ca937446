/*
 * Holds one JCE MAC algorithm name with its SSH key length and builds a keyed Mac for each
 * createMac call. The algorithm is looked up through the owning factory's provider, unless
 * javaAlgorithm equals nullAlgorithm, in which case a NullMac is returned. When
 * Message.legacyPadding is true, the provider and the nullAlgorithm check are both skipped.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacEntry
{

    public final String javaAlgorithm;
    public final int keyLength;
    final AlgorithmFactory factory;

    public MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength)
    {
        this.factory = factory;
        this.javaAlgorithm = javaAlgorithm;
        this.keyLength = keyLength;
    }

    /**
     * Lookup and init failures become TransportException. Each call builds a separate Mac, so
     * callers do not share MAC state.
     */
    public Mac createMac(byte key[])
        throws TransportException
    {
        boolean flag = Message.legacyPadding;
        String s = javaAlgorithm;
        if(flag || !s.equals(nullAlgorithm))
            try
            {
                Mac mac;
                if(flag)
                    mac = Mac.getInstance(s);
                else
                if(AlgorithmFactory.providerOf(factory) != null)
                    mac = Mac.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
                else
                    mac = Mac.getInstance(javaAlgorithm);
                initMac(mac, key);
                return mac;
            }
            catch(Exception ex)
            {
                throw new TransportException(ex);
            }
        else
            return new NullMac();
    }

    private void initMac(Mac mac, byte key[])
        throws Exception
    {
        // The key is tagged with the Mac's own algorithm name, and the key bytes are used as
        // given.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(secretKeySpec);
    }

    private static final String nullAlgorithm;

    /**
     * Builds nullAlgorithm by XORing each char with a key that cycles through five values by
     * position.
     */
    static 
    {
        String s = "";
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            default:
                k ^= 0x7d;
                break;

            case 1: // '\001'
                k ^= 0x57;
                break;

            case 2: // '\002'
                k ^= 0x3c;
                break;

            case 3: // '\003'
                k ^= 0x7d;
                break;

            case 0: // '\0'
                k ^= 0x74;
                break;
            }
            ac[j] = (char)k;
        }

        nullAlgorithm = (new String(ac)).intern();
    }
}
