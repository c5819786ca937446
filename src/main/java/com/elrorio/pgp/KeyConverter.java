/*
 * Single-method contract that maps one PGPPublicKey to another or throws ConversionException.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

public interface KeyConverter {

    PGPPublicKey convertKey(PGPPublicKey key) throws ConversionException;
}
