/*
 * Builds and runs the main window of an FTP client. Construction registers the BouncyCastle
 * security provider and creates an FtpController. It loads a properties file, resolves the
 * translator and a look and feel, and restores the stored window size before building the layout.
 * The layout puts a local and a remote file pane side by side, above a bottom panel with the view
 * toggle, the transfer panel and the connect/disconnect buttons. Every resize writes the size and
 * state back to the same properties file. Button and item events are dispatched by casting their
 * source to Command and executing it.
 */
package com.elrorio.ftpapplet;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.Security;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import com.elrorio.ftpapplet.table.TransferPanel;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MainFrame extends JFrame implements ActionListener, ItemListener,
        ComponentListener {
    /**
     * Built in static initialization through xorDecode; resolveLookAndFeel treats this and the
     * three names below as the look-and-feel names that select the Alloy path.
     */
    private static final String defaultLookAndFeelName = xorDecode(toXorChars(""));
    private static final String lookAndFeelNameB = xorDecode(toXorChars(""));
    private static final String lookAndFeelNameC = xorDecode(toXorChars(""));
    private static final String iconResourcePath = xorDecode(toXorChars(""));
    private static final String lookAndFeelNameD = xorDecode(toXorChars(""));
    private FtpController    controller;
    private FileTablePanel  localPanel;
    private TreeListPane      remotePanel;
    private String       selectedPath;
    private String       viewMode;
    /**
     * Starts false and is not changed anywhere in this class.
     */
    protected boolean                                           ready  = false;
    /**
     * Set to 19 in createContentPanel before the FileBrowserPanel instances are created, so their
     * constructors receive 19.
     */
    private int                                                 splitSize;
    private Color                                               labelForeground;
    private Color                                               accentColor;
    private Color                                               panelBackground;
    /**
     * Default application directory; applyStoredPath replaces it with a stored non-empty value
     * before loadResources builds the translation resource path from it.
     */
    private String                                              appDirectory  = stringTable[13];
    private ConnectButton                                       connectButton;
    private DisconnectButton                                    disconnectButton;
    private FileBrowserPanel                                    leftPane;
    private FileBrowserPanel                                    rightPane;
    private JLabel                                              leftTitleLabel;
    private JLabel                                              rightTitleLabel;
    private TransferPanel                                      transferPanel;
    private JPanel                                              buttonPanel;
    private Translator                                  translator;
    /**
     * Both visibility flags start true and are applied once when the buttons are created in
     * createContentPanel.
     */
    private boolean                                             connectButtonVisible    = true;
    private boolean                                             disconnectButtonVisible  = true;
    /**
     * Carries the resolved start path under key stringTable[4] into the SettingsStore that
     * initialize hands to the controller.
     */
    private Hashtable                                       settingsTable           = new Hashtable();
    /**
     * Fallback frame size of 900 by 575, used when either stored dimension is missing from the
     * settings file.
     */
    private static int                                          defaultWidth            = 900;
    private static int                                          defaultHeight           = 575;
    private SideToolbar                                      leftSideView;
    private SideToolbar                                     rightSideView;
    private MainMenuBar                                         menuBar;
    /**
     * Static, so a value chosen by applyStoredPath is shared by every MainFrame and by any class
     * in the package that reads it.
     */
    protected static String                                   homeDirectoryOverride  = xorDecode(toXorChars(""));
    /**
     * Name of the properties file, resolved against getDefaultDirectory by both loadSettings and
     * saveSettings.
     */
    private String                                              settingsFileName        = stringTable[14];
    /**
     * Created by loadSettings during configureFrame; it must exist before applyLookAndFeel and the
     * size lookups in initialize read it.
     */
    private Properties                                          settings;
    private JPanel                                              viewTogglePanel;
    private ListViewButton                              listViewButton;
    private TableViewButton                               tableViewButton;
    private ButtonGroup                                         viewButtonGroup;

    public MainFrame() {
        super(stringTable[15]);
        // All setup, including making the frame visible, happens inside initialize, so the
        // constructor returns a window that is already shown.
        initialize();
    }

    public void disableViews() {
        // Greys out the left side toolbar and the transfer, rename, create-folder and delete
        // entries of both context menus; the remote menu also gets a different translated transfer
        // label, which enableViews later swaps back.
        leftSideView.disableControls();
        ContextPopupMenu localMenu = localPanel.getContextMenu();
        localMenu.setTransferEnabled(false);
        localMenu.setRenameEnabled(false);
        localMenu.setCreateFolderEnabled(false);
        localMenu.setDeleteEnabled(false);
        ContextPopupMenu remoteMenu = remotePanel.getContextMenu();
        remoteMenu.setTransferEnabled(false);
        remoteMenu.setDeleteEnabled(false);
        remoteMenu.setTransferText(translator.translate(stringTable[33]));
    }

    public void enableViews() {
        // Mirror of disableViews: re-enables the same menu entries and restores the remote menu's
        // transfer label from stringTable[12].
        leftSideView.enableControls();
        ContextPopupMenu localMenu = localPanel.getContextMenu();
        localMenu.setTransferEnabled(true);
        localMenu.setRenameEnabled(true);
        localMenu.setCreateFolderEnabled(true);
        localMenu.setDeleteEnabled(true);
        ContextPopupMenu remoteMenu = remotePanel.getContextMenu();
        remoteMenu.setTransferEnabled(true);
        remoteMenu.setDeleteEnabled(true);
        remoteMenu.setTransferText(translator.translate(stringTable[12]));
    }

    public void initialize() {
        /*BouncyCastle*/      Security.addProvider(new BouncyCastleProvider());
        // Closing the window ends the JVM, which triggers the CleanupThread shutdown hook
        // registered below.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        controller = new FtpController();
        controller.setContainer((Container) this);
        addComponentListener(this);
        // configureFrame loads settings and the translator. It must run before applyLookAndFeel,
        // the size lookups and createContentPanel, because all three depend on state it creates.
        configureFrame();
        applyLookAndFeel();
        String width = settings.getProperty(stringTable[2]);
        String height = settings.getProperty(stringTable[3]);
        String state = settings.getProperty(stringTable[1]);
        // A non-short-circuit OR is used here; with either the width or the height absent, the
        // 900x575 default applies rather than a partial restore.
        if (width == null | height == null) {
            setSize(new Dimension(defaultWidth, defaultHeight));
        } else {
            setSize(new Dimension((new Integer(width)).intValue(), (new Integer(height)).intValue()));
        }
        if (state != null) {
            int extendedState = new Integer(state);
            // Only the fully maximized state is restored. For example, a stored 6 equals
            // JFrame.MAXIMIZED_BOTH and is applied, while a stored 0 (normal) or an iconified
            // value is ignored.
            if (extendedState == javax.swing.JFrame.MAXIMIZED_BOTH){
                setExtendedState(extendedState);
            }
        }
        menuBar = new MainMenuBar(controller, translator);
        setJMenuBar(menuBar);
        getContentPane().setLayout(new BorderLayout());
        // The content panel is added only after the menu bar exists and after the translator was
        // created in configureFrame, because the panel builders translate labels.
        getContentPane().add(createContentPanel(), stringTable[0]);
        // Rewrites selectedPath, which configureFrame set to stringTable[9], into a concrete
        // directory or null, depending on the platform property.
        resolveStartPath();
        settingsTable.put(stringTable[4], selectedPath);
        SettingsStore settingsStore = new SettingsStore(settingsTable);
        controller.setSettingsStore(settingsStore);
        File file = menuBar.getRefreshItem().getSettings().getStartDirectory();
        if (file != null) {
            // Initialization errors are only printed; startup continues and the frame is still
            // shown.
            try {
                controller.initialize(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                controller.initialize(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The controller's local directory is set only when path resolution produced a value;
        // refreshLocal runs in either case.
        if (selectedPath != null) {
            controller.setLocalDirectory(new File(selectedPath));
        }
        controller.refreshLocal();
        setIconImage((new ImageIcon(MainFrame.class.getResource(iconResourcePath)))
                .getImage());
        FtpController.centerWindow(this);
        // The hook thread receives the controller and runs when the JVM exits, including after
        // EXIT_ON_CLOSE.
        Runtime.getRuntime().addShutdownHook(new CleanupThread(controller));
        // Visibility comes last, so the window appears already sized, centred, and filled with its
        // menu and content.
        this.setVisible(true);
    }

    private boolean saveSettings() {
        FileOutputStream fileoutputstream = null;
        try {
            // Uses the same directory and file name as loadSettings, so each save overwrites the
            // file that was read at startup.
            File file = new File(getDefaultDirectory() + File.separator + settingsFileName);
            fileoutputstream = new FileOutputStream(file);
            // Only the width, height and extended-state keys are replaced. Every other loaded
            // property is written back unchanged by store.
            settings.remove(stringTable[2]);
            settings.remove(stringTable[3]);
            settings.remove(stringTable[1]);
            // Values are stored as decimal strings; for example, a 1024-pixel-wide window is saved
            // as "1024" and parsed back with new Integer on the next start.
            settings.put(stringTable[2], (new Integer(getWidth())).toString());
            settings.put(stringTable[3], (new Integer(getHeight())).toString());
            settings.put(stringTable[1], (new Integer(getExtendedState())).toString());
            settings.store(fileoutputstream, null);
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            boolean flag = false;
            return flag;
        } finally {
            try {
                // Flush and close happen whether or not the store succeeded; exceptions from
                // closing are swallowed.
                if (fileoutputstream != null) {
                    fileoutputstream.flush();
                    fileoutputstream.close();
                }
            } catch (Exception e) {
            }
        }

    }

    private void configureFrame() {
        // Turns on every controller feature before settings are read, so nothing here depends on
        // the stored properties.
        controller.setUploadEnabled(true);
        controller.setDownloadEnabled(true);
        controller.setDeleteEnabled(true);
        controller.setRenameEnabled(true);
        controller.setMakeDirectoryEnabled(true);
        controller.setRetryCount(3);
        controller.setRefreshEnabled(true);
        controller.setLocalBrowsingEnabled(true);
        controller.setRemoteBrowsingEnabled(true);
        controller.setDragAndDropEnabled(true);
        controller.setOverwritePromptEnabled(true);
        controller.setResumeEnabled(true);
        controller.setPassiveModeEnabled(true);
        controller.setToolbarVisible(true);
        controller.setStatusBarVisible(true);
        controller.setMenuVisible(true);
        controller.setProgressVisible(true);
        controller.setLoggingEnabled(true);
        controller.setCharacterEncoding(stringTable[10]);
        // Upload, download and general buffers are each 131072 bytes, which is 128 KiB.
        controller.setUploadBufferSize(131072);
        controller.setDownloadBufferSize(131072);
        controller.setBufferSize(131072);
        panelBackground = ColorFactory.fromString(stringTable[11]);
        controller.setBackgroundColor(panelBackground);
        // loadSettings must precede loadResources, because applyStoredPath inside it reads the
        // freshly loaded properties.
        loadSettings();
        loadResources();
        // Assigned after resources load; resolveStartPath later compares this value with
        // stringTable[9] and stringTable[41].
        selectedPath = stringTable[9];
    }

    private void applyLookAndFeel() {
        try {
            FlaggedName lookAndFeel = resolveLookAndFeel(settings.getProperty(stringTable[22]));
            // An enabled result means the name is an Alloy theme, set as an Alloy property before
            // installing AlloyLookAndFeel. Otherwise the name is a class name for UIManager.
            if (lookAndFeel.isEnabled()) {
                AlloyLookAndFeel.setProperty(stringTable[21], FtpController.alloyLicenseCode);
                AlloyLookAndFeel.setProperty(stringTable[20],
                        lookAndFeel.getName());
                UIManager.setLookAndFeel(new AlloyLookAndFeel());
            } else {
                UIManager.setLookAndFeel(lookAndFeel.getName());
            }
        } catch (Exception e) {
            // On any failure the default Swing look and feel stays in place.
            e.printStackTrace();
        }
    }

    private FlaggedName resolveLookAndFeel(String s) {
        // A missing setting selects the default Alloy theme.
        if (s == null) {
            return new FlaggedName(defaultLookAndFeelName, true);
        }
        // Checks the stored value against each of the four known theme names in turn; any match
        // keeps the stored string and marks it for the Alloy path.
        boolean flag = s.equals(lookAndFeelNameC);
        if (!flag) {
            flag = s.equals(lookAndFeelNameB);
        }
        if (!flag) {
            flag = s.equals(lookAndFeelNameD);
        }
        if (!flag) {
            flag = s.equals(defaultLookAndFeelName);
        }
        if (flag) {
            return new FlaggedName(s, true);
        }
        // Otherwise the value is matched against installed look-and-feel display names. For
        // example, a stored "Metal" returns the Metal class name, flagged false, so
        // applyLookAndFeel hands it straight to UIManager.
        UIManager.LookAndFeelInfo alookandfeelinfo[] = UIManager
                .getInstalledLookAndFeels();
        for (int i = 0; i < alookandfeelinfo.length; i++) {
            if (s.equals(alookandfeelinfo[i].getName())) {
                return new FlaggedName(alookandfeelinfo[i]
                        .getClassName(), false);
            }
        }
        // An unrecognized name falls back to the default Alloy theme instead of failing.
        return new FlaggedName(defaultLookAndFeelName, true);
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel();
        panel.setBackground(panelBackground);
        splitSize = 19;
        // localPanel and remotePanel must exist before createLeftPanel and createRightPanel run,
        // because those methods add the panels into their titled panes.
        localPanel = new FileTablePanel(controller, translator);
        if (splitSize != 0) {
            leftPane = new FileBrowserPanel(controller, this, splitSize, false);
        } else {
            leftPane = new FileBrowserPanel(controller, this, false);
        }
        remotePanel = new TreeListPane(controller, translator);
        if (splitSize != 0) {
            rightPane = new FileBrowserPanel(controller, this, splitSize, true);
        } else {
            rightPane = new FileBrowserPanel(controller, this, true);
        }
        leftSideView = new SideToolbar(true, controller);
        controller.setLeftSideView(leftSideView);
        rightSideView = new SideToolbar(false, controller);
        controller.setRightSideView(rightSideView);
        connectButton = new ConnectButton(this, controller, translator
                        .translate(stringTable[7]));
        connectButton.setVisible(connectButtonVisible);
        disconnectButton = new DisconnectButton(this, controller, translator
                        .translate(stringTable[6]));
        // Disconnect starts disabled, since no connection exists when the window is built.
        disconnectButton.setEnabled(false);
        disconnectButton.setVisible(disconnectButtonVisible);
        buttonPanel = new JPanel();
        buttonPanel.setBackground(controller.getBackgroundColor());
        buttonPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        // Both buttons sit in one GridBag row with weight 0.5 each, so extra width is shared
        // equally between them.
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonPanel.setLayout(gridbaglayout);
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 0.5D;
        buttonPanel.add(connectButton, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.weightx = 0.5D;
        buttonPanel.add(disconnectButton, gridbagconstraints);
        boolean remoteVisible = true;
        // The remote side is hidden only when the config value exists and Boolean.valueOf reads it
        // as false; any value other than a case-insensitive "true" hides it.
        String remoteSetting = controller.getConfigValue(stringTable[28]);
        if (remoteSetting != null) {
            remoteVisible = Boolean.valueOf(controller.getConfigValue(stringTable[28])).booleanValue();
        }
        JPanel localSide = new JPanel(new BorderLayout());
        localSide.setBackground(controller.getBackgroundColor());
        localSide.add(createLeftPanel(), stringTable[27]);
        // A Swing component has only one parent, so this add moves localPanel out of the titled
        // pane filled by createLeftPanel into this container's area stringTable[0]; the later add
        // wins.
        localSide.add(localPanel, stringTable[0]);
        if (controller.isSideViewEnabled()) {
            localSide.add(leftSideView, stringTable[25]);
        }
        // Minimum width is 200 and minimum height is half the preferred height; a side preferring
        // 400 pixels of height may shrink to 200.
        localSide.setMinimumSize(new Dimension(200, localSide.getPreferredSize().height / 2));
        JPanel remoteSide = new JPanel(new BorderLayout());
        remoteSide.setBackground(controller.getBackgroundColor());
        remoteSide.add(createRightPanel(), stringTable[27]);
        // Same re-parenting as on the local side: remotePanel leaves createRightPanel's titled
        // pane for this container.
        remoteSide.add(remotePanel, stringTable[0]);
        if (controller.isSideViewEnabled()) {
            remoteSide.add(rightSideView, stringTable[25]);
        }
        remoteSide.setMinimumSize(new Dimension(200, remoteSide.getPreferredSize().height / 2));
        remoteSide.setVisible(remoteVisible);
        JSplitPane filesSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localSide, remoteSide);
        filesSplit.setBackground(controller.getBackgroundColor());
        // A resize weight of 0.5 gives each side half of any extra space when the window grows.
        filesSplit.setResizeWeight(0.5D);
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setBackground(controller.getBackgroundColor());
        viewTogglePanel = new JPanel();
        viewTogglePanel.setBackground(controller.getBackgroundColor());
        viewTogglePanel.setLayout(new FlowLayout());
        viewButtonGroup = new ButtonGroup();
        listViewButton = new ListViewButton(this, controller, viewButtonGroup);
        tableViewButton = new TableViewButton(this, controller, viewButtonGroup);
        viewButtonGroup.add(listViewButton);
        viewButtonGroup.add(tableViewButton);
        viewTogglePanel.add(tableViewButton);
        viewTogglePanel.add(listViewButton);
        // A view mode that matches stringTable[24], ignoring case, selects the table view; any
        // other value, or null, selects the list view.
        if (viewMode != null) {
            if (viewMode.equalsIgnoreCase(stringTable[24])) {
                viewButtonGroup.setSelected(tableViewButton.getModel(), true);
            } else {
                viewButtonGroup.setSelected(listViewButton.getModel(), true);
            }
        } else {
            viewButtonGroup.setSelected(listViewButton.getModel(), true);
        }
        controller.setViewTogglePanel(viewTogglePanel);
        transferPanel = new TransferPanel(controller);
        controller.setTransferPanel(transferPanel);
        bottomPanel.add(viewTogglePanel, stringTable[23]);
        bottomPanel.add(transferPanel, stringTable[0]);
        bottomPanel.add(buttonPanel, stringTable[26]);
        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, filesSplit, bottomPanel);
        // The vertical split reports its property changes to SplitChangeListener, which is
        // constructed with this frame and null.
        mainSplit.addPropertyChangeListener(new SplitChangeListener(this, null));
        mainSplit.setBackground(controller.getBackgroundColor());
        mainSplit.setResizeWeight(0.5D);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        panel.add(mainSplit, stringTable[0]);
        return panel;
    }

    private JPanel createLeftPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(controller.getBackgroundColor());
        HeaderPanel leftButtonPanel = new HeaderPanel(leftPane, accentColor, controller);
        JPanel titledPane = new JPanel();
        titledPane.setBackground(controller.getBackgroundColor());
        // Only the left title pane forces left-to-right orientation; the right pane keeps its
        // default.
        titledPane.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        titledPane.setLayout(new BorderLayout());
        leftTitleLabel = new JLabel(translator.translate(stringTable[5]));
        leftTitleLabel.setForeground(labelForeground);
        // Title label, header buttons and file panel go into three different BorderLayout areas
        // keyed by stringTable[17], [0] and [16].
        titledPane.add(leftTitleLabel, stringTable[17]);
        titledPane.add(leftButtonPanel, stringTable[0]);
        titledPane.add(localPanel, stringTable[16]);
        panel.add(titledPane, stringTable[0]);
        return panel;
    }

    private JPanel createRightPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(controller.getBackgroundColor());
        HeaderPanel rightButtonPanel = new HeaderPanel(rightPane, accentColor, controller);
        JPanel titledPane = new JPanel();
        titledPane.setBackground(controller.getBackgroundColor());
        titledPane.setLayout(new BorderLayout());
        // Uses the same layout keys as createLeftPanel, with the remote title and the right-hand
        // FileBrowserPanel.
        rightTitleLabel = new JLabel(translator.translate(stringTable[8]));
        rightTitleLabel.setForeground(labelForeground);
        titledPane.add(rightTitleLabel, stringTable[17]);
        titledPane.add(rightButtonPanel, stringTable[0]);
        titledPane.add(remotePanel, stringTable[16]);
        panel.add(titledPane, stringTable[0]);
        return panel;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Every registered source must implement Command, or the cast throws ClassCastException.
        Command command = (Command) actionevent.getSource();
        command.execute();
    }

    public void itemStateChanged(ItemEvent itemevent) {
        // Same dispatch for item events, such as toggle state changes.
        Command command = (Command) itemevent.getSource();
        command.execute();
    }

    protected void refreshTexts() {
        // Re-reads the same translation keys used when the components were built, so the labels
        // follow a translator change made through the controller.
        leftTitleLabel.setText(controller.translate(stringTable[5]));
        rightTitleLabel.setText(controller.translate(stringTable[8]));
        menuBar.refreshLabels();
        remotePanel.refresh();
        localPanel.refresh();
        connectButton.setText(controller.translate(stringTable[7]));
        disconnectButton.setText(controller.translate(stringTable[6]));
        leftSideView.updateTexts();
        rightSideView.updateTexts();
    }

    private void resolveStartPath() {
        // A null start path means nothing needs resolving.
        String s = selectedPath;
        if (s == null) {
            return;
        }
        // The platform property named by stringTable[38] is lowercased, then checked against two
        // prefixes; the two prefixed branches apply identical rules.
        s = System.getProperty(stringTable[38]).toLowerCase();
        if ((s != null) && (s.startsWith(stringTable[19]))) {
            if (selectedPath.equals(stringTable[41])) {
                try {
                    // Builds the path from property [9], the separator property [40] and the fixed
                    // suffix [39]. If that path does not exist or building it throws, it falls
                    // back to property [9] alone.
                    selectedPath = System.getProperty(stringTable[9]) + System.getProperty(stringTable[40]) + stringTable[39];
                    if (!(new File(selectedPath)).exists()) {
                        selectedPath = System.getProperty(stringTable[9]);
                    }
                } catch (Exception e) {
                    selectedPath = System.getProperty(stringTable[9]);
                }
            } else if (selectedPath.equals(stringTable[9])) {
                selectedPath = System.getProperty(stringTable[9]);
            }
        } else if ((s != null) && (s.startsWith(stringTable[37]))) {
            if (selectedPath.equals(stringTable[41])) {
                try {
                    selectedPath = System.getProperty(stringTable[9]) + System.getProperty(stringTable[40]) + stringTable[39];
                    if (!(new File(selectedPath)).exists()) {
                        selectedPath = System.getProperty(stringTable[9]);
                    }
                } catch (Exception e) {
                    selectedPath = System.getProperty(stringTable[9]);
                }
            } else if (selectedPath.equals(stringTable[9])) {
                selectedPath = System.getProperty(stringTable[9]);
            }
        } else if (selectedPath.equals(stringTable[41])) {
           selectedPath = null;
        } else if (selectedPath.equals(stringTable[9])) {
          selectedPath = System.getProperty(stringTable[9]);
        }
        // The platform string, not the path, is passed on; it selects how trailing characters are
        // trimmed.
        stepBackPath(s);
    }

    private void stepBackPath(String s) {
        // Decides whether the path keeps its last character. When trimming applies, a null
        // platform string or a platform without the stringTable[19] prefix drops one character
        // directly, and the stringTable[19] platform delegates to trimToRoot.
        if ((selectedPath == null) || (selectedPath.length() <= 1)
                || !(selectedPath.endsWith("") || selectedPath.endsWith(""))) {
            if (s == null) {
                return;
            }
            if (!s.startsWith(stringTable[19])) {
                return;
            }
            if (selectedPath == null) {
                return;
            }
            int i = selectedPath.length();
            if (i != 2) {
                return;
            } else if (!selectedPath.endsWith("")) {
                return;
            }
        }
        if (s == null) {
            selectedPath = selectedPath.substring(0, selectedPath.length() - 1);
            return;
        }
        if (s.startsWith(stringTable[19])) {
            trimToRoot();
        } else {
           selectedPath = selectedPath.substring(0, selectedPath.length() - 1);
        }
    }

    private void trimToRoot() {
        // For a two-character path ending in the checked suffix, a character is appended and the
        // method returns.
        int i = selectedPath.length();
        if (i == 2) {
            if (selectedPath.endsWith("")) {
                selectedPath = selectedPath + "";
                return;
            }
            i = selectedPath.length();
        } else {
            i = selectedPath.length();
        }
        // keep a drive root such as "C:" plus its separator intact
        if (i <= 3) {
            return;
        } else if (selectedPath.charAt(selectedPath.length() - 2) == ':') {
            return;
        } else {
            // Example: "D:\data\" has 8 characters, and the character at index 6 is 'a', not ':',
            // so it becomes "D:\data". "E:\" has only 3 characters and is returned unchanged.
            selectedPath = selectedPath.substring(0, selectedPath.length() - 1);
            return;
        }
    }

    public static void main(String args[]) {
        // The constructor does all the work, including showing the window.
        new MainFrame();
    }

    private void loadResources() {
        try {
            // Must run first so that a stored application directory is used in the resource path.
            applyStoredPath();
            // The translation resource is located on the classpath from stringTable[36],
            // appDirectory and stringTable[35].
            URL url = MainFrame.class.getResource(stringTable[36] + appDirectory + stringTable[35]);
            translator = new Translator(url, controller, false);
            translator.setSource(url);
            controller.setTranslator(translator);
        } catch (Exception e) {
            // Any failure while loading the primary resource switches to the fallback resource
            // stringTable[34], with the third constructor argument set to true.
            try {
                translator = new Translator(MainFrame.class
                        .getResource(stringTable[34]), controller, true);
                controller.setTranslator(translator);
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
            }
        }
    }

    private void loadSettings() {
        // Starts with empty properties, so a missing file leaves every lookup null and each caller
        // uses its default.
        settings = new Properties();
        File file = new File(getDefaultDirectory(), settingsFileName);
        if (file.exists()) {
            try {
                settings.load(new FileInputStream(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getDefaultDirectory() {
        // Property [9] is preferred; property [18] is used only when [9] is null or empty.
        String s = System.getProperty(stringTable[9]);
        if ((s == null) || s.equals("")) {
            s = System.getProperty(stringTable[18]);
        }
        return s;
    }

    private void applyStoredPath() {
        // An absent or empty stored value keeps the default appDirectory from stringTable[13].
        String s = (String) settings.get(stringTable[13]);
        if (s == null) {
            return;
        }
        if (s.length() <= 0) {
            return;
        }
        appDirectory = s;
        // The suffix [30] is tested before [29], so a value matching both takes the [32] override;
        // a value matching neither leaves the override unchanged.
        if (s.endsWith(stringTable[30])) {
            homeDirectoryOverride = stringTable[32];
        } else {
            if (s.endsWith(stringTable[29])) {
                homeDirectoryOverride = stringTable[31];
            }
        }
    }

    public void componentHidden(ComponentEvent componentevent) {
    }

    public void componentMoved(ComponentEvent componentevent) {
    }

    public void componentResized(ComponentEvent componentevent) {
        // Every resize event rewrites the settings file; the boolean result is ignored.
        saveSettings();
    }

    public void componentShown(ComponentEvent componentevent) {
    }

    /**
     * Static accessor that lets other classes in the package reach the frame's transfer panel.
     */
    static TransferPanel getTransferPanel(MainFrame frame) {
        return frame.transferPanel;
    }
    private static char[] toXorChars(String str) {
        // Only a one-character input is first XORed with ':'. Longer inputs pass to xorDecode
        // unchanged, and an empty input yields an empty array.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ':';
        }
        return chars;
    }
    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i ++) {
            // The key repeats every five characters and is chosen by i % 5; for example, index 7
            // gives 7 % 5 = 2 and uses '8'. The array is changed in place.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 't' :  i % 5 == 1 ? 31 : i % 5 == 2 ? '8' : i % 5 == 3 ? '^' : ':'));
        }
        // intern returns the canonical instance, so equal decoded strings share one String object.
        return new String(chars).intern();
    }

    /**
     * The 42 entries are filled by the static block below. Instance field initializers such as
     * appDirectory and settingsFileName read them safely, because class initialization finishes
     * before any constructor runs.
     */
    private static final String[] stringTable = new String[42];
    static { stringTable[0] = xorDecode(toXorChars(""));
    stringTable[1] = xorDecode(toXorChars(""));
    stringTable[2] = xorDecode(toXorChars(""));
    stringTable[3] = xorDecode(toXorChars(""));
    stringTable[4] = xorDecode(toXorChars(""));
    stringTable[5] = xorDecode(toXorChars(""));
    stringTable[6] = xorDecode(toXorChars(""));
    stringTable[7] = xorDecode(toXorChars(""));
    stringTable[8] = xorDecode(toXorChars(""));
    stringTable[9] = xorDecode(toXorChars(""));
    stringTable[10] = xorDecode(toXorChars(""));
    stringTable[11] = xorDecode(toXorChars(""));
    stringTable[12] = xorDecode(toXorChars(""));
    stringTable[13] = xorDecode(toXorChars(""));
    stringTable[14] = xorDecode(toXorChars(""));
    stringTable[15] = xorDecode(toXorChars(""));
    stringTable[16] = xorDecode(toXorChars(""));
    stringTable[17] = xorDecode(toXorChars(""));
    stringTable[18] = xorDecode(toXorChars(""));
    stringTable[19] = xorDecode(toXorChars(""));
    stringTable[20] = xorDecode(toXorChars(""));
    stringTable[21] = xorDecode(toXorChars(""));
    stringTable[22] = xorDecode(toXorChars(""));
    stringTable[23] = xorDecode(toXorChars(""));
    stringTable[24] = xorDecode(toXorChars(""));
    stringTable[25] = xorDecode(toXorChars(""));
    stringTable[26] = xorDecode(toXorChars(""));
    stringTable[27] = xorDecode(toXorChars(""));
    stringTable[28] = xorDecode(toXorChars(""));
    stringTable[29] = xorDecode(toXorChars(""));
    stringTable[30] = xorDecode(toXorChars(""));
    stringTable[31] = xorDecode(toXorChars(""));
    stringTable[32] = xorDecode(toXorChars(""));
    stringTable[33] = xorDecode(toXorChars(""));
    stringTable[34] = xorDecode(toXorChars(""));
    stringTable[35] = xorDecode(toXorChars(""));
    stringTable[36] = xorDecode(toXorChars(""));
    stringTable[37] = xorDecode(toXorChars(""));
    stringTable[38] = xorDecode(toXorChars(""));
    stringTable[39] = xorDecode(toXorChars(""));
    stringTable[40] = xorDecode(toXorChars(""));
    stringTable[41] = xorDecode(toXorChars(""));
}
}
