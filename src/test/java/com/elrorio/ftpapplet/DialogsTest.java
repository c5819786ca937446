/*
 * Drives the window's dialogs on a real display, each answered the way a user would answer it.
 * Each test arms whenShown before the call that opens a modal dialog. A Swing timer then finds the
 * dialog once it shows and answers it on the event thread, while the test thread waits inside that
 * call. find walks the dialog's component tree depth first to reach fields and buttons by their
 * order. Values leave the answering lambdas through one-element arrays and are checked after the
 * opening call returns.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The window's dialogs, opened as the program opens them and answered as a user would. */
class DialogsTest {

    /**
     * A new controller for each test, since JUnit builds a fresh instance per test method by
     * default.
     */
    private FtpController controller = new FtpController();

    @BeforeEach
    void needsADisplay() {
        // Skips rather than fails without a display; building the JFrame on the next line would
        // throw HeadlessException there.
        org.junit.jupiter.api.Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        controller.setContainer(new JFrame());
    }

    @Test
    void passwordDialogGivesTheTypedPasswordOnOkOrEnterAndNothingOnCancel() {
        // Built before the hook is armed; the hook only has to be in place before showDialog,
        // which returns once the dialog has been answered.
        PasswordDialog dialog = new PasswordDialog(controller);
        whenShown(PasswordDialog.class, w -> {
            find(w, JPasswordField.class, 0).setText("secret");
            // The first button in component order acts as OK here: the typed text comes back with
            // the flag set.
            find(w, AbstractButton.class, 0).doClick();
        });
        FlaggedValue value = dialog.showDialog();
        assertTrue(value.isEnabled());
        assertEquals("secret", value.getText());

        // The second button cancels: the flag is cleared and the text is null.
        whenShown(PasswordDialog.class, w -> find(w, AbstractButton.class, 1).doClick());
        value = new PasswordDialog(controller).showDialog();
        assertFalse(value.isEnabled());
        assertNull(value.getText());

        whenShown(PasswordDialog.class, w -> {
            JPasswordField field = find(w, JPasswordField.class, 0);
            field.setText("typed");
            // A KEY_PRESSED Enter sent straight to the field imitates pressing Return, and it must
            // close the dialog the same way OK does.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("typed", new PasswordDialog(controller).showDialog().getText());
    }

    @Test
    void messageDialogShowsItsTextAndClosesOnItsButton() {
        JLabel[] shown = new JLabel[1];
        whenShown(MessageDialog.class, w -> {
            shown[0] = find(w, JLabel.class, 0);
            // Closing through the button lets showMessageDialog return, and the captured label is
            // checked afterwards.
            find(w, KeyedButton.class, 0).doClick();
        });
        controller.showMessageDialog("3 files deleted", "Delete");
        // The first label in the dialog carries the text passed as the first argument.
        assertEquals("3 files deleted", shown[0].getText());
        // the dialogs' grids declare their rows: a margin above the text, a gap above the tree
        assertEquals(11, shown[0].getY());
        JScrollPane[] tree = new JScrollPane[1];
        whenShown(FileBrowserDialog.class, w -> {
            tree[0] = find(w, JScrollPane.class, 0);
            // Disposing the picker without any answer is enough to make showRemoteFolderPicker
            // return.
            w.dispose();
        });
        controller.showRemoteFolderPicker();
        // Only a lower bound is checked for the tree's position.
        assertTrue(tree[0].getY() >= 22);
    }

    @Test
    void certificateDialogShowsTheFieldsAndRecordsTheAnswer() throws Exception {
        // Registers the provider that generate looks up by the name "BC"; addProvider returns -1
        // and changes nothing if it is already installed, so a rerun does no harm.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generatorOfKeys = KeyPairGenerator.getInstance("RSA");
        generatorOfKeys.initialize(1024);
        KeyPair keys = generatorOfKeys.generateKeyPair();
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(4711));
        generator.setIssuerDN(new X500Principal("CN=Test CA"));
        generator.setSubjectDN(new X500Principal("CN=ftp.test"));
        generator.setNotBefore(new Date());
        // 86400000 ms is 24 hours, so the certificate is valid for one day from now.
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        // Signed with the private half of the same key pair, although the issuer name differs from
        // the subject.
        X509Certificate certificate = generator.generate(keys.getPrivate(), "BC");
        CertificateDialog dialog = new CertificateDialog(controller, certificate, new BaseFrame());
        // Handed to the controller so that promptCertificate below has this dialog to show.
        FtpController.setCertificateDialogOf(controller, dialog);
        String[] detail = new String[1];
        whenShown(CertificateDialog.class, w -> {
            // Selecting the third row puts the subject name into the detail field, which the
            // assertion below expects.
            find(w, JTable.class, 0).setRowSelectionInterval(2, 2);
            detail[0] = DetailTablePanel.getDetailField(find(w, DetailTablePanel.class, 0)).getText();
            // The first toolbar button answers the prompt, and afterwards the retry count reads 1.
            find(w, ToolbarButton.class, 0).doClick();
        });
        FtpController.promptCertificate(controller);
        assertEquals("CN=ftp.test", detail[0]);
        assertEquals(1, FtpController.getRetryAttemptOf(controller));

        // The second toolbar button also raises the retry count by one, from 1 to 2.
        whenShown(CertificateDialog.class, w -> find(w, ToolbarButton.class, 1).doClick());
        FtpController.promptCertificate(controller);
        assertEquals(2, FtpController.getRetryAttemptOf(controller));

        // a certificate that differs from the trusted one only in its key is another certificate
        CertificateInfo trusted = new CertificateInfo(certificate);
        assertTrue(trusted.isSameCertificate(new CertificateInfo(certificate)));
        // Only the key changes; the serial, the names and the dates stay as before.
        generator.setPublicKey(generatorOfKeys.generateKeyPair().getPublic());
        assertFalse(trusted.isSameCertificate(new CertificateInfo(generator.generate(keys.getPrivate(), "BC"))));
    }

    /** Runs the action on the event thread once a dialog of the type shows. */
    static void whenShown(Class<? extends Window> type, Consumer<Window> action) {
        // Fires every 50 ms until stopped; its listener runs on the event thread, which keeps
        // dispatching while a modal dialog holds the test thread.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                .findFirst().ifPresent(w -> {
                    // Stopped before the action runs, so the action runs once even if it leaves
                    // the dialog showing; if no matching window ever shows, the timer keeps
                    // polling.
                    timer.stop();
                    action.accept(w);
                }));
        timer.start();
    }

    /** The index-th component of the type in the container, depth first. */
    static <T> T find(Container container, Class<T> type, int index) {
        // Counts matches in depth-first pre-order, so index 1 is the second match; get throws
        // NoSuchElementException when there are fewer than index plus one matches.
        return type.cast(all(container).filter(type::isInstance).skip(index).findFirst().get());
    }

    /**
     * Each child comes before its own descendants, and the container itself is not included.
     */
    private static Stream<Component> all(Container container) {
        return Arrays.stream(container.getComponents()).flatMap(child -> Stream.concat(Stream.of(child),
                child instanceof Container ? all((Container) child) : Stream.empty()));
    }
}
