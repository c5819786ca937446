/*
 * Decides whether an SSL handshake on the controller's connection is accepted. handshakeCompleted
 * marks a connection as in progress and, on retry attempt 0, copies the peer certificates into the
 * controller. If the first certificate matches the stored trusted one, it sets the attempt to 1;
 * otherwise it opens a certificate dialog. isAccepted then answers from the controller's
 * in-progress flag and attempt value. Both methods are synchronized on this listener, so their
 * calls never interleave.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.sync.HandshakeListener;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLSession;

class SslHandshakeListener implements HandshakeListener {
    /**
     * Certificate previously trusted for this site. Null means none is stored.
     */
    final CertificateInfo trustedCertificate;
    final FtpController controller;

    SslHandshakeListener(final FtpController controller, final CertificateInfo trustedCertificate) {
        this.controller = controller;
        this.trustedCertificate = trustedCertificate;
    }

    /**
     * With controlFlag false: in progress at attempt 1 returns true; in progress at attempt 3
     * returns true and also calls promptCertificate; anything else returns false. With the flag
     * true, the result is the in-progress flag alone.
     */
    public synchronized boolean isAccepted() {
        final boolean controlFlag = FtpController.controlFlag;
        boolean b = FtpController.isConnectInProgressOf(this.controller);
        if (!controlFlag) {
            b = b && FtpController.getRetryAttemptOf(this.controller) == 1;
            if (!b && FtpController.isConnectInProgressOf(this.controller)
                    && FtpController.getRetryAttemptOf(this.controller) == 3) {
                b = true;
                FtpController.promptCertificate(this.controller);
            }
        }
        return b;
    }

    public synchronized void handshakeCompleted(final SSLSession sslSession) {
        final boolean controlFlag = FtpController.controlFlag;
        try {
            FtpController.setConnectInProgressOf(this.controller, true);
            if (!controlFlag) {
                // Only attempt 0 collects certificates. A handshake during any later attempt just
                // sets the in-progress flag.
                if (FtpController.getRetryAttemptOf(this.controller) != 0) {
                    return;
                }
            }
            // copyOf with X509Certificate[].class produces a typed array. A non-X.509 element
            // throws ArrayStoreException, and an unverified peer throws
            // SSLPeerUnverifiedException; both land in the catch below.
            FtpController.setServerCertificatesOf(this.controller, Arrays.copyOf(sslSession.getPeerCertificates(),
                    sslSession.getPeerCertificates().length, X509Certificate[].class));
            // without the control flag a missing trusted certificate skips straight to the certificate dialog
            if ((!controlFlag && this.trustedCertificate == null) || !this.tryAcceptCertificate(this.trustedCertificate)) {
                // Reached when no certificate is stored or the server's first certificate differs
                // from it. The dialog receives only that first certificate and a new BaseFrame as
                // its parent.
                final BaseFrame baseFrame = new BaseFrame();
                FtpController.setCertificateDialogOf(this.controller, new CertificateDialog(this.controller, FtpController.getServerCertificatesOf(this.controller)[0], baseFrame));
                FtpController.centerWindow(FtpController.getCertificateDialogOf(this.controller));
                FtpController.getCertificateDialogOf(this.controller).setVisible(true);
            }
        }
        catch (Exception ex) {
            // Any failure resets the controller's transfer, and the in-progress flag set above
            // stays true. If the reset itself fails, its stack trace is printed.
            try {
                FtpController.getTransferOf(this.controller).reset();
            }
            catch (FileTransferException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    private boolean tryAcceptCertificate(final CertificateInfo certificateInfo) {
        // Compares only the first certificate in the server's chain. With controlFlag false, a
        // match sets the retry attempt to 1, which is the value isAccepted treats as accepted.
        boolean b = certificateInfo.isSameCertificate(new CertificateInfo(FtpController.getServerCertificatesOf(this.controller)[0]));
        if (!FtpController.controlFlag) {
            if (b) {
                b = true;
                FtpController.setRetryAttemptOf(this.controller, 1);
            }
        }
        return b;
    }
}
