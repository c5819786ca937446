/*
 * Fetches a remote address with a form request and saves the response body to a local file, or
 * takes a non-URL source as a local path. It then posts an edited file back to that same source.
 * load records its result in the static field current, and upload reads current, so load must run
 * first. The static app controller must be set before either call, because both report through it.
 * upload reuses the secure or plain client choice made in load.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.tree.StringConstants;
import com.elrorio.inet.http.FormField;
import com.elrorio.inet.http.HttpFormRequest;
import com.elrorio.inet.http.Response;
import com.elrorio.inet.http.TransferClient;
import com.elrorio.inet.secure.SecureTransferClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JOptionPane;

public class HttpTransfer {

    /**
     * Each instance holds one loaded transfer: the local file, the source address, the target pair
     * string, whether the source was remote, and whether the secure client was used.
     */
    private boolean loaded = false;
    private File file = null;
    private String source = null;
    private String target = null;
    private boolean remote = false;
    private boolean secure = false;

    /**
     * Last transfer built by load, shared by all callers; upload does nothing while it is null.
     */
    public static HttpTransfer current = null;

    /**
     * Form field names, the form value, the user agent and the message table, each produced at
     * class load by passing a literal through prepare and then unscramble.
     */
    private static String paramName = unscramble(prepare(""));
    private static String paramValue = unscramble(prepare(""));
    private static String fileParamName = unscramble(prepare(""));
    private static String userAgent = unscramble(prepare(""));
    private static String contentParamName = unscramble(prepare(""));
    /**
     * Indices as used: 0 and 3 are protocol names compared with the URL, 2 is the
     * unsupported-protocol error, 1 and 5 are dialog message and title keys for localize, 4 names
     * a system property, and 6 is the status prefix.
     */
    private static final String[] strings = { unscramble(prepare("")), unscramble(prepare("")),
            unscramble(prepare("")), unscramble(prepare("")), unscramble(prepare("")),
            unscramble(prepare("")), unscramble(prepare("")) };
    private static int bufferSize = 4096;
    public static FtpController app = null;

    public HttpTransfer(boolean loaded, File file, String source, boolean secure, String target, boolean remote) {
        this.loaded = loaded;
        this.file = file;
        this.source = source;
        this.secure = secure;
        this.target = target;
        this.remote = remote;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public File getFile() {
        return file;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public boolean isRemote() {
        return remote;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * A parseable URL is requested and its body saved; anything else is taken as a local path.
     * Returns current, which keeps its previous value when an exception is caught and shown as a
     * warning dialog.
     */
    public static HttpTransfer load(String httpSource, String httpTarget) {
        final boolean flag = FtpController.controlFlag;
        try {
            URL url = null;
            // A malformed source is not an error here: url becomes null and the local-file branch
            // runs.
            try {
                url = new URL(httpSource);
            } catch (Exception e) {
                url = null;
            }

            Response response = null;

            if (url != null) {

                HttpFormRequest request = new HttpFormRequest(httpSource, userAgent);
                request.addEntry(new FormField(paramName, paramValue));

                String value = httpTarget;

                // With controlFlag clear, httpTarget is split into name/value pairs added to the
                // request, and the output path prefix becomes the system property named by
                // strings[4]. With controlFlag set, httpTarget itself is the prefix.
                if (!flag) {
                    if (value != null) {
                        String[] params = httpTarget.split("");
                        for (int i = 0; i < params.length; i++) {
                            String[] pair = params[i].trim().split("");
                            // A piece that yields fewer than two parts makes pair[1] throw, which
                            // the outer catch reports as a failed load.
                            request.putParameter(pair[0], pair[1]);
                            if (flag) {
                                break;
                            }
                        }
                    }

                    value = System.getProperty(strings[4]);
                }

                String localTempFile = value;
                // The prefix and StringConstants.value are joined with no separator between them.
                File f = new File(localTempFile + StringConstants.value);
                boolean exists = f.exists();
                if (!flag && exists) {
                    f.delete();
                }

                FileWriter fw = new FileWriter(f);
                BufferedWriter bw = new BufferedWriter(fw);
                boolean isSecure = false;
                TransferClient client = null;
                String protocol = url.getProtocol().toLowerCase();

                // The strings[3] protocol uses TransferClient; the strings[0] protocol uses
                // SecureTransferClient and marks the transfer secure. Any other protocol throws
                // with strings[2], so current is left unchanged.
                if (!flag && protocol.equals(strings[3])) {
                    client = new TransferClient();
                    response = client.send(request);
                    bw.write(response.getText());
                } else {
                    protocol = url.getProtocol().toLowerCase();
                    if (flag || protocol.equals(strings[0])) {
                        isSecure = true;
                    } else {
                        throw new Exception(strings[2]);
                    }

                    SecureTransferClient secureClient = new SecureTransferClient();
                    response = secureClient.send(request);
                    bw.write(response.getText());

                }
                // Closing writes the response text to disk before the file is recorded in current.
                bw.flush();
                bw.close();

                // remote=true tells upload to post back to httpSource, and isSecure picks the
                // client it uses.
                current = new HttpTransfer(true, f, httpSource, isSecure, httpTarget, true);

                app.getTransferPanel().addMessage(strings[6] + response.getCode() + "");
            } else {
                // Non-URL source: no request is sent. The path is recorded absolute with
                // remote=false, so a later upload skips it.
                String value = httpSource;
                File f = new File(value);
                boolean isSecure = false;
                current = new HttpTransfer(true, f, f.getAbsolutePath(), isSecure, httpTarget, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(app.getContainer(), app.localize(strings[1]), app.localize(strings[5]), JOptionPane.WARNING_MESSAGE);
        }
        return current;
    }

    /**
     * Posts the contents of f to the source recorded in current, adding the target pairs as
     * parameters. Does nothing when current is null or not remote. Exceptions are printed and
     * rethrown.
     */
    public static void upload(File f) throws Exception {

        final boolean flag = FtpController.controlFlag;
        try {

            HttpTransfer transfer = current;

            if (flag || transfer != null) {
                transfer = current;

                if (transfer.isRemote()) {

                    transfer = current;

                    HttpFormRequest request = new HttpFormRequest(transfer.getSource(), userAgent);
                    request.addEntry(new FormField(paramName, fileParamName));
                    // The whole file becomes one form field value, read fully into memory by
                    // readFile.
                    request.addEntry(new FormField(contentParamName, readFile(f)));

                    Response response = null;
                    transfer = current;

                    // Target pairs are split the same way as in load; a malformed pair throws to
                    // the caller.
                    if (flag || transfer.getTarget() != null) {
                        transfer = current;
                        String[] params = transfer.getTarget().split("");

                        for (int i = 0; i < params.length; i++) {
                            String[] pair = params[i].split("");
                            request.putParameter(pair[0], pair[1]);
                            // With controlFlag set, the method returns after the first pair,
                            // before any request is sent.
                            if (flag) {
                                return;
                            }
                        }
                    }

                    transfer = current;
                    if (!transfer.isSecure()) {

                        TransferClient client = new TransferClient();
                        response = client.send(request);

                    } else {

                        SecureTransferClient client = new SecureTransferClient();
                        response = client.send(request);

                    }

                    // The response body goes both to the transfer panel and to standard output.
                    if (response != null) {
                        app.getTransferPanel().addMessage(response.getText());
                        System.out.println(response.getText());
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Reads f into a String, bufferSize chars per read, through FileReader's default charset. With
     * controlFlag set, it returns after the first chunk.
     */
    private static String readFile(File f) throws Exception {
        final boolean flag = FtpController.controlFlag;
        FileReader reader = new FileReader(f);
        StringWriter writer = new StringWriter();
        char[] buf = new char[bufferSize];
        int read = 0;
        while (true) {
            read = reader.read(buf);
            if (read != -1) {
                writer.write(buf, 0, read);
                if (flag) {
                    return writer.toString();
                }
            } else {
                break;
            }
        }
        writer.flush();
        writer.close();
        reader.close();
        return writer.toString();
    }

    /**
     * Converts a scrambled string to characters; a single character is first XORed with 'B'.
     */

    private static char[] prepare(String string) {
        // Inputs of any other length come back unchanged as their char array, for unscramble to
        // process.
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            char c = charArray[0];
            charArray[0] = (char) (c ^ 'B');
        }
        return charArray;
    }

    /**
     * Uses XOR to unscramble strings.
     */
    private static String unscramble(char[] arrayOfChars) {
        // The key index cycles with i % 5, so a one-char input from prepare is XORed twice at
        // index 0. The array is changed in place and the result interned.
        for (int i = 0, len = arrayOfChars.length; i < len; i++)
            arrayOfChars[i] = (char) (arrayOfChars[i] ^ (new char[] { '+', 's', 'V', 25, 'B' })[i % 5]);
        return new String(arrayOfChars).intern();
    }
}
