package com.elrorio.inet.sync;

import com.elrorio.inet.listing.ClientException;

class ExplicitTlsStrategy extends ConnectionStrategy {

    private static final String[] messages;

    private ExplicitTlsStrategy() {
        super(null);
    }

    ExplicitTlsStrategy(StrategyAccess access) {
        this();
    }

    @Override
    public void authenticate(ControlConnection connectionState, String username, String password, String ip) throws ClientException {
        connectionState.issueCommand(messages[0]);

        if (connectionState.getReply() == null || connectionState.getReply().isPositive()) {
            super.authenticate(connectionState, username, password, ip);
            connectionState.initProtection();
            try {
                connectionState.setProtectionLevel('P');
            } catch (ClientException ex) {
                connectionState.setProtectionLevel('C');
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
                carr[i] = (char) (carr[i] ^ "hFE.\001".charAt(i % 5));
            messages[j] = new String(carr).intern();
        }
    }
}
