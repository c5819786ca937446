/*
 * IOException whose message is the decimal ID of the key that no public key was found for.
 */
package com.elrorio.pgp.impl;

import java.io.IOException;

public class MissingPublicKeyException extends IOException {
    public MissingPublicKeyException(long keyId) {
        super(Long.toString(keyId));
    }
}
