/*
 * Authenticates on a connection that is secured from the moment its socket opens. createSession
 * builds the ControlConnection with the given SSL context, cipher suites and host verifier, then
 * applies the folder's security settings to it. authenticate sends no command of its own and goes
 * ahead on a missing or positive reply.
 */
package com.elrorio.inet.sync;

import com.elrorio.inet.net.SocketSettings;
import com.elrorio.util.HostVerifier;

import javax.net.ssl.SSLContext;

import com.elrorio.inet.listing.ClientException;

class SslSessionStrategy extends ConnectionStrategy {

    private static final String errorMessage;

    private SslSessionStrategy() {
        super(null);
    }

    SslSessionStrategy(StrategyAccess access) {
        this();
    }

    @Override
    public void authenticate(ControlConnection connection, String username, String password, String account) throws ClientException {
        if (connection.getReply() == null || connection.getReply().isPositive()) {
            // After the base login, protection set-up and level 'P' are tried together. Outside
            // bypass mode a ClientException from either is ignored, leaving the session logged in
            // without that level; in bypass mode it becomes errorMessage.
            super.authenticate(connection, username, password, account);

            try {
                connection.initProtection();
                connection.setProtectionLevel('P');
            } catch (ClientException ex) {
                if (RemoteFolder.bypass)
                    throw new ClientException(errorMessage);
            }
        } else {
            // A negative reply stops before any credentials are sent.
            throw new ClientException(errorMessage);
        }
    }

    @Override
    public ControlConnection createSession(RemoteFolder session, SocketSettings settings, SSLContext context, String[] suites, HostVerifier verifier) throws ClientException {
        ControlConnection connection = ControlConnection.create(session, settings, context, suites, verifier);
        // Applied right after creation, so the connection starts with the folder's current
        // security settings.
        connection.setSecuritySettings(session.getSecuritySettings());
        return connection;
    }

    static {
        StringBuilder cs = new StringBuilder("");
        char[] carr = cs.toString().toCharArray();
        for (int i = 0, n = carr.length; i < n; i++)
            carr[i] = (char) (carr[i] ^ "\"`1\030(".charAt(i % 5));
        errorMessage = new String(carr).intern();
    }
}
