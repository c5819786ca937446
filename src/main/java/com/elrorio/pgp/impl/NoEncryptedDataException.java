/*
 * IOException without a message, thrown when no entry in an encrypted data list matches a key in
 * the secret key ring.
 */
package com.elrorio.pgp.impl;

import java.io.IOException;

public class NoEncryptedDataException extends IOException {
}
