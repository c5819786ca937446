/*
 * Shows a local directory listing as a four-column table and turns mouse input on it into calls on
 * the controller. The constructor builds the model, renderers, header sort listener and context
 * menu, registers the panel with the controller, and then styles the table from configuration.
 * Listings arrive through setItems, which stores the vector and queues the table update on the
 * Swing event thread. Clicks decide which local toolbar actions are enabled, a double click opens
 * the first selected row (it enters a directory or uploads a file), and a right-button release can
 * show the context menu. Static access methods let the panel's helper classes reach its private
 * state.
 */
package com.elrorio.ftpapplet;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Panel that shows the local files and folders in a table.
 */
public class FileTablePanel extends BasePanel implements MouseListener
{
  /**
   * Created in the constructor and handed to the controller; showPopup displays it and refresh
   * relabels it.
   */
  private ContextPopupMenu contextMenu;
  /**
   * Directory the rows belong to; openSelected resolves entry names against it and steps to its
   * parent, so it must be set before rows are opened.
   */
  private File currentDir;
  private DateCellRenderer dateRenderer;
  private FtpController app;
  private JScrollPane scrollPane;
  private JTable table;
  /**
   * Set by configureTable and then reused for the scroll pane, so the table and the scroll pane
   * share one handler instance.
   */
  private BooleanOption transferHandler = null;
  private FileCellRenderer sizeRenderer;
  private SortHeaderRenderer headerRenderer;
  /**
   * Localized column labels, written by loadColumnNames and refresh and read by helper classes
   * through the access methods.
   */
  private String dateColumn;
  private String nameColumn;
  private String iconColumn;
  private String sizeColumn;
  private FileTableModel tableModel;
  /**
   * Latest listing passed to setItems, or null after clearItems; it is kept for the queued update
   * and can be read through accessItems.
   */
  private Vector items;
  /**
   * Filled once by the static block. Entries 0 to 3 are keys passed to localize for the column
   * labels, entries 4 to 6 are configuration keys, and entry 7 is compared with row names.
   */
  private static final String[] strings;

  /**
   * Each entry is built by XOR-ing the characters of a literal with a key that repeats every five
   * positions and then interning the result; all eight entries use the same key.
   */
  static
  {
    String[] strings_ = new String[8];

    char[] chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[0] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[1] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[2] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[3] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[4] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[5] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[6] = new String(chars).intern();
    chars = "".toCharArray();

    for (int charsIndex = 0; chars.length > charsIndex; charsIndex++)
    {
      char obf;
      switch (charsIndex % 5)
      {
        case 0:
          obf = 127;
          break;
        case 1:
          obf = 115;
          break;
        case 2:
          obf = 14;
          break;
        case 3:
          obf = 113;
          break;
        default:
          obf = 3;
          break;
      }
      chars[charsIndex] = (char) (chars[charsIndex] ^ obf);
    }

    strings_[7] = new String(chars).intern();

    strings = strings_;
  }

  /**
   * Construct the component given the receiver information.
   *
   * @param app owner application
   * @param translator translator used for the popup menu
   */
  public FileTablePanel(FtpController app, Translator translator)
  {
    super(app);
    this.app = app;

    setLayout(new GridLayout(1, 0));

    sizeRenderer = new FileCellRenderer(app);
    dateRenderer = new DateCellRenderer(app);
    // The model must exist before loadColumnNames, which writes the labels into it, and before the
    // table that displays it is created.
    tableModel = new FileTableModel();

    headerRenderer = new SortHeaderRenderer(app);
    loadColumnNames();
    table = new RendererTable(this, tableModel);

    // The model's sort listener gets both the table and the header renderer before it is attached
    // to the header, so it has both when header clicks reach it.
    SortHeaderListener listener = tableModel.getListener();
    listener.setTable(table);
    listener.setHeaderRenderer(headerRenderer);

    table.getTableHeader().addMouseListener(tableModel.getListener());

    contextMenu = new ContextPopupMenu("", translator, app, false);

    // configureTable runs before the scroll pane is built, so transferHandler is already created
    // when the scroll pane receives it below.
    configureTable();
    // configureHeaders needs the model to expose at least four columns.
    configureHeaders();

    app.setLocalPanelAndButtons(this, contextMenu);

    table.addKeyListener(new TableKeyHandler(this));
    table.setIntercellSpacing(new Dimension(0, 0));

    applyTableStyle();

    scrollPane = new JScrollPane(table);
    scrollPane.setTransferHandler(transferHandler);
    // The preferred viewport height comes from the controller's maximum listing size; the width is
    // fixed at 200.
    table.setPreferredScrollableViewportSize(new Dimension(200, this.app.getMaxListingSize()));
    // Once the table is wrapped, its parent is the scroll pane's viewport, so the area below the
    // last row is painted white and clicks there also reach this panel's mouse handlers.
    table.getParent().setBackground(Color.WHITE);
    table.getParent().addMouseListener(this);

    add(scrollPane);
    finishSetup();
  }

