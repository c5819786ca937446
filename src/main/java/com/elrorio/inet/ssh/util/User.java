package com.elrorio.inet.ssh.util;

import java.security.KeyPair;

/**
 * The user to authenticate: a name, and a password or a key pair.
 */
public class User {

    private final String name;
    private final String password;
    private final KeyPair keyPair;

    /**
     * Nothing is checked here: any of the three values may be null.
     */
    public User(String name, String password, KeyPair keyPair) {
        this.name = name;
        this.password = password;
        this.keyPair = keyPair;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Null when SshParameters has no private key file set.
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }
}
