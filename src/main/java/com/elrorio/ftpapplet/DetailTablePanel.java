/*
 * Shows name and value pairs in a read-only, single-selection table above a wrapping text area. A
 * TableSelectionListener given this panel reacts to selection changes. It reaches the table and
 * text area through the package-level static getters.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

/**
 * A table of names and values over a text area that shows the whole value of
 * the row selected.
 */
public class DetailTablePanel extends JPanel {

    private static final String[] columnKeys = {
        ""
        .intern(),
        ""
        .intern()
    };

    private JTable table;

    private JTextArea detailField;

    /**
     * @param controller the application
     * @param rows       the rows, each a name and its value
     */
    public DetailTablePanel(FtpController controller, String[][] rows) {
        super(new BorderLayout(0, 5));
        setBackground(controller.getBackgroundColor());
        String[] columns = {controller.localize(columnKeys[0]), controller.localize(columnKeys[1])};
        // Overriding isCellEditable keeps every cell read-only, so a double-click never opens an
        // editor on a value.
        table = new JTable(new DefaultTableModel(rows, columns) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
        // Sizes the viewport to show every row without scrolling. For example, at a row height of
        // 16 with eight rows it asks for 400 by 128 pixels.
        table.setPreferredScrollableViewportSize(new Dimension(400, table.getRowHeight() * rows.length));
        // Four lines of forty columns with line wrapping, so long values can show in full below
        // the table.
        detailField = new JTextArea(4, 40);
        detailField.setEditable(false);
        detailField.setLineWrap(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(new JScrollPane(detailField), BorderLayout.SOUTH);
    }

    static JTable getTable(DetailTablePanel panel) {
        return panel.table;
    }

    static JTextComponent getDetailField(DetailTablePanel panel) {
        return panel.detailField;
    }
}
