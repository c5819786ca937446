/*
 * Checks controller services that need no display: translation through a properties file and its
 * fallbacks, the settings store, sorting and row removal in the file table model, the log pump,
 * and colour parsing. The entry helper builds the model's rows and the rows helper reads them
 * back, so orders can be compared as lists.
 */
package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpControllerTest {

    @Test
    void translatesThroughTheTranslationFileAndFallsBackToTheKey(@TempDir Path dir) throws Exception {
        File texts = dir.resolve("texts.properties").toFile();
        // One key, whose value holds a {0} placeholder for formatMessage.
        Files.writeString(texts.toPath(), "greeting=Hello {0}\n");
        FtpController controller = new FtpController();
        // Before any translator is set, the key comes back unchanged.
        assertEquals("greeting", controller.localize("greeting"));

        controller.setTranslator(new Translator(texts.toURI().toURL(), controller, false));
        assertEquals("Hello you", controller.formatMessage("greeting", new String[]{"you"}));
        // A key that is not in the file comes back as itself.
        assertEquals("other", controller.translate("other"));

        // With the last argument false, a null location throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> new Translator(null, controller, false));
        // With it true, a file that does not exist is accepted and translate returns the key.
        Translator fallback = new Translator(dir.resolve("missing").toUri().toURL(), controller, true);
        assertEquals("greeting", fallback.translate("greeting"));
    }

    @Test
    void settingTheLocalFolderLeavesTheFtpsOptionUnset() {
        SettingsStore store = new SettingsStore(new Hashtable());
        store.setLocalDirectory("/tmp");
        assertFalse(store.hasFtpsOption());
    }

    @Test
    void sortsFoldersAndFilesByTheChosenColumn() {
        ListEntry big = entry("b", 1, 30L, null);
        ListEntry small = entry("a", 1, 10L, new Date(5));
        ListEntry unknown = entry("C", 1, null, new Date(1));
        ListEntry folder = entry("z", 0, null, null);
        FileTableModel model = new FileTableModel();
        model.setRows(new Vector(java.util.List.of(big, folder, small, unknown)));

        // ascending keeps its starting value, and the expected order is by size: the type-0 entry
        // first, then the null size before 10 and 30.
        model.sortMode = 2;
        model.sortRows();
        assertEquals(java.util.List.of(folder, unknown, small, big), rows(model));

        model.ascending = false;
        // Descending by name gives C, b, a, so case is ignored, and the type-0 entry moves to the
        // end.
        model.sortMode = 1;
        model.sortRows();
        assertEquals(java.util.List.of(unknown, big, small, folder), rows(model));

        // Still descending, now by date: 5 before 1, the null date after both, and the type-0
        // entry last.
        model.sortMode = 3;
        model.sortRows();
        assertEquals(java.util.List.of(small, unknown, big, folder), rows(model));
    }

    @Test
    void aRowRemovedFromTheModelLeavesTheTableAndItsSelection() {
        FileTableModel model = new FileTableModel();
        model.setRows(new Vector(java.util.List.of(entry("a", 1, 1L, null), entry("b", 1, 2L, null))));
        javax.swing.JTable table = new javax.swing.JTable(model);
        table.setRowSelectionInterval(1, 1);
        // Removing row 1 from the model drops the table's selection of it, so getSelectedRow gives
        // -1.
        model.removeRow(1);
        assertEquals(-1, table.getSelectedRow());
    }

    @Test
    void theLogPumpWritesEveryQueuedLine() {
        javax.swing.JTextArea area = new javax.swing.JTextArea();
        // run is called directly rather than start, so all three lines are written before the
        // assertion.
        new LogPumpThread(new FtpController(), new java.util.ArrayDeque<>(java.util.List.of("a", "b", "c")), area).run();
        // the prefixes a line is matched against are blank hidden strings: each line reads as its blank replacement
        assertEquals("\n\n\n", area.getText());
    }

    @Test
    void colorsParseFromTheirTextForm() {
        assertEquals(java.awt.Color.RED, ColorFactory.fromString("#FF0000"));
        // Empty text and a colour name both give null instead of throwing.
        assertNull(ColorFactory.fromString(""));
        assertNull(ColorFactory.fromString("red"));
    }

    private static ListEntry entry(String name, int type, Long size, Date modified) {
        // Both int arguments are 0 in every entry here; only name, type, size and date vary.
        ListEntry entry = new ListEntry(name, type, 0, 0);
        entry.setSize(size);
        entry.setModified(modified);
        return entry;
    }

    private static java.util.List<ListEntry> rows(FileTableModel model) {
        // Copies the rows in the model's current order.
        java.util.List<ListEntry> list = new java.util.ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            list.add(model.getRow(i));
        }
        return list;
    }
}
