/*
 * Keeps per-category registries of SSH algorithm names (key exchange, compression, cipher, MAC,
 * host key format, language), each with one preferred entry, plus a map from key type names to key
 * format names. The constructors register a default set, and each add method may update the
 * preference under the rule that depends on the shared static Message.legacyPadding. The get
 * methods build a new implementation on every call: compression and key formats through
 * no-argument constructors, key exchange through a Transport constructor, and ciphers and MACs
 * through CipherEntry and MacEntry, which read this factory's provider back through providerOf.
 * The getAll methods copy a registry into a name list with the preferred name moved to the front,
 * and createInitMessage puts those lists into a SshMsgKexInit. The maps and the set are
 * synchronized wrappers, but the preferred fields are plain fields that are read and written
 * without locking.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class AlgorithmFactory {

    /**
     * JCE provider name passed to Cipher.getInstance and Mac.getInstance; null means the default
     * provider lookup.
     */
    private String provider;
    /**
     * SSH name to Compression implementation class, instantiated per getCompression call.
     */
    private Map compressions;
    private String preferredCompression;
    /**
     * SSH name to MacEntry.
     */
    private Map macs;
    private String preferredMac;
    /**
     * SSH name to CipherEntry; each entry's block length is fixed when it is added.
     */
    private Map ciphers;
    private String preferredCipher;
    /**
     * SSH name to KeyExchange class, which must have a public constructor taking a Transport.
     */
    private Map keyExchanges;
    private String preferredKeyExchange;
    /**
     * SSH name to KeyFormat class.
     */
    private Map keyFormats;
    private String preferredKeyFormat;
    private Set languages;
    private String preferredLanguage;
    /**
     * SSH key type name to a key format name, which getSshKeyFormat resolves through keyFormats.
     */
    private Map sshKeyFormats;
    /**
     * Java algorithm name given to the zero-key-length cipher and MAC entries registered by the
     * constructors.
     */
    private static final String nullAlgorithm;
    private static final char separator = '/';
    /**
     * Name table built in the static block, used both as registered names and as prefixes of
     * precondition failure messages.
     */
    private static final String[] strings;
    // Ciphers that are initialised without an IV
    private static final List<String> ivlessCiphers;

    /**
     * The order of the add calls matters: while legacyPadding is false, the first entry added to
     * each category becomes its preferred entry.
     */
    public AlgorithmFactory(String provider) {
        // Value of the shared flag on entry, used again at the end of the constructor.
        boolean flag = Message.legacyPadding;
        // Set before any addCipher call, so each CipherEntry's block length is looked up with this
        // provider.
        this.provider = provider;
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());
        addKeyExchange(strings[11], DHKeyExchange.class);
        addCompression(strings[13], NullCompression.class);
        addCompression(strings[16], ZlibCompression.class);
        addCipher(strings[19], strings[21], 16);
        addCipher(strings[20], strings[18], 24);
        addCipher(strings[13], nullAlgorithm, 0);
        addMac(strings[10], strings[8], 16);
        addMac(strings[17], strings[7], 20);
        addMac(strings[13], nullAlgorithm, 0);
        addKeyFormat(strings[14], RSAKeyFormat.class);
        addKeyFormat(strings[12], DSSKeyFormat.class);
        addSshKeyFormat(strings[9], strings[14]);
        addSshKeyFormat(strings[15], strings[12]);
        // When Preconditions.mode is non-zero, the static Message.legacyPadding ends up as the
        // inverse of its value on entry, which changes how later add, remove and sort calls behave
        // in every instance.
        if(Preconditions.mode != 0)
            Message.legacyPadding = !flag;
    }

    public AlgorithmFactory() {
        this(null);
    }

    /**
     * Same defaults as the main constructor, but registers only the given cipher in place of the
     * default ciphers and leaves Message.legacyPadding untouched. The provider is null, so that
     * cipher's block length is resolved with the default provider.
     */
    public AlgorithmFactory(String cipherName, String javaAlgorithm, int keyLenght) {
        provider = null;
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());
        addKeyExchange(strings[11], DHKeyExchange.class);
        addCompression(strings[13], NullCompression.class);
        addCompression(strings[16], ZlibCompression.class);
        addCipher(cipherName, javaAlgorithm, keyLenght);
        addMac(strings[10], strings[8], 16);
        addMac(strings[17], strings[7], 20);
        addMac(strings[13], nullAlgorithm, 0);
        addKeyFormat(strings[14], RSAKeyFormat.class);
        addKeyFormat(strings[12], DSSKeyFormat.class);
        addSshKeyFormat(strings[9], strings[14]);
        addSshKeyFormat(strings[15], strings[12]);
    }

    /**
     * CipherEntry and MacEntry call this each time they build a JCE object, so setProvider affects
     * later createCipher and createMac calls but not block lengths already computed.
     */
    static String providerOf(AlgorithmFactory factory) {
        return factory.provider;
    }

    /**
     * CipherEntry.initCipher checks the upper-cased key algorithm against this list to decide
     * whether to pass an IvParameterSpec.
     */
    static List getIvlessCiphers() {
        return ivlessCiphers;
    }

    /**
     * A negative key length fails the precondition. A duplicate name overwrites the earlier entry.
     */
    public void addCipher(String SSHName, String javaAlgorithm, int keyLenght) {
        Preconditions.checkNotNull(SSHName);
        Preconditions.checkNotNull(javaAlgorithm);
        Preconditions.checkNotLessThan(keyLenght, 0L, strings[5] + keyLenght);
        // Building the CipherEntry resolves the JCE cipher at once, so an unavailable algorithm is
        // rejected here with IllegalArgumentException.
        ciphers.put(SSHName, new CipherEntry(this, javaAlgorithm, keyLenght));
        // With legacyPadding false, only the first cipher added becomes preferred; with it true,
        // every added cipher becomes preferred, so the last one wins.
        if(!Message.legacyPadding)
        {
            if(preferredCipher != null)
                return;
        }
        setPrefferedCipher(SSHName);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void addCompression(String SSHName, Class compressionClass) {
        Preconditions.checkNotNull(SSHName);
        Preconditions.checkNotNull(compressionClass);
        compressions.put(SSHName, compressionClass);
        if(!Message.legacyPadding)
        {
            if(preferredCompression != null)
                return;
        }
        setPrefferedCompression(SSHName);
    }

    /**
     * If the preferred entry is removed, the replacement is the first key in HashMap iteration
     * order, which is unspecified, or null once the map is empty.
     */
    public void removeCompression(String name) {
        Preconditions.checkNotNull(name);
        compressions.remove(name);
        if(name.equals(preferredCompression))
            preferredCompression = compressions.isEmpty() ? null : (String) compressions.keySet().toArray()[0];
    }

    public boolean containsCompression(String name) {
        Preconditions.checkNotNull(name);
        return compressions.containsKey(name);
    }

    /**
     * An unknown name fails the precondition before the try block, so it is not wrapped. Failures
     * from instantiation or from init(mode) become TransportException.
     */
    public Compression getCompression(String name, int mode)
            throws TransportException {
        Preconditions.checkArgument(containsCompression(name), strings[23]);
        Class compressionClass = (Class) compressions.get(name);
        try {
            Compression c = (Compression) compressionClass.newInstance();
            c.init(mode);
            return c;
        } catch (Exception ex) {
            throw new TransportException(ex);
        }
    }

    public String getPrefferedCompression() {
        return preferredCompression;
    }

    public void setPrefferedCompression(String compression) {
        Preconditions.checkArgument(containsCompression(compression),
                strings[22] + compression);
        preferredCompression = compression;
    }

    /**
     * The local array shadows the field; the registry itself is not reordered.
     */
    public SshNameList getAllCompressions() {
        Set keys = compressions.keySet();
        String compressions[] = (String[]) keys.toArray(new String[keys
                .size()]);
        sortPreferredFirst(preferredCompression, compressions);
        return new SshNameList(compressions);
    }

    /**
     * Same validation and preference rule as addCipher. The MacEntry does not touch JCE until
     * createMac.
     */
    public void addMac(String name, String javaAlgorithm, int keyLenght) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(javaAlgorithm);
        Preconditions.checkNotLessThan(keyLenght, 0L, strings[5] + keyLenght);
        macs.put(name, new MacEntry(this, javaAlgorithm, keyLenght));
        if(!Message.legacyPadding)
        {
            if(preferredMac != null)
                return;
        }
        setPrefferedMac(name);
    }

    public void removeMac(String name) {
        Preconditions.checkNotNull(name);
        macs.remove(name);
        if(name.equals(preferredMac))
            preferredMac = macs.isEmpty() ? null : (String) macs.keySet().toArray()[0];
    }

    public boolean containsMac(String name) {
        Preconditions.checkNotNull(name);
        return macs.containsKey(name);
    }

    /**
     * Each call returns a new Mac keyed with the given bytes.
     */
    public Mac getMac(String name, byte key[])
            throws TransportException {
        Preconditions.checkArgument(containsMac(name), strings[2] + name);
        return ((MacEntry) macs.get(name)).createMac(key);
    }

    public int getMacKeyLength(String name) {
        Preconditions.checkArgument(containsMac(name), strings[2] + name);
        return ((MacEntry) macs.get(name)).keyLength;
    }

    public String getPrefferedMac() {
        return preferredMac;
    }

    public void setPrefferedMac(String macType) {
        Preconditions.checkArgument(containsMac(macType), strings[2] + macType);
        preferredMac = macType;
    }

    public SshNameList getAllMacs() {
        Set keys = macs.keySet();
        String macs[] = (String[]) keys.toArray(new String[keys.size()]);
        sortPreferredFirst(preferredMac, macs);
        return new SshNameList(macs);
    }

    /**
     * With legacyPadding false, the entry is removed and the preference is recomputed only if the
     * removed name was preferred. With it true, the map is left as it is and resetPrefferedCipher
     * runs.
     */
    public void removeCipher(String name) {
        Preconditions.checkNotNull(name);
        if(!Message.legacyPadding)
        {
            ciphers.remove(name);
            if(!name.equals(preferredCipher))
                return;
        }
        resetPrefferedCipher();
    }

    public boolean containsCipher(String name) {
        Preconditions.checkNotNull(name);
        return ciphers.containsKey(name);
    }

    public Cipher getCipher(String name, byte key[], byte iv[], int mode)
            throws TransportException {
        Preconditions.checkArgument(containsCipher(name), strings[1] + name);
        return ((CipherEntry) ciphers.get(name)).createCipher(key, iv, mode);
    }

    public int getCipherKeyLength(String name) {
        Preconditions.checkArgument(containsCipher(name), strings[1] + name);
        return ((CipherEntry) ciphers.get(name)).keyLength;
    }

    /**
     * Returns the block size captured when the cipher was added, without a new JCE lookup.
     */
    public int getCipherBlockLength(String name) {
        Preconditions.checkArgument(containsCipher(name), strings[1] + name);
        return ((CipherEntry) ciphers.get(name)).blockLength;
    }

    public String getPrefferedCipher() {
        return preferredCipher;
    }

    public void setPrefferedCipher(String cipherType) {
        Preconditions.checkArgument(containsCipher(cipherType), strings[1] + cipherType);
        preferredCipher = cipherType;
    }

    public SshNameList getAllCiphers() {
        Set keys = ciphers.keySet();
        String ciphers[] = (String[]) keys.toArray(new String[keys.size()]);
        sortPreferredFirst(preferredCipher, ciphers);
        return new SshNameList(ciphers);
    }

    public void addKeyExchange(String name, Class keyExchangeClass) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(keyExchangeClass);
        keyExchanges.put(name, keyExchangeClass);
        if(!Message.legacyPadding)
        {
            if(preferredKeyExchange != null)
                return;
        }
        setPrefferedKeyExchange(name);
    }

    public void removeKeyExchange(String name) {
        Preconditions.checkNotNull(name);
        keyExchanges.remove(name);
        if(name.equals(preferredKeyExchange))
            preferredKeyExchange = keyExchanges.isEmpty() ? null : (String) keyExchanges.keySet().toArray()[0];
    }

    public boolean containsKeyExchange(String name) {
        Preconditions.checkNotNull(name);
        return keyExchanges.containsKey(name);
    }

    /**
     * Looks up a public constructor taking exactly a Transport. A missing constructor or an
     * exception thrown from it is wrapped in TransportException.
     */
    public KeyExchange getKeyExchange(String name, Transport transport)
            throws TransportException {
        Preconditions.checkArgument(containsKeyExchange(name), strings[3] + name);
        Class keyExchangeClass = (Class) keyExchanges.get(name);
        Class argumentsTypes[] = {
                Transport.class
        };
        try {
            Constructor constructor = keyExchangeClass
                    .getConstructor(argumentsTypes);
            return (KeyExchange) constructor.newInstance(transport);
        } catch (Exception ex) {
            throw new TransportException(ex);
        }
    }

    public String getPrefferedKeyExchange() {
        return preferredKeyExchange;
    }

    public void setPrefferedKeyExchange(String KeyExchangeType) {
        Preconditions.checkArgument(containsKeyExchange(KeyExchangeType),
                strings[3] + KeyExchangeType);
        preferredKeyExchange = KeyExchangeType;
    }

    public SshNameList getAllKeyExchanges() {
        Set keys = keyExchanges.keySet();
        String keyExchanges[] = (String[]) keys.toArray(new String[keys
                .size()]);
        sortPreferredFirst(preferredKeyExchange, keyExchanges);
        return new SshNameList(keyExchanges);
    }

    /**
     * Sets the field directly instead of going through setPrefferedKeyFormat; the name was just
     * added, so the setter's check would pass anyway.
     */
    public void addKeyFormat(String name, Class keyFormatClass) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(keyFormatClass);
        keyFormats.put(name, keyFormatClass);
        if(!Message.legacyPadding)
        {
            if(preferredKeyFormat != null)
                return;
        }
        preferredKeyFormat = name;
    }

    public void removeKeyFormat(String name) {
        Preconditions.checkNotNull(name);
        keyFormats.remove(name);
        if(name.equals(preferredKeyFormat))
            preferredKeyFormat = keyFormats.isEmpty() ? null : (String) keyFormats.keySet().toArray()[0];
    }

    public boolean containsKeyFormat(String name) {
        Preconditions.checkNotNull(name);
        return keyFormats.containsKey(name);
    }

    /**
     * Returns a new KeyFormat instance on every call.
     */
    public KeyFormat getKeyFormat(String name)
            throws TransportException {
        Preconditions.checkArgument(containsKeyFormat(name), strings[0] + name);
        Class keyFormatClass = (Class) keyFormats.get(name);
        try {
            return (KeyFormat) keyFormatClass.newInstance();
        } catch (Exception ex) {
            throw new TransportException(ex);
        }
    }

    public void setPrefferedKeyFormat(String KeyFormatType) {
        Preconditions.checkArgument(containsKeyFormat(KeyFormatType),
                strings[0] + KeyFormatType);
        preferredKeyFormat = KeyFormatType;
    }

    public String getPrefferedFormat() {
        return preferredKeyFormat;
    }

    public SshNameList getAllKeyFormats() {
        Set keys = keyFormats.keySet();
        String keyFormats[] = (String[]) keys.toArray(new String[keys.size()]);
        sortPreferredFirst(preferredKeyFormat, keyFormats);
        return new SshNameList(keyFormats);
    }

    /**
     * The constructors register no languages, so getAllLanguages is empty and preferredLanguage
     * stays null until this is called.
     */
    public void addLanguage(String language) {
        Preconditions.checkNotNull(language);
        languages.add(language);
        if(!Message.legacyPadding)
        {
            if(preferredLanguage != null)
                return;
        }
        setPrefferedLanguage(language);
    }

    public void removeLanguage(String name) {
        Preconditions.checkNotNull(name);
        languages.remove(name);
        if(name.equals(preferredLanguage))
            preferredLanguage = languages.isEmpty() ? null : (String) languages.toArray()[0];
    }

    public boolean containsLanguage(String name) {
        Preconditions.checkNotNull(name);
        return languages.contains(name);
    }

    public String getPrefferedLanguage() {
        return preferredLanguage;
    }

    public void setPrefferedLanguage(String language) {
        Preconditions.checkArgument(containsLanguage(language), strings[4] + language);
        preferredLanguage = language;
    }

    public SshNameList getAllLanguages() {
        String languages[] = (String[]) this.languages
                .toArray(new String[this.languages.size()]);
        sortPreferredFirst(preferredLanguage, languages);
        return new SshNameList(languages);
    }

    /**
     * The target format is not checked here. containsSshKeyFormat checks it at lookup, so a
     * mapping to an unregistered format can be stored.
     */
    public void addSshKeyFormat(String SshKeyType, String KeyFormatType) {
        Preconditions.checkNotNull(SshKeyType);
        Preconditions.checkNotNull(KeyFormatType);
        sshKeyFormats.put(SshKeyType, KeyFormatType);
    }

    public void removeSshKeyFormat(String SshKeyType) {
        Preconditions.checkNotNull(SshKeyType);
        sshKeyFormats.remove(SshKeyType);
    }

    /**
     * True only when the key type is mapped and its format name is still registered. For example,
     * after removeKeyFormat on the mapped format, this returns false even though the mapping
     * remains.
     */
    public boolean containsSshKeyFormat(String SshKeyType) {
        Preconditions.checkNotNull(SshKeyType);
        String keyFormatType = (String) sshKeyFormats.get(SshKeyType);
        if(keyFormatType != null)
        {
            boolean contains = containsKeyFormat(keyFormatType);
            if(Message.legacyPadding)
                return contains;
            if(contains)
                return true;
        }
        return false;
    }

    /**
     * Fails the precondition unless containsSshKeyFormat holds, then builds a new instance of the
     * mapped format.
     */
    public KeyFormat getSshKeyFormat(String SshKeyType)
            throws TransportException {
        Preconditions.checkArgument(containsSshKeyFormat(SshKeyType), strings[6] + SshKeyType);
        return getKeyFormat((String) sshKeyFormats.get(SshKeyType));
    }

    /**
     * The same lists are offered for both directions. Each getAll call makes a fresh array, so the
     * message shares no arrays with the registries.
     */
    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit message = new SshMsgKexInit();
        message.setKexAlgorithms(getAllKeyExchanges());
        message.setServerHostKeyAlgorithms(getAllKeyFormats());
        message.setClientServerEncryptionAlgorithms(getAllCiphers());
        message.setServerClientEncryptionAlgorithms(getAllCiphers());
        message.setClientServerMacAlgorithms(getAllMacs());
        message.setServerClientMacAlgorithms(getAllMacs());
        message.setClientServerCompressionAlgorithms(getAllCompressions());
        message.setServerClientCompressionAlgorithms(getAllCompressions());
        message.setClientServerLnguages(getAllLanguages());
        message.setServerClientLanguages(getAllLanguages());
        return message;
    }

    /**
     * Chooses the first cipher in the key set's iteration order; with legacyPadding false and no
     * ciphers left, the preference becomes null.
     */
    private void resetPrefferedCipher() {
        boolean flag = Message.legacyPadding;
        Set keys = ciphers.keySet();
        String ciphers[] = (String[]) keys.toArray(new String[keys.size()]);
        if(flag || ciphers.length != 0)
            preferredCipher = ciphers[0];
        else
            preferredCipher = null;
    }

    /**
     * Works on the array in place. With legacyPadding false and a null preferred name, the order
     * is left as it is. Otherwise the preferred name goes to index 0, and the former first name
     * takes the slot the preferred name held. For example, [a, b, c] with preferred c becomes [c,
     * b, a].
     */
    private void sortPreferredFirst(String preffered, String names[]) {
        boolean flag = Message.legacyPadding;
        if(names.length != 0)
        {
            if(!flag && preffered == null)
                return;
            // tmp keeps the displaced first name so that it can be written into the preferred
            // name's old slot.
            String tmp = !flag ? names[0] : preffered;
            names[0] = preffered;
            int i = 1;
            while(i < names.length)
            {
                if(preffered.equals(names[i]))
                {
                    names[i] = tmp;
                    // Stops at the first match, since each name appears once in a registry key
                    // set.
                    if(!flag)
                        break;
                }
                i++;
                if(flag)
                    break;
            }
        }
    }

    /**
     * Turns the text into a char array for decode. A one-character input also gets its single char
     * XORed with 0x12.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x12;
        return ac;
    }

    // Reverses the position-keyed XOR applied to the embedded strings
    private static String decode(char ac[])
    {
        int i = ac.length;
        // The XOR key repeats every five positions, chosen by j % 5.
        for(int j = 0; j < i; j++)
        {
            int k = ac[j];
            switch(j % 5)
            {
            default:
                k ^= 0x12;
                break;

            case 1: // '\001'
                k ^= 0x2f;
                break;

            case 2: // '\002'
                k ^= 0x61;
                break;

            case 3: // '\003'
                k ^= 0xa;
                break;

            case 0: // '\0'
                k ^= 0x2d;
                break;
            }
            ac[j] = (char)k;
        }

        // Interned, so equal names from different tables are the same String instance.
        return (new String(ac)).intern();
    }

    /**
     * Fills the name table, nullAlgorithm and the IV-less cipher list before any constructor can
     * run. Arrays.asList gives a fixed-size list.
     */
    static 
    {
        String as[] = new String[24];
        nullAlgorithm = decode(toChars(""));
        as[0] = decode(toChars(""));
        as[1] = decode(toChars(""));
        as[2] = decode(toChars(""));
        as[3] = decode(toChars(""));
        as[4] = decode(toChars(""));
        as[5] = decode(toChars(""));
        as[6] = decode(toChars(""));
        as[7] = decode(toChars(""));
        as[8] = decode(toChars(""));
        as[9] = decode(toChars(""));
        as[10] = decode(toChars(""));
        as[11] = decode(toChars(""));
        as[12] = decode(toChars(""));
        as[13] = decode(toChars(""));
        as[14] = decode(toChars(""));
        as[15] = decode(toChars(""));
        as[16] = decode(toChars(""));
        as[17] = decode(toChars(""));
        as[18] = decode(toChars(""));
        as[19] = decode(toChars(""));
        as[20] = decode(toChars(""));
        as[21] = decode(toChars(""));
        as[22] = decode(toChars(""));
        as[23] = decode(toChars(""));
        strings = as;
        ivlessCiphers = Arrays.asList(new String[] {
            decode(toChars(""))
        });
    }


}
