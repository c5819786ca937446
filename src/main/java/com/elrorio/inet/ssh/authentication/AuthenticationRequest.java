package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;

/**
 * One user authentication request (RFC 4252) for a service, run over a
 * transport session; after it has run it tells whether it succeeded.
 */
public interface AuthenticationRequest extends Runnable {

    /**
     * run() carries out the request. isSuccessful, getBanner and getError hold its outcome
     * afterwards.
     */
    User getUser();

    void setUser(User user);

    String getServiceName();

    void setServiceName(String serviceName);

    TransportClient getTransportSession();

    void setTransportSession(TransportClient session);

    boolean isValid();

    boolean isSuccessful();

    String getBanner();

    Throwable getError();

    /**
     * Declared here so callers can copy a request before it runs again.
     */
    Object clone();
}
