/*
 * Contract for decrypting data held in a file, a byte array or a stream, where each operation
 * reports failure as a CryptoException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface Decryptor {

    void decryptFile(File in, File out) throws CryptoException;

    byte[] decryptBytes(byte[] ciphered) throws CryptoException;

    void decryptStream(InputStream ciphered, OutputStream out) throws CryptoException;
}
