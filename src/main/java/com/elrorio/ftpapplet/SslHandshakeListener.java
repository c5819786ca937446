package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.inet.sync.HandshakeListener;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLSession;

class SslHandshakeListener implements HandshakeListener {
    final CertificateInfo callback;
    final FtpController client;

    SslHandshakeListener(final FtpController client, final CertificateInfo callback) {
        this.client = client;
        this.callback = callback;
    }

    public synchronized boolean isAccepted() {
        final boolean controlFlag = FtpController.controlFlag;
        boolean b = FtpController.isConnectInProgressOf(this.client);
        if (!controlFlag) {
            b = b && FtpController.getRetryAttemptOf(this.client) == 1;
            if (!b && FtpController.isConnectInProgressOf(this.client)
                    && FtpController.getRetryAttemptOf(this.client) == 3) {
                b = true;
                FtpController.promptCertificate(this.client);
            }
        }
        return b;
    }

    public synchronized void handshakeCompleted(final SSLSession sslSession) {
        final boolean controlFlag = FtpController.controlFlag;
        try {
            FtpController.setConnectInProgressOf(this.client, true);
            if (!controlFlag) {
                if (FtpController.getRetryAttemptOf(this.client) != 0) {
                    return;
                }
            }
            FtpController.setServerCertificatesOf(this.client, Arrays.copyOf(sslSession.getPeerCertificates(),
                    sslSession.getPeerCertificates().length, X509Certificate[].class));
            // without the control flag a missing callback skips straight to the certificate dialog
            if ((!controlFlag && this.callback == null) || !this.tryAcceptCertificate(this.callback)) {
                final BaseFrame baseFrame = new BaseFrame();
                FtpController.setCertificateDialogOf(this.client, new CertificateDialog(this.client, FtpController.getServerCertificatesOf(this.client)[0], baseFrame));
                FtpController.centerWindow(FtpController.getCertificateDialogOf(this.client));
                FtpController.getCertificateDialogOf(this.client).setVisible(true);
            }
        }
        catch (Exception ex) {
            try {
                FtpController.getTransferOf(this.client).reset();
            }
            catch (FileTransferException ex2) {
                ex2.printStackTrace();
            }
        }
    }

    private boolean tryAcceptCertificate(final CertificateInfo certificateInfo) {
        boolean b = certificateInfo.isSameCertificate(new CertificateInfo(FtpController.getServerCertificatesOf(this.client)[0]));
        if (!FtpController.controlFlag) {
            if (b) {
                b = true;
                FtpController.setRetryAttemptOf(this.client, 1);
            }
        }
        return b;
    }
}
