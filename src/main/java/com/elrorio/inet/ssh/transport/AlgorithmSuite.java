/*
 * Negotiates one algorithm name for each of the ten categories carried by two key-exchange init
 * messages, one from the client and one from the server. The constructor runs every negotiation
 * eagerly and stores each result in a final field. An instance therefore either holds a complete
 * suite or construction fails with TransportException, and the getters only read stored values.
 * Every category is resolved by calling getFirstCommonNameFrom on the client's list with the
 * server's list as argument. Only the two language categories tolerate a failed lookup.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.util.NoSuchElementException;

public class AlgorithmSuite {
    
    
    /**
     * Both init messages are held by reference as passed in, and the two getters below return
     * these same objects.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;
    
    /**
     * One negotiated name per category. Each direction-specific pair is resolved from its own pair
     * of lists, so the client-to-server and server-to-client choices can differ.
     */
    private final String keyExchange;
    private final String serverHostKeyFormat;
    private final String clientServerCipher;
    private final String serverClientCipher;
    private final String clientServerCompr;
    private final String serverClientCompr;
    private final String clientServerMac;
    private final String serverClientMac;
    /**
     * The language results are the only fields that can end up as an empty name while construction
     * still succeeds.
     */
    private final String clientServerLang;
    private final String serverClientLang;
    
    
    /**
     * The null checks run before the try block, so a null argument fails with whatever
     * checkNotNull throws and is not wrapped. Inside the try, the first exception from any
     * negotiation ends construction, and the remaining categories are never tried.
     */
    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
        Preconditions.checkNotNull(clientInitMsg);
        Preconditions.checkNotNull(serverInitMsg);
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        try {
            // Key exchange and host key format are resolved first. A failure here aborts the whole
            // suite before any cipher, compression or MAC lookup happens.
            keyExchange       = negotiateKeyExchange();
            serverHostKeyFormat  = negotiateServerHostKey();
            
            
            // Cipher, compression, MAC and language are each negotiated once per direction, from
            // the matching pair of per-direction lists in the two messages.
            clientServerCipher = negotiateClientServerCipher();
            
            
            
            
            serverClientCipher = negotiateServerClientCipher();
            clientServerCompr  = negotiateClientServerCompression();
            serverClientCompr  = negotiateServerClientCompression();
            clientServerMac    = negotiateClientServerMac();
            serverClientMac    = negotiateServerClientMac();
            // Language lookups cannot throw NoSuchElementException out of their helpers, because
            // those helpers catch it themselves.
            clientServerLang   = negotiateClientServerLanguage();
            serverClientLang   = negotiateServerClientLanguage();
        } catch (Exception e) {
            // Catching Exception rather than a narrower type means unchecked failures from the
            // list lookups are also reported as TransportException, with the original exception
            // kept as the cause.
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher() throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }
    
    
    @Override
    public String toString() {
        // Concatenates ten label and value pairs in the same order the constructor negotiates the
        // fields. Each value is preceded by the labels entry at the given index.
        StringBuffer result = new StringBuffer();
        result.append(labels[4]).append(keyExchange);
        result.append(labels[5]).append(serverHostKeyFormat);
        result.append(labels[1]).append(clientServerCipher);
        result.append(labels[7]).append(serverClientCipher);
        result.append(labels[6]).append(clientServerCompr);
        result.append(labels[2]).append(serverClientCompr);
        result.append(labels[3]).append(clientServerMac);
        result.append(labels[8]).append(serverClientMac);
        result.append(labels[9]).append(clientServerLang);
        result.append(labels[0]).append(serverClientLang);
        return result.toString();
    }
    
    
    /**
     * Uses the client-to-server encryption lists from both messages. Any exception reaches the
     * constructor's catch.
     */
    private String negotiateClientServerCipher() {
        return firstCommonName(clientInitMsg.getClientServerEncryptionAlgorithms(), serverInitMsg.getClientServerEncryptionAlgorithms());
    }
    
    
    /**
     * The server-to-client cipher is picked independently of the client-to-server one, from its
     * own pair of lists.
     */
    private String negotiateServerClientCipher() {
        return firstCommonName(clientInitMsg.getServerClientEncryptionAlgorithms(), serverInitMsg.getServerClientEncryptionAlgorithms());
    }
    
    
    /**
     * Compression is negotiated like the cipher, and a failed lookup here also aborts
     * construction.
     */
    private String negotiateClientServerCompression() {
        return firstCommonName(clientInitMsg.getClientServerCompressionAlgorithms(), serverInitMsg.getClientServerCompressionAlgorithms());
    }
    
    
    private String negotiateServerClientCompression() {
        return firstCommonName(clientInitMsg.getServerClientCompressionAlgorithms(), serverInitMsg.getServerClientCompressionAlgorithms());
    }
    
    
    /**
     * MAC lists are resolved the same way, one direction at a time.
     */
    private String negotiateClientServerMac() {
        return firstCommonName(clientInitMsg.getClientServerMacAlgorithms(), serverInitMsg.getClientServerMacAlgorithms());
    }
    
    
    private String negotiateServerClientMac() {
        return firstCommonName(clientInitMsg.getServerClientMacAlgorithms(), serverInitMsg.getServerClientMacAlgorithms());
    }
    
    
    /**
     * Key-exchange lists from both messages. There is no fallback, so any exception propagates.
     */
    private String negotiateKeyExchange() {
        return firstCommonName(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
    }
    
    
    /**
     * Host key format comes from the server host key lists of both messages.
     */
    private String negotiateServerHostKey() {
        return firstCommonName(clientInitMsg.getServerHostKeyAlgorithms(), serverInitMsg.getServerHostKeyAlgorithms());
    }
    
    
    /**
     * Unlike the other categories, a NoSuchElementException from the lookup yields an empty name
     * instead of failing the suite. Any other exception still reaches the constructor's catch.
     */
    private String negotiateClientServerLanguage() {
        try {
            return firstCommonName(clientInitMsg.getClientServerLnguages(), serverInitMsg.getClientServerLnguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }
    
    
    /**
     * Same fallback as the client-to-server language, applied to the server-to-client lists.
     */
    private String negotiateServerClientLanguage() {
        try {
            return firstCommonName(clientInitMsg.getServerClientLanguages(), serverInitMsg.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }
    
    
    /**
     * Single point of lookup for all ten categories. Every caller passes the client's list first,
     * so the client's list is the receiver and the server's list the argument in each case.
     */
    private String firstCommonName(SshNameList list1, SshNameList list2) {
        return list1.getFirstCommonNameFrom(list2);
    }
    
    
    /**
     * Ten display labels read only by toString. They are filled once by the static initializer
     * below.
     */
    private static final String[] labels;

    static {
        // Each of the ten slots is produced the same way: the chars of a literal are copied into
        // ac, each char is XORed with a key chosen by its position modulo 5 (0x53, 0x73, 0x16, 2,
        // 0x4e), and the result is interned.
        String[] tmp = new String[10];
        char[] ac = "".toCharArray();
        // The loop bound is the array length, so the transform runs in place and yields exactly as
        // many chars as the literal has.
        int i = ac.length;
        for (int j = 0; i > j; j++)
            switch (j % 5) {
            case 0: // '\0'
                ac[j] = (char) (ac[j] ^ 0x53);
                break;

            case 1: // '\001'
                ac[j] = (char) (ac[j] ^ 0x73);
                break;

            case 2: // '\002'
                ac[j] = (char) (ac[j] ^ 0x16);
                break;

            case 3: // '\003'
                ac[j] = (char) (ac[j] ^ 2);
                break;

            // The default branch handles only remainder 4, since the index starts at 0 and the
            // remainder is never negative.
            default:
                ac[j] = (char) (ac[j] ^ 0x4e);
                // fall through

            }
        // intern returns the pooled canonical instance, so equal strings share one object.
        tmp[0] = new String(ac).intern();
        // ac is replaced by a fresh array for each slot, so later loops never alter a result
        // already stored.
        ac = "".toCharArray();
        i = ac.length;
        for (int k = 0; i > k; k++)
            switch (k % 5) {
            case 0: // '\0'
                ac[k] = (char) (ac[k] ^ 0x53);
                break;

            case 1: // '\001'
                ac[k] = (char) (ac[k] ^ 0x73);
                break;

            case 2: // '\002'
                ac[k] = (char) (ac[k] ^ 0x16);
                break;

            case 3: // '\003'
                ac[k] = (char) (ac[k] ^ 2);
                break;

            default:
                ac[k] = (char) (ac[k] ^ 0x4e);
                // fall through

            }
        tmp[1] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int l = 0; i > l; l++)
            switch (l % 5) {
            case 0: // '\0'
                ac[l] = (char) (ac[l] ^ 0x53);
                break;

            case 1: // '\001'
                ac[l] = (char) (ac[l] ^ 0x73);
                break;

            case 2: // '\002'
                ac[l] = (char) (ac[l] ^ 0x16);
                break;

            case 3: // '\003'
                ac[l] = (char) (ac[l] ^ 2);
                break;

            default:
                ac[l] = (char) (ac[l] ^ 0x4e);
                // fall through

            }
        // Same position-keyed transform as slot 0; only the literal and the target slot differ.
        tmp[2] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int i1 = 0; i > i1; i1++)
            switch (i1 % 5) {
            case 0: // '\0'
                ac[i1] = (char) (ac[i1] ^ 0x53);
                break;

            case 1: // '\001'
                ac[i1] = (char) (ac[i1] ^ 0x73);
                break;

            case 2: // '\002'
                ac[i1] = (char) (ac[i1] ^ 0x16);
                break;

            case 3: // '\003'
                ac[i1] = (char) (ac[i1] ^ 2);
                break;

            default:
                ac[i1] = (char) (ac[i1] ^ 0x4e);
                // fall through

            }
        tmp[3] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int j1 = 0; i > j1; j1++)
            switch (j1 % 5) {
            case 0: // '\0'
                ac[j1] = (char) (ac[j1] ^ 0x53);
                break;

            case 1: // '\001'
                ac[j1] = (char) (ac[j1] ^ 0x73);
                break;

            case 2: // '\002'
                ac[j1] = (char) (ac[j1] ^ 0x16);
                break;

            case 3: // '\003'
                ac[j1] = (char) (ac[j1] ^ 2);
                break;

            default:
                ac[j1] = (char) (ac[j1] ^ 0x4e);
                // fall through

            }
        // Slot 4 follows the identical five-key cycle.
        tmp[4] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int k1 = 0; i > k1; k1++)
            switch (k1 % 5) {
            case 0: // '\0'
                ac[k1] = (char) (ac[k1] ^ 0x53);
                break;

            case 1: // '\001'
                ac[k1] = (char) (ac[k1] ^ 0x73);
                break;

            case 2: // '\002'
                ac[k1] = (char) (ac[k1] ^ 0x16);
                break;

            case 3: // '\003'
                ac[k1] = (char) (ac[k1] ^ 2);
                break;

            default:
                ac[k1] = (char) (ac[k1] ^ 0x4e);
                // fall through

            }
        tmp[5] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int l1 = 0; i > l1; l1++)
            switch (l1 % 5) {
            case 0: // '\0'
                ac[l1] = (char) (ac[l1] ^ 0x53);
                break;

            case 1: // '\001'
                ac[l1] = (char) (ac[l1] ^ 0x73);
                break;

            case 2: // '\002'
                ac[l1] = (char) (ac[l1] ^ 0x16);
                break;

            case 3: // '\003'
                ac[l1] = (char) (ac[l1] ^ 2);
                break;

            default:
                ac[l1] = (char) (ac[l1] ^ 0x4e);
                // fall through

            }
        // Slot 6 again reuses the same keys in the same order.
        tmp[6] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int i2 = 0; i > i2; i2++)
            switch (i2 % 5) {
            case 0: // '\0'
                ac[i2] = (char) (ac[i2] ^ 0x53);
                break;

            case 1: // '\001'
                ac[i2] = (char) (ac[i2] ^ 0x73);
                break;

            case 2: // '\002'
                ac[i2] = (char) (ac[i2] ^ 0x16);
                break;

            case 3: // '\003'
                ac[i2] = (char) (ac[i2] ^ 2);
                break;

            default:
                ac[i2] = (char) (ac[i2] ^ 0x4e);
                // fall through

            }
        tmp[7] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int j2 = 0; i > j2; j2++)
            switch (j2 % 5) {
            case 0: // '\0'
                ac[j2] = (char) (ac[j2] ^ 0x53);
                break;

            case 1: // '\001'
                ac[j2] = (char) (ac[j2] ^ 0x73);
                break;

            case 2: // '\002'
                ac[j2] = (char) (ac[j2] ^ 0x16);
                break;

            case 3: // '\003'
                ac[j2] = (char) (ac[j2] ^ 2);
                break;

            default:
                ac[j2] = (char) (ac[j2] ^ 0x4e);
                // fall through

            }
        // Slot 8 is built exactly like the others.
        tmp[8] = new String(ac).intern();
        ac = "".toCharArray();
        i = ac.length;
        for (int k2 = 0; i > k2; k2++)
            switch (k2 % 5) {
            case 0: // '\0'
                ac[k2] = (char) (ac[k2] ^ 0x53);
                break;

            case 1: // '\001'
                ac[k2] = (char) (ac[k2] ^ 0x73);
                break;

            case 2: // '\002'
                ac[k2] = (char) (ac[k2] ^ 0x16);
                break;

            case 3: // '\003'
                ac[k2] = (char) (ac[k2] ^ 2);
                break;

            default:
                ac[k2] = (char) (ac[k2] ^ 0x4e);
                // fall through

            }
        // Last of the ten slots. Indices 0 through 9 are now all assigned.
        tmp[9] = new String(ac).intern();
        // labels is assigned only after every slot is filled, and as a static final it is set once
        // during class initialization.
        labels = tmp;
    }
}
