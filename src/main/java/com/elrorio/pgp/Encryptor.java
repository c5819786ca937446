/*
 * Contract for encrypting data from a file, a byte array or a stream, where each operation reports
 * failure as an EncryptionException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface Encryptor {

    void encryptFile(File in, File out) throws EncryptionException;

    byte[] encryptBytes(byte[] content) throws EncryptionException;

    void encryptStream(InputStream in, OutputStream out) throws EncryptionException;
}
