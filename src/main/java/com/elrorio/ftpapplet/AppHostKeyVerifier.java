package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Trusts the host key that a site holds. A host key the site does not hold is shown to the user,
 * with its SHA-256 fingerprint, and the site keeps the one the user accepts.
 */
public class AppHostKeyVerifier implements HostKeyVerifier {

    private final FtpController controller;
    private final ConnectionSettings site;

    public AppHostKeyVerifier(FtpController controller, ConnectionSettings site) {
        this.controller = controller;
        this.site = site;
    }

    public boolean verify(String host, int port, String algorithm, byte[] hostKey) {
        // The site stores the algorithm, a space, then the Base64 key, and matching is on that
        // exact string. A known key under a new algorithm name therefore counts as unknown.
        String key = algorithm + ' ' + Base64.getEncoder().encodeToString(hostKey);
        if (key.equals(site.getCertificate())) {
            return true;
        }
        String fingerprint;
        try {
            // Unpadded Base64 of a 32-byte SHA-256 digest is 43 characters rather than 44.
            fingerprint = Base64.getEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(hostKey));
        } catch (NoSuchAlgorithmException e) {
            // No fingerprint can be shown, so the key is refused.
            return false;
        }
        if (!new ConfirmDialog(controller, host + ':' + port + ' ' + algorithm + ' ' + fingerprint).getResult()
                .isConfirmed()) {
            return false;
        }
        // Only a confirmed key is stored, replacing the old one, so the next connection passes the
        // first check.
        site.setCertificate(key);
        return true;
    }
}
