package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Makes the key and the IV that a key file is encrypted with.
 */
public interface IKeyFactory {

    /**
     * @param algorithm the JCA key algorithm
     * @param length the key length in bytes
     */
    Key createKey(String algorithm, int length);

    /**
     * CipherFactory calls this with 8, the block size of triple DES.
     */
    byte[] createIv(int blockSize);
}