  public ContextPopupMenu getContextMenu()
  {
    return contextMenu;
  }

  /**
   * Set the items to be shown on the table.
   *
   * @param items vector with files and folders
   */
  public void setItems(Vector items)
  {
    this.items = items;
    // The table update is queued with invokeLater, so setItems returns at once and the update runs
    // later on the event thread.
    SwingUtilities.invokeLater(new ItemsUpdater(this));
  }

  /**
   * Set the value of currentDir which is the current directory shown on the
   * table.
   *
   * @param currentDir the current directory
   */
  public void setCurrentDir(File currentDir)
  {
    this.currentDir = currentDir;
  }

  /**
   * Return the currentDir value.
   *
   * @return the current directory
   */
  public File getCurrentDir()
  {
    return currentDir;
  }

  /**
   * Configure the table headers.
   */
  public void configureHeaders()
  {
    // Column indexes 0 to 3 are fixed here; a column model with fewer columns makes getColumn
    // throw.
    table.getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
    table.getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
    table.getColumnModel().getColumn(2).setHeaderRenderer(headerRenderer);
    table.getColumnModel().getColumn(3).setHeaderRenderer(headerRenderer);
  }

  /**
   * Set the width of the columns.
   *
   * @param widths array of relative widths
   */
  public void setColumnWidths(double[] widths)
  {
    // Widths are weights, not pixels: each column gets the panel's preferred width times its
    // weight divided by the sum of the weights. With the weights used by refresh (8, 48, 19 and
    // 25, which sum to 100) and a width of 400, the columns get 32, 192, 76 and 100 pixels; the
    // int cast drops any fraction.
    Dimension dim = getPreferredSize();
    double total = 0;

    for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
    {
      // widths must have at least as many entries as the table has columns; any extra entries are
      // ignored.
      total += widths[i];
    }

    for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
    {
      table.getColumnModel().getColumn(i)
          .setPreferredWidth((int) (dim.width * (widths[i] / total)));
    }
  }

  public JTable getTable()
  {
    return table;
  }

  public FileTableModel getTableModel()
  {
    return tableModel;
  }

