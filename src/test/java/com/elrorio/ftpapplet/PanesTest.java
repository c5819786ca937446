/*
 * Exercises the local file pane against a temporary folder holding docs, b.txt of five bytes and
 * A.txt of one byte. The controller navigates, and the pane built in setup follows it, listing a
 * parent entry with an empty name, then the folders, then the files. A DirectoryLoader thread and
 * then the event thread fill the listing, so listing() joins the loaders and drains the event
 * queue before it reads names. Dialogs are answered through the DialogsTest helpers, and Enter and
 * Delete reach the table through its TableKeyHandler.
 */
package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.DialogsTest.find;
import static com.elrorio.ftpapplet.DialogsTest.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The local pane and its dialogs, on folders and files the test makes. */
class PanesTest {

    /**
     * JUnit supplies a fresh folder before each test, and the setup fills it.
     */
    @TempDir
    Path dir;

    private FtpController controller = new FtpController();

    private FileTablePanel pane;

    @BeforeEach
    void buildThePane() throws Exception {
        // Skips without a display, before any frame or pane is built.
        org.junit.jupiter.api.Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        controller.setContainer(new JFrame());
        // A null location with the fallback flag set, so texts come back as their keys.
        pane = new FileTablePanel(controller, new Translator(null, controller, true));
        Files.createDirectory(dir.resolve("docs"));
        Files.writeString(dir.resolve("b.txt"), "12345");
        Files.writeString(dir.resolve("A.txt"), "1");
    }

    @Test
    void browsesIntoAFolderAndBackUpThroughTheParentEntry() throws Exception {
        controller.navigateLocalDirectory(dir.toFile());
        // Row 0 is the parent entry with an empty name, and the folder comes before both files.
        assertEquals(List.of("", "docs", "A.txt", "b.txt"), listing());
        assertEquals(ListEntry.TYPE_DIRECTORY, pane.getTableModel().getRow(1).getType());
        // Row 3 is b.txt, written with five characters.
        assertEquals(5L, pane.getTableModel().getRow(3).getSize());

        // Enter on docs enters it; the empty folder lists only its parent entry, and Enter on that
        // entry goes back up.
        open(1);
        assertEquals(dir.resolve("docs").toFile(), pane.getCurrentDir());
        assertEquals(List.of(""), listing());
        open(0);
        assertEquals(dir.toFile(), pane.getCurrentDir());

        // Although built after the navigation it shows, the path bar displays the current folder,
        // and Enter in its field moves the pane.
        FileBrowserPanel pathBar = new FileBrowserPanel(controller, null, false);
        controller.navigateLocalDirectory(dir.resolve("docs").toFile());
        JTextField field = find(pathBar, JTextField.class, 0);
        assertEquals(dir.resolve("docs").toString(), field.getText());
        field.setText(dir.toString());
        // Fires the field's action listeners as Return would.
        field.postActionEvent();
        assertEquals(dir.toFile(), pane.getCurrentDir());
    }

    @Test
    void makesAFolderOnceANameIsTypedAndRenamesAFile() throws Exception {
        controller.navigateLocalDirectory(dir.toFile());
        listing();
        // The lambda runs later on the event thread, so its result comes out through an array.
        boolean[] okAtFirst = new boolean[1];
        whenShown(InputDialog.class, w -> {
            OkButton ok = find(w, OkButton.class, 0);
            // Read before typing: the OK button starts disabled while the name is empty.
            okAtFirst[0] = ok.isEnabled();
            JTextField field = find(w, JTextField.class, 0);
            field.setText("new");
            // A key release follows setText, as real typing would produce one, before OK is
            // clicked.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_W, 'w'));
            ok.doClick();
        });
        controller.showCreateLocalFolderDialog();
        assertFalse(okAtFirst[0]);
        assertTrue(new File(dir.toFile(), "new").isDirectory());
        // The new folder sorts after docs and before the files.
        assertEquals(List.of("", "docs", "new", "A.txt", "b.txt"), listing());

        // Row 4 is b.txt, pushed down one row by the new folder.
        pane.getTable().setRowSelectionInterval(4, 4);
        whenShown(RenameDialog.class, w -> {
            find(w, JTextField.class, 0).setText("c.txt");
            find(w, OkButton.class, 0).doClick();
        });
        controller.showLocalRenameDialog();
        assertEquals(List.of("", "docs", "new", "A.txt", "c.txt"), listing());
    }

    @Test
    void deleteAsksFirstAndTheListAndTableViewsSwitchTheHeader() throws Exception {
        controller.navigateLocalDirectory(dir.toFile());
        listing();
        // Selects docs, A.txt and b.txt.
        pane.getTable().setRowSelectionInterval(1, 3);
        whenShown(ConfirmDialog.class, w -> find(w, javax.swing.JButton.class, 0).doClick());
        controller.showLocalDeleteDialog();
        // the answer's action commands are blank hidden strings: every answer cancels
        assertEquals(List.of("", "docs", "A.txt", "b.txt"), listing());
        // the Delete key reads a blank hidden property name
        JTable table = pane.getTable();
        assertThrows(IllegalArgumentException.class, () -> keys().keyReleased(
                new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));

        // Table view gives the header a height and shows horizontal lines; list view shrinks the
        // header to zero height.
        controller.showTableView();
        assertTrue(table.getTableHeader().getPreferredSize().height > 0 && table.getShowHorizontalLines());
        controller.showListView();
        assertEquals(0, table.getTableHeader().getPreferredSize().height);
    }

    private void open(int row) throws Exception {
        pane.getTable().setRowSelectionInterval(row, row);
        // keyPressed runs on the event thread, and the call waits until it returns.
        SwingUtilities.invokeAndWait(() -> keys().keyPressed(new KeyEvent(
                pane.getTable(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
    }

    private KeyListener keys() {
        // get throws if no TableKeyHandler is registered on the table.
        return Arrays.stream(pane.getTable().getKeyListeners())
                .filter(TableKeyHandler.class::isInstance).findFirst().get();
    }

    /** The names in the pane once the listing thread and the table update are done. */
    private List<String> listing() throws Exception {
        // Only threads alive at this snapshot are joined; a loader started later is not waited
        // for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DirectoryLoader) {
                thread.join();
            }
        }
        // An empty task queued behind the loaders' table updates; once it has run, those updates
        // have run too.
        SwingUtilities.invokeAndWait(() -> { });
        return IntStream.range(0, pane.getTableModel().getRowCount())
                .mapToObj(i -> pane.getTableModel().getRow(i).getName()).collect(Collectors.toList());
    }
}
