/*
 * Rebuilds an RSA key pair from a record's key data. It unwraps one length-prefixed string and
 * reads three multiple-precision integers from it in the order e, d, n. The public spec is built
 * from n and e, and the private spec from n and d only.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {
    private static final String algorithm;

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        int flag = SSHComFormat.flag;
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The integers sit inside the string, so a second reader parses its contents; swapping the
        // reads below would mix up the key values.
        DataReader mpIntData = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));
        BigInteger e = mpIntData.readMpint();
        BigInteger d = mpIntData.readMpint();
        BigInteger n = mpIntData.readMpint();

        KeyPairSpec spec = new KeyPairSpec(algorithm, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
        if (Preconditions.flag != 0) {
            flag++;
            SSHComFormat.flag = flag;
        }
        return spec;
    }

    static {
        algorithm = new String("".toCharArray()).intern();
    }
}
