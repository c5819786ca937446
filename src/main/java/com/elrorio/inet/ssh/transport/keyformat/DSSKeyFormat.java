/*
 * Converts DSA public keys to and from the ssh-dss key blob: p, q, g and y in that order, after
 * the name that startBlob writes and openBlob checks. Signing and verifying are inherited from
 * KeyFormat, using the signature name passed up here.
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
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * The "ssh-dss" key format: p, q, g and y, signed with SHA-1 and DSA, the
 * signature being r and s in 20 bytes each.
 */
public class DSSKeyFormat extends KeyFormat {

    public DSSKeyFormat() {
        // The P1363 form of the JCA signature produces and expects r and s as raw fixed-width
        // halves rather than a DER sequence, which is the form the signature blob holds.
        super("ssh-dss", "SHA1withDSAinP1363Format");
    }

    public byte[] format(PublicKey key) throws IOException {
        // A key of any other type fails here with a ClassCastException.
        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams params = dsaKey.getParams();
        ByteArrayOutputStream out = startBlob();
        SshMpint.writeValue(params.getP(), out);
        SshMpint.writeValue(params.getQ(), out);
        SshMpint.writeValue(params.getG(), out);
        SshMpint.writeValue(dsaKey.getY(), out);
        return out.toByteArray();
    }

    public PublicKey parse(byte[] blob) throws IOException {
        InputStream in = openBlob(blob);
        BigInteger p = SshMpint.readValue(in);
        BigInteger q = SshMpint.readValue(in);
        BigInteger g = SshMpint.readValue(in);
        try {
            // y is read last but goes first into DSAPublicKeySpec, whose constructor takes y, p,
            // q, g.
            return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(SshMpint.readValue(in), p, q, g));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }
}
