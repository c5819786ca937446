package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.util.Flags;
import com.elrorio.ftpapplet.table.TransferPanel;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.tree.FileTreePanel;
import com.elrorio.ftpapplet.tree.SiteStore;
import com.elrorio.ftpapplet.transfer.AppContext;
import com.elrorio.ftpapplet.transfer.TransferException;
import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.FileTransferException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.Region;

/**
 * The hub of the client: it holds the settings, texts and colors of the
 * program and the state that its windows, panes and threads share.
 */
public class FtpController extends JPanel {

    /**
     * Static, so it is shared by every controller; FolderPickerButton reads it.
     */
    public static boolean controlFlag;

    public static String alloyLicenseCode = ""
                                          .intern();

    public static int defaultPanelWidth;

    private Container container;

    private SettingsStore settingsStore;

    private Translator translator;

    private JPanel viewTogglePanel;

    private ButtonGroup buttonGroup;

    private File localDirectory;

    private String currentDirectory;

    private JTextField localPathField;

    private JTextField remotePathField;

    private Hashtable cachedItems = new Hashtable();

    /**
     * Cleared on disconnect, so the remote folder picker offers only folders of the current
     * session.
     */
    private Hashtable remoteListings = new Hashtable();

    private boolean changed;

    private boolean connectInProgress;

    private int retryAttempt;

    private java.security.cert.X509Certificate[] serverCertificates;

    private boolean uploadEnabled;

    private boolean downloadEnabled;

    private boolean deleteEnabled;

    private boolean renameEnabled;

    private boolean makeDirectoryEnabled;

    private boolean refreshEnabled;

    private boolean localBrowsingEnabled;

    private boolean remoteBrowsingEnabled;

    private boolean dragAndDropEnabled;

    private boolean overwritePromptEnabled;

    private boolean resumeEnabled;

    private boolean passiveModeEnabled;

    private boolean toolbarVisible;

    private boolean statusBarVisible;

    private boolean menuVisible;

    private boolean progressVisible;

    private boolean loggingEnabled;

    private int retryCount;

    private String characterEncoding;

    private int uploadBufferSize;

    private int downloadBufferSize;

    private int bufferSize;

    /**
     * Starts at one transfer at a time.
     */
    private int parallelTransfers = 1;

    private Color backgroundColor;

    private Font font;

    public FtpController() {
    }

    // Panes, menus and dialogs of the window

    private static final String[] dialogKeys = {
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern(),
        ""
        .intern()
    };

    private ListViewButton listViewButton;

    private TableViewButton tableViewButton;

    private boolean tableView;

    private Vector viewTables = new Vector();

    private CertificateDialog certificateDialog;

    /**
     * Takes the radio button of the list view.
     *
     * @param button the button
     */
    public void setListViewButton(ListViewButton button) {
        listViewButton = button;
    }

    /**
     * Takes the radio button of the table view.
     *
     * @param button the button
     */
    public void setTableViewButton(TableViewButton button) {
        tableViewButton = button;
    }

    // Dialogs

    public void showAboutDialog() {
        // Message first, title second: key 5 is the text and key 4 the title.
        showMessageDialog(localize(dialogKeys[5]), localize(dialogKeys[4]));
    }

    public void showMessageDialog(String message, String title) {
        MessageDialog dialog = new MessageDialog(this, getParentFrame(), title, message);
        // With a null container the dialog is centered on the screen.
        dialog.setLocationRelativeTo(container);
        dialog.setVisible(true);
    }

    /**
     * Asks whether to connect with the values given at the start.
     *
     * @param quickConnect the values
     * @return whether to connect, with the values
     */
    public DialogResult showDialog(Object quickConnect) {
        // The value passed in is handed back unchanged beside the answer; a null value is shown as
        // "null".
        ConfirmDialog dialog = new ConfirmDialog(this, String.valueOf(quickConnect));
        return new DialogResult(dialog.getResult().isConfirmed(), quickConnect);
    }

    static CertificateDialog getCertificateDialogOf(FtpController controller) {
        return controller.certificateDialog;
    }

    static void setCertificateDialogOf(FtpController controller, CertificateDialog dialog) {
        controller.certificateDialog = dialog;
    }

    /**
     * Shows the certificate of the server again.
     */
    static void promptCertificate(FtpController controller) {
        // Does nothing until a certificate dialog is set; the same dialog is shown again, not a
        // new one.
        if (controller.certificateDialog != null) {
            controller.certificateDialog.setVisible(true);
        }
    }

    // The list and the table view of the panes

    /**
     * Shows the panes as lists.
     */
    public void showListView() {
        setTableView(false);
    }

    /**
     * Shows the panes as tables, with column headers and grid.
     */
    public void showTableView() {
        setTableView(true);
    }

    public void setListViewSelected(boolean selected) {
        listViewButton.setSelected(selected);
    }

    public void setTableViewSelected(boolean selected) {
        tableViewButton.setSelected(selected);
    }

