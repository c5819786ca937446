package com.elrorio.ftpapplet.pgp;

import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.pgp.CryptoException;
import com.elrorio.pgp.Decryptor;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.impl.PgpEngineFactory;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileInputStream;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Performs PGP decryption on a local file.
 */
public class PgpFileDecryptor {
    public static boolean testMode = false;
    private static final String[] strings;

    static {
        String[] tmp = new String[6];
        char[] cipherArray = "".toCharArray();
        for (int i = 0, l = cipherArray.length; i < l; i++) {
            cipherArray[i] = (char)(cipherArray[i] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i % 5]);
        }
        tmp[0] = new String(cipherArray).intern();
        char[] cipherArray0 = "".toCharArray();
        for (int i0 = 0, l0 = cipherArray0.length; i0 < l0; i0++) {
            cipherArray0[i0] = (char)(cipherArray0[i0] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i0 % 5]);
        }
        tmp[1] = new String(cipherArray0).intern();
        char[] cipherArray1 = "".toCharArray();
        for (int i1 = 0, l1 = cipherArray1.length; i1 < l1; i1++) {
            cipherArray1[i1] = (char)(cipherArray1[i1] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i1 % 5]);
        }
        tmp[2] = new String(cipherArray1).intern();
        char[] cipherArray2 = "".toCharArray();
        for (int i2 = 0, l2 = cipherArray2.length; i2 < l2; i2++) {
            cipherArray2[i2] = (char)(cipherArray2[i2] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i2 % 5]);
        }
        tmp[3] = new String(cipherArray2).intern();
        char[] cipherArray3 = "".toCharArray();
        for (int i3 = 0, l3 = cipherArray3.length; i3 < l3; i3++) {
            cipherArray3[i3] = (char)(cipherArray3[i3] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i3 % 5]);
        }
        tmp[4] = new String(cipherArray3).intern();
        char[] cipherArray4 = "".toCharArray();
        for (int i4 = 0, l4 = cipherArray4.length; i4 < l4; i4++) {
            cipherArray4[i4] = (char)(cipherArray4[i4] ^ new int[]{0x04, 0x62, 0x4a, 0x3a, 0x48}[i4 % 5]);
        }
        tmp[5] = new String(cipherArray4).intern();
        strings = tmp;
    }
    
    /**
     * Perform PGP file decryption on a local file, using the keys and
     * passphrase from the controller's settings. On failure the
     * decrypted output file is removed again.
     * @param controller Ftp controller reference to get the settings with
     * public and private keys and to log messages.
     * @param node Entry whose file name is looked up in targetDir.
     * @param targetDir Local directory holding the file to decrypt.
     */
    public static void decrypt(FtpController controller, FileTransferEntry node, File targetDir) {
        PgpFactory factory;
        Decryptor decryptor;
        File encryptedFile,decryptedFile = null;
        PGPSecretKeyRing secretKey = null;
        PGPPublicKeyRing publicKey = null;
        boolean errorOccurred = false;
        ConnectionSettings settings = null;
        
        try {
            settings = controller.getSettingsModel();
            factory = new PgpEngineFactory();
            if (settings.hasSecretKeyFile()) {
                secretKey = new PGPSecretKeyRing(new ArmoredInputStream(new FileInputStream(new File(settings.getSecretKeyFile()))));
            }
            if (settings.hasPublicKeyFile()) {
                publicKey = new PGPPublicKeyRing(new ArmoredInputStream(new FileInputStream(new File(settings.getPublicKeyFile()))));
            }
            if (secretKey != null) {
                controller.getTransferPanel().log(strings[4]);
            }
            if (publicKey != null) {
                controller.getTransferPanel().log(strings[3]);
            }
            decryptor = factory.createDecryptor(secretKey, settings.getPassphrase().toCharArray(), publicKey);
            encryptedFile = new File(targetDir.getAbsolutePath() + File.separator + node.getName());
            decryptedFile = resolveOutputFile(encryptedFile, settings);
            if (testMode || decryptedFile != null) {
                if (!testMode) {
                    decryptor.decryptFile(encryptedFile, decryptedFile);
                    controller.getTransferPanel().log(strings[5] + encryptedFile.getAbsolutePath() + strings[1] + decryptedFile.getAbsolutePath());
                }
                boolean deleted = settings.isDeleteEncryptedFile();
                if (!testMode && deleted) {
                    deleted = encryptedFile.delete();
                }
                if (deleted) {
                    controller.getTransferPanel().log(strings[2]);
                }
            }
        } catch (CryptoException e) {
            e.printStackTrace();
            errorOccurred = true;
            controller.getTransferPanel().log(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            controller.getTransferPanel().log(e.getMessage());
            errorOccurred = true;
        }
        if (errorOccurred) {
            controller.getTransferPanel().log(strings[0]);
            if (testMode || decryptedFile != null) {
                boolean exists = decryptedFile.exists();
                if (!testMode && exists) {
                    decryptedFile.delete();
                }
            }
        }
        if (testMode) {
            Preconditions.counter++;
        }
    }
    
    /**
     * Determines the output file that will be created as result of
     * PGP decryption.  Uniques name of file if necessary.
     * @param localFile File representing downloaded file that will be
     * decrypted.
     * @param settings ConnectionSettings object of the connection.
     * @return File object representing decrypted file, with unique
     * filename if necessary, or null if no name could be derived.
     */
    private static File resolveOutputFile(File localFile, ConnectionSettings settings) {
        File localDecryptedFile = null;
        String fileName = localFile.getAbsolutePath();
        int index = fileName.lastIndexOf("");
        if (index > -1) {
            fileName = fileName.substring(0, index);
            localDecryptedFile = new File(fileName);
            if (!testMode && localDecryptedFile.exists()) {
                localDecryptedFile = uniqueFileName(localDecryptedFile);
            } 
        }
        return localDecryptedFile;
    }
    
    /**
     * If output file specified for decryption already exists,
     * create a unique file name.
     * @param localDecryptedFile File representing non-unique name
     * for decrypted file.
     * @return File representing unique name for decrypted file.
     */
    private static File uniqueFileName(File localDecryptedFile) {
        String fileName = localDecryptedFile.getAbsolutePath();
        String namePrefix = fileName.substring(0, fileName.lastIndexOf(""));
        String nameSuffix =fileName.substring(fileName.lastIndexOf(""));
        int fileNameTag = 0;
        while (true) {
            File candidate = new File(namePrefix + fileNameTag + nameSuffix);
            if (!candidate.exists()) {
                return candidate;
            }
            fileNameTag++;
        }
    }
}
