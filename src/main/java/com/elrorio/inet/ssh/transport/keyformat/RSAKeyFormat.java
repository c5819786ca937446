/*
 * Converts RSA public keys to and from the ssh-rsa key blob, e then n after the name; signing and
 * verifying come from KeyFormat using SHA1withRSA.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * The "ssh-rsa" key format: e and n, signed with SHA-1 and PKCS #1 v1.5.
 */
public class RSAKeyFormat extends KeyFormat {

    public RSAKeyFormat() {
        super("ssh-rsa", "SHA1withRSA");
    }

    public byte[] format(PublicKey key) throws IOException {
        RSAPublicKey rsaKey = (RSAPublicKey) key;
        ByteArrayOutputStream out = startBlob();
        // The exponent precedes the modulus in the blob, so parse must read them in the same
        // order.
        SshMpint.writeValue(rsaKey.getPublicExponent(), out);
        SshMpint.writeValue(rsaKey.getModulus(), out);
        return out.toByteArray();
    }

    public PublicKey parse(byte[] blob) throws IOException {
        InputStream in = openBlob(blob);
        BigInteger e = SshMpint.readValue(in);
        try {
            // RSAPublicKeySpec takes the modulus first, so the second mpint read here is passed
            // ahead of the saved e.
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(SshMpint.readValue(in), e));
        } catch (GeneralSecurityException ex) {
            throw new TransportException(ex);
        }
    }
}