    /**
     * Applies to every table registered so far; tables registered later get the current view in
     * applyView.
     */
    private void setTableView(boolean tableView) {
        this.tableView = tableView;
        for (int i = 0; i < viewTables.size(); i++) {
            applyView((JTable) viewTables.get(i));
        }
    }

    private void applyView(JTable table) {
        // A zero size hides the header in the list view; null lets the header compute its own size
        // again.
        table.getTableHeader().setPreferredSize(tableView ? null : new Dimension(0, 0));
        // Without revalidate the new header size is not laid out.
        table.getTableHeader().revalidate();
        table.setShowGrid(tableView);
    }

    // The panes

    private FileTablePanel localPanel;

    private ContextPopupMenu localContextMenu;

    private TreeListPane remotePanel;

    private SideToolbar leftSideView;

    private SideToolbar rightSideView;

    private boolean localFileSelected;

    private InputDialog dialogHolder;

    private RenameDialog renameDialog;

    public void setLocalPanelAndButtons(FileTablePanel panel, ContextPopupMenu contextMenu) {
        localPanel = panel;
        localContextMenu = contextMenu;
        // Registered first and then styled, so a pane added after a switch still matches the
        // current view.
        viewTables.add(panel.getTable());
        applyView(panel.getTable());
    }

    public void setRemotePanel(TreeListPane panel) {
        remotePanel = panel;
        viewTables.add(TreeListPane.getListTable(panel));
        applyView(TreeListPane.getListTable(panel));
    }

    public void setLeftSideView(SideToolbar view) {
        leftSideView = view;
    }

    public void setRightSideView(SideToolbar view) {
        rightSideView = view;
    }

    // The local folder

    /**
     * Lists the local folder the program starts in.
     */
    public void refreshLocal() {
        // Does nothing while localDirectory is null or not a folder.
        navigateLocalDirectory(localDirectory);
    }

    /**
     * Opens a local folder in the local pane and its path bar.
     *
     * @param dir the folder; anything else is ignored
     */
    public void navigateLocalDirectory(File dir) {
        // A null path or one that is not a folder leaves the pane, the path bar and localDirectory
        // unchanged.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        localDirectory = dir;
        // The path bar may not exist yet when the pane is first listed.
        if (localPathField != null) {
            localPathField.setText(dir.getPath());
        }
        // The folder is set before the job starts, so the job lists the new folder.
        localPanel.setCurrentDir(dir);
        startLocalListing();
    }

    /**
     * Lists the current local folder again.
     */
    public void startLocalListing() {
        localPanel.startJob();
    }

    public void refreshLocalTable() {
        startLocalListing();
    }

    /**
     * Clears the selection of the remote pane, once the local one is clicked.
     */
    public void resetRemoteView() {
        if (remotePanel != null) {
            TreeListPane.getListTable(remotePanel).clearSelection();
        }
    }

    /**
     * @param selected whether entries other than the parent folder are selected
     */
    public void setLocalTransferItemEnabled(boolean selected) {
        localContextMenu.setTransferEnabled(selected);
    }

    public void setLocalRenameEnabled(boolean enabled) {
        localContextMenu.setRenameEnabled(enabled);
    }

    public void setLocalDeleteEnabled(boolean enabled) {
        localContextMenu.setDeleteEnabled(enabled);
    }

    /**
     * @param selected whether exactly one local file is selected
     */
    public void setLocalFileSelected(boolean selected) {
        localFileSelected = selected;
    }

    public void createLocalDirectory(String name) {
        // The result of mkdir is not checked; the pane is listed again either way.
        new File(localDirectory, name).mkdir();
        startLocalListing();
    }

    public void renameLocalFile(String oldName, String newName, ListEntry entry) {
        // The dialog is closed and the pane listed again whether or not the rename succeeded.
        new File(localDirectory, oldName).renameTo(new File(localDirectory, newName));
        closeRenameDialog();
        startLocalListing();
    }

    /**
     * Leaves out the parent folder entry, so it is never renamed, deleted, zipped or transferred.
     */
    private Vector selectedEntries(JTable table, FileTableModel model) {
        Vector entries = new Vector();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            ListEntry entry = model.getRow(rows[i]);
            if (!entry.getName().equals(DirectoryLoader.parentName)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Children go first, because File.delete removes a folder only once it is empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or an unreadable folder, which ends the loop at
        // once.
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    // Dialogs of the panes

    /**
     * Asks for the name of a new local folder.
     */
    public void showCreateLocalFolderDialog() {
        // The boolean is false here for the local pane and true in the remote variant; both use
        // title key 0.
        new InputDialog(this, false, getParentFrame(), localize(dialogKeys[0])).setVisible(true);
    }

    /**
     * Asks for the name of a new remote folder.
     */
    public void showCreateRemoteFolderDialog() {
        new InputDialog(this, true, getParentFrame(), localize(dialogKeys[0])).setVisible(true);
    }

    public void setDialogHolder(InputDialog dialog) {
        dialogHolder = dialog;
    }

    public void showLocalRenameDialog() {
        Vector entries = selectedEntries(localPanel.getTable(), localPanel.getTableModel());
        // Opens only when exactly one entry other than the parent folder is selected.
        if (entries.size() != 1) {
            return;
        }
        ListEntry entry = (ListEntry) entries.get(0);
        new RenameDialog(this, entry, entry.getName(), false, getParentFrame(), localize(dialogKeys[1]))
                .setVisible(true);
    }

    public void showRemoteRenameDialog() {
        Vector entries = selectedEntries(TreeListPane.getListTable(remotePanel),
                (FileTableModel) TreeListPane.getListModel(remotePanel));
        if (entries.size() != 1) {
            return;
        }
        ListEntry entry = (ListEntry) entries.get(0);
        new RenameDialog(this, entry, entry.getName(), true, getParentFrame(), localize(dialogKeys[1]))
                .setVisible(true);
    }

    public void setRenameDialog(RenameDialog dialog) {
        renameDialog = dialog;
    }

    public void closeRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dispose();
        }
    }