  /**
   * Update the selection state on a single click and open the element on a
   * double click.
   *
   * @param e the mouse event
   */
  public void mouseClicked(MouseEvent e)
  {
    // A click event also follows the press that mousePressed already handled, so the selection
    // state is computed twice for a single click.
    if (e.getClickCount() == 1)
    {
      handleClickSelection(e);
      return;
    }

    // Click counts above two do nothing.
    if (e.getClickCount() == 2)
    {
      openSelected(e);
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Update the selection state when the mouse is pressed.
   *
   * @param e the mouse event
   */
  public void mousePressed(MouseEvent e)
  {
    handleClickSelection(e);
  }

  /**
   * Show the popup menu asociated to the table when a right clic event occurs.
   *
   * @param e the mouse event
   */
  public void mouseReleased(MouseEvent e)
  {
    // Only right-button releases on an enabled table go on to update the selection state.
    if (!SwingUtilities.isRightMouseButton(e))
    {
      return;
    }

    if (!table.isEnabled())
    {
      return;
    }

    // The toolbar state is updated first; showPopup then opens the menu only if this release is
    // the popup trigger and the controller allows popup menus.
    updateSelection();
    showPopup(e);
  }

  /**
   * Load the entries of the current directory in a background job.
   */
  public void startJob()
  {
    try
    {
      DirectoryLoader loader = new DirectoryLoader(app, this);
      loader.start();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Subtract the selection to the entry.
   *
   * @param entry the file entry
   */
  public void deselectItem(ListEntry entry)
  {
    // entry.getPosition() is taken as the row index; only that one row leaves the selection, and
    // the other selected rows stay selected.
    table.getSelectionModel().removeSelectionInterval(entry.getPosition(),
        entry.getPosition());
  }

  public void clearItems()
  {
    // null stands for an empty listing and goes through the same queued update as a real listing.
    setItems(null);
  }

  protected Adjustable createScrollbar(int orientation)
  {
    return new Scrollbar(orientation);
  }

  /**
   * Generate the appearance of the table (colors, grid lines) based on user
   * config settings.
   */
  private void applyTableStyle()
  {
    // background color
    if (app.getTableBackground() != null)
    {
      // Each colour below is applied only when the controller supplies one, so null leaves the
      // table's own default in place.
      table.setBackground(app.getTableBackground());
    }

    // foreground color
    if (app.getTableForeground() != null)
    {
      table.setForeground(app.getTableForeground());
    }

    // grid color
    Color gridColor = app.getTableGridColor();
    if (gridColor != null)
    {
      table.setGridColor(gridColor);
    }

    // selection background color
    Color selectionBackground = app.getSelectionBackground();
    if (selectionBackground != null)
    {
      table.setSelectionBackground(selectionBackground);
    }

    // selection foreground color
    Color selectionForeground = app.getSelectionForeground();
    if (selectionForeground != null)
    {
      table.setSelectionForeground(selectionForeground);
    }

    Color disabledColor = app.getDisabledColor();
    if (disabledColor != null)
    {
      table.setSelectionBackground(disabledColor);
    }

    // Values are parsed with Boolean.valueOf, so only "true" in any letter case turns a setting
    // on, any other non-null text turns it off, and a missing value leaves the table default.
    if (app.getConfigValue(strings[4]) != null)
    {
      boolean showgrid = Boolean.valueOf(app.getConfigValue(strings[4])).booleanValue();
      table.setShowGrid(showgrid);
    }

    if (app.getConfigValue(strings[6]) != null)
    {
      boolean showverticalLines = Boolean.valueOf(app.getConfigValue(strings[6])).booleanValue();
      table.setShowVerticalLines(showverticalLines);
    }

    // When the last setting is absent, the method returns early and the horizontal-line default
    // stays.
    if (app.getConfigValue(strings[5]) == null)
    {
      return;
    }

    boolean showhorizontalLines = Boolean.valueOf(app.getConfigValue(strings[5])).booleanValue();
    table.setShowHorizontalLines(showhorizontalLines);
  }

  /**
   * Update all the enabled user interactive controls (toolbar) from the selected
   * object.
   *
   * @param value flag; when is false, the controls are disable
   */
  private void updateActions(boolean value)
  {
    // One flag drives the controller's local transfer, rename and delete controls together.
    app.setLocalTransferItemEnabled(value);
    app.setLocalRenameEnabled(value);
    app.setLocalDeleteEnabled(value);
    app.setLocalRenameEnabled(value);
  }

  private void setCommandsEnabled(boolean value)
  {
    // Kept apart from updateActions: updateSelection sets this flag to true only when exactly one
    // file row is selected.
    app.setLocalFileSelected(value);
  }

  /**
   * Assign the localized column names.
   */
  protected void loadColumnNames()
  {
    // Key index and column index differ: key 1 labels column 0, key 0 labels column 1, key 3
    // labels column 2 and key 2 labels column 3. refresh repeats this mapping, so the two methods
    // must stay in step.
    iconColumn = app.localize(strings[1]);
    nameColumn = app.localize(strings[0]);
    sizeColumn = app.localize(strings[3]);
    dateColumn = app.localize(strings[2]);

    tableModel.setColumnName(iconColumn, 0);
    tableModel.setColumnName(nameColumn, 1);
    tableModel.setColumnName(sizeColumn, 2);
    tableModel.setColumnName(dateColumn, 3);
  }

  /**
   * Update the component when something changed.
   */
  protected void refresh()
  {
    iconColumn = app.localize(strings[1]);
    nameColumn = app.localize(strings[0]);
    sizeColumn = app.localize(strings[3]);
    dateColumn = app.localize(strings[2]);

    tableModel.setColumnName(iconColumn, 0);
    tableModel.setColumnName(nameColumn, 1);
    tableModel.setColumnName(sizeColumn, 2);
    tableModel.setColumnName(dateColumn, 3);
    // The structure change makes the table rebuild its columns, so the widths and header renderers
    // are set again after it rather than before.
    tableModel.fireTableStructureChanged();
    setColumnWidths(new double[]{8, 48, 19, 25});
    configureHeaders();
    contextMenu.updateLabels();
  }

  /**
   * Config the control part of the table.
   */
  private void configureTable()
  {
    table.setDragEnabled(true);
    transferHandler = new BooleanOption(app);
    table.setTransferHandler(transferHandler);
    table.setAutoResizeMode(32);
    // Multiple-interval selection is what lets handleClickSelection see selection counts above
    // one.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // This listener is added to both the table and its viewport, so clicks on rows and on the
    // empty area take the same paths.
    table.addMouseListener(this);
  }

  /**
   * Open the selected object: a directory is navigated into, a file is
   * uploaded.
   *
   * @param e input event
   */
  private void openSelected(AWTEvent e)
  {
    if (table.isEnabled())
    {
      // getSelectedRow returns the first selected row, so when several rows are selected only that
      // row decides between navigating and uploading; -1 means nothing is selected.
      int index = table.getSelectedRow();

      if (index < 0)
      {
        return;
      }
      // Column 1 holds the ListEntry for the row; this is the only column read here.
      ListEntry entry = (ListEntry) tableModel.getValueAt(index, 1);
      int type = entry.getType();

      // type 1: directory
      if (type == ListEntry.TYPE_DIRECTORY)
      {
        // An entry whose name equals strings[7] moves up to currentDir's parent; at a root, where
        // getParent is null, it navigates to currentDir again. Any other directory name is
        // resolved as a child of currentDir.
        if (!entry.getName().equals(strings[7]))
        {
          File dir = new File(currentDir, entry.getName());
          app.navigateLocalDirectory(dir);

          return;
        }

        String parent = currentDir.getParent();
        File dir = (parent == null) ? currentDir : new File(parent);

        app.navigateLocalDirectory(dir);

        return;
      }

      type = entry.getType();

      // type 0: file
      if (type == ListEntry.TYPE_FILE)
      {
        // An upload needs all three controller conditions; if any one fails, the double click has
        // no effect.
        if (!app.isUploadEnabled())
        {
          return;
        }

        if (!app.isConnected())
        {
          return;
        }

        if (!app.getAllowRefresh())
        {
          return;
        }
        app.uploadLocalSelection();
      }
    }
  }

  /**
   * Update the table selection.
   */
  protected void updateSelection()
  {
    // For example, with two file rows selected the actions are enabled but setCommandsEnabled is
    // never called, so the single-file flag keeps its old value; handleClickSelection only calls
    // this method when exactly one row is selected.
    int index = table.getSelectedRow();

    if (index >= 0)
    {
      ListEntry entry = (ListEntry) tableModel.getValueAt(index, 1);

      // When the strings[7] row is the first selected row, transfer, rename and delete are turned
      // off.
      if (entry.getName().equals(strings[7]))
      {
        updateActions(false);
      }
      else
      {
        updateActions(true);
      }

      // A row that is not a file always clears the single-file flag.
      if (entry.getType() != ListEntry.TYPE_FILE)
      {
        setCommandsEnabled(false);
      }
      else if (table.getSelectedRowCount() == 1)
      {
        setCommandsEnabled(true);
      }
    }
  }

  private void handleClickSelection(AWTEvent e)
  {
    if (!table.isEnabled())
    {
      return;
    }

    // The controller's remote view is reset on every press and click on an enabled table, before
    // the local selection is examined.
    resetSelection();

    int count = table.getSelectedRowCount();

    // A count of 1 defers to updateSelection; 2 or more enables the actions but clears the
    // single-file flag; 0 disables both.
    if (count == 1)
    {
      updateSelection();
      return;
    }

    if (count > 0)
    {
      updateActions(true);
      setCommandsEnabled(false);
      return;
    }

    updateActions(false);
    setCommandsEnabled(false);
  }

  private void showPopup(MouseEvent e)
  {
    if (!table.isEnabled())
    {
      return;
    }

    // Whether a release counts as the popup trigger depends on the platform, so on some platforms
    // this check never passes on a release.
    if (!e.isPopupTrigger())
    {
      return;
    }

    if (!app.getAllowPopupMenu())
    {
      return;
    }

    contextMenu.show(e.getComponent(), // Component is source of event
        e.getX(), // x coordinate of mouse event
        e.getY()); // y coordinate of mouse event
  }

  private void resetSelection()
  {
    app.resetRemoteView();
  }

  // Accessors used by the helper classes of this panel.

  static JTable accessTable(FileTablePanel panel)
  {
    return panel.table;
  }

  static String accessSizeColumn(FileTablePanel panel)
  {
    return panel.sizeColumn;
  }

  static FileCellRenderer accessSizeRenderer(FileTablePanel panel)
  {
    return panel.sizeRenderer;
  }

  static String accessDateColumn(FileTablePanel panel)
  {
    return panel.dateColumn;
  }

  static DateCellRenderer accessDateRenderer(FileTablePanel panel)
  {
    return panel.dateRenderer;
  }

  static FtpController accessApp(FileTablePanel panel)
  {
    return panel.app;
  }

  static void accessOpenSelected(FileTablePanel panel, AWTEvent e)
  {
    // Runs the same open path as a double click, including its check that the table is enabled.
    panel.openSelected(e);
  }

  static Vector accessItems(FileTablePanel panel)
  {
    // Returns the vector from the latest setItems call, or null after clearItems.
    return panel.items;
  }

  static FileTableModel accessTableModel(FileTablePanel panel)
  {
    return panel.tableModel;
  }

}
