/*
 * Holds the parts of an SSH identification line and rebuilds the line from them; the banner is
 * stored apart and never enters the built line.
 */
package com.elrorio.inet.ssh.transport;

/**
 * The identification string (RFC 4253, section 4.2):
 * SSH-protoversion-softwareversion SP comments.
 */
public class ProtocolVersion {

    private final String banner;
    private final String protocolVersion;
    private final String softVersion;
    private final String comments;

    public ProtocolVersion(String banner, String protocolVersion, String softVersion, String comments) {
        this.banner = banner;
        this.protocolVersion = protocolVersion;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * The identification line, without its CR LF.
     */
    @Override
    public String toString() {
        String line = "SSH-" + protocolVersion + "-" + softVersion;
        // An empty comment drops the space too: "2.0" and "X" with no comment give SSH-2.0-X.
        return comments.length() == 0 ? line : line + " " + comments;
    }
}
