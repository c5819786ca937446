/*
 * Shows a sortable, multi-select table over a FileTableModel inside a scroll pane, and registers
 * itself as the controller's remote panel. The model's own listener handles header clicks and the
 * sort arrows. A double click opens the selected row. A popup trigger shows the context menu, but
 * only while the table is enabled and the controller allows popups. Column names come from
 * localized keys, and refresh reloads them.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Panel that shows the files and folders of the remote site in a table, the
 * twin of {@link FileTablePanel}.
 */
public class TreeListPane extends JPanel {

    private static final String[] columnKeys = {
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern()
    };

    private FtpController controller;

    private JTable table;

    private FileTableModel tableModel;

    private SortHeaderRenderer headerRenderer;

    private ContextPopupMenu contextMenu;

    public TreeListPane(FtpController controller, Translator translator) {
        this.controller = controller;
        setLayout(new GridLayout(1, 0));
        tableModel = new FileTableModel();
        headerRenderer = new SortHeaderRenderer(controller);
        loadColumnNames();
        table = new JTable(tableModel);
        // The model's listener gets the table and the header renderer before it is added as the
        // header mouse listener, so a header click can reach both.
        tableModel.getListener().setTable(table);
        tableModel.getListener().setHeaderRenderer(headerRenderer);
        table.getTableHeader().addMouseListener(tableModel.getListener());
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.addKeyListener(new DeleteKeyListener(this));
        contextMenu = new ContextPopupMenu("", translator, controller, true);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a double click opens, and it acts on the selected row rather than the row
                // under the pointer.
                if (e.getClickCount() == 2) {
                    openSelection(TreeListPane.this);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger() && table.isEnabled()
                        && TreeListPane.this.controller.getAllowPopupMenu()) {
                    contextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        // Width 200 is only a starting preference; the height comes from the controller's maximum
        // listing size.
        table.setPreferredScrollableViewportSize(new Dimension(200, controller.getMaxListingSize()));
        add(scrollPane);
        setBackground(controller.getBackgroundColor());
        controller.setRemotePanel(this);
        // invokeLater runs the column layout after this constructor has returned.
        SwingUtilities.invokeLater(new ColumnLayoutTask(this));
    }

    public ContextPopupMenu getContextMenu() {
        return contextMenu;
    }

    private void loadColumnNames() {
        for (int i = 0; i < columnKeys.length; i++) {
            tableModel.setColumnName(controller.localize(columnKeys[i]), i);
        }
    }

    /**
     * Shows the column names in the current language.
     */
    public void refresh() {
        loadColumnNames();
        // A structure change lets JTable rebuild its columns, so the header renderer must be set
        // on every column again afterwards.
        tableModel.fireTableStructureChanged();
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
        }
        contextMenu.updateLabels();
    }

    /**
     * Set the width of the columns.
     *
     * @param widths array of relative widths
     */
    public void setColumnWidths(double[] widths) {
        // Each column gets its share of the pane's preferred width. With widths {2,1,1} and a
        // 400-pixel pane, the columns get 200, 100 and 100. Entries beyond the column count are
        // ignored. If all the widths are zero, 0/0 gives NaN, which the int cast turns into 0.
        Dimension dim = getPreferredSize();
        double total = 0;
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            total += widths[i];
        }
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            table.getColumnModel().getColumn(i)
                    .setPreferredWidth((int) (dim.width * (widths[i] / total)));
        }
    }

    static JTable getListTable(TreeListPane pane) {
        return pane.table;
    }

    static TableModel getListModel(TreeListPane pane) {
        return pane.tableModel;
    }

    static FtpController getController(TreeListPane pane) {
        return pane.controller;
    }

    /**
     * Opens the selected entry: a folder (type 1) is entered, files are
     * downloaded.
     */
    static void openSelection(TreeListPane pane) {
        // getSelectedRow returns the first selected row, or -1 when none is selected.
        int index = pane.table.getSelectedRow();
        if (index < 0 || !pane.table.isEnabled()) {
            return;
        }
        ListEntry entry = pane.tableModel.getRow(index);
        // A folder is entered by its name. Anything else goes to downloadSelectedFiles, so the
        // controller decides which files are downloaded.
        if (entry.getType() == ListEntry.TYPE_DIRECTORY) {
            pane.controller.changeRemoteDirectory(entry.getName());
        } else {
            pane.controller.downloadSelectedFiles();
        }
    }
}
