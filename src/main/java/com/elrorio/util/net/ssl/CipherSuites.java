/*
 * Holds a list of cipher suite names and applies it to an SSLEngine, which it also switches into
 * client mode before narrowing the suites the engine may use.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.ArrayUtils;

import javax.net.ssl.SSLEngine;

public class CipherSuites {
    public final String[] suites;

    public CipherSuites(String... suites) {
        this.suites = suites;
    }

    public void apply(SSLEngine engine) {
        engine.setUseClientMode(true);
        if (!SslChannel.tracing && suites == null) {
            return;
        }
        // An empty array leaves the engine's own enabled suites in place.
        if (suites.length > 0) {
            engine.setEnabledCipherSuites(suites);
        }
    }

    @Override
    public String toString() {
        return messages + ArrayUtils.toString(suites) + '}'; //NON-NLS
    }

    private static final String messages = "".intern();

}
