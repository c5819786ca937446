/*
 * Holds a username and password, neither of which may be null, and sends them as one LoginMessage
 * written to a MessageChannel. toString prints the username between label strings and leaves the
 * password out.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.transport.message.LoginMessage;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class UserCredentials implements Sendable {

    private static final int[] KEY = {93, 79, 92, 3, 12};
    private static final String[] labels = {decode(""), decode("")};

    public final String username;
    public final String password;

    public UserCredentials(String username, String password) {
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    /**
     * Each call builds a new LoginMessage, and any IOException from the channel's write passes
     * straight to the caller.
     */
    public void send(MessageChannel channel) throws IOException {
        channel.write(new LoginMessage(username, password));
    }

    @Override
    public String toString() {
        return labels[0] + username + '\'' + labels[1] + '}';
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key index wraps, so with five entries the sixth char reuses KEY[0].
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }
}