    /**
     * Deletes the selected local files and folders once the user confirms.
     */
    public void showLocalDeleteDialog() {
        Vector entries = selectedEntries(localPanel.getTable(), localPanel.getTableModel());
        // The empty check comes first, so no confirmation is shown for an empty selection.
        if (entries.isEmpty() || !new ConfirmDialog(this, entries.toString()).getResult().isConfirmed()) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            // Names resolve against localDirectory, the folder last opened in the local pane.
            deleteTree(new File(localDirectory, ((ListEntry) entries.get(i)).getName()));
        }
        startLocalListing();
    }

    /**
     * Deletes the selected remote files and folders once the user confirms.
     */
    public void showRemoteDeleteDialog() {
        JTable table = TreeListPane.getListTable(remotePanel);
        Vector entries = selectedEntries(table, (FileTableModel) TreeListPane.getListModel(remotePanel));
        if (entries.isEmpty() || !new ConfirmDialog(this, entries.toString()).getResult().isConfirmed()) {
            return;
        }
        // The deletion runs on its own thread, so the window stays responsive.
        new RemoteDeleteThread(this, (FileTableModel) TreeListPane.getListModel(remotePanel),
                table.getSelectedRows()).start();
    }

    /**
     * Offers the remote folders visited so far.
     */
    public void showRemoteFolderPicker() {
        new FileBrowserDialog(this, true, getParentFrame(), localize(dialogKeys[2])).setVisible(true);
    }

    /**
     * Offers the local roots.
     */
    public void showLocalRootPicker() {
        // The roots are enumerated before the dialog opens, so it shows the current roots.
        new FileRootEnumerator(this).updateFileList();
        new FileBrowserDialog(this, false, getParentFrame(), localize(dialogKeys[3])).setVisible(true);
    }

    /**
     * Centers a window on the screen.
     *
     * @param window the window
     */
    public static void centerWindow(Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Clamped at 0: a 1400-pixel window on a 1280-pixel screen gives (1280 - 1400) / 2 = -60,
        // placed at 0.
        window.setLocation(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
    }

    static Component getContainerOf(FtpController controller) {
        return controller.container;
    }

    static boolean isConnectInProgressOf(FtpController controller) {
        return controller.connectInProgress;
    }

    static void setConnectInProgressOf(FtpController controller, boolean connectInProgress) {
        controller.connectInProgress = connectInProgress;
    }

    static int getRetryAttemptOf(FtpController controller) {
        return controller.retryAttempt;
    }

    static void setRetryAttemptOf(FtpController controller, int retryAttempt) {
        controller.retryAttempt = retryAttempt;
    }

    static java.security.cert.X509Certificate[] getServerCertificatesOf(FtpController controller) {
        return controller.serverCertificates;
    }

    static void setServerCertificatesOf(FtpController controller,
                                        java.security.cert.X509Certificate[] certificates) {
        controller.serverCertificates = certificates;
    }

    // Wiring

    public void setContainer(Container container) {
        this.container = container;
    }

    /**
     * @return the window or applet that parents the dialogs
     */
    public Container getContainer() {
        return container;
    }

    public JFrame getParentFrame() {
        return (JFrame) JOptionPane.getFrameForComponent(container);
    }

    public void setSettingsStore(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    public SettingsStore getSettings() {
        return settingsStore;
    }

    public void setTranslator(Translator translator) {
        this.translator = translator;
    }

    public void setViewTogglePanel(JPanel viewTogglePanel) {
        this.viewTogglePanel = viewTogglePanel;
    }

    public void setButtonGroup(ButtonGroup buttonGroup) {
        this.buttonGroup = buttonGroup;
    }

    /**
     * @param key the name of a start parameter
     * @return its value, or null when it is not set
     */
    public String getConfigValue(String key) {
        // Null until a settings store is set.
        return (settingsStore == null) ? null : settingsStore.getParameter(key);
    }

    // Feature switches

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
    }

    public void setRenameEnabled(boolean enabled) {
        renameEnabled = enabled;
    }

    public void setMakeDirectoryEnabled(boolean enabled) {
        makeDirectoryEnabled = enabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLocalBrowsingEnabled(boolean enabled) {
        localBrowsingEnabled = enabled;
    }

    public void setRemoteBrowsingEnabled(boolean enabled) {
        remoteBrowsingEnabled = enabled;
    }

    public void setDragAndDropEnabled(boolean enabled) {
        dragAndDropEnabled = enabled;
    }

    public void setOverwritePromptEnabled(boolean enabled) {
        overwritePromptEnabled = enabled;
    }

    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    public void setPassiveModeEnabled(boolean enabled) {
        passiveModeEnabled = enabled;
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
    }

    public void setStatusBarVisible(boolean visible) {
        statusBarVisible = visible;
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
    }

    public void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public void setUploadBufferSize(int size) {
        uploadBufferSize = size;
    }

    public void setDownloadBufferSize(int size) {
        downloadBufferSize = size;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    // Settings read by the panes, threads and session factories

    /**
     * @return whether opening a local file uploads it
     */
    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean getAllowRefresh() {
        return refreshEnabled;
    }

    public boolean getAllowPopupMenu() {
        return menuVisible;
    }

    /**
     * @return whether the Delete key deletes local files
     */
    public boolean isLocalDeleteEnabled() {
        // Both panes use the same delete flag.
        return deleteEnabled;
    }

    /**
     * @return whether the Delete key deletes remote files
     */
    public boolean isRemoteDeleteEnabled() {
        return deleteEnabled;
    }

    /**
     * @return whether a message tells that all transfers are done
     */
    public boolean getShowCompletionMessage() {
        return statusBarVisible;
    }

    public boolean getAllowSearch() {
        return false;
    }

    public boolean getConfirmDelete() {
        return false;
    }

    public boolean getConfirmOverwrite() {
        return overwritePromptEnabled;
    }

    public boolean getConfirmExit() {
        return false;
    }

    public boolean getSkipHidden() {
        return false;
    }

    public boolean getRecursiveDelete() {
        return false;
    }

    public boolean getShowProgressDialog() {
        return progressVisible;
    }

    public boolean getScrollOnUpdate() {
        return false;
    }

    public boolean isVerbose() {
        return loggingEnabled;
    }

    public boolean getForceExplicit() {
        return false;
    }

    public boolean getPassiveMode() {
        return passiveModeEnabled;
    }

    /**
     * @return whether each pane gets its side toolbar
     */
    public boolean isSideViewEnabled() {
        return toolbarVisible;
    }

    /**
     * @return the number of transfers that run at once
     */
    public int getParallelTransfers() {
        return parallelTransfers;
    }

    public int getUploadBlockSize() {
        return uploadBufferSize;
    }

    public int getDownloadBlockSize() {
        return downloadBufferSize;
    }

    /**
     * @return how often a failed request is retried
     */
    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return 0;
    }

    // Transfer queue and log

    private TransferPanel transferPanel;

    public void setTransferPanel(TransferPanel transferPanel) {
        this.transferPanel = transferPanel;
    }

    /**
     * @return the transfer panel, which shows the queued transfers and the log
     */
    public TransferPanel getTransferPanel() {
        return transferPanel;
    }

    /**
     * Shows in the log what the program is doing.
     *
     * @param text the state
     */
    public void logStatus(String text) {
        logMessage(text);
    }

    public void logMessage(String message) {
        // setTransferPanel must be called before anything is logged.
        transferPanel.log(message);
    }

    public void disableSideToolbars() {
        setSideToolbarsEnabled(false);
    }

    /**
     * Enables or disables the side toolbars, while the remote pane changes.
     *
     * @param enabled whether they can be used
     */
    public void setSideToolbarsEnabled(boolean enabled) {
        SideToolbar[] views = { leftSideView, rightSideView };
        for (int i = 0; i < views.length; i++) {
            // Either side toolbar may be unset; those are skipped.
            if (views[i] == null) {
                continue;
            }
            if (enabled) {
                views[i].enableControls();
            } else {
                views[i].disableControls();
            }
        }
    }

    /**
     * Clears the selection of the remote pane after its entries were deleted.
     */
    public void clearRemoteSelection() {
        if (remotePanel != null) {
            TreeListPane.getListTable(remotePanel).clearSelection();
        }
    }

    /**
     * Uploads the files and folders selected in the local pane to the current remote folder.
     */
    public void uploadSelected() {
        Vector entries = selectedEntries(localPanel.getTable(), localPanel.getTableModel());
        Vector files = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            // Files resolve against the folder the local pane shows.
            files.add(new File(localPanel.getCurrentDir(), ((ListEntry) entries.get(i)).getName()));
        }
        // The upload runs on a worker thread and needs a session made by createSession.
        FileTransferWorker worker = new FileTransferWorker(getTransfer(), this, files);
        worker.setResumable(resumeEnabled);
        worker.start();
    }

    public void uploadLocalSelection() {
        uploadSelected();
    }

    /**
     * Downloads the files and folders selected in the remote pane to the folder of the local pane.
     */
    public void downloadSelectedFiles() {
        Vector entries = selectedEntries(TreeListPane.getListTable(remotePanel),
                (FileTableModel) TreeListPane.getListModel(remotePanel));
        Vector files = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = (ListEntry) entries.get(i);
            // Folders go with size 0; a file entry must carry a size, since getSize is unboxed.
            boolean folder = entry.getType() == ListEntry.TYPE_DIRECTORY;
            files.add(new FileTransferEntry(entry.getName(), null, folder, false,
                    folder ? 0 : entry.getSize().longValue(), entry.getModified(), true, true));
        }
        TransferThread thread = new TransferThread(getTransfer(), this, files);
        // Downloads land in the folder the local pane shows.
        thread.setFiles(localPanel.getCurrentDir(), getTransfer().getLocalDirectory());
        thread.start();
    }

    /**
     * @return the buffer size of the FTP sessions
     */
    public int getBufferSize() {
        return bufferSize;
    }

    public long getPollIntervalMs() {
        return 0L;
    }

    /**
     * @return the remote folder a session starts in
     */
    public String getInitialDirectory() {
        return "";
    }

    public String getLineEnding() {
        return "";
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public String getFileSuffix() {
        return null;
    }

    /**
     * @return the address of the help pages
     */
    public String getHelpUrl() {
        return null;
    }

    // Appearance

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getButtonBackground() {
        return null;
    }

    public Color getButtonForeground() {
        return null;
    }

    public Color getLabelColor() {
        return null;
    }

    public Color getDialogBackground() {
        return null;
    }

    public Color getDialogTextColor() {
        return null;
    }

    public Color getFieldBackground() {
        return null;
    }

    public Color getFieldForeground() {
        return null;
    }

    public Color getTableBackground() {
        return null;
    }

    public Color getTableForeground() {
        return null;
    }

    public Color getTableGridColor() {
        return null;
    }

    // Sessions

    {
        // Runs before each constructor body, so the controller made last is the one in AppContext.
        com.elrorio.ftpapplet.transfer.AppContext.controller = this;
    }

    private com.elrorio.filetransfer.FileTransfer transfer;

    /**
     * @return the session of the window, null before one is made
     */
    public com.elrorio.filetransfer.FileTransfer getTransfer() {
        return transfer;
    }

    static com.elrorio.filetransfer.FileTransfer getTransferOf(FtpController controller) {
        return controller.transfer;
    }

    /**
     * @return whether the session is one with an S3 service
     */
    public boolean isSecureConnection() {
        // False while there is no session, since instanceof rejects null.
        return transfer instanceof com.elrorio.filetransfer.SecureFileTransfer;
    }

    /**
     * @return whether the S3 session is at the list of buckets
     */
    public boolean isAtBucketList() {
        // The session is cast only after the type check above succeeds.
        return isSecureConnection() && ((com.elrorio.filetransfer.SecureFileTransfer) transfer).isBucketList();
    }

    public Color getSelectionBackground() {
        return null;
    }

    public Color getSelectionForeground() {
        return null;
    }

    public Color getDisabledColor() {
        return null;
    }

    public int getHeaderAlignment() {
        return 0;
    }

    public int getMaxListingSize() {
        return 0;
    }

    /**
     * Gives a component the font of the program, if one is set.
     *
     * @param component the component
     */
    public void applyFont(Component component) {
        // Without a font, components keep the font of the look and feel.
        if (font != null) {
            component.setFont(font);
        }
    }

    public void applyStyle(Component component) {
        applyFont(component);
    }

    // Language

    /**
     * @param key the key of a text
     * @return the text in the user's language, or the key when there is none
     */
    public String localize(String key) {
        // Without a translator each key stands for its own text.
        return (translator == null) ? key : translator.translate(key);
    }

    public String translate(String key) {
        return localize(key);
    }

    public String formatMessage(String key, String[] args) {
        // Follows MessageFormat: "{0} of {1}" with {"3", "5"} gives "3 of 5", a missing argument
        // leaves its "{1}" as it is, and single quotes escape.
        return MessageFormat.format(localize(key), (Object[]) args);
    }

    public Translator getMessages() {
        return translator;
    }

    // State shared by the panes and dialogs

    public void setLocalDirectory(File dir) {
        localDirectory = dir;
    }

    public Hashtable getCachedItems() {
        return cachedItems;
    }

    public void setCachedItems(Hashtable items) {
        // Replaces the table; enumerations taken before this keep walking the old one.
        cachedItems = items;
    }

    public Enumeration getCachedItemKeys() {
        return cachedItems.keys();
    }

    /**
     * @return the listings of the remote folders seen, by path
     */
    public Hashtable getRemoteListings() {
        return remoteListings;
    }

    /**
     * @return the remote folders seen
     */
    public Enumeration getRemoteFolders() {
        return remoteListings.keys();
    }

    /**
     * Takes the path field of a pane's path bar.
     *
     * @param field  the field
     * @param remote true for the remote pane
     */
    public void setPathField(JTextField field, boolean remote) {
        // Each pane registers its own field; a later call for the same side replaces the earlier
        // one.
        if (remote) {
            remotePathField = field;
        } else {
            localPathField = field;
        }
    }

    /**
     * @return the field that shows the remote folder
     */
    public JTextField getRemotePathField() {
        return remotePathField;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Opens the help pages in the browser.
     */
    public void openDocumentUrl() {
        String url = getHelpUrl();
        if (url == null) {
            return;
        }
        try {
            // Desktop.browse fails on platforms without desktop support; that and a malformed
            // address are only printed.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the files selected in the local pane into one zip file, named after the first of
     * them, and uploads it; the zip is deleted when the program ends.
     */
    public void compressAndUpload() {
        Vector entries = selectedEntries(localPanel.getTable(), localPanel.getTableModel());
        if (entries.isEmpty()) {
            return;
        }
        // Named after the first entry in the temp folder: "notes.txt" gives "notes.txt.zip", and
        // an existing file of that name is overwritten.
        File zip = new File(System.getProperty("java.io.tmpdir"), ((ListEntry) entries.get(0)).getName() + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                for (int i = 0; i < entries.size(); i++) {
                    File file = new File(localPanel.getCurrentDir(), ((ListEntry) entries.get(i)).getName());
                    // Only plain files are packed, flat under their own names; folders are
                    // skipped.
                    if (file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        FileInputStream in = new FileInputStream(file);
                        try {
                            Flags.copy(in, out);
                        } finally {
                            // In finally, so the input is closed even if the copy fails.
                            Flags.closeQuietly(in);
                        }
                        out.closeEntry();
                    }
                }
            } finally {
                // Closing finishes the zip; the entries are written whatever happens in the loop.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure nothing is registered or uploaded.
            return;
        }
        TempFileRegistry.register(zip);
        Vector files = new Vector();
        files.add(zip);
        // Unlike uploadSelected, setResumable is not called for this upload.
        new FileTransferWorker(getTransfer(), this, files).start();
    }

    /**
     * Runs a drop on the local pane: the files selected in the remote pane are downloaded.
     */
    public void openSelectedFile() {
        downloadSelectedFiles();
    }

    // Site manager and connecting

    private ConnectionSettings settingsModel = new ConnectionSettings();

    /**
     * @return the site that the session connects to
     */
    public ConnectionSettings getSettingsModel() {
        return settingsModel;
    }

    public void setSettingsModel(ConnectionSettings settingsModel) {
        this.settingsModel = settingsModel;
    }

    /**
     * Enables or disables the switch between the list and the table view.
     *
     * @param enabled whether the views can be switched
     */
    public void setViewToggleEnabled(boolean enabled) {
        if (viewTogglePanel == null) {
            return;
        }
        Component[] components = viewTogglePanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(enabled);
        }
    }

    public Font getTitleFont() {
        return font;
    }

    public boolean hasCustomFont() {
        return font != null;
    }

    // Settings of the site editor

    /**
     * @return the list of the protocols that a site can use
     */
    public String getProtocolList() {
        return "";
    }

    /**
     * @return the name of the security mode a new site starts with
     */
    public String getDefaultSecurityMode() {
        return "";
    }

    /**
     * @return the read timeout a new site starts with, in milliseconds
     */
    public long getDefaultReadTimeout() {
        // 45000 ms is 45 seconds.
        return 45000L;
    }

    /**
     * @return the write timeout a new site starts with, in milliseconds
     */
    public long getDefaultWriteTimeout() {
        return 45000L;
    }

    /**
     * @return whether a new site resumes transfers
     */
    public boolean getDefaultResume() {
        return resumeEnabled;
    }

    /**
     * @return whether a new site leaves its password out of the site list
     */
    public boolean getDefaultOmitPassword() {
        return false;
    }

    /**
     * @return whether a new site uses its alternate file
     */
    public boolean getDefaultUseAltFile() {
        return false;
    }

    /**
     * @return whether a new site decrypts its downloads with PGP
     */
    public boolean getDefaultPgpDecrypt() {
        return false;
    }

    /**
     * @return whether a new site deletes a file once decrypted
     */
    public boolean getDefaultDeleteDecrypted() {
        return false;
    }

    /**
     * @return the PGP text a new site starts with, or null
     */
    public String getDefaultPgpText() {
        return null;
    }

    /**
     * @return the PGP secret key file a new site starts with, or null
     */
    public String getDefaultPgpSecretKey() {
        return null;
    }

    /**
     * @return the PGP passphrase a new site starts with, or null
     */
    public String getDefaultPgpPassphrase() {
        return null;
    }

    /**
     * @return the PGP public key file a new site starts with, or null
     */
    public String getDefaultPgpPublicKey() {
        return null;
    }

    public boolean getHasExplicitSize() {
        return false;
    }

    public int getExplicitSize() {
        return 0;
    }

    /**
     * @return whether the host and port of a site can be edited
     */
    public boolean getAllowHostEdit() {
        return true;
    }

    /**
     * @return whether the host is shown
     */
    public boolean getShowHost() {
        return true;
    }

    /**
     * @return whether the port is shown
     */
    public boolean getShowPort() {
        return true;
    }

    /**
     * @return whether the user is shown
     */
    public boolean getShowUser() {
        return true;
    }

    /**
     * @return whether the password is shown
     */
    public boolean getShowPassword() {
        return true;
    }

    /**
     * @return whether the anonymous switch is shown
     */
    public boolean getShowAnonymous() {
        return true;
    }

    /**
     * @return whether the anonymous switch can be used
     */
    public boolean getAllowAnonymous() {
        return true;
    }

    /**
     * @return whether the secure switch is shown
     */
    public boolean getShowSecure() {
        return true;
    }

    /**
     * @return whether the secure switch can be used
     */
    public boolean getAllowSecure() {
        return true;
    }

    /**
     * @return whether the protocol list is shown
     */
    public boolean getShowProtocol() {
        return true;
    }

    /**
     * @return whether the protocol can be changed
     */
    public boolean getAllowProtocolChange() {
        return true;
    }

    /**
     * @return whether the settings of FileTransferClient sessions are shown
     */
    public boolean getShowFileTransferClientSettings() {
        return true;
    }

    /**
     * @return whether the security mode can be changed
     */
    public boolean getAllowSecurityModeChange() {
        return true;
    }

    /**
     * @return whether the local directory of a site is shown
     */
    public boolean getShowLocalDirectory() {
        return true;
    }

    /**
     * @return whether the remote directory of a site is shown
     */
    public boolean getShowRemoteDirectory() {
        return true;
    }

    /**
     * @return whether the alternate file of a site is shown
     */
    public boolean getShowAltFile() {
        return true;
    }

    /**
     * @return whether the private key settings are shown
     */
    public boolean getShowPrivateKey() {
        return true;
    }

    /**
     * @return whether the SSL mode is shown
     */
    public boolean getShowSslMode() {
        return true;
    }

    /**
     * @return whether the list and ASCII switches are shown
     */
    public boolean getShowListAndAscii() {
        return true;
    }

    /**
     * @return whether the passive switch is shown
     */
    public boolean getShowPassive() {
        return true;
    }

    /**
     * @return whether the proxy settings are shown
     */
    public boolean getShowProxy() {
        return true;
    }

    /**
     * @return whether the password switch is shown
     */
    public boolean getShowSavePassword() {
        return true;
    }

    /**
     * @return whether the transfer tab is shown
     */
    public boolean getShowTransferTab() {
        return true;
    }

    /**
     * @return whether the PGP tab is shown
     */
    public boolean getShowPgpTab() {
        return true;
    }

    // Connecting and the remote session

    private static final String siteFileName = "sites.properties";

    private SiteStore siteStore;

    private ConnectButton connectButton;

    private DisconnectButton disconnectButton;

    /**
     * Takes the button that connects.
     *
     * @param button the button
     */
    public void setConnectButton(ConnectButton button) {
        connectButton = button;
    }

    /**
     * Takes the button that disconnects.
     *
     * @param button the button
     */
    public void setDisconnectButton(DisconnectButton button) {
        disconnectButton = button;
    }

    /**
     * Starts up once the settings are wired: reads the site list.
     *
     * @param connect whether to connect at once
     * @throws Exception if the site list cannot be read
     */
    public void initialize(boolean connect) throws Exception {
        // initialize must run before showConnectionDialog, which hands siteStore to the site
        // manager.
        siteStore = new SiteStore(new File(System.getProperty("user.home"), siteFileName));
        if (connect) {
            connect();
        }
    }

    /**
     * Connects to the current site in the background, or opens the site
     * manager when the site lacks what a connection needs.
     */
    public void connect() {
        // Returns at once; the session is made and connected on the new thread.
        new SessionThread(this).start();
    }

    /**
     * Opens the site manager.
     */
    public void showConnectionDialog() {
        // Modal, so setVisible blocks until the site manager is closed.
        JDialog dialog = new JDialog(getParentFrame(), true);
        dialog.getContentPane().add(new FileTreePanel(this, siteStore));
        dialog.pack();
        dialog.setLocationRelativeTo(container);
        dialog.setVisible(true);
    }

    /**
     * @return the values that the quick-connect dialog confirms
     */
    public Object getQuickConnect() {
        return new DialogValues(this, settingsModel);
    }

    /**
     * Makes the session of a site; it is not connected yet. An FTPS session hands its TLS
     * handshakes to the certificate prompt: no certificate is kept, so the dialog shows the server's.
     *
     * @param site the site
     * @throws TransferException if the site's protocol has no session
     */
    void createSession(ConnectionSettings site) throws TransferException {
        // Replaces any previous session without resetting it.
        transfer = AppContext.createTransfer(site);
        if (transfer instanceof com.elrorio.filetransfer.FtpsTransfer) {
            ((com.elrorio.filetransfer.FtpsTransfer) transfer).setHandshakeListener(new SslHandshakeListener(this, null));
        }
    }

    /**
     * Connects the session made for the site.
     *
     * @throws FileTransferException if it cannot connect
     */
    public void openSession() throws FileTransferException {
        transfer.open();
        // The buttons change only once open succeeds; a failure leaves them as they were.
        setConnectionButtons(true);
    }

    public boolean isConnected() {
        return transfer != null && transfer.isAborted();
    }

    /**
     * Connects again after a failure, in the folder last listed.
     *
     * @return whether the session is connected again
     */
    public boolean retryTransfer() {
        try {
            // Reset comes before open, so the old connection is dropped first.
            transfer.reset();
            transfer.open();
            setConnectionButtons(true);
            // Without a path bar or with an empty one, the session stays in the folder it starts
            // in.
            String path = (remotePathField == null) ? "" : remotePathField.getText().trim();
            if (path.length() > 0) {
                transfer.changeDirectory(path);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ends the session and empties the remote pane.
     */
    public void disconnect() {
        // Works without a session; a failed reset is printed, and the pane is still emptied and
        // the buttons set.
        try {
            if (transfer != null) {
                transfer.reset();
            }
        } catch (FileTransferException e) {
            e.printStackTrace();
        }
        remoteListings.clear();
        showRemoteListing("", new Vector());
        setConnectionButtons(false);
    }

    /**
     * Sets the connect and disconnect buttons, and the views of the window, as the session is
     * connected or not.
     */
    private void setConnectionButtons(boolean connected) {
        if (connectButton != null) {
            connectButton.setEnabled(!connected);
        }
        if (disconnectButton != null) {
            disconnectButton.setEnabled(connected);
        }
        // Only a MainFrame has views to switch; any other container is left as it is.
        if (container instanceof MainFrame) {
            if (connected) {
                ((MainFrame) container).enableViews();
            } else {
                ((MainFrame) container).disableViews();
            }
        }
    }

    /**
     * Lists the current remote folder in the background.
     *
     * @return the thread that lists it
     */
    public ListingThread startRemoteListing() {
        ListingThread thread = new ListingThread(this);
        // Returned already started, so a caller can wait for it.
        thread.start();
        return thread;
    }

    /**
     * Shows a listing in the remote pane and its path in the remote path bar.
     *
     * @param path  the folder
     * @param items its entries
     */
    void showRemoteListing(final String path, final Vector items) {
        // Without a remote pane neither the pane nor the path bar is updated.
        if (remotePanel == null) {
            return;
        }
        // Callers include background threads, so the pane and the path bar are changed on the
        // Swing event thread; items must not change after the call.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((FileTableModel) TreeListPane.getListModel(remotePanel)).setRows(items);
                // Columns are laid out after the rows are set, so they fit the new rows.
                new ColumnLayoutTask(remotePanel).run();
                if (remotePathField != null) {
                    remotePathField.setText(path);
                }
            }
        });
    }

    /**
     * Enters a remote folder and lists it.
     *
     * @param dir a path, a name in the current folder, or the entry of the
     *            parent folder
     */
    public void changeRemoteDirectory(String dir) {
        // Nothing happens, not even a listing, while isConnected returns false.
        if (!isConnected()) {
            return;
        }
        try {
            // The parent folder entry moves up instead of being taken as a folder name.
            if (dir.equals(DirectoryLoader.parentName)) {
                transfer.goUp();
            } else {
                transfer.changeDirectory(dir);
            }
        } catch (FileTransferException e) {
            // A failed change still reloads the listing, so the pane shows the folder the session
            // is in.
            e.printStackTrace();
        }
        startRemoteListing();
    }

    /**
     * Makes a remote folder in the current one.
     *
     * @param name the name of the folder
     */
    public void makeRemoteDirectory(String name) {
        try {
            transfer.makeDirectory(name);
        } catch (FileTransferException e) {
            e.printStackTrace();
        }
        startRemoteListing();
    }

    /**
     * Makes a bucket of the S3 session in a region.
     *
     * @param name   the name of the bucket
     * @param region the region
     */
    public void createBucket(String name, Region region) {
        try {
            ((AmazonS3) transfer.getContext()).createBucket(new CreateBucketRequest(name, region));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        startRemoteListing();
    }

    public void renameRemoteFile(String oldName, String newName, ListEntry entry) {
        try {
            transfer.renameFile(oldName, newName);
        } catch (FileTransferException e) {
            e.printStackTrace();
        }
        // The dialog closes and the listing reloads even when the rename failed.
        closeRenameDialog();
        startRemoteListing();
    }

    /**
     * @return the file types that a new site limits, as FileTransferClient
     *         sessions take them
     */
    public String[] getDefaultFileTypes() {
        return FileTransferClient.ENCODED_STRINGS;
    }

    /**
     * @return the size limit a new site starts with
     */
    public Long getDefaultSizeLimit() {
        return FileTransferClient.MAX_FILE_SIZE;
    }
}
