/*
 * Sends a first command on the control connection and treats a missing or positive reply as leave
 * to continue. It then runs the base login, sets up protection and requests level 'P', retrying
 * with 'C' if that request fails. A negative reply raises a ClientException without running the
 * login.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.listing.ClientException;

class ImplicitTlsStrategy extends ConnectionStrategy {

    private static final String[] messages;

    private ImplicitTlsStrategy() {
        super(null);
    }

    /**
     * The access argument is discarded, and the base class always receives null.
     */
    ImplicitTlsStrategy(StrategyAccess access) {
        this();
    }

    @Override
    public void authenticate(ControlConnection connection, String username, String password, String account) throws ClientException {
        connection.issueCommand(messages[0]);

        if (connection.getReply() == null || connection.getReply().isPositive()) {
            super.authenticate(connection, username, password, account);
            connection.initProtection();
            try {
                connection.setProtectionLevel('P');
            } catch (ClientException ex) {
                connection.setProtectionLevel('C');
            }
        } else {
            throw new ClientException(messages[1]);
        }
    }

    static {
        String[] encoded = new String[]{"", ""};
        messages = new String[encoded.length];
        for (int j = 0; j < encoded.length; j++) {
            char[] carr = encoded[j].toCharArray();
            for (int i = 0, n = carr.length; i < n; i++)
                carr[i] = (char) (carr[i] ^ "\177\034\177\006@".charAt(i % 5));
            messages[j] = new String(carr).intern();
        }
    }
}
