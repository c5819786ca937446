/*
 * Factory contract that builds the package's components from Bouncy Castle key material. It makes
 * an Encryptor from a public key, a private key, a user ID and three switches, and a Decryptor
 * from a secret key ring, its password and a public key ring used for signatures. It also makes a
 * Processor from a private key and user ID, a Verifier from a public key ring, and a KeyConverter
 * from a private key, and reports any failure as PgpFactoryException.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpFactory {

    Encryptor createEncryptor(PGPPublicKey pgpPublicKey,
                              PGPPrivateKey pgpPrivateKey,
                              String userId,
                              boolean integrityCheck,
                              boolean compress,
                              boolean armor) throws PgpFactoryException;

    Decryptor createDecryptor(PGPSecretKeyRing secretKeyRing,
                              char[] password,
                              PGPPublicKeyRing signingKeyRing) throws PgpFactoryException;

    Processor createProcessor(PGPPrivateKey pgpPrivateKey,
                              String userId) throws PgpFactoryException;

    Verifier createVerifier(PGPPublicKeyRing pgpPublicKeyRing) throws PgpFactoryException;

    KeyConverter createKeyConverter(PGPPrivateKey pgpPrivateKey) throws PgpFactoryException;
}
