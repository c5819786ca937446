package com.elrorio.ftpapplet.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.FieldFormatter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiteStoreTest {

    private static String names(SiteStore store) {
        StringBuilder names = new StringBuilder();
        for (Object site : store.getChildren()) {
            names.append(((ConnectionSettings) site).getNodeName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    void sitesAreMadeSavedReadBackRenamedAndRemovedThroughTheTreeOperations(@TempDir Path dir) throws Exception {
        File file = dir.resolve("sites").toFile();
        SiteStore store = new SiteStore(file);
        FileTreeModel model = new FileTreeModel(store, store.getRoot());

        ConnectionSettings beta = model.addNode(store.createNode("beta"));
        store.addNode(beta);
        beta.setHost("files.example");
        beta.setPort(2121);
        beta.setPassword("secret");
        store.saveChanges();
        ConnectionSettings alpha = store.createNode("alpha");
        store.insertNode(alpha, model.getIndexForName("alpha"));
        store.saveChanges();
        assertFalse(store.isDirty());
        // PasswordCipher's pass phrase, algorithm and charset are blank: the password is kept as it is.
        assertTrue(Files.readString(file.toPath()).contains("secret"));

        SiteStore read = new SiteStore(file);
        assertEquals("alpha beta", names(read));
        assertEquals(2121, read.findNode("beta").getPort());
        assertEquals("secret", read.findNode("beta").getPassword());

        read.renameNode(new ConnectionSettings(read.findNode("beta")), -1, "gamma");
        assertThrows(UiException.class, () -> read.renameNode(read.findNode("gamma"), -1, "alpha"));
        assertThrows(UiException.class, () -> read.renameNode(read.findNode("gamma"), -1, " "));
        // a new site is named by a blank hidden label (TreePanel.addNewNode): its name finds it, not the others' blank keys
        FileTreeModel readModel = new FileTreeModel(read, read.getRoot());
        ConnectionSettings added = readModel.addNode(read.createNode(""));
        read.addNode(added);
        read.renameNode(new ConnectionSettings(added), -1, "delta");
        read.refresh();
        ConnectionSettings gone = read.findNode("alpha");
        read.removeNode(gone, readModel.getNodeIndex(gone));
        readModel.removeNodeFromParent(gone);
        read.saveChanges();

        SiteStore again = new SiteStore(file);
        assertEquals("gamma delta", names(again));
        assertEquals(2, again.getRoot().getChildCount());
        assertEquals("files.example", again.findNode("gamma").getHost());
    }

    @Test
    void aSavedSiteReadsAsTheSessionFactoriesAndTheDecryptorReadIt(@TempDir Path dir) throws Exception {
        File file = dir.resolve("sites").toFile();
        SiteStore store = new SiteStore(file);
        ConnectionSettings site = store.createNode("s3");
        site.setHost("127.0.0.1");
        site.setPort(4568);
        site.setUsername("key");
        site.setSecurityMode(SecurityMode.THIRD.toString());
        site.setCustom(true);
        site.setLimit("2048");
        site.setFilterPatterns(FieldFormatter.format(new String[] {"txt", "zip"}));
        site.setUsePrivateKey(true);
        site.setPrivateKeyFile("/keys/id_rsa");
        site.setCertEnabled(true);
        site.setHasSecretKeyFile(true);
        site.setSecretKeyFile("/keys/secret.asc");
        site.setDeleteEncryptedFile(true);
        site.setKey(site.getHost() + "" + site.getPort());
        store.saveNode(site);

        ConnectionSettings read = new SiteStore(file).findNode("127.0.0.14568");
        assertEquals("s3", read.getNodeName());
        assertEquals("127.0.0.1:4568", read.getEndpoint());
        assertEquals("key", read.getUsername());
        assertSame(SecurityMode.THIRD, SecurityMode.forName(read.getSecurityMode()));
        assertSame(SecurityMode.NONE, SecurityMode.forName(""));
        assertTrue(read.isCustom());
        assertEquals(2048L, Long.valueOf(read.getLimit()));
        assertArrayEquals(new String[] {"txt", "zip"}, FieldFormatter.parseList(read.getFilterPatterns()));
        assertTrue(read.isUsePrivateKey());
        assertEquals("/keys/id_rsa", read.getPrivateKeyFile());
        assertTrue(read.isCertEnabled() && read.hasSecretKeyFile() && read.isDeleteEncryptedFile());
        assertFalse(read.hasPublicKeyFile());
        assertEquals("/keys/secret.asc", read.getSecretKeyFile());
        assertNull(read.getCertificate());
        assertTrue(read.isSameSite(new ConnectionSettings(read)));
        ConnectionSettings moved = new ConnectionSettings(read);
        moved.setPort(4569);
        assertFalse(read.isSameSite(moved));
    }
}
