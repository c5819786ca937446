/*
 * Holds the settings an SSH transport reads: the logger level and stream, whether MAC and server
 * key signature checks run, the parts of the version exchange, the algorithm factory and the host
 * key verifier. The setters for the logger, the factory and the verifier reject null through
 * Preconditions, while the string setters accept any value. createLogger and createProtocolVersion
 * each build a new object from the current field values, so a setter called later does not change
 * an object already built. The default protocol and software version strings come from a table the
 * static initializer fills once, before any instance exists.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Level2;
import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration {

    private Level2 loggerLevel = Level2.LEVEL_4;
    private PrintStream loggerStream = System.out;
    private boolean macChecked = true;
    private boolean serverKeySignatureChecked = true;
    private String banner = "";
    /**
     * The static block runs before any instance field initializer, so strings is already filled
     * when these two defaults read slots 1 and 0.
     */
    private String protocolVersion = strings[1];
    private String softVersion = strings[0];
    private String comments = "";
    /**
     * Wrapped in a synchronized map; callers never receive this map itself, only the copy that
     * getKeys makes.
     */
    private final Map keys = Collections.synchronizedMap(new HashMap());
    /**
     * Each constructor replaces this null, so a constructed instance always holds a factory.
     */
    private AlgorithmFactory algorithmFactory = null;
    private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();
    /**
     * Two entries, each built by the static block below: slot 0 is the default software version
     * and slot 1 is the default protocol version.
     */
    private static final String[] strings;

    static {
        // Each slot is made by XORing every character of a source string with one of five keys
        // picked by its index mod 5; for example, index 7 gives 7 % 5 = 2 and so uses key 127.
        String[] container = new String[2];
        int length;
        char[] chars1;
        int intValue;
        char c;
        int i2;
        char[] chars2 = "".toCharArray();
        int length2 = chars2.length;
        int i3 = 0;
        char[] chars3 = chars2;
        // length2 is copied into length on every pass, so length still holds the array size once
        // the loop exits.
        while (true) {
            length = length2;
            if (length2 <= i3) {
                break;
            }
            chars1 = chars3;
            intValue = i3;
            c = chars1[intValue];
            switch (i3 % 5) {
                case 0:
                    i2 = 117;
                    break;
                case 1:
                    i2 = 29;
                    break;
                case 2:
                    i2 = 127;
                    break;
                case 3:
                    i2 = 34;
                    break;
                default:
                    i2 = 34;
                    break;
            }
            // The XOR writes back into the same char array, which the String constructor below
            // then copies.
            chars1[intValue] = (char) (c ^ i2);
            i3++;
            length2 = length;
        }
        String str = new String(chars3).intern();
        int i4 = length;
        container[0] = str;
        char[] chars4 = "".toCharArray();
        int length3 = chars4.length;
        int i5 = 0;
        char[] chars5 = chars4;
        // Same loop as above, run over a second source string to fill slot 1.
        while (true) {
            length = length3;
            if (length3 <= i5) {
                break;
            }
            chars1 = chars5;
            intValue = i5;
            c = chars1[intValue];
            switch (i5 % 5) {
                case 0:
                    i2 = 117;
                    break;
                case 1:
                    i2 = 29;
                    break;
                case 2:
                    i2 = 127;
                    break;
                case 3:
                    i2 = 34;
                    break;
                default:
                    i2 = 34;
                    break;
            }
            chars1[intValue] = (char) (c ^ i2);
            i5++;
            length3 = length;
        }
        String str3 = new String(chars5).intern();
        int i6 = length;
        container[1] = str3;
        strings = container;
    }

    /**
     * Uses the factory's no-argument setup instead of naming a cipher.
     */
    public TransportConfiguration() {
        algorithmFactory = new AlgorithmFactory();
    }

    /**
     * The three values go straight to AlgorithmFactory; this class does not check them.
     */
    public TransportConfiguration(String cipherName, String javaAlgorithm, int keyLength) {
        algorithmFactory = new AlgorithmFactory(cipherName, javaAlgorithm, keyLength);
    }

    public Level2 getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Level2 loggerLevel) {
        Preconditions.checkNotNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Preconditions.checkNotNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    public SshLogger createLogger() {
        // Uses the level and stream as they are at the time of the call.
        return new SshLogger(loggerLevel, loggerStream);
    }

    /**
     * The overload without an argument reads the flag, and the boolean overload below sets it.
     */
    public boolean checkMac() {
        return macChecked;
    }

    public void checkMac(boolean macChecked) {
        this.macChecked = macChecked;
    }

    public boolean checkServerKeySignature() {
        return serverKeySignatureChecked;
    }

    public void checkServerKeySignature(boolean serverKeySignatureChecked) {
        this.serverKeySignatureChecked = serverKeySignatureChecked;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public ProtocolVersion createProtocolVersion() {
        // The four strings are passed in the same order as the fields, and any of them may be null
        // if a setter stored null.
        return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
    }

    public Map getKeys() {
        // Returns a new HashMap, so changes to the returned map do not reach this configuration.
        return new HashMap(keys);
    }

    public AlgorithmFactory getAlgorithmFactory() {
        return algorithmFactory;
    }

    public void setAlgorithmFactory(AlgorithmFactory algorithmFactory) {
        Preconditions.checkNotNull(algorithmFactory);
        this.algorithmFactory = algorithmFactory;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Preconditions.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

}
