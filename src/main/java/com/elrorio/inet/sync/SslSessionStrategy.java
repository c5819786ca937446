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
    public void authenticate(ControlConnection connectionState, String username, String password, String ip) throws ClientException {
        if (connectionState.getReply() == null || connectionState.getReply().isPositive()) {
            super.authenticate(connectionState, username, password, ip);

            try {
                connectionState.initProtection();
                connectionState.setProtectionLevel('P');
            } catch (ClientException ex) {
                if (RemoteFolder.bypass)
                    throw new ClientException(errorMessage);
            }
        } else {
            throw new ClientException(errorMessage);
        }
    }

    @Override
    public ControlConnection createSession(RemoteFolder session, SocketSettings settings, SSLContext context, String[] suites, HostVerifier hostname) throws ClientException {
        ControlConnection state = ControlConnection.create(session, settings, context, suites, hostname);
        state.setSecuritySettings(session.getSecuritySettings());
        return state;
    }

    static {
        StringBuilder cs = new StringBuilder("");
        char[] carr = cs.toString().toCharArray();
        for (int i = 0, n = carr.length; i < n; i++)
            carr[i] = (char) (carr[i] ^ "\"`1\030(".charAt(i % 5));
        errorMessage = new String(carr).intern();
    }
}
