package com.elrorio.ftpapplet.tree;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import java.util.Base64;

public class PasswordCipher {
    Cipher encryptor;                // Stores our encryptor
    Cipher decryptor;                // Stores our decryptor
    byte[] salt = {};
    private static final String[] strings;
    
    static {
        String[] tmp = new String[4];
        char[] cipherArray = "".toCharArray();
        for (int i = 0, l = cipherArray.length; i < l; i++) {
            cipherArray[i] = (char)(cipherArray[i] ^ new int[]{0x29, 0x23, 0x3c, 0x4d, 0x4e}[i % 5]);
        }
        tmp[0] = new String(cipherArray).intern();
        char[] cipherArray0 = "".toCharArray();
        for (int i0 = 0, l0 = cipherArray0.length; i0 < l0; i0++) {
            cipherArray0[i0] = (char)(cipherArray0[i0] ^ new int[]{0x29, 0x23, 0x3c, 0x4d, 0x4e}[i0 % 5]);
        }
        tmp[1] = new String(cipherArray0).intern();
        char[] cipherArray1 = "".toCharArray();
        for (int i1 = 0, l1 = cipherArray1.length; i1 < l1; i1++) {
            cipherArray1[i1] = (char)(cipherArray1[i1] ^ new int[]{0x29, 0x23, 0x3c, 0x4d, 0x4e}[i1 % 5]);
        }
        tmp[2] = new String(cipherArray1).intern();
        char[] cipherArray2 = "".toCharArray();
        for (int i2 = 0, l2 = cipherArray2.length; i2 < l2; i2++) {
            cipherArray2[i2] = (char)(cipherArray2[i2] ^ new int[]{0x29, 0x23, 0x3c, 0x4d, 0x4e}[i2 % 5]);
        }
        tmp[3] = new String(cipherArray2).intern();
        strings = tmp;
    }
    
    //Constructor used to create this object.  Responsible for setting
    //and initializing this object's encrypter and decrypter Cipher instances
    //from a built-in pass phrase.
    public PasswordCipher() {
        try {
        	String password = strings[1];
            //Create the key
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 19);
            SecretKey key = SecretKeyFactory.getInstance(strings[2]).generateSecret(keySpec);

            encryptor = Cipher.getInstance(key.getAlgorithm());
            decryptor = Cipher.getInstance(key.getAlgorithm());

            //Prepare the parameter to the ciphers
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 19);

            //Create the ciphers
            encryptor.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptor.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Takes a single String as an argument and returns an Encrypted version
    //of that String, or null when it cannot be encrypted.
    public String encrypt(String password) {
        String retVal;
        try {
            if (!ConnectionSettings.testMode && password != null && !password.equals("")) {
                byte[] bytes = password.getBytes(strings[0]);

                //Encrypt
                byte[] encrypted = encryptor.doFinal(bytes);

                //Encode bytes to base64 to get a string
                return Base64.getEncoder().encodeToString(encrypted);
            } else {
                return password;
            }
        } catch (Exception e) {
            retVal = null;
            System.out.println(strings[3]);
        }
        return  retVal;
    }
    
    //Takes a single String as an argument and returns a Decrypted version
    //of that String.
    public String decrypt(String encrypted) {
        String retVal;
        try {
            if (!ConnectionSettings.testMode && encrypted != null && !encrypted.equals("")) {
                //Decode base64 to get bytes
                byte[] dec = Base64.getMimeDecoder().decode(encrypted);

                //Decrypt
                byte[] utf8 = decryptor.doFinal(dec);

                //Decode the bytes to a string
                return new String(utf8, strings[0]);
            } else {
                return encrypted;
            }
        } catch (Exception e) {
            retVal = encrypted;
        }
        return retVal;
    }
}
