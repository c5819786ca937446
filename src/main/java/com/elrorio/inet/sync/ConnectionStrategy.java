package com.elrorio.inet.sync;

import javax.net.ssl.SSLContext;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.net.SocketSettings;
import com.elrorio.util.HostVerifier;

/**
 * How a session opens and logs in its control connection: plain FTP here,
 * the TLS variants in the subclasses.
 */
class ConnectionStrategy {

    /**
     * The access is not kept.
     */
    ConnectionStrategy(StrategyAccess access) {
    }

    /**
     * Logs in with USER, then PASS and ACCT when the server asks for them.
     *
     * @param connection the control connection
     * @param username   the user
     * @param password   the password
     * @param account    the account, sent when the server asks for one
     * @throws ClientException if the server refuses the login
     */
    public void authenticate(ControlConnection connection, String username, String password, String account)
            throws ClientException {
        connection.issueCommand("USER " + username);
        // A 331 reply asks for a password. A null password is sent as an empty PASS.
        if (connection.getReply().code == 331) {
            connection.issueCommand("PASS " + (password == null ? "" : password));
        }
        // A 332 reply asks for an account. The reply checked is that of USER or PASS, whichever
        // came last.
        if (connection.getReply().code == 332) {
            connection.issueCommand("ACCT " + account);
        }
        // The login fails on any last reply outside 100 to 399.
        if (!connection.getReply().isPositive()) {
            throw new ClientException(connection.getReply().text);
        }
    }

    /**
     * Opens a plain control connection; the context serves a later AUTH and
     * protected data connections.
     */
    public ControlConnection createSession(RemoteFolder session, SocketSettings settings, SSLContext context,
                                           String[] suites, HostVerifier verifier) throws ClientException {
        // No context is passed, so TLS does not start before the greeting. The context is stored
        // afterwards for a later AUTH.
        ControlConnection connection = ControlConnection.create(session, settings, null, suites, verifier);
        connection.setSecuritySettings(context);
        return connection;
    }
}
