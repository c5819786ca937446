/*
 * Runs SiteStore end to end on a temporary file: sites are created through a FileTreeModel and the
 * store, saved, read back by a fresh SiteStore, then renamed, added, removed and saved again. Each
 * new SiteStore reads the same file, so checks made on it see only what was written to disk. The
 * names helper joins the root's children in order, so one string checks both which sites exist and
 * how they are sorted.
 */
package com.elrorio.ftpapplet.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiteStoreTest {

    /**
     * Appends each child's node name and a space, then trims the last space, so two sites give
     * "alpha beta".
     */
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
        // The insertion index comes from the model by name, so alpha, added after beta, is placed
        // before it; the "alpha beta" order read back later depends on this.
        store.insertNode(alpha, model.getIndexForName("alpha"));
        store.saveChanges();
        // saveChanges leaves the store not dirty, so a save clears the change mark.
        assertFalse(store.isDirty());
        // PasswordCipher's pass phrase, algorithm and charset are blank: a password it cannot encrypt is not written.
        assertFalse(Files.readString(file.toPath()).contains("=secret"));

        SiteStore read = new SiteStore(file);
        assertEquals("alpha beta", names(read));
        assertEquals(2121, read.findNode("beta").getPort());
        assertNull(read.findNode("beta").getPassword());

        // The rename is given a copy of the found node and index -1, yet the stored site is
        // renamed, as the later findNode("gamma") shows.
        read.renameNode(new ConnectionSettings(read.findNode("beta")), -1, "gamma");
        // A name already in use, or one that is only whitespace, is refused with UiException.
        assertThrows(UiException.class, () -> read.renameNode(read.findNode("gamma"), -1, "alpha"));
        assertThrows(UiException.class, () -> read.renameNode(read.findNode("gamma"), -1, " "));
        // a new site is named by a blank hidden label (TreePanel.addNewNode): its name finds it, not the others' blank keys
        FileTreeModel readModel = new FileTreeModel(read, read.getRoot());
        ConnectionSettings added = readModel.addNode(read.createNode(""));
        read.addNode(added);
        read.renameNode(new ConnectionSettings(added), -1, "delta");
        read.refresh();
        ConnectionSettings gone = read.findNode("alpha");
        // The store is given the model's index for the node before the model removes it, so the
        // index is read while the node is still in the model.
        read.removeNode(gone, readModel.getNodeIndex(gone));
        readModel.removeNodeFromParent(gone);
        read.saveChanges();

        // A third store reads the file after the rename, add and removal: delta follows gamma, and
        // alpha is gone.
        SiteStore again = new SiteStore(file);
        assertEquals("gamma delta", names(again));
        assertEquals(2, again.getRoot().getChildCount());
        assertEquals("files.example", again.findNode("gamma").getHost());
    }
}
