/*
 * Builds a tabbed Swing form that shows and edits the connection settings of one site, and copies
 * values between that form and a ConnectionSettings object. The constructor creates every control
 * from the controller's display flags and defaults, places them on a basic tab, an optional
 * transfer tab and an optional advanced tab, then selects the protocol found in the controller's
 * settings. A protocol change reaches itemStateChanged, which reruns updateVisibilityForProtocol
 * to show or hide rows and swap default ports. A tree selection reaches onTreeSelectionChanged,
 * which calls loadSite to fill the form, and collectSiteFromFields writes the form back into
 * currentSite. Controls hidden by configuration, such as the proxy and passive rows, are created
 * only when shown, so code touching them must stay behind the matching config check. Most steps
 * are also guarded by FtpController.controlFlag; these comments follow the path taken when that
 * flag is false.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.util.swing.spinner.LongSpinner;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.tree.SelectionClearListener;
import com.elrorio.ftpapplet.tree.SiteHolder;
import com.elrorio.ftpapplet.tree.TreeOperations;

/**
 * Panel for editing the settings of a site.
 */
public class SiteEditorPanel extends JPanel implements ItemListener {

   /**
    * Converts between the seconds shown in the timeout spinners and the milliseconds stored in
    * config and ConnectionSettings; buildTimeoutFields and loadSite divide by it,
    * collectSiteFromFields multiplies by it.
    */
   private static final long MILLIS_PER_SECOND = 1000L;

   /**
    * Settings object taken from the controller in the constructor; the builder methods read their
    * starting values from it (host, port, user, password, directories, proxy), and
    * updateProxyEnabled and the key branch of updateVisibilityForProtocol read it again later.
    */
   private SettingsStore settings;
   /**
    * Controller supplying the display and permission flags, defaults, colors, fonts and localized
    * texts that every build method reads.
    */
   private FtpController config;

   /**
    * Maps each protocol combo label to its protocol value; buildProtocolCombo fills it,
    * selectProtocol searches it by value, and collectSiteFromFields looks up the selected label to
    * get the value it stores. Two entries with the same label keep only the last value put.
    */
   private Hashtable labelToValue;

   private JCheckBox anonymousCheck;
   private JCheckBox secureCheck;

   private JLabel proxyHostLabel;
   private JLabel proxyTypeLabel;
   private JComboBox proxyTypeCombo;
   private JLabel proxyUserLabel;
   private JLabel proxyPasswordLabel;
   private JLabel proxyDomainLabel;
   private JTextField proxyDomainField;
   private JTextField proxyUserField;
   private JPasswordField proxyPasswordField;

   private JComboBox protocolCombo;
   private JLabel protocolLabel;
   private JLabel hostLabel;
   private JLabel passwordLabel;
   private JLabel securityModeLabel;
   private JLabel userLabel;

   private JPasswordField passwordField;
   private JTextField hostField;
   private JTextField portField;
   private JTextField proxyHostField;
   private JTextField proxyPortField;
   private JTextField userField;
   private JComboBox securityModeCombo;

   private JLabel idleTimeoutLabel;
   private LongSpinner idleTimeoutSpinner;
   private JLabel idleTimeoutUnitLabel;
   private JLabel retryDelayLabel;
   private LongSpinner retryDelaySpinner;
   private JLabel retryDelayUnitLabel;
   private JCheckBox resumeCheck;

   private JLabel filterPatternsLabel;
   private JTextField filterPatternsField;
   private JPanel filterPanel;
   private JLabel limitLabel;
   private LongSpinner limitField;
   private JCheckBox customCheck;

   /**
    * Tree operations object used by collectSiteFromFields to look up an existing node by host and
    * port; it must be set through setConnectionListener before a changed site of the key-based
    * protocols is collected.
    */
   private TreeOperations connectionListener;

   private boolean createMode;

   /**
    * Created in initListeners and handed out by getTreeListener so the owning tree can route
    * selection events back into onTreeSelectionChanged.
    */
   protected TreeSelectionListener treeListener;
   protected SelectionClearListener nodeSelectionListener;
   protected ConnectionSettings currentSite = null;

   /**
    * True while the tree's root is selected and the form fields are disabled;
    * onTreeSelectionChanged sets it so repeated root selections do not disable again, and loadSite
    * clears it after re-enabling the fields.
    */
   private boolean selectionPending = false;

   private JLabel keyFileLabel;
   private JTextField keyFileField;
   private JButton keySelectButton;
   private JPasswordField keyPasswordField;
   private JLabel keyPasswordLabel;
   private JCheckBox keyAuthCheck;
   private JCheckBox useKeyCheck;
   private JCheckBox keyOptionCheck;

   private JComboBox sslModeCombo;
   private JLabel sslModeLabel;

   private JCheckBox asciiCheck;
   private JCheckBox listCheck;

   private JLabel localDirLabel;
   private JTextField localDirField;
   private JButton localDirButton;
   private JLabel prefixLabel;
   private JTextField prefixField;
   private JCheckBox altCheck;
   private JTextField altField;
   private JButton altButton;

   private JCheckBox certEnabledCheck;
   private JCheckBox deleteEncryptedCheck;
   private JFileChooser secretKeyChooser;
   private JTextField secretKeyField;
   private JButton secretKeyButton;
   private JLabel publicKeyLabel;
   private JPasswordField passphraseField;
   private JLabel passphraseLabel;
   private JFileChooser publicKeyChooser;
   private JLabel secretKeyLabel;
   private JTextField publicKeyField;
   private JButton publicKeyButton;
   private JLabel placeholderLabel;
   private JTextField placeholderField;

   private JPanel savePasswordPanel;
   private JCheckBox saveCheck;
   private JPanel keyPanel;
   private JPanel sslPanel;
   private JPanel dataPanel;
   private JPanel certPanel;
   private JPanel mainPanel;
   private JPanel proxyPanel;
   private JPanel passivePanel;
   private JCheckBox passiveCheck;

   /**
    * One GridBagConstraints object reused for every cell of mainPanel; because its fields carry
    * over between adds, each cell in buildUi sets gridx, gridy and weightx explicitly before
    * adding.
    */
   private GridBagConstraints layoutConstraints = null;
   private SiteHolder siteHolder = null;
   /**
    * Text of the protocol combo selection recorded at every exit of updateVisibilityForProtocol.
    */
   private String lastProtocol = "";
   private JTabbedPane tabBar = null;

   /**
    * Height passed to the constructor; tab preferred heights and the spacer heights computed by
    * computeVisibleFieldsHeight, computeLeftoverHeight and computeAdvancedSpacerHeight are all
    * derived from it.
    */
   private int panelHeight = 0;
   private int panelWidth = 0;

   private JPanel basicFormTab = null;
   private JPanel transferTab = null;
   private JPanel advancedTab = null;

   /**
    * Fixed size of the JLabel headers placed on each tab with setTabComponentAt.
    */
   private static int tabLabelWidth = 100;
   private static int tabLabelHeight = 18;
   /**
    * Text written into the placeholder field by clearFieldValues when the advanced tab is shown;
    * set once by the static initializer.
    */
   private static String placeholderText;

   /**
    * Every label, protocol value, action command and default the panel shows or compares against
    * is looked up here by index, each entry built once at class load through toXorChars and
    * decodeChars. Index pairs matter: parseProtocolEntries ties protocol values to combo labels
    * (value 21 to label 51, 23 to 71, 25 to 68, 24 to 66, 65 to 72, 70 to 60, 67 to 41, 69 to 42),
    * and code comparing a stored protocol uses the value index while code comparing the combo
    * selection uses the label index.
    */
   private static final String[] labelStrings = {
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
      decodeChars(toXorChars("")),
   };

   static {
      // Runs after labelStrings is filled, using the same two decoding helpers.
      placeholderText = decodeChars(toXorChars(""));
   }

   /**
    * Construction builds the whole form at once; the field assignments must come first because
    * buildUi and every builder it calls read config, settings, labelToValue, panelHeight and
    * siteHolder.
    */
   public SiteEditorPanel(FtpController config, boolean createMode, SiteHolder siteHolder, int panelHeight) {
      this.siteHolder = siteHolder;
      this.config = config;
      this.createMode = createMode;

      // Builder methods read initial host, port, user and proxy values from this settings object,
      // so it has to be assigned before buildUi.
      settings = config.getSettings();

      // Must exist before buildUi, because buildProtocolCombo fills it and selectProtocol reads it
      // during construction.
      this.labelToValue = new Hashtable();
      this.panelHeight = panelHeight;

      buildUi();
   }

   /**
    * Builds mainPanel (the basic grid), a vertical stack of optional panels for the transfer tab,
    * the certificate panel for the advanced tab, and the JTabbedPane holding them. Each optional
    * section follows one pattern: a config flag is loaded into b, the next block adds the section
    * when b is true, then loads the next flag. It finishes by selecting the configured protocol
    * and applying titled borders, both of which need every panel to exist.
    */
   private void buildUi() {
      // Width comes from the controller's explicit size when one is set, otherwise from
      // FtpController.defaultPanelWidth; it is used for tab preferred sizes and spacer widths.
      if (!FtpController.controlFlag) {
         if (config.getHasExplicitSize()) {
            panelWidth = config.getExplicitSize();
            if (FtpController.controlFlag) {
               panelWidth = FtpController.defaultPanelWidth;
            }
         }
         else {
            panelWidth = FtpController.defaultPanelWidth;
         }
      }
      else {
         panelWidth = FtpController.defaultPanelWidth;
      }

      // Vertical stack that collects the optional key, SSL, data, filter, passive and proxy
      // panels; it becomes the content of the transfer tab.
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      proxyPanel = new JPanel();
      keyPanel = new JPanel();
      savePasswordPanel = new JPanel();
      sslPanel = new JPanel();
      passivePanel = new JPanel();

      proxyPanel.setBackground(config.getBackgroundColor());
      keyPanel.setBackground(config.getBackgroundColor());
      savePasswordPanel.setBackground(config.getBackgroundColor());
      sslPanel.setBackground(config.getBackgroundColor());
      passivePanel.setBackground(config.getBackgroundColor());

      panel.setOpaque(true);
      panel.setBackground(config.getBackgroundColor());

      keyPanel.setOpaque(true);
      sslPanel.setOpaque(true);
      proxyPanel.setOpaque(true);
      passivePanel.setOpaque(true);

      // A blank site so updateProxyEnabled and the other callers that write to currentSite have a
      // target before any tree node is loaded.
      currentSite = new ConnectionSettings();

      mainPanel = new JPanel(new GridBagLayout());
      mainPanel.setBackground(config.getBackgroundColor());
      mainPanel.setOpaque(true);

      layoutConstraints = new GridBagConstraints();
      layoutConstraints.fill = GridBagConstraints.HORIZONTAL;

      buildHostLabel();
      buildHostField();
      buildPortField();

      // mainPanel uses three columns: labels at weight 0.15, the main field at 1.0 so it takes
      // most spare width, and an extra control (port, anonymous, secure, unit label, browse
      // button) at 0.15.
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 0;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(hostLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 0;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(hostField, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 0;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(portField, layoutConstraints);

      buildUserLabel();
      buildUserField();
      buildAnonymousCheck();

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 1;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(userLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 1;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(userField, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 1;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(anonymousCheck, layoutConstraints);

      buildPasswordLabel();
      buildPasswordField();
      buildSecureCheck();

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 2;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(passwordLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 2;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(passwordField, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 2;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(secureCheck, layoutConstraints);

      buildProtocolLabel();
      buildProtocolCombo();

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 3;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(protocolLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 3;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(protocolCombo, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 3;
      layoutConstraints.weightx = 0.15;
      // Row 3 has no third control, so a rigid area 100 pixels wide and half the combo's height
      // keeps the third column from collapsing.
      mainPanel.add(Box.createRigidArea(new Dimension(100, protocolCombo.getPreferredSize().height / 2)),
         layoutConstraints);

      buildSecurityModeLabel();
      buildSecurityModeCombo();

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 4;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(securityModeLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 4;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(securityModeCombo, layoutConstraints);

      buildTimeoutFields();

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(idleTimeoutLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(idleTimeoutSpinner, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 5;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(idleTimeoutUnitLabel, layoutConstraints);

      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(retryDelayLabel, layoutConstraints);

      layoutConstraints.gridx = 1;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(retryDelaySpinner, layoutConstraints);

      layoutConstraints.gridx = 2;
      layoutConstraints.gridy = 6;
      layoutConstraints.weightx = 0.15;
      mainPanel.add(retryDelayUnitLabel, layoutConstraints);

      // The resume checkbox sits alone in column 0 of row 7, so it gets full weight.
      layoutConstraints.gridx = 0;
      layoutConstraints.gridy = 7;
      layoutConstraints.weightx = 1.0;
      mainPanel.add(resumeCheck, layoutConstraints);

      buildLocalDirLabel();
      buildLocalDirField();

      // The same variable b holds each successive display flag; the local directory row is added
      // only when shown, but its label, field and button are built before the check so other
      // methods can reference them.
      boolean b = config.getShowLocalDirectory();
      if (!FtpController.controlFlag) {
         if (b) {
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = 8;
            layoutConstraints.weightx = 0.25;
            mainPanel.add(localDirLabel, layoutConstraints);

            layoutConstraints.gridx = 1;
            layoutConstraints.gridy = 8;
            layoutConstraints.weightx = 1.0;
            mainPanel.add(localDirField, layoutConstraints);

            layoutConstraints.gridx = 2;
            layoutConstraints.gridy = 8;
            layoutConstraints.weightx = 0.15;
            mainPanel.add(localDirButton, layoutConstraints);
         }

         // Prefix label and field are created even when the remote directory row is hidden,
         // because computeVisibleFieldsHeight and updateVisibilityForProtocol read them
         // unconditionally.
         buildPrefixLabel();
         buildPrefixField();

         b = config.getShowRemoteDirectory();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = 9;
            layoutConstraints.weightx = 0.15;
            mainPanel.add(prefixLabel, layoutConstraints);

            layoutConstraints.gridx = 1;
            layoutConstraints.gridy = 9;
            layoutConstraints.weightx = 1.0;
            mainPanel.add(prefixField, layoutConstraints);
         }

         // Alternate path controls are created before their visibility check for the same reason:
         // computeVisibleFieldsHeight reads altField in every case.
         buildAltFields();

         b = config.getShowAltFile();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            layoutConstraints.gridx = 0;
            layoutConstraints.gridy = 10;
            layoutConstraints.weightx = 0.15;
            mainPanel.add(altCheck, layoutConstraints);

            layoutConstraints.gridx = 1;
            layoutConstraints.gridy = 10;
            layoutConstraints.weightx = 1.0;
            mainPanel.add(altField, layoutConstraints);

            layoutConstraints.gridx = 2;
            layoutConstraints.gridy = 10;
            layoutConstraints.weightx = 0.15;
            mainPanel.add(altButton, layoutConstraints);
         }

         // Key and SSL controls are created whether or not their panels are shown, because
         // updateVisibilityForProtocol, clearKeyFields and setKeyControlsEnabled touch them on
         // every protocol change.
         buildKeyFields();
         buildSslFields();

         b = config.getShowPrivateKey();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            // Only the layout into keyPanel depends on the flag; the empty keyPanel itself was
            // created above so visibility calls on it still work.
            layoutKeyPanel();
            panel.add(keyPanel);
            keyPanel.setVisible(true);
         }

         b = config.getShowSslMode();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            layoutSslPanel();
            panel.add(sslPanel);
            sslPanel.setVisible(true);
         }

         // buildDataFields must run before layoutDataPanel, which adds the two checkboxes into the
         // panel built there; dataPanel is created in every case because
         // updateVisibilityForProtocol toggles it.
         buildDataFields();

         b = config.getShowListAndAscii();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            layoutDataPanel();
            panel.add(dataPanel);
            dataPanel.setVisible(true);
         }

         // The filter panel is added to the transfer stack unconditionally;
         // updateVisibilityForProtocol later shows it only for the protocol whose label contains
         // labelStrings[60].
         buildFilterPanel();

         panel.add(filterPanel);

         b = config.getShowPassive();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            // passiveCheck is created only here, so it is null when passive settings are hidden,
            // and loadSite and collectSiteFromFields read it only behind getShowPassive.
            buildPassiveRow();
            panel.add(passivePanel);
            passivePanel.setVisible(true);
         }

         b = config.getShowProxy();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            // All proxy fields and proxyTypeCombo are created only here; when the proxy is hidden
            // they stay null.
            buildProxyPanel();
            panel.add(proxyPanel);
         }

         // Runs after the proxy panel so the listener can be attached to proxyTypeCombo when it
         // exists.
         initListeners();

         tabBar = new JTabbedPane();
         tabBar.setBackground(config.getBackgroundColor());

         basicFormTab = new JPanel();
         basicFormTab.setBackground(config.getBackgroundColor());
         basicFormTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
         basicFormTab.setLayout(new BoxLayout(basicFormTab, BoxLayout.Y_AXIS));
         // Each tab is sized to the panel height minus 40, leaving room for the tab headers.
         basicFormTab.setPreferredSize(new Dimension(panelWidth, panelHeight - 40));

         // Fixes mainPanel's preferred height at 310 while keeping the tab's width.
         mainPanel.setPreferredSize(new Dimension(basicFormTab.getPreferredSize().width, 310));

         basicFormTab.add(mainPanel);

         savePasswordPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
         savePasswordPanel.setBackground(config.getBackgroundColor());

         saveCheck = new JCheckBox(config.localize(labelStrings[26]));
         saveCheck.setBackground(config.getBackgroundColor());
         saveCheck.addActionListener(new PasswordCheckListener(this));
         config.applyFont(saveCheck);
         savePasswordPanel.add(saveCheck);

         basicFormTab.add(savePasswordPanel);

         savePasswordPanel.setVisible(config.getShowSavePassword());

         // The save checkbox starts from the controller's omit-password default; when it is
         // selected, setPasswordEnabled disables and empties the password field.
         saveCheck.setSelected(config.getDefaultOmitPassword());

         // Must follow the saveCheck setup, since the result depends on it: with saveCheck
         // selected the field ends disabled and cleared, otherwise enabled.
         setPasswordEnabled(true);

         // A spacer whose height is the panel height minus the preferred heights of the visible
         // rows, computed by computeVisibleFieldsHeight, pushes the form to the top of the tab.
         basicFormTab.add(Box.createRigidArea(new Dimension(panelWidth, computeVisibleFieldsHeight())));

         // b is reset so tabIndex starts at 0 for the basic tab.
         b = false;
      }

      int tabIndex = b ? 1 : 0;

      // Tabs are added with null titles; the header is a fixed-size centered JLabel installed by
      // setTabComponentAt at the tab's index.
      tabBar.addTab(null, basicFormTab);

      JLabel label = new JLabel(config.localize(labelStrings[30]));
      label.setPreferredSize(new Dimension(tabLabelWidth, tabLabelHeight));
      label.setHorizontalAlignment(JLabel.CENTER);
      // tabIndex is incremented after each header, so it always equals the number of tabs added so
      // far; with the transfer tab hidden, the advanced tab lands at index 1.
      tabBar.setTabComponentAt(tabIndex++, label);

      transferTab = new JPanel();
      transferTab.setBackground(config.getBackgroundColor());
      transferTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
      transferTab.setLayout(new BoxLayout(transferTab, BoxLayout.Y_AXIS));
      transferTab.setPreferredSize(new Dimension(panelWidth, panelHeight - 40));

      transferTab.add(panel);
      // Spacer height is panelHeight minus the heights of the optional panels expected for the
      // starting protocol; see computeLeftoverHeight.
      transferTab.add(Box.createRigidArea(new Dimension(panelWidth, computeLeftoverHeight())));

      b = config.getShowTransferTab();

      if (!FtpController.controlFlag) {
         if (b) {
            tabBar.addTab(null, transferTab);
            label = new JLabel(config.localize(labelStrings[27]));
            label.setPreferredSize(new Dimension(tabLabelWidth, tabLabelHeight));
            label.setHorizontalAlignment(JLabel.CENTER);
            tabBar.setTabComponentAt(tabIndex++, label);
         }

         buildCertPanel();

         advancedTab = new JPanel();
         advancedTab.setBackground(config.getBackgroundColor());
         advancedTab.setBorder(BorderFactory.createEmptyBorder(3, 1, 1, 1));
         advancedTab.setLayout(new BoxLayout(advancedTab, BoxLayout.Y_AXIS));
         // Pins the preferred size to the value computed while the tab is still empty, so adding
         // certPanel and the spacer afterwards does not change what getPreferredSize reports for
         // this tab.
         advancedTab.setPreferredSize(advancedTab.getPreferredSize());

         advancedTab.add(certPanel);
         advancedTab.add(Box.createRigidArea(new Dimension(panelWidth, computeAdvancedSpacerHeight())));

         if (FtpController.controlFlag) {
            applyBorders();
            return;
         }
         b = config.getShowPgpTab();
      }
      if (b) {
         tabBar.addTab(null, advancedTab);
         label = new JLabel(config.localize(labelStrings[29]));
         label.setPreferredSize(new Dimension(tabLabelWidth, tabLabelHeight));
         label.setHorizontalAlignment(JLabel.CENTER);
         tabBar.setTabComponentAt(tabIndex, label);
      }

      add(tabBar, labelStrings[28]);

      // Selects the combo label mapped to the configured protocol; when a label matches,
      // selectProtocol also updates visibility.
      selectProtocol(config.getSettings().getProtocol());
      // Called again so field visibility is set even when no combo label maps to the configured
      // protocol.
      updateVisibilityForProtocol();
      // Must come last, since it sets borders on every panel built above, including certPanel and
      // filterPanel.
      applyBorders();
   }

   /**
    * Panel height minus the pinned preferred height of advancedTab; the result is the height of
    * the spacer placed under certPanel.
    */
   private int computeAdvancedSpacerHeight() {
      return panelHeight - advancedTab.getPreferredSize().height;
   }

   public TreeSelectionListener getTreeListener() {
      return treeListener;
   }

   public SelectionClearListener getNodeSelectionListener() {
      return nodeSelectionListener;
   }

   /**
    * Builds the advanced-tab grid: an enable checkbox on row 0, then placeholder, secret key,
    * passphrase, public key and delete-after rows. Every dependent label, field and button starts
    * enabled only when the enable checkbox is selected, and each text field is prefilled from the
    * matching controller default when that default is non-null.
    */
   private void buildCertPanel() {
      certPanel = new JPanel();
      certPanel.setBackground(config.getBackgroundColor());
      config.applyFont(certPanel);

      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      certPanel.setLayout(gridbag);

      // One listener serves the enable checkbox and both browse buttons; it tells them apart by
      // the action commands set below (labelStrings[82], [84] and [88]).
      KeyCheckListener browseListener = new KeyCheckListener(this, null);

      certEnabledCheck = new JCheckBox(config.localize(labelStrings[81]));
      certEnabledCheck.setBackground(config.getBackgroundColor());
      certEnabledCheck.addActionListener(browseListener);
      config.applyFont(certEnabledCheck);
      certEnabledCheck.setActionCommand(labelStrings[82]);
      certEnabledCheck.setSelected(config.getDefaultPgpDecrypt());
      constraints.insets = new Insets(1, 1, 1, 1);
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.weightx = 0.1;
      certPanel.add(certEnabledCheck, constraints);

      placeholderLabel = new JLabel(" " + config.localize(labelStrings[86]));
      config.applyFont(placeholderLabel);
      // Enabled state is chained: the label copies the checkbox and the field copies the label, so
      // a single setting decides the whole row.
      placeholderLabel.setEnabled(certEnabledCheck.isSelected());
      placeholderField = new JTextField();
      config.applyFont(placeholderField);
      placeholderField.setEnabled(placeholderLabel.isEnabled());
      // configured is reused for each controller default in turn: placeholder text, secret key,
      // passphrase and public key.
      String configured = config.getDefaultPgpText();
      if (!FtpController.controlFlag) {
         if (configured != null) {
            placeholderField.setText(config.getDefaultPgpText());
         }
         constraints.gridx = 0;
         constraints.gridy = 1;
         constraints.weightx = 0.1;
         certPanel.add(placeholderLabel, constraints);
         constraints.gridx = 1;
         constraints.gridy = 1;
         constraints.weightx = 0.9;
         certPanel.add(placeholderField, constraints);
         secretKeyLabel = new JLabel(" " + config.localize(labelStrings[80]));
         secretKeyLabel.setEnabled(certEnabledCheck.isSelected());
         config.applyFont(secretKeyLabel);
         constraints.gridx = 0;
         constraints.gridy = 2;
         constraints.weightx = 0.1;
         certPanel.add(secretKeyLabel, constraints);
         secretKeyChooser = new JFileChooser();
         secretKeyButton = new JButton(config.localize(labelStrings[79]));
         secretKeyButton.setEnabled(secretKeyLabel.isEnabled());
         secretKeyButton.setActionCommand(labelStrings[84]);
         secretKeyButton.addActionListener(browseListener);
         config.applyFont(secretKeyButton);
         secretKeyField = new JTextField();
         secretKeyField.setEnabled(secretKeyLabel.isEnabled());
         config.applyFont(secretKeyField);
         configured = config.getDefaultPgpSecretKey();
      }

      if (!FtpController.controlFlag) {
         if (configured != null) {
            secretKeyField.setText(config.getDefaultPgpSecretKey());
         }
         passphraseLabel = new JLabel(" " + config.localize(labelStrings[85]));
         passphraseLabel.setEnabled(secretKeyLabel.isEnabled());
         config.applyFont(passphraseLabel);
         passphraseField = new JPasswordField();
         passphraseField.setEnabled(secretKeyLabel.isEnabled());
         config.applyFont(passphraseField);
         constraints.gridx = 1;
         constraints.gridy = 2;
         constraints.weightx = 0.8;
         certPanel.add(secretKeyField, constraints);
         constraints.gridx = 2;
         constraints.gridy = 2;
         constraints.weightx = 0.15;
         certPanel.add(secretKeyButton, constraints);
         constraints.gridx = 0;
         constraints.gridy = 3;
         constraints.weightx = 0.1;
         certPanel.add(passphraseLabel, constraints);
         constraints.gridx = 1;
         constraints.gridy = 3;
         constraints.weightx = 0.8;
         certPanel.add(passphraseField, constraints);
         configured = config.getDefaultPgpPassphrase();
      }

      keyRow: {
         if (!FtpController.controlFlag) {
            if (configured != null) {
               passphraseField.setText(config.getDefaultPgpPassphrase());
            }
            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.weightx = 0.1;
            // Pads column 2 of the passphrase row to the width of the secret key button so the
            // button column lines up across rows.
            certPanel.add(Box.createRigidArea(new Dimension(secretKeyButton.getPreferredSize().width, 2)), constraints);
            publicKeyLabel = new JLabel(" " + config.localize(labelStrings[78]));
            publicKeyLabel.setEnabled(certEnabledCheck.isSelected());
            config.applyFont(publicKeyLabel);
            constraints.insets = new Insets(1, 1, 1, 1);
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.weightx = 0.1;
            certPanel.add(publicKeyLabel, constraints);
            publicKeyChooser = new JFileChooser();
            publicKeyButton = new JButton(config.localize(labelStrings[83]));
            publicKeyButton.setEnabled(publicKeyLabel.isEnabled());
            publicKeyButton.setActionCommand(labelStrings[88]);
            publicKeyButton.addActionListener(browseListener);
            config.applyFont(publicKeyButton);
            publicKeyField = new JTextField();
            publicKeyField.setEnabled(publicKeyLabel.isEnabled());
            config.applyFont(publicKeyField);
            if (FtpController.controlFlag) {
               break keyRow;
            }
            configured = config.getDefaultPgpPublicKey();
         }
         if (configured != null) {
            publicKeyField.setText(config.getDefaultPgpPublicKey());
         }
         constraints.gridx = 1;
         constraints.gridy = 4;
         constraints.weightx = 0.8;
         certPanel.add(publicKeyField, constraints);
         constraints.gridx = 2;
         constraints.gridy = 4;
         constraints.weightx = 0.1;
         certPanel.add(publicKeyButton, constraints);
         deleteEncryptedCheck = new JCheckBox(config.localize(labelStrings[87]));
         deleteEncryptedCheck.setBackground(config.getBackgroundColor());
      }
      // The delete checkbox follows the enable checkbox; its default selection is applied only
      // when it ends up enabled.
      config.applyFont(deleteEncryptedCheck);
      deleteEncryptedCheck.setEnabled(certEnabledCheck.isSelected());

      if (!FtpController.controlFlag) {
         if (deleteEncryptedCheck.isEnabled()) {
            deleteEncryptedCheck.setSelected(config.getDefaultDeleteDecrypted());
         }
         constraints.gridx = 0;
         constraints.gridy = 5;
         constraints.weightx = 0.1;
         certPanel.add(deleteEncryptedCheck, constraints);
         constraints.gridx = 1;
         constraints.gridy = 5;
         constraints.gridwidth = 2;
         // Trailing spacer as wide as the passphrase field plus the browse button, 10 pixels high.
         certPanel.add(Box.createRigidArea(new Dimension(passphraseField.getPreferredSize().width +
               secretKeyButton.getPreferredSize().width, 10)));
      }
   }

   /**
    * Handles item events from anonymousCheck and protocolCombo, the two controls that register
    * this panel. For a checkbox, only a selected anonymousCheck acts: it writes labelStrings[38]
    * into the user field and labelStrings[58] into the password field, and deselecting leaves both
    * fields as they are. For the protocol combo it recomputes visibility and rebuilds the basic
    * tab; Swing sends a deselect and a select event per combo change, so this runs for both.
    */
   public void itemStateChanged(ItemEvent e) {
      Object source = e.getSource();

      boolean reset = source instanceof JCheckBox;
      if (!FtpController.controlFlag) {
         if (reset) {
            // Checkbox events from any other source are ignored.
            if (source != anonymousCheck) return;
            if (!FtpController.controlFlag) {
               if (!anonymousCheck.isSelected()) return;
               userField.setText(labelStrings[38]);
            }
            passwordField.setText(labelStrings[58]);
            if (!FtpController.controlFlag) {
               return;
            }
         }
         // Only a combo source reaches the rebuild below.
         reset = source instanceof JComboBox;
      }
      if (reset) {
         updateVisibilityForProtocol();
         updateKeyPanelVisibility();
         // The basic tab is emptied and refilled because the spacer height depends on which rows
         // the new protocol made visible; keeping the old spacer would leave the wrong gap.
         basicFormTab.removeAll();
         basicFormTab.add(mainPanel);
         basicFormTab.add(savePasswordPanel);
         basicFormTab.add(Box.createRigidArea(new Dimension(basicFormTab.getPreferredSize().width, computeVisibleFieldsHeight())));
      }
   }

   /**
    * Returns panelHeight minus the preferred heights of the optional transfer-tab panels expected
    * for the protocol in the controller's settings model (not the combo selection). The proxy
    * panel counts when shown; keyPanel when shown and the protocol equals labelStrings[21];
    * sslPanel when shown and the protocol equals labelStrings[23], [25] or [24]; passivePanel when
    * shown and the protocol contains labelStrings[22]. Example: panelHeight 400, proxy shown at
    * 120 and key panel counted at 100 gives 180.
    */
   private int computeLeftoverHeight() {
      int usedHeight = 0;
      String protocol = config.getSettingsModel().getProtocol();
      int result = config.getShowProxy() ? 1 : 0;
      if (!FtpController.controlFlag) {
         if (result != 0) {
            usedHeight += proxyPanel.getPreferredSize().height;
         }
         result = config.getShowPrivateKey() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (result != 0) {
            // Value 21 pairs with combo label 51, the same protocol for which
            // updateKeyPanelVisibility shows keyPanel.
            result = protocol.equals(labelStrings[21]) ? 1 : 0;
            if (!FtpController.controlFlag) {
               if (result != 0) {
                  usedHeight += keyPanel.getPreferredSize().height;
               }
               result = config.getShowSslMode() ? 1 : 0;
            }
         }
         else {
            result = config.getShowSslMode() ? 1 : 0;
         }
      }
      if (!FtpController.controlFlag) {
         if (result != 0) {
            // These three protocol values pair with labels 71, 68 and 66, the selections for which
            // updateVisibilityForProtocol shows sslPanel.
            int matches = protocol.equals(labelStrings[23]) ? 1 : 0;
            if (!FtpController.controlFlag) {
               if (matches == 0) {
                  matches = protocol.equals(labelStrings[25]) ? 1 : 0;
                  if (FtpController.controlFlag) {
                     usedHeight = matches;
                     result = config.getShowPassive() ? 1 : 0;
                  }
                  else if (matches == 0) {
                     result = protocol.equals(labelStrings[24]) ? 1 : 0;
                     if (!FtpController.controlFlag) {
                        if (result != 0) {
                           usedHeight += sslPanel.getPreferredSize().height;
                        }
                        result = config.getShowPassive() ? 1 : 0;
                     }
                  }
                  else {
                     usedHeight += sslPanel.getPreferredSize().height;
                     result = config.getShowPassive() ? 1 : 0;
                  }
               }
               else {
                  usedHeight += sslPanel.getPreferredSize().height;
                  result = config.getShowPassive() ? 1 : 0;
               }
            }
            else {
               usedHeight = matches;
               result = config.getShowPassive() ? 1 : 0;
            }
         }
         else {
            result = config.getShowPassive() ? 1 : 0;
         }
      }
      if (!FtpController.controlFlag) {
         if (result != 0) {
            // Uses contains rather than equals, so any protocol string that includes
            // labelStrings[22] counts the passive panel.
            result = protocol.contains(labelStrings[22]) ? 1 : 0;
            if (FtpController.controlFlag) {
               return result;
            }
            if (result != 0) {
               usedHeight += passivePanel.getPreferredSize().height;
            }
         }
         // result ends up holding the spacer height, not a flag.
         result = panelHeight - usedHeight;
      }
      return result;
   }

   /**
    * Adds the preferred height of each visible field or panel of the basic tab and returns
    * panelHeight minus that sum; only the field of each row is measured, not its label. Example:
    * panelHeight 400 with host, user and password fields at 20 each and the save-password panel at
    * 30 gives 400 - 90 = 310. Fields hidden by the current protocol contribute nothing, which is
    * why itemStateChanged recomputes this after every protocol change.
    */
   private int computeVisibleFieldsHeight() {
      int height = 0;
      int visible = hostField.isVisible() ? 1 : 0;
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += hostField.getPreferredSize().height;
         }
         visible = userField.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += userField.getPreferredSize().height;
         }
         visible = passwordField.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += passwordField.getPreferredSize().height;
         }
         visible = protocolCombo.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += protocolCombo.getPreferredSize().height;
         }
         visible = securityModeCombo.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += securityModeCombo.getPreferredSize().height;
         }
         visible = idleTimeoutSpinner.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += idleTimeoutSpinner.getPreferredSize().height;
         }
         visible = retryDelaySpinner.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += retryDelaySpinner.getPreferredSize().height;
         }
         visible = resumeCheck.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += resumeCheck.getPreferredSize().height;
         }
         visible = localDirField.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += localDirField.getPreferredSize().height;
         }
         visible = prefixField.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += prefixField.getPreferredSize().height;
         }
         visible = altField.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += altField.getPreferredSize().height;
         }
         visible = savePasswordPanel.isVisible() ? 1 : 0;
      }
      if (!FtpController.controlFlag) {
         if (visible != 0) {
            height += savePasswordPanel.getPreferredSize().height;
         }
         // The variable that held each visibility flag is reused for the returned height.
         visible = panelHeight - height;
      }

      return visible;
   }

   /**
    * Creates the private-key controls whether or not keyPanel is shown, so later visibility and
    * enable calls never hit null. They end cleared and disabled; updateVisibilityForProtocol or
    * loadAuthFieldsFromSite enables them for the key-based protocol.
    */
   private void buildKeyFields() {
      keyFileField = new JTextField();
      config.applyFont(keyFileField);
      keyPasswordField = new JPasswordField();
      config.applyFont(keyPasswordField);
      keyFileLabel = new JLabel(config.localize(labelStrings[55]));
      config.applyFont(keyFileLabel);
      keyPasswordLabel = new JLabel(config.localize(labelStrings[53]));
      config.applyFont(keyPasswordLabel);
      keySelectButton = new JButton(config.localize(labelStrings[54]));
      config.applyFont(keySelectButton);
      // The key file browse button gets its own listener, separate from keyAuthCheck's listener
      // below.
      keySelectButton.addActionListener(new BrowseActionListener(this));

      KeyAuthListener keyAuthListener = new KeyAuthListener(this, null);

      useKeyCheck = new JCheckBox(config.localize(labelStrings[57]));
      useKeyCheck.setBackground(config.getBackgroundColor());
      config.applyFont(useKeyCheck);

      keyAuthCheck = new JCheckBox(config.localize(labelStrings[52]));
      keyAuthCheck.setBackground(config.getBackgroundColor());
      config.applyFont(keyAuthCheck);

      keyOptionCheck = new JCheckBox(config.localize(labelStrings[56]));
      keyOptionCheck.setBackground(config.getBackgroundColor());
      config.applyFont(keyOptionCheck);

      keyAuthCheck.addActionListener(keyAuthListener);

      // Fixed 180 by 22 sizes keep the two key text fields equal in width inside their FlowLayout
      // rows.
      keyFileField.setPreferredSize(new Dimension(180, 22));
      keyPasswordField.setPreferredSize(new Dimension(180, 22));
      // Gives the password label the file label's width so the two fields line up in their
      // separate rows.
      keyPasswordLabel.setPreferredSize(new Dimension(keyFileLabel.getPreferredSize().width, keyPasswordLabel.getPreferredSize().height));

      clearKeyFields();
      setKeyControlsEnabled(false);
   }

   /**
    * The three SSL mode entries are raw labelStrings values, not localized, because
    * collectSiteFromFields stores the selected item and compares it against labelStrings[11], [13]
    * and [14] to set the TLS flags.
    */
   private void buildSslFields() {
      sslModeCombo = new JComboBox(new String[] {
            labelStrings[11],
            labelStrings[13],
            labelStrings[14]
         });
      config.applyFont(sslModeCombo);
      sslModeLabel = new JLabel(config.localize(labelStrings[12]));
      config.applyFont(sslModeLabel);
   }

   /**
    * Only creates the panel and checkboxes; layoutDataPanel places them when the list and ASCII
    * options are shown.
    */
   private void buildDataFields() {
      dataPanel = new JPanel();
      dataPanel.setBackground(config.getBackgroundColor());

      asciiCheck = new JCheckBox(config.localize(labelStrings[5]));
      asciiCheck.setBackground(config.getBackgroundColor());
      config.applyFont(asciiCheck);

      listCheck = new JCheckBox(config.localize(labelStrings[6]));
      listCheck.setBackground(config.getBackgroundColor());
      config.applyFont(listCheck);
   }

   /**
    * SSL mode label at weight 0.14 and combo at 0.86 on one row.
    */
   private void layoutSslPanel() {
      sslPanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;

      c.weightx = 0.14;
      c.gridx = 0;
      c.gridy = 0;
      sslPanel.add(sslModeLabel, c);

      c.weightx = 0.86;
      c.gridx = 1;
      c.gridy = 0;
      sslPanel.add(sslModeCombo, c);
   }

   /**
    * Each checkbox gets its own row at full weight.
    */
   private void layoutDataPanel() {
      dataPanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;

      c.weightx = 1.0;
      c.gridx = 0;
      c.gridy = 0;
      dataPanel.add(asciiCheck, c);

      c.weightx = 1.0;
      c.gridx = 0;
      c.gridy = 1;
      dataPanel.add(listCheck, c);
   }

   /**
    * Creates passiveCheck; buildUi calls this only when passive settings are shown.
    */
   private void buildPassiveRow() {
      passivePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      passivePanel.setBackground(config.getBackgroundColor());

      passiveCheck = new JCheckBox(config.localize(labelStrings[31]));
      passiveCheck.setBackground(config.getBackgroundColor());
      passivePanel.add(passiveCheck);
   }

   /**
    * Two option checkboxes share row 0; the auth checkbox, key file row and key password row span
    * both columns below.
    */
   private void layoutKeyPanel() {
      keyPanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;

      c.weightx = 0.5;
      c.gridx = 0;
      c.gridy = 0;
      keyPanel.add(useKeyCheck, c);

      c.weightx = 0.5;
      c.gridx = 1;
      c.gridy = 0;
      keyPanel.add(keyOptionCheck, c);

      c.weightx = 1.0;
      c.gridx = 0;
      c.gridy = 1;
      // gridwidth 2 stays set on the reused constraints, so rows 2 and 3 also span both columns.
      c.gridwidth = 2;
      keyPanel.add(keyAuthCheck, c);

      JPanel keyFilePanel = new JPanel();
      keyFilePanel.setBackground(config.getBackgroundColor());
      keyFilePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      keyFilePanel.setOpaque(true);
      keyFilePanel.add(keyFileLabel);
      keyFilePanel.add(keyFileField);
      keyFilePanel.add(keySelectButton);
      c.weightx = 1.0;
      c.gridx = 0;
      c.gridy = 2;
      c.gridwidth = 2;
      keyPanel.add(keyFilePanel, c);

      JPanel keyPasswordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      keyPasswordPanel.setBackground(config.getBackgroundColor());
      keyPasswordPanel.setOpaque(true);
      keyPasswordPanel.add(keyPasswordLabel);
      keyPasswordPanel.add(keyPasswordField);
      c.weightx = 1.0;
      c.gridx = 0;
      c.gridy = 3;
      keyPanel.add(keyPasswordPanel, c);
   }

   /**
    * Builds the proxy grid and all proxy fields; it runs only when the proxy is shown. It ends
    * with updateProxyEnabled, which needs all five proxy fields and the type combo, so that call
    * has to stay last.
    */
   private void buildProxyPanel() {
      proxyPanel.setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;

      // Rows start at gridy 1; no component is placed on row 0.
      constraints.weightx = 0.12;
      constraints.gridx = 0;
      constraints.gridy = 1;
      proxyHostLabel = new JLabel(config.localize(labelStrings[49]));
      config.applyFont(proxyHostLabel);
      proxyPanel.add(proxyHostLabel, constraints);

      constraints.weightx = 0.53;
      constraints.gridx = 1;
      constraints.gridy = 1;
      proxyHostField = new ConfigTextField(settings.getProxyHost(), config);
      config.applyFont(proxyHostField);
      // Initial enable state comes from settings, but updateProxyEnabled at the end of this method
      // resets it from the selected proxy type.
      proxyHostField.setEnabled(settings.isProxyEnabled());
      proxyPanel.add(proxyHostField, constraints);

      constraints.weightx = 0.35;
      constraints.gridx = 2;
      constraints.gridy = 1;
      proxyPortField = new JTextField(settings.getProxyPort() + "", 4);
      config.applyFont(proxyPortField);
      proxyPortField.setEnabled(settings.isProxyEnabled());
      proxyPanel.add(proxyPortField, constraints);

      proxyTypeLabel = new JLabel(config.localize(labelStrings[43]));
      config.applyFont(proxyTypeLabel);

      constraints.weightx = 0.15;
      constraints.gridx = 0;
      constraints.gridy = 2;
      proxyPanel.add(proxyTypeLabel, constraints);

      // The first entry, labelStrings[16], is the type that disables and clears the proxy fields
      // in updateProxyEnabled, loadProxyFields and clearFieldValues.
      String[] proxyTypeValues = new String[] {
         labelStrings[16],
         labelStrings[48],
         labelStrings[46]
      };
      proxyTypeCombo = new JComboBox(proxyTypeValues);

      String proxyType = settings.getProxyType();
      if (!FtpController.controlFlag) {
         // A null or empty stored type leaves the combo on its first entry.
         if ((proxyType != null) && !proxyType.equals("")) {
            proxyTypeCombo.setSelectedItem(proxyType);
         }
         constraints.weightx = 0.85;
         constraints.gridx = 1;
         constraints.gridy = 2;
         proxyPanel.add(proxyTypeCombo, constraints);

         proxyUserLabel = new JLabel(config.localize(labelStrings[45]));
         config.applyFont(proxyUserLabel);

         constraints.weightx = 0.15;
         constraints.gridx = 0;
         constraints.gridy = 3;
         proxyPanel.add(proxyUserLabel, constraints);

         // User, password and domain start empty; updateProxyEnabled fills them from settings when
         // the stored type allows.
         proxyUserField = new ConfigTextField("", config);
         config.applyFont(proxyUserField);

         constraints.weightx = 0.85;
         constraints.gridx = 1;
         constraints.gridy = 3;
         proxyPanel.add(proxyUserField, constraints);

         proxyPasswordLabel = new JLabel(config.localize(labelStrings[47]));
         config.applyFont(proxyPasswordLabel);

         constraints.weightx = 0.15;
         constraints.gridx = 0;
         constraints.gridy = 4;
         proxyPanel.add(proxyPasswordLabel, constraints);

         proxyPasswordField = new ClipboardPasswordField("", config);
         config.applyFont(proxyPasswordField);

         constraints.weightx = 0.85;
         constraints.gridx = 1;
         constraints.gridy = 4;
         proxyPanel.add(proxyPasswordField, constraints);

         proxyDomainLabel = new JLabel(config.localize(labelStrings[44]));
         config.applyFont(proxyDomainLabel);

         constraints.weightx = 0.15;
         constraints.gridx = 0;
         constraints.gridy = 5;
         proxyPanel.add(proxyDomainLabel, constraints);

         proxyDomainField = new JTextField();
         config.applyFont(proxyDomainField);
         constraints.weightx = 0.85;
         constraints.gridx = 1;
         constraints.gridy = 5;
         proxyPanel.add(proxyDomainField, constraints);

         updateProxyEnabled();
      }
   }

   /**
    * Shows the proxy domain row only when the protocol combo selection equals label 41 or label
    * 42; for any other selection both the domain label and field are hidden. It returns at once
    * when the proxy is hidden, since those controls then do not exist.
    */
   private void updateProxyFieldVisibility() {
      boolean b = config.getShowProxy();
      shown: {
         if (!FtpController.controlFlag) {
            if (!b) {
               return;
            }
            if (FtpController.controlFlag) {
               break shown;
            }
            // Compares the combo's display label, not the protocol value; labels 41 and 42 map to
            // values 67 and 69 in parseProtocolEntries.
            b = protocolCombo.getSelectedItem().equals(labelStrings[41]);
         }
         if (!b) {
            if (FtpController.controlFlag) {
               proxyDomainField.setVisible(false);
               return;
            }
            if (!protocolCombo.getSelectedItem().equals(labelStrings[42])) {
               proxyDomainLabel.setVisible(false);
               proxyDomainField.setVisible(false);
               return;
            }
         }
         proxyDomainLabel.setVisible(true);
      }
      proxyDomainField.setVisible(true);
      if (!FtpController.controlFlag) {
         return;
      }
      proxyDomainLabel.setVisible(false);
      proxyDomainField.setVisible(false);
   }

   /**
    * Creates the tree listeners handed out by the getters and attaches the proxy type listener.
    * With the proxy hidden it returns before the last step, because proxyTypeCombo is then null.
    */
   private void initListeners() {
      treeListener = new TreeSelectionHandler(this);
      nodeSelectionListener = new NodeSelectionListener(this);

      if (!FtpController.controlFlag) {
         if (!config.getShowProxy()) {
            return;
         }
      }
      proxyTypeCombo.addItemListener(new ProxyTypeListener(this));
   }

   /**
    * The alternate path field and its button start enabled exactly when the checkbox starts
    * selected, both from the controller's default; the checkbox's own listener handles later
    * toggles.
    */
   private void buildAltFields() {
      altCheck = new JCheckBox(config.localize(labelStrings[8]),
            config.getDefaultUseAltFile());
      altCheck.setBackground(config.getBackgroundColor());
      config.applyFont(altCheck);
      altCheck.addActionListener(new CheckBoxEnabler(
            this));

      altField = new JTextField();
      config.applyFont(altField);
      altButton = new JButton(labelStrings[7]);
      config.applyFont(altButton);

      altField.setEnabled(config.getDefaultUseAltFile());
      altButton.setEnabled(config.getDefaultUseAltFile());

      altButton.addActionListener(new FileBrowseAction(this));
   }

   private void buildPrefixLabel() {
      prefixLabel = new JLabel(config.localize(labelStrings[37]));
      prefixLabel.setForeground(config.getLabelColor());
      config.applyFont(prefixLabel);
   }

   /**
    * Field starts with the remote directory from settings; loadSite overwrites it when a site is
    * selected.
    */
   private void buildPrefixField() {
      String prefix = settings.getRemoteDirectory();
      prefixField = new JTextField(prefix);
      config.applyFont(prefixField);
   }

   private void buildLocalDirLabel() {
      localDirLabel = new JLabel(config.localize(labelStrings[64]));
      config.applyFont(localDirLabel);
      localDirLabel.setForeground(config.getLabelColor());
   }

   private void buildLocalDirField() {
      localDirField = new JTextField(settings.getLocalDirectory());
      config.applyFont(localDirField);
      localDirButton = new JButton(config.localize(labelStrings[15]));
      config.applyFont(localDirButton);
      localDirButton.addActionListener(new DirectoryBrowseAction(
            this));
   }

   private void buildPasswordLabel() {
      passwordLabel = new JLabel(config.localize(labelStrings[4]));
      passwordLabel.setForeground(config.getLabelColor());
      passwordLabel.setVisible(config.getShowPassword());
      config.applyFont(passwordLabel);
   }

   /**
    * Starts with the settings password and hides typed characters with '*'.
    */
   private void buildPasswordField() {
      passwordField = new ClipboardPasswordField(settings.getPassword(),
            config);
      config.applyFont(passwordField);
      passwordField.setEchoChar('*');
      passwordField.setVisible(config.getShowPassword());
   }

   /**
    * Starts selected from settings; the controller decides separately whether it can be changed
    * (enabled) and whether it appears (visible). It uses a fixed 10-point plain font rather than
    * config.applyFont.
    */
   private void buildSecureCheck() {
      secureCheck = new JCheckBox(config.localize(labelStrings[89]),
            settings.isSecure());
      secureCheck.setBackground(config.getBackgroundColor());
      secureCheck.setFont(new Font(labelStrings[40], Font.PLAIN, 10));
      secureCheck.setEnabled(config.getAllowSecure());
      secureCheck.setVisible(config.getShowSecure());
   }

   private void buildUserLabel() {
      userLabel = new JLabel(config.localize(labelStrings[9]));
      config.applyFont(userLabel);
      userLabel.setForeground(config.getLabelColor());
      userLabel.setVisible(config.getShowUser());
   }

   /**
    * Starts with the settings username followed by the settings user suffix when that suffix is
    * non-empty; getUserSuffix must not return null because equals is called on it.
    */
   private void buildUserField() {
      userField = new ConfigTextField(settings.getUsername() +
                         (settings.getUserSuffix().equals("") ? ""
                                                              : "" + settings.getUserSuffix()),
            config);
      config.applyFont(userField);
      userField.setVisible(config.getShowUser());

      // Focus changes on the user field are handled by a separate listener that holds this panel.
      userField.addFocusListener(new UserNameFocusListener(this));
   }

   /**
    * Starts selected when the settings username equals labelStrings[38] ignoring case, the same
    * value itemStateChanged writes into the user field when the box is ticked.
    */
   private void buildAnonymousCheck() {
      anonymousCheck = new JCheckBox(config.localize(labelStrings[39]));
      anonymousCheck.setBackground(config.getBackgroundColor());
      anonymousCheck.setFont(new Font(labelStrings[40], Font.PLAIN, 10));
      if (!FtpController.controlFlag) {
         if ((settings.getUsername() != null) &&
               settings.getUsername().equalsIgnoreCase(labelStrings[38])) {
            anonymousCheck.setSelected(true);
         }

         // Registers this panel so that ticking the box fills in the credentials through
         // itemStateChanged.
         anonymousCheck.addItemListener(this);
         anonymousCheck.setEnabled(config.getAllowAnonymous());
      }
      anonymousCheck.setVisible(config.getShowAnonymous());
   }

   /**
    * Port text is built from the settings port; editing it follows the same permission as editing
    * the host.
    */
   private void buildPortField() {
      portField = new JTextField(settings.getPort() + "", 4);
      config.applyFont(portField);
      portField.setEnabled(config.getAllowHostEdit());
      portField.setVisible(config.getShowPort());
   }

   private void buildHostLabel() {
      hostLabel = new JLabel(config.localize(labelStrings[10]));
      config.applyFont(hostLabel);
      hostLabel.setForeground(config.getLabelColor());
      hostLabel.setVisible(config.getShowHost());
   }

   private void buildHostField() {
      hostField = new ConfigTextField(settings.getHost(), config);
      config.applyFont(hostField);
      hostField.setEnabled(config.getAllowHostEdit());
      hostField.setVisible(config.getShowHost());
   }

   private void buildSecurityModeLabel() {
      securityModeLabel = new JLabel(config.localize(labelStrings[50]));
      config.applyFont(securityModeLabel);
      securityModeLabel.setForeground(config.getLabelColor());
      securityModeLabel.setVisible(config.getShowFileTransferClientSettings());
   }

   /**
    * Builds the idle timeout and retry delay rows plus the resume checkbox; all of them are shown
    * only with file transfer client settings and, after a protocol change, only for the protocol
    * whose label contains labelStrings[60].
    */
   private void buildTimeoutFields() {
      idleTimeoutLabel = new JLabel(config.localize(labelStrings[35]));
      config.applyFont(idleTimeoutLabel);
      idleTimeoutLabel.setForeground(config.getLabelColor());
      idleTimeoutLabel.setVisible(config.getShowFileTransferClientSettings());

      idleTimeoutSpinner = new LongSpinner(1L, 100000000L, 10L);
      config.applyFont(idleTimeoutSpinner);
      idleTimeoutSpinner.setVisible(config.getShowFileTransferClientSettings());
      // Config timeouts are in milliseconds and the spinner shows seconds; integer division drops
      // the remainder, so 30500 ms shows as 30 and collectSiteFromFields later stores 30000.
      idleTimeoutSpinner.setValue(config.getDefaultReadTimeout() / MILLIS_PER_SECOND);

      idleTimeoutUnitLabel = new JLabel(config.localize(labelStrings[36]));
      config.applyFont(idleTimeoutUnitLabel);
      idleTimeoutUnitLabel.setForeground(config.getLabelColor());
      idleTimeoutUnitLabel.setVisible(config.getShowFileTransferClientSettings());

      retryDelayLabel = new JLabel(config.localize(labelStrings[34]));
      config.applyFont(retryDelayLabel);
      retryDelayLabel.setForeground(config.getLabelColor());
      retryDelayLabel.setVisible(config.getShowFileTransferClientSettings());

      retryDelaySpinner = new LongSpinner(1L, 100000000L, 10L);
      config.applyFont(retryDelaySpinner);
      retryDelaySpinner.setVisible(config.getShowFileTransferClientSettings());
      retryDelaySpinner.setValue(config.getDefaultWriteTimeout() / MILLIS_PER_SECOND);

      retryDelayUnitLabel = new JLabel(config.localize(labelStrings[33]));
      config.applyFont(retryDelayUnitLabel);
      retryDelayUnitLabel.setForeground(config.getLabelColor());
      retryDelayUnitLabel.setVisible(config.getShowFileTransferClientSettings());

      // Resume starts from the controller default; loadSite overwrites it from the site when
      // client settings are shown.
      resumeCheck = new JCheckBox(config.localize(labelStrings[32]));
      resumeCheck.setBackground(config.getBackgroundColor());
      config.applyFont(resumeCheck);
      resumeCheck.setForeground(config.getLabelColor());
      resumeCheck.setVisible(config.getShowFileTransferClientSettings());
      resumeCheck.setSelected(config.getDefaultResume());
   }

   /**
    * Builds a grid with a custom checkbox spanning row 0, a patterns row and a size limit row with
    * a trailing unit label. Its initial values come from the controller defaults, and loadSite and
    * collectSiteFromFields read and write these same fields without a visibility check, so they
    * must exist in every configuration.
    */
   private void buildFilterPanel() {
      filterPanel = new JPanel();
      filterPanel.setBackground(config.getBackgroundColor());
      filterPanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;

      customCheck = new JCheckBox(config.localize(labelStrings[0]));
      customCheck.setBackground(config.getBackgroundColor());
      config.applyFont(customCheck);

      JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      customPanel.setBackground(config.getBackgroundColor());
      customPanel.add(customCheck);
      customCheck.addActionListener(new EnableOnCheckListener(
            this));
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.gridwidth = 3;
      filterPanel.add(customPanel, c);

      filterPatternsField = new JTextField();
      config.applyFont(filterPatternsField);
      filterPatternsLabel = new JLabel(config.localize(labelStrings[1]));
      filterPatternsLabel.setBackground(config.getBackgroundColor());
      config.applyFont(filterPatternsLabel);
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 0.1;
      filterPanel.add(filterPatternsLabel, c);

      limitLabel = new JLabel(config.localize(labelStrings[2]));
      limitLabel.setBackground(config.getBackgroundColor());
      config.applyFont(limitLabel);
      c.gridx = 1;
      c.gridy = 1;
      c.weightx = 0.9;
      c.gridwidth = 2;
      filterPanel.add(filterPatternsField, c);
      // The default file types pass through FieldFormatter.format before display;
      // collectSiteFromFields stores the field text as typed.
      filterPatternsField.setText(FieldFormatter.format(config.getDefaultFileTypes()));
      c.gridx = 0;
      c.gridy = 2;
      c.weightx = 0.1;
      c.gridwidth = 1;

      filterPanel.add(limitLabel, c);

      limitField = new LongSpinner(0L, Long.MAX_VALUE, 1L);

      config.applyFont(limitField);

      c.gridx = 1;
      c.gridy = 2;
      c.weightx = 0.45;
      filterPanel.add(limitField, c);
      // The starting value comes from the controller default; longValue requires
      // getDefaultSizeLimit to be non-null.
      limitField.setValue(config.getDefaultSizeLimit().longValue());

      c.gridx = 2;
      c.gridy = 2;
      c.weightx = 0.45;
      JLabel bytesLabel = new JLabel(config.localize(labelStrings[3]));
      filterPanel.add(bytesLabel, c);
   }

   private void buildProtocolLabel() {
      if (!FtpController.controlFlag) {
         protocolLabel = new JLabel(config.localize(labelStrings[59]));
      }
      config.applyFont(protocolLabel);
   }

   /**
    * Turns the controller's protocol list into pairs of {combo label, protocol value}, keeping the
    * order of the tokens. A token matching none of the eight known values is dropped; a repeated
    * token adds a second pair with the same label.
    */
   private Vector<String[]> parseProtocolEntries() {
      Vector<String[]> result = new Vector();

      StringTokenizer tokens = new StringTokenizer(config.getProtocolList(), "");

      while (tokens.hasMoreElements()) {
         String protocol = tokens.nextToken();

         boolean flag = protocol.equals(labelStrings[23]);

         // each token matches at most one protocol entry
         matched: {
            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[71],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[21]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[51],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[25]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[68],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[24]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[66],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[65]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[72],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[70]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[60],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[67]);
            }

            if (!FtpController.controlFlag) {
               if (flag) {
                  result.add(new String[] {
                        labelStrings[41],
                        protocol
                     });
                  break matched;
               }
               flag = protocol.equals(labelStrings[69]);
            }

            // Last of the eight known values; reaching here without a match adds nothing.
            if (!FtpController.controlFlag && flag) {
               result.add(new String[] {
                     labelStrings[42],
                     protocol
                  });
            }
         }
         if (FtpController.controlFlag) {
            break;
         }
      }

      return result;
   }

   /**
    * Builds the protocol combo from parseProtocolEntries, recording each label-to-value pair in
    * labelToValue as it goes. When file transfer client settings are hidden, label 60 is removed
    * from the visible list but its map entry stays.
    */
   private void buildProtocolCombo() {
      Vector<String[]> entries = parseProtocolEntries();
      Vector labels = new Vector();
      int i = 0;

      while (true) {
         boolean b;
         checked: {
            collected: {
               if (i < entries.size()) {
                  String[] entry = entries.get(i);

                  // A second pair with the same label replaces the earlier value, so the map keeps
                  // one value per label.
                  labelToValue.put(entry[0], entry[1]);

                  labels.add(entry[0]);
                  i++;
                  if (FtpController.controlFlag) {
                     break collected;
                  }
                  continue;
               }
               b = config.getShowFileTransferClientSettings();
               if (FtpController.controlFlag) {
                  break checked;
               }
               // Vector.remove(Object) drops only the first matching label.
               if (!b) {
                  labels.remove(labelStrings[60]);
               }
            }
            if (FtpController.controlFlag) {
               break;
            }
         }

         protocolCombo = new JComboBox(labels.toArray());
         config.applyFont(protocolCombo);
         protocolCombo.setVisible(config.getShowProtocol());
         // This panel handles the combo's item events, so every protocol change reaches
         // itemStateChanged.
         protocolCombo.addItemListener(this);
         protocolCombo.setEnabled(config.getAllowProtocolChange());
         protocolLabel.setEnabled(config.getAllowProtocolChange());
         break;
      }
      protocolLabel.setVisible(config.getShowProtocol());
   }

   /**
    * Gives each section panel a titled border with a localized title, using the controller's title
    * font when a custom font is set. It dereferences savePasswordPanel, mainPanel, keyPanel,
    * sslPanel, proxyPanel, passivePanel, dataPanel, certPanel and filterPanel, so it must run
    * after all of them are created.
    */
   private void applyBorders() {
      TitledBorder tb = BorderFactory.createTitledBorder(config.localize(labelStrings[96]));

      boolean flag = config.hasCustomFont();

      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         savePasswordPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[95]));

         flag = config.hasCustomFont();
      }
      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         mainPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[91]));

         flag = config.hasCustomFont();
      }

      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         keyPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[97]));

         flag = config.hasCustomFont();
      }

      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         sslPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[98]));

         flag = config.hasCustomFont();
      }
      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         proxyPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[93]));

         flag = config.hasCustomFont();
      }

      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         passivePanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(labelStrings[92]);

         flag = config.hasCustomFont();
      }

      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         dataPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[94]));

         flag = config.hasCustomFont();
      }
      if (!FtpController.controlFlag) {
         if (flag) {
            tb.setTitleFont(config.getTitleFont());
         }
         certPanel.setBorder(tb);

         tb = BorderFactory.createTitledBorder(config.localize(labelStrings[99]));
         if (FtpController.controlFlag) {
            setBorder(tb);
            return;
         }

         flag = config.hasCustomFont();
      }

      if (flag) {
         tb.setTitleFont(config.getTitleFont());
      }
      filterPanel.setBorder(tb);
   }

   /**
    * When the selected proxy type is labelStrings[16], disables and empties the five proxy fields
    * and marks currentSite as not using a proxy. Any other type enables them. The fields are
    * refilled from settings only when the stored type is null, empty or equal to the selection,
    * and only then is currentSite marked as using a proxy; choosing a type different from a stored
    * one leaves the fields enabled but untouched.
    */
   private void updateProxyEnabled() {
      boolean condition = proxyTypeCombo.getSelectedItem().equals(labelStrings[16]);
      Object selected;
      chosen: {
         if (!FtpController.controlFlag) {
            if (condition) {
               proxyHostField.setEnabled(false);
               proxyPortField.setEnabled(false);
               proxyUserField.setEnabled(false);
               proxyPasswordField.setEnabled(false);
               proxyDomainField.setEnabled(false);

               // Fields are emptied as well as disabled, so a later switch back to a proxy type
               // starts from blank or settings values.
               clearProxyFields();

               if (!FtpController.controlFlag) {
                  // currentSite can be null only after setCurrentSite(null); the flag update is
                  // skipped then.
                  if (currentSite == null) return;
               }
               currentSite.setProxyEnabled(false);
               if (!FtpController.controlFlag) {
                  return;
               }
            }
            proxyHostField.setEnabled(true);
            proxyPortField.setEnabled(true);
            proxyUserField.setEnabled(true);
            proxyPasswordField.setEnabled(true);
            proxyDomainField.setEnabled(true);

            selected = config;
            if (FtpController.controlFlag) {
               break chosen;
            }
            condition = config.getShowProxy();
         }
         if (!condition) {
            return;
         }
         selected = proxyTypeCombo.getSelectedItem();
      }
      String proxyType = (String) selected;

      loaded: {
         if (!FtpController.controlFlag) {
            if (settings.getProxyType() != null) {
               if (FtpController.controlFlag) {
                  break loaded;
               }
               // Example: settings hold type A and the user picks type B; this returns before
               // copying settings values or marking currentSite.
               if (!settings.getProxyType().equals("") && !proxyType.equals(settings.getProxyType())) {
                  return;
               }
            }
            proxyHostField.setText(settings.getProxyHost());
            proxyPortField.setText(Integer.toString(settings.getProxyPort()));
            proxyUserField.setText(settings.getProxyUser());
            proxyPasswordField.setText(settings.getProxyPassword());
            proxyDomainField.setText(settings.getProxyDomain());
         }
      }
      if (!FtpController.controlFlag) {
         if (currentSite == null) return;
      }
      currentSite.setProxyEnabled(true);
   }

   /**
    * Selects the first combo label whose mapped protocol equals value and then updates visibility.
    * If no label maps to value, the selection is left unchanged and nothing else runs. Hashtable
    * key order is unspecified, so when two labels map to the same value either one may be chosen.
    */
   private void selectProtocol(String value) {
      Enumeration keys = labelToValue.keys();
      while (keys.hasMoreElements()) {
         String label = (String) keys.nextElement();
         String protocol = (String) labelToValue.get(label);
         checked: {
            if (!FtpController.controlFlag) {
               if (!protocol.equals(value)) {
                  break checked;
               }
               protocolCombo.setSelectedItem(label);
               updateVisibilityForProtocol();
            }
            if (!FtpController.controlFlag) {
               return;
            }
         }
         if (FtpController.controlFlag) {
            break;
         }
      }
   }

   /**
    * Fills the combo with every SecurityMode and preselects one from the controller's default mode
    * string: labelStrings[63] selects FIRST, [62] selects THIRD and [61] selects SECOND. Any other
    * string leaves JComboBox's default, the first item. getDefaultSecurityMode must not return
    * null, since equals is called on it.
    */
   private void buildSecurityModeCombo() {
      securityModeCombo = new JComboBox<>(SecurityMode.all());
      // Items are rendered through SecurityModeRenderer instead of their toString.
      securityModeCombo.setRenderer(new SecurityModeRenderer(this, null));
      securityModeCombo.setVisible(config.getShowFileTransferClientSettings());
      securityModeCombo.setEnabled(config.getAllowSecurityModeChange());
      config.applyFont(securityModeCombo);
      String defaultMode = config.getDefaultSecurityMode();
      boolean matches = defaultMode.equals(labelStrings[63]);
      if (!FtpController.controlFlag) {
         if (matches) {
            securityModeCombo.setSelectedItem(SecurityMode.FIRST);
            if (!FtpController.controlFlag) {
               return;
            }
         }
         matches = defaultMode.equals(labelStrings[62]);
      }
      if (!FtpController.controlFlag) {
         if (matches) {
            securityModeCombo.setSelectedItem(SecurityMode.THIRD);
            if (!FtpController.controlFlag) {
               return;
            }
         }
         matches = defaultMode.equals(labelStrings[61]);
      }
      if (matches) {
         securityModeCombo.setSelectedItem(SecurityMode.SECOND);
      }
   }

   /** Shows and hides the fields that apply to the selected protocol. */
   private void updateVisibilityForProtocol() {
      // The host text is read once here; later branches strip a recognized prefix from this saved
      // copy rather than from the live field.
      String text = hostField.getText();
      boolean hasPrefix = false;
      int prefixLength = 0;
      // hasPrefix becomes true when the host text starts with labelStrings[75] or
      // labelStrings[74].
      boolean startsWith = text.startsWith(labelStrings[75]);
      boolean startsWithOther;
      if (!FtpController.controlFlag) {
         if (!startsWith) {
            startsWithOther = text.startsWith(labelStrings[74]);
            if (!FtpController.controlFlag) {
               if (startsWithOther) {
                  hasPrefix = true;
               }
               startsWithOther = text.startsWith(labelStrings[74]);
            }
         }
         else {
            hasPrefix = true;
            startsWithOther = text.startsWith(labelStrings[74]);
         }
      }
      else {
         hasPrefix = startsWith;
         startsWithOther = text.startsWith(labelStrings[74]);
      }

      labelsReset: {
         lengthFound: {
            if (!FtpController.controlFlag) {
               if (startsWithOther) {
                  // prefixLength is 8 for the labelStrings[74] prefix and 7 for the
                  // labelStrings[75] prefix; it stays 0 when neither matches, in which case
                  // hasPrefix is also false and nothing is stripped.
                  prefixLength = 8;
                  if (!FtpController.controlFlag) {
                     break lengthFound;
                  }
               }
               startsWithOther = text.startsWith(labelStrings[75]);
            }
            if (FtpController.controlFlag) {
               break labelsReset;
            }
            if (startsWithOther) {
               prefixLength = 7;
            }
         }
         // User and password labels are reset to their normal texts on every call; only the label
         // 41 and 42 branch below replaces them.
         userLabel.setText(config.getMessages().translate(labelStrings[9]));
         passwordLabel.setText(config.getMessages().translate(labelStrings[4]));
         // Refreshes the proxy domain row for the new selection before the per-protocol branches.
         updateProxyFieldVisibility();
         startsWithOther = false;
      }

      // Tracks whether the selection should show sslPanel; only the label 66 branch and the
      // fallback branch set it.
      boolean sslRelevant = startsWithOther;
      // Uses contains on the label text, unlike the equals tests of the other branches.
      boolean matches = protocolCombo.getSelectedItem().toString().contains(labelStrings[60]);
      boolean flag;
      done: {
         handled: {
            if (!FtpController.controlFlag) {
               if (matches) {
                  // A port that still holds a known default value is replaced with this protocol's
                  // default (labelStrings[18]); a port matching none of the four values is left as
                  // the user typed it.
                  flag = isDefaultPort();
                  if (!FtpController.controlFlag) {
                     if (flag) {
                        portField.setText(labelStrings[18]);
                     }
                     hostLabel.setVisible(config.getShowHost());
                     hostField.setVisible(config.getShowHost());
                     portField.setVisible(config.getShowPort());
                     dataPanel.setVisible(false);
                     portField.setEnabled(true);
                     secureCheck.setVisible(false);
                     anonymousCheck.setVisible(false);
                     securityModeCombo.setEnabled(true);
                     securityModeCombo.setVisible(true);
                     securityModeLabel.setVisible(true);
                     idleTimeoutLabel.setVisible(true);
                     idleTimeoutSpinner.setVisible(true);
                     idleTimeoutUnitLabel.setVisible(true);
                     retryDelayLabel.setVisible(true);
                     retryDelaySpinner.setVisible(true);
                     retryDelayUnitLabel.setVisible(true);
                     resumeCheck.setVisible(true);
                     passivePanel.setVisible(false);
                     filterPanel.setVisible(true);
                     // With a recognized prefix, the host is rewritten from the saved text minus
                     // prefixLength characters.
                     flag = hasPrefix;
                  }
                  if (FtpController.controlFlag) {
                     break done;
                  }
                  if (!flag) {
                     break handled;
                  }
                  hostField.setText(text.substring(prefixLength));
                  if (!FtpController.controlFlag) {
                     break handled;
                  }
               }
               // Label 51 is the key-based protocol: every optional section is hidden, and the key
               // handling after the branches fills the key controls.
               matches = protocolCombo.getSelectedItem().equals(labelStrings[51]);
            }
            if (!FtpController.controlFlag) {
               if (matches) {
                  flag = isDefaultPort();
                  if (!FtpController.controlFlag) {
                     if (flag) {
                        portField.setText(labelStrings[19]);
                     }
                     hostLabel.setVisible(config.getShowHost());
                     hostField.setVisible(config.getShowHost());
                     portField.setVisible(config.getShowPort());
                     dataPanel.setVisible(false);
                     portField.setEnabled(true);
                     secureCheck.setVisible(false);
                     anonymousCheck.setVisible(false);
                     securityModeCombo.setEnabled(false);
                     securityModeCombo.setVisible(false);
                     securityModeLabel.setVisible(false);
                     idleTimeoutLabel.setVisible(false);
                     idleTimeoutSpinner.setVisible(false);
                     idleTimeoutUnitLabel.setVisible(false);
                     retryDelayLabel.setVisible(false);
                     retryDelaySpinner.setVisible(false);
                     retryDelayUnitLabel.setVisible(false);
                     resumeCheck.setVisible(false);
                     passivePanel.setVisible(false);
                     filterPanel.setVisible(false);
                     flag = hasPrefix;
                  }
                  if (FtpController.controlFlag) {
                     break done;
                  }
                  if (!flag) {
                     break handled;
                  }
                  hostField.setText(text.substring(prefixLength));
                  if (!FtpController.controlFlag) {
                     break handled;
                  }
               }
               // Label 66 pairs with protocol value 24, one of the values that make
               // collectSiteFromFields read the SSL mode combo.
               matches = protocolCombo.getSelectedItem().equals(labelStrings[66]);
            }
            if (!FtpController.controlFlag) {
               if (matches) {
                  // Marks this protocol as needing the SSL panel.
                  sslRelevant = true;
                  flag = isDefaultPort();
                  if (!FtpController.controlFlag) {
                     if (flag) {
                        portField.setText(labelStrings[20]);
                     }
                     hostLabel.setVisible(config.getShowHost());
                     hostField.setVisible(config.getShowHost());
                     portField.setVisible(config.getShowPort());
                     dataPanel.setVisible(config.getShowListAndAscii());
                     portField.setEnabled(true);
                     secureCheck.setVisible(config.getShowSecure());
                     anonymousCheck.setVisible(config.getShowAnonymous());
                     secureCheck.setEnabled(config.getAllowSecure());
                     anonymousCheck.setEnabled(config.getAllowAnonymous());
                     securityModeCombo.setEnabled(false);
                     securityModeCombo.setVisible(false);
                     securityModeLabel.setVisible(false);
                     idleTimeoutLabel.setVisible(false);
                     idleTimeoutSpinner.setVisible(false);
                     idleTimeoutUnitLabel.setVisible(false);
                     retryDelayLabel.setVisible(false);
                     retryDelaySpinner.setVisible(false);
                     retryDelayUnitLabel.setVisible(false);
                     resumeCheck.setVisible(false);
                     passivePanel.setVisible(false);
                     filterPanel.setVisible(false);
                     flag = hasPrefix;
                  }
                  if (FtpController.controlFlag) {
                     break done;
                  }
                  if (!flag) {
                     break handled;
                  }
                  hostField.setText(text.substring(prefixLength));
                  if (!FtpController.controlFlag) {
                     break handled;
                  }
               }
               // Label 72 hides the port and every optional section; an empty host is filled with
               // labelStrings[75], while a non-empty host is left untouched and not stripped.
               matches = protocolCombo.getSelectedItem().equals(labelStrings[72]);
            }
            defaultCase: {
               otherCase: {
                  JComboBox hiddenCombo;
                  comboChosen: {
                     if (!FtpController.controlFlag) {
                        if (matches) {
                           hostLabel.setVisible(config.getShowHost());
                           hostField.setVisible(config.getShowHost());
                           dataPanel.setVisible(false);
                           portField.setVisible(false);
                           secureCheck.setVisible(false);
                           anonymousCheck.setVisible(false);
                           securityModeCombo.setVisible(false);
                           securityModeLabel.setVisible(false);
                           idleTimeoutLabel.setVisible(false);
                           idleTimeoutSpinner.setVisible(false);
                           idleTimeoutUnitLabel.setVisible(false);
                           retryDelayLabel.setVisible(false);
                           retryDelaySpinner.setVisible(false);
                           retryDelayUnitLabel.setVisible(false);
                           resumeCheck.setVisible(false);
                           passivePanel.setVisible(false);
                           filterPanel.setVisible(false);
                           JTextField host = hostField;
                           if (!FtpController.controlFlag) {
                              if (!host.getText().equals("")) {
                                 if (FtpController.controlFlag) {
                                    break handled;
                                 }
                                 if (hostField.getText() != null) {
                                    break handled;
                                 }
                              }
                              host = hostField;
                           }
                           host.setText(labelStrings[75]);
                           if (!FtpController.controlFlag) {
                              break handled;
                           }
                        }
                        hiddenCombo = protocolCombo;
                        if (FtpController.controlFlag) {
                           break comboChosen;
                        }
                        // Labels 41 and 42 get the same layout: host and port hidden, passive
                        // panel shown, and the user and password labels retitled.
                        matches = hiddenCombo.getSelectedItem().equals(labelStrings[41]);
                     }
                     if (!matches) {
                        flag = protocolCombo.getSelectedItem().equals(labelStrings[42]);
                        if (FtpController.controlFlag) {
                           break defaultCase;
                        }
                        if (!flag) {
                           break otherCase;
                        }
                     }
                     portField.setVisible(false);
                     anonymousCheck.setVisible(false);
                     secureCheck.setVisible(false);
                     hostLabel.setVisible(false);
                     hostField.setVisible(false);
                     hiddenCombo = securityModeCombo;
                  }
                  hiddenCombo.setVisible(false);
                  securityModeLabel.setVisible(false);
                  idleTimeoutLabel.setVisible(false);
                  idleTimeoutSpinner.setVisible(false);
                  idleTimeoutUnitLabel.setVisible(false);
                  retryDelayLabel.setVisible(false);
                  retryDelaySpinner.setVisible(false);
                  retryDelayUnitLabel.setVisible(false);
                  resumeCheck.setVisible(false);
                  // The passive panel is shown here regardless of the passive config flag.
                  passivePanel.setVisible(true);
                  dataPanel.setVisible(false);
                  filterPanel.setVisible(false);
                  // Retitles the credential labels with labelStrings[73] and [76]; the next
                  // protocol change resets them.
                  userLabel.setText(config.getMessages().translate(labelStrings[73]));
                  passwordLabel.setText(config.getMessages().translate(labelStrings[76]));
                  if (!FtpController.controlFlag) {
                     break handled;
                  }
               }
               // Fallback for any other label, including 71 and 68.
               flag = isDefaultPort();
            }
            if (!FtpController.controlFlag) {
               if (flag) {
                  if (!FtpController.controlFlag) {
                     // A default-valued port is rewritten to labelStrings[17] only for labels 71
                     // and 68; another label reaching here keeps its port text.
                     if (!protocolCombo.getSelectedItem().equals(labelStrings[71])) {
                        flag = protocolCombo.getSelectedItem().equals(labelStrings[68]);
                        if (!FtpController.controlFlag) {
                           if (flag) {
                              portField.setText(labelStrings[17]);
                           }
                           flag = config.getAllowHostEdit();
                        }
                     }
                     else {
                        portField.setText(labelStrings[17]);
                        flag = config.getAllowHostEdit();
                     }
                  }
                  else {
                     portField.setText(labelStrings[17]);
                     flag = config.getAllowHostEdit();
                  }
               }
               else {
                  flag = config.getAllowHostEdit();
               }
            }
            if (!FtpController.controlFlag) {
               if (flag) {
                  // The port is enabled only when host editing is allowed; otherwise its enabled
                  // state is left as it was.
                  portField.setEnabled(true);
               }
               // Every protocol reaching the fallback may show the SSL panel.
               sslRelevant = true;
               hostLabel.setVisible(config.getShowHost());
               hostField.setVisible(config.getShowHost());
               portField.setVisible(config.getShowPort());
               secureCheck.setVisible(config.getShowSecure());
               anonymousCheck.setVisible(config.getShowAnonymous());
               secureCheck.setEnabled(config.getAllowSecure());
               anonymousCheck.setEnabled(config.getAllowAnonymous());
               securityModeCombo.setVisible(false);
               securityModeLabel.setVisible(false);
               idleTimeoutLabel.setVisible(false);
               idleTimeoutSpinner.setVisible(false);
               idleTimeoutUnitLabel.setVisible(false);
               retryDelayLabel.setVisible(false);
               retryDelaySpinner.setVisible(false);
               retryDelayUnitLabel.setVisible(false);
               resumeCheck.setVisible(false);
               passivePanel.setVisible(false);
               dataPanel.setVisible(config.getShowListAndAscii());
               filterPanel.setVisible(false);
               flag = hasPrefix;
            }
            if (FtpController.controlFlag) {
               break done;
            }
            if (flag) {
               hostField.setText(text.substring(prefixLength));
            }
         }
         // Every branch except the last one leaves via break handled, so the SSL and key handling
         // below runs for all of them.
         flag = config.getShowSslMode();
      }

      sslChecked: {
         if (!FtpController.controlFlag) {
            if (flag) {
               flag = sslRelevant;
               if (FtpController.controlFlag) {
                  break sslChecked;
               }
               if (flag) {
                  // With SSL shown and relevant, the key panel and passive panel are hidden and
                  // the method returns before the key handling, so key fields are not cleared on
                  // this path.
                  sslPanel.setVisible(true);
                  keyPanel.setVisible(false);
                  passivePanel.setVisible(false);
                  if (!FtpController.controlFlag) {
                     lastProtocol = protocolCombo.getSelectedItem().toString();
                     return;
                  }
               }
            }
            if (FtpController.controlFlag) {
               clearKeyFields();
               lastProtocol = protocolCombo.getSelectedItem().toString();
               return;
            }
            flag = config.getShowPrivateKey();
         }
      }
      if (flag) {
         if (!FtpController.controlFlag) {
            // The key-based protocol is checked by its combo label 51 here; stored sites use value
            // 21 for the same protocol.
            if (protocolCombo.getSelectedItem().equals(labelStrings[51])) {
               sslPanel.setVisible(false);
               dataPanel.setVisible(false);
               useKeyCheck.setSelected(true);
               useKeyCheck.setEnabled(true);
               keyAuthCheck.setEnabled(true);
               boolean keyAuth = false;
               if (!FtpController.controlFlag) {
                  // Reads a named config value and parses it with Boolean.valueOf, so a missing
                  // value or any text other than "true" ignoring case gives false.
                  if (config.getConfigValue(labelStrings[77]) != null) {
                     keyAuth = Boolean.valueOf(config.getConfigValue(labelStrings[77]));
                  }
                  keyAuthCheck.setSelected(keyAuth);
                  keySelectButton.setEnabled(keyAuth);
                  keyFileField.setEnabled(keyAuth);
               }
               keyPasswordField.setEnabled(keyAuth);
               if (!FtpController.controlFlag) {
                  if (keyAuth) {
                     // File and password come from settings only when key auth is on; loadSite
                     // later overwrites them through loadAuthFieldsFromSite.
                     keyFileField.setText(settings.getPrivateKeyFile());
                     keyPasswordField.setText(settings.getPrivateKeyPassword());
                  }
               }
               else {
                  keyPasswordField.setText(settings.getPrivateKeyPassword());
               }
               if (!FtpController.controlFlag) {
                  lastProtocol = protocolCombo.getSelectedItem().toString();
                  return;
               }
            }
            // For other protocols the SSL panel is hidden and the key controls disabled, then
            // cleared below.
            sslPanel.setVisible(false);
            setKeyControlsEnabled(false);
         }
      }
      else {
         sslPanel.setVisible(false);
         setKeyControlsEnabled(false);
      }
      // Key fields are emptied whenever the protocol is neither SSL-relevant with SSL shown nor
      // the key-based one.
      clearKeyFields();
      lastProtocol = protocolCombo.getSelectedItem().toString();
   }

   /**
    * Returns true when the port text equals any of the four protocol default-port values
    * labelStrings[17], [19], [20] or [18]; updateVisibilityForProtocol uses this to tell a default
    * port it may replace from one the user chose.
    */
   private boolean isDefaultPort() {
      String fieldValue = portField.getText();
      boolean flag = fieldValue.equals(labelStrings[17]);

      if (!FtpController.controlFlag) {
         if (!flag) {
            flag = fieldValue.equals(labelStrings[19]);
            if (FtpController.controlFlag) {
               return flag;
            }
            if (!flag) {
               flag = fieldValue.equals(labelStrings[20]);
               if (FtpController.controlFlag) {
                  return flag;
               }
               if (!flag) {
                  flag = fieldValue.equals(labelStrings[18]);
                  if (FtpController.controlFlag) {
                     return flag;
                  }
                  if (!flag) {
                     return false;
                  }
               }
            }
         }
         flag = true;
      }
      return flag;
   }

   /**
    * Empties the form through clearFieldValues without touching currentSite or the protocol
    * selection.
    */
   public void resetForm() {
      clearFieldValues();
   }

   public void setConnectionListener(
      TreeOperations listener) {
      this.connectionListener = listener;
   }

   /**
    * Handles a tree selection. Selecting a site node loads it into the form and updates the key
    * panel. Selecting the root disables all site and proxy fields once and sets selectionPending;
    * a second root selection while pending does nothing, and the next loadSite re-enables the
    * fields.
    */
   private void onTreeSelectionChanged(TreeSelectionEvent event) {
      // The last path component must be a ConnectionSettings, otherwise the cast throws.
      ConnectionSettings site = (ConnectionSettings) event.getPath()
                                                          .getLastPathComponent();
      boolean condition = site.isRoot();
      if (!FtpController.controlFlag) {
         if (!condition) {
            loadSite(site);
            updateKeyPanelVisibility();
            if (!FtpController.controlFlag) {
               return;
            }
         }
         if (FtpController.controlFlag) {
            selectionPending = true;
            return;
         }
         condition = selectionPending;
      }
      if (condition) {
         return;
      }

      // Disabling happens only on the first root selection, since selectionPending guards the
      // repeat.
      setFieldsEnabled(false);
      setProxyFieldsEnabled(false);
      selectionPending = true;
   }

   /**
    * Makes site the current site and copies its values into the form, one section at a time behind
    * the same config flags that decided whether each section was built. Order matters: the
    * protocol is selected after host and port are set, so updateVisibilityForProtocol can strip a
    * host prefix or replace a default port, and the key fields are loaded after that so the site's
    * key values overwrite any taken from settings.
    */
   private void loadSite(ConnectionSettings site) {
      currentSite = site;
      boolean b = selectionPending;
      if (!FtpController.controlFlag) {
         if (b) {
            // Clears the disabled state left by a root selection before filling the fields.
            setFieldsEnabled(true);
            selectionPending = false;
         }
         hostField.setText(site.getHost());
         portField.setText(Integer.toString(site.getPort()));
         userField.setText(site.getUsername());
         passwordField.setText(site.getPassword());
         // The save checkbox is set before setPasswordEnabled, which disables and empties the
         // password just loaded when that checkbox is selected.
         saveCheck.setSelected(site.isSave());
         setPasswordEnabled(true);
         b = config.getShowLocalDirectory();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            localDirField.setText(site.getLocalDirectory());
         }
         b = config.getShowRemoteDirectory();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            prefixField.setText(site.getRemoteDirectory());
         }
         // May change hostField and portField text, as described for updateVisibilityForProtocol.
         selectProtocol(site.getProtocol());
         b = config.getShowAltFile();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            altCheck.setSelected(site.isAltEnabled());
            altField.setText(site.getAltPath());
         }
         b = config.getShowProxy();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            loadProxyFields(site);
         }
         hostField.requestFocus();
         secureCheck.setSelected(site.isSecure());
         anonymousCheck.setSelected(site.isAnonymous());
         b = config.getShowFileTransferClientSettings();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            securityModeCombo.setSelectedItem(SecurityMode.forName(site.getSecurityMode()));
            // Stored milliseconds are shown in seconds, truncated: 90500 becomes 90.
            idleTimeoutSpinner.setValue(site.getIdleTimeout() / MILLIS_PER_SECOND);
            retryDelaySpinner.setValue(site.getRetryDelay() / MILLIS_PER_SECOND);
            resumeCheck.setSelected(site.isResume());
         }
         b = config.getShowPrivateKey();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            loadAuthFieldsFromSite(site);
         }
         b = config.getShowSslMode();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            sslModeCombo.setSelectedItem(site.getSslMode());
         }
         b = config.getShowPassive();
      }
      loaded: {
         if (!FtpController.controlFlag) {
            if (b) {
               passiveCheck.setSelected(site.isPassive());
            }
            if (FtpController.controlFlag) {
               break loaded;
            }
            b = config.getShowListAndAscii();
         }
         if (b) {
            listCheck.setSelected(site.isList());
            asciiCheck.setSelected(site.isAscii());
         }

         // The certificate section is loaded without a visibility check, because its controls are
         // built in every configuration.
         certEnabledCheck.setSelected(site.isCertEnabled());
         secretKeyLabel.setEnabled(certEnabledCheck.isSelected());
         publicKeyLabel.setEnabled(certEnabledCheck.isSelected());
         secretKeyField.setText(site.getSecretKeyFile());
         passphraseField.setText(site.getPassphrase());
         publicKeyField.setText(site.getPublicKeyFile());
         // This enabled state is replaced at the end of the method by one copied from the
         // certificate checkbox.
         placeholderLabel.setEnabled(site.isPlaceholderEnabled());
         placeholderField.setText(site.getPlaceholder());
         deleteEncryptedCheck.setSelected(site.isDeleteEncryptedFile());

         filterPatternsField.setText(site.getFilterPatterns());
      }
      try {
         // A limit string that is not a valid long throws NumberFormatException, which is ignored,
         // so the spinner keeps its previous value.
         limitField.setValue(new Long(site.getLimit()).longValue());
      }
      catch (NumberFormatException e) {
      }
      customCheck.setSelected(site.isCustom());
      // The secret key row, passphrase row, public key row, placeholder row and delete checkbox
      // all follow the certificate checkbox, through the two labels set above.
      secretKeyField.setEnabled(secretKeyLabel.isEnabled());
      secretKeyButton.setEnabled(secretKeyLabel.isEnabled());
      passphraseLabel.setEnabled(secretKeyLabel.isEnabled());
      passphraseField.setEnabled(secretKeyLabel.isEnabled());
      secretKeyField.setEnabled(secretKeyLabel.isEnabled());
      publicKeyField.setEnabled(publicKeyLabel.isEnabled());
      publicKeyButton.setEnabled(publicKeyLabel.isEnabled());
      placeholderLabel.setEnabled(certEnabledCheck.isSelected());
      placeholderField.setEnabled(placeholderLabel.isEnabled());
      deleteEncryptedCheck.setEnabled(certEnabledCheck.isSelected());
   }

   /**
    * Sets the key and password controls for a site. For protocol value 21 the key controls are
    * enabled, the use-key checkbox decides whether the password is enabled, and the private-key
    * checkbox decides whether the key file and key password are filled and editable. For any other
    * protocol the key controls are disabled and the password is enabled, subject to the save
    * checkbox.
    */
   private void loadAuthFieldsFromSite(ConnectionSettings site) {
      clearKeyFields();

      if (!FtpController.controlFlag) {
         if (site.getProtocol().equals(labelStrings[21])) {
            setKeyControlsEnabled(true);
            if (!FtpController.controlFlag) {
               if (site.isUseKey()) {
                  useKeyCheck.setSelected(true);
                  // setPasswordEnabled still disables the field if the save checkbox is selected.
                  setPasswordEnabled(true);
                  if (FtpController.controlFlag) {
                     useKeyCheck.setSelected(false);
                     setPasswordEnabled(false);
                  }
               }
               else {
                  useKeyCheck.setSelected(false);
                  // Without the use-key option, the password field is disabled and emptied.
                  setPasswordEnabled(false);
               }
            }
            else {
               setPasswordEnabled(false);
            }

            keyOptionCheck.setSelected(site.isKeyOption());
            if (!FtpController.controlFlag) {
               if (site.isUsePrivateKey()) {
                  keyAuthCheck.setSelected(true);
                  keyFileField.setEnabled(true);
                  keyFileField.setText(site.getPrivateKeyFile());
                  keySelectButton.setEnabled(true);
                  keyPasswordField.setEnabled(true);
                  keyPasswordField.setText(site.getPrivateKeyPassword());

                  if (!FtpController.controlFlag) return;
               }

               // Private key auth is off for this site, so the key fields are emptied and
               // disabled.
               keyAuthCheck.setSelected(false);
               keyFileField.setText("");
               keyFileField.setEnabled(false);
               keySelectButton.setEnabled(false);
               keyPasswordField.setEnabled(false);
               keyPasswordField.setText("");
            }
            if (!FtpController.controlFlag) {
               return;
            }
         }
         setKeyControlsEnabled(false);
      }
      setPasswordEnabled(true);
   }

   /**
    * The password field ends enabled only when state is true and the save checkbox is not
    * selected; whenever it ends disabled its text is also cleared. Example: state true with
    * saveCheck selected gives a disabled, empty field.
    */
   private void setPasswordEnabled(boolean state) {
      JPasswordField field = passwordField;
      boolean condition = saveCheck.isSelected();

      if (!FtpController.controlFlag) {
         if (condition) {
            condition = false;
         }
         else {
            condition = state;
         }
      }
      if (!FtpController.controlFlag) {
         if (condition) {
            condition = true;
         }
         else {
            condition = false;
         }
      }

      field.setEnabled(condition);

      field = passwordField;

      if (!FtpController.controlFlag) {
         if (field.isEnabled()) {
            return;
         }

         field = passwordField;
      }
      field.setText("");
   }

   /**
    * Sets the proxy type from the site, using labelStrings[16] when the site has the proxy off.
    * For any other type the fields are filled from the site, enabled, and currentSite is marked as
    * using a proxy; for labelStrings[16] they are disabled, emptied and currentSite is marked as
    * not using one. Called only when the proxy is shown, because the proxy controls exist only
    * then.
    */
   private void loadProxyFields(ConnectionSettings site) {
      JComboBox combo = proxyTypeCombo;
      String s;

      if (!FtpController.controlFlag) {
         if (site.isProxyEnabled()) {
            s = site.getProxyType();
         }
         else {
            s = labelStrings[16];
         }
      }
      else {
         s = site.getProxyType();
      }

      // setSelectedItem ignores a value that is not one of the combo's items, so the check below
      // then uses the previous selection.
      combo.setSelectedItem(s);

      if (!FtpController.controlFlag) {
         if (!proxyTypeCombo.getSelectedItem().equals(labelStrings[16])) {
            proxyHostField.setText(site.getProxyHost());
            proxyPortField.setText(site.getProxyPassword());
            proxyUserField.setText(site.getProxyUser());
            proxyPasswordField.setText(site.getProxyPassword());
            proxyPortField.setText(Integer.toString(site.getProxyPort()));
            proxyDomainField.setText(site.getProxyDomain());

            // Enabling follows the combo selection, not site.isProxyEnabled alone.
            setProxyFieldsEnabled(true);

            if (!FtpController.controlFlag) {
               if (currentSite == null) return;
            }
            currentSite.setProxyEnabled(true);
            if (!FtpController.controlFlag) {
               return;
            }
         }
         setProxyFieldsEnabled(false);

         clearProxyFields();
      }
      if (!FtpController.controlFlag) {
         if (currentSite == null) return;
      }
      currentSite.setProxyEnabled(false);
   }

   /**
    * Does nothing when the proxy is hidden, since the proxy fields were never created.
    */
   private void setProxyFieldsEnabled(boolean state) {
      if (!FtpController.controlFlag) {
         if (!config.getShowProxy()) return;

         proxyHostField.setEnabled(state);
         proxyPortField.setEnabled(state);
         proxyUserField.setEnabled(state);
         proxyPasswordField.setEnabled(state);
      }
      proxyDomainField.setEnabled(state);
   }

   /**
    * Has no visibility check of its own, so it must be called only when the proxy fields exist.
    */
   private void clearProxyFields() {
      proxyHostField.setText("");
      proxyPortField.setText("");
      proxyUserField.setText("");
      proxyPasswordField.setText("");
      proxyDomainField.setText("");
   }

   /**
    * Clears selections and text but leaves enabled states as they are; setKeyControlsEnabled
    * handles those.
    */
   private void clearKeyFields() {
      useKeyCheck.setSelected(false);
      keyAuthCheck.setSelected(false);
      keyFileField.setText("");
      keyPasswordField.setText("");
   }

   /**
    * Enables or disables every editable site control, touching each optional section only when its
    * config flag says it was built.
    */
   private void setFieldsEnabled(boolean state) {
      hostField.setEnabled(state);
      portField.setEnabled(state);
      userField.setEnabled(state);
      passwordField.setEnabled(state);
      protocolCombo.setEnabled(state);
      anonymousCheck.setEnabled(state);
      secureCheck.setEnabled(state);
      boolean b = config.getShowLocalDirectory();
      if (!FtpController.controlFlag) {
         if (b) {
            localDirField.setEnabled(state);
            localDirButton.setEnabled(state);
         }

         b = config.getShowRemoteDirectory();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            prefixField.setEnabled(state);
         }
         b = config.getShowAltFile();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            altCheck.setEnabled(state);
            altField.setEnabled(state);
            altButton.setEnabled(state);
         }
         b = config.getShowProxy();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            proxyTypeCombo.setEnabled(state);
         }
         if (FtpController.controlFlag) {
            setKeyControlsEnabled(state);
            return;
         }
         b = config.getShowPrivateKey();
      }
      // Key controls are toggled only when the private key section is shown.
      if (!b) {
         return;
      }
      setKeyControlsEnabled(state);
   }

   /**
    * Empties host, user, password and each shown optional section, and resets the proxy type to
    * labelStrings[16]. Port, protocol, timeouts and checkbox options are not reset.
    */
   private void clearFieldValues() {
      String empty = "";
      hostField.setText(empty);
      userField.setText(empty);
      passwordField.setText(empty);
      boolean b = config.getShowLocalDirectory();
      if (!FtpController.controlFlag) {
         if (b) {
            localDirField.setText(empty);
         }
         b = config.getShowRemoteDirectory();
      }

      if (!FtpController.controlFlag) {
         if (b) {
            prefixField.setText(empty);
         }
         b = config.getShowAltFile();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            altField.setText(empty);
            altCheck.setSelected(false);
         }
         b = config.getShowProxy();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            // Resetting the type to labelStrings[16] here does not run updateProxyEnabled
            // directly; the fields are emptied explicitly below.
            proxyTypeCombo.setSelectedItem(labelStrings[16]);
            proxyHostField.setText(empty);
            proxyPortField.setText(empty);
            proxyUserField.setText(empty);
            proxyPasswordField.setText(empty);
            proxyDomainField.setText(empty);
         }
         b = config.getShowPrivateKey();
      }
      if (!FtpController.controlFlag) {
         if (b) {
            useKeyCheck.setSelected(false);
            keyAuthCheck.setSelected(false);
            keyFileField.setText(empty);
            keyPasswordField.setText(empty);
         }
         if (FtpController.controlFlag) {
            placeholderField.setText(placeholderText);
            return;
         }
         b = config.getShowPgpTab();
      }

      // The placeholder field is refilled with placeholderText, not emptied, when the advanced tab
      // is shown.
      if (!b) return;
      placeholderField.setText(placeholderText);
   }

   /** Enables or disables the key authentication controls.
    * @param state Whether the controls are enabled. */
   private void setKeyControlsEnabled(boolean state) {
      useKeyCheck.setEnabled(state);
      keyAuthCheck.setEnabled(state);
      keySelectButton.setEnabled(state);
      keyFileField.setEnabled(state);
      keyPasswordField.setEnabled(state);
   }

   /** Gets the site being edited.
    * @return The site being edited. */
   public ConnectionSettings getCurrentSite() {
      return currentSite;
   }

   /** Applies field values to the currently edited site. */
   public void collectSiteFromFields() {
      // Any exception thrown while copying fields is caught at the end and only printed, so a
      // failure partway leaves currentSite partly updated.
      try {
         ConnectionSettings oldSite = null;
         ConnectionSettings site = currentSite;
         prepared: {
            if (!FtpController.controlFlag) {
               // With no current site a new one is created, and no snapshot is taken, so the
               // change check at the end is skipped.
               if (site == null) {
                  currentSite = new ConnectionSettings();
                  if (!FtpController.controlFlag) {
                     break prepared;
                  }
               }
               site = currentSite;
            }
            if (!FtpController.controlFlag) {
               // Only a site whose id equals labelStrings[90] gets a snapshot, built from
               // currentSite before any field is written; that snapshot drives the change check at
               // the end. getSiteId must not return null.
               if (site.getSiteId().equals(labelStrings[90])) {
                  site = new ConnectionSettings(currentSite);
                  oldSite = site;
               }
            }
            else {
               oldSite = site;
            }
         }

         currentSite.setHost(hostField.getText());
         try {
            // A port that does not parse as an int is stored as 0.
            currentSite.setPort(Integer.parseInt(portField.getText()));
         }
         catch (Exception e) {
            currentSite.setPort(0);
         }

         currentSite.setUsername(userField.getText());
         currentSite.setSecure(secureCheck.isSelected());
         currentSite.setAnonymous(anonymousCheck.isSelected());

         boolean enabled = config.getShowLocalDirectory();
         if (!FtpController.controlFlag) {
            if (enabled) {
               currentSite.setLocalDirectory(localDirField.getText());
            }
            enabled = config.getShowRemoteDirectory();
         }
         Object value;
         fields: {
            if (!FtpController.controlFlag) {
               if (enabled) {
                  currentSite.setRemoteDirectory(prefixField.getText());
               }
               value = config;
               if (FtpController.controlFlag) {
                  break fields;
               }
               enabled = config.getShowAltFile();
            }
            if (enabled) {
               currentSite.setAltEnabled(altCheck.isSelected());
               currentSite.setAltPath(altField.getText());
            }
            currentSite.setPassword(new String(passwordField.getPassword()));
            // Looks up the protocol value for the selected label; a label missing from
            // labelToValue would store null.
            value = labelToValue.get(protocolCombo.getSelectedItem());
         }

         String protocol = (String) value;
         currentSite.setProtocol(protocol);
         // Stores the selected SecurityMode's toString, the same form SecurityMode.forName reads
         // back in loadSite.
         currentSite.setSecurityMode(securityModeCombo.getSelectedItem().toString());

         // Spinner seconds are stored as milliseconds: 45 becomes 45000.
         currentSite.setIdleTimeout(idleTimeoutSpinner.getLongValue() * MILLIS_PER_SECOND);
         currentSite.setRetryDelay(retryDelaySpinner.getLongValue() * MILLIS_PER_SECOND);
         currentSite.setResume(resumeCheck.isSelected());
         currentSite.setFilterPatterns(filterPatternsField.getText());
         // The limit is stored as the spinner value's string form; loadSite parses it back as a
         // long.
         currentSite.setLimit(limitField.getValue().toString());
         currentSite.setCustom(customCheck.isSelected());

         proxy: {
            if (!FtpController.controlFlag) {
               if (config.getShowProxy()) {
                  // With the proxy shown, the selected type is stored even when it is
                  // labelStrings[16]; the proxy details below are copied only for other types.
                  currentSite.setProxyType((String) proxyTypeCombo.getSelectedItem());
                  if (!FtpController.controlFlag) {
                     if (!proxyTypeCombo.getSelectedItem().equals(labelStrings[16])) {
                        currentSite.setProxyEnabled(true);
                        currentSite.setProxyHost(proxyHostField.getText());

                        // -1 stays as the stored proxy port when the text does not parse as an
                        // int.
                        int proxyPort = -1;
                        try {
                           proxyPort = Integer.parseInt(proxyPortField.getText());
                        }
                        catch (Exception e) {
                        }
                        currentSite.setProxyPort(proxyPort);
                        currentSite.setProxyUser(proxyUserField.getText());
                        currentSite.setProxyPassword(
                           new String(proxyPasswordField.getPassword()));
                        currentSite.setProxyDomain(proxyDomainField.getText());
                        if (!FtpController.controlFlag) {
                           break proxy;
                        }
                     }
                  }
                  // Reached when the type is labelStrings[16]: the type is stored but the proxy is
                  // marked off and the old proxy details are kept.
                  currentSite.setProxyEnabled(false);
                  if (FtpController.controlFlag) {
                     currentSite.setProxyEnabled(false);
                  }
               }
               else {
                  currentSite.setProxyEnabled(false);
               }
            }
            else {
               currentSite.setProxyEnabled(false);
            }
         }

         keyAuth: {
            if (!FtpController.controlFlag) {
               if (config.getShowPrivateKey()) {
                  // The key section is marked enabled whenever it is shown, even for protocols
                  // that do not use keys.
                  currentSite.setKeyEnabled(true);
                  ConnectionSettings keySite = currentSite;
                  if (!FtpController.controlFlag) {
                     // Only value 21, the key-based protocol, keeps the key options; for any other
                     // protocol they are stored cleared.
                     if (keySite.getProtocol().equals(labelStrings[21])) {
                        currentSite.setUsePrivateKey(keyAuthCheck.isSelected());
                        currentSite.setUseKey(useKeyCheck.isSelected());
                        currentSite.setKeyOption(keyOptionCheck.isSelected());
                        currentSite.setPrivateKeyFile(keyFileField.getText());
                        currentSite.setPrivateKeyPassword(new String(keyPasswordField.getPassword()));
                        if (!FtpController.controlFlag) {
                           break keyAuth;
                        }
                     }
                     currentSite.setUsePrivateKey(false);
                     currentSite.setUseKey(false);
                     currentSite.setPrivateKeyFile("");
                     keySite = currentSite;
                  }
                  keySite.setPrivateKeyPassword("");
                  if (FtpController.controlFlag) {
                     currentSite.setKeyEnabled(false);
                  }
               }
               else {
                  currentSite.setKeyEnabled(false);
               }
            }
            else {
               currentSite.setKeyEnabled(false);
            }
         }

         boolean b = config.getShowSslMode();
         ssl: {
            if (!FtpController.controlFlag) {
               if (b) {
                  // The SSL mode combo is read only for protocol values 23, 25 and 24; for any
                  // other protocol the site's SSL mode and TLS flags are left as they were.
                  String siteProtocol = currentSite.getProtocol();
                  String mode = siteProtocol;
                  if (!FtpController.controlFlag) {
                     if (!mode.equals(labelStrings[23])) {
                        mode = siteProtocol;
                        if (!FtpController.controlFlag) {
                           if (!mode.equals(labelStrings[25])) {
                              b = siteProtocol.equals(labelStrings[24]);
                              if (FtpController.controlFlag) {
                                 break ssl;
                              }
                              if (!b) {
                                 b = config.getShowListAndAscii();
                                 break ssl;
                              }
                           }
                           mode = sslModeCombo.getSelectedItem().toString();
                        }
                     }
                     else {
                        mode = sslModeCombo.getSelectedItem().toString();
                     }
                  }
                  currentSite.setSslMode(mode);

                  // Mode labelStrings[11] stores explicit TLS only.
                  b = mode.equals(labelStrings[11]);
                  if (!FtpController.controlFlag) {
                     if (b) {
                        currentSite.setSecureMode(false);
                        currentSite.setImplicitTls(false);
                        currentSite.setExplicitTls(true);
                        if (!FtpController.controlFlag) {
                           b = config.getShowListAndAscii();
                           break ssl;
                        }
                     }
                     // Mode labelStrings[13] stores secure mode with implicit TLS.
                     b = mode.equals(labelStrings[13]);
                  }
                  if (!FtpController.controlFlag) {
                     if (b) {
                        currentSite.setExplicitTls(false);
                        currentSite.setSecureMode(true);
                        currentSite.setImplicitTls(true);
                        if (!FtpController.controlFlag) {
                           b = config.getShowListAndAscii();
                           break ssl;
                        }
                     }
                     // Mode labelStrings[14] clears all three TLS flags.
                     b = mode.equals(labelStrings[14]);
                  }
                  if (!FtpController.controlFlag) {
                     if (b) {
                        currentSite.setExplicitTls(false);
                        currentSite.setSecureMode(false);
                        currentSite.setImplicitTls(false);
                     }
                     b = config.getShowListAndAscii();
                  }
               }
               else {
                  b = config.getShowListAndAscii();
               }
            }
         }

         if (!FtpController.controlFlag) {
            if (b) {
               currentSite.setList(listCheck.isSelected());
               currentSite.setAscii(asciiCheck.isSelected());
            }
            b = config.getShowPassive();
         }

         if (!FtpController.controlFlag) {
            if (b) {
               currentSite.setPassive(passiveCheck.isSelected());
            }
            b = config.getShowPgpTab();
         }
         saved: {
            if (!FtpController.controlFlag) {
               if (b) {
                  // The certificate values are stored only when the advanced tab is shown.
                  currentSite.setCertEnabled(certEnabledCheck.isSelected());
                  String secretKeyFile = secretKeyField.getText();
                  pathSet: {
                     if (!FtpController.controlFlag) {
                        // Each has-file flag is derived from the text: true for non-empty text and
                        // false for empty text, so an empty path marks the file as absent while
                        // still storing the empty path.
                        if (secretKeyFile == null) {
                           currentSite.setHasSecretKeyFile(false);
                           break pathSet;
                        }
                     }
                     if (secretKeyFile.length() > 0) {
                        currentSite.setHasSecretKeyFile(true);
                        if (FtpController.controlFlag) {
                           currentSite.setHasSecretKeyFile(false);
                        }
                     }
                     else {
                        currentSite.setHasSecretKeyFile(false);
                     }
                  }

                  currentSite.setSecretKeyFile(secretKeyField.getText());
                  currentSite.setPassphrase(new String(passphraseField.getPassword()));
                  String publicKeyFile = publicKeyField.getText();
                  keySet: {
                     if (!FtpController.controlFlag) {
                        if (publicKeyFile == null) {
                           currentSite.setHasPublicKeyFile(false);
                           break keySet;
                        }
                     }
                     if (publicKeyFile.length() > 0) {
                        currentSite.setHasPublicKeyFile(true);
                        if (FtpController.controlFlag) {
                           currentSite.setHasPublicKeyFile(false);
                        }
                     }
                     else {
                        currentSite.setHasPublicKeyFile(false);
                     }
                  }

                  currentSite.setPublicKeyFile(publicKeyField.getText());
                  currentSite.setDeleteEncryptedFile(deleteEncryptedCheck.isSelected());
                  String placeholder = placeholderField.getText();
                  placeholderSet: {
                     if (!FtpController.controlFlag) {
                        if (placeholder == null) {
                           currentSite.setPlaceholderEnabled(false);
                           break placeholderSet;
                        }
                     }
                     // The placeholder counts as enabled whenever its text is non-empty,
                     // regardless of the placeholder label's enabled state.
                     if (placeholder.length() > 0) {
                        currentSite.setPlaceholderEnabled(true);
                        if (FtpController.controlFlag) {
                           currentSite.setPlaceholderEnabled(false);
                        }
                     }
                     else {
                        currentSite.setPlaceholderEnabled(false);
                     }
                  }

                  currentSite.setPlaceholder(placeholder);
               }
               if (FtpController.controlFlag) {
                  break saved;
               }
               // A selected save checkbox replaces the password written earlier with an empty
               // string.
               b = saveCheck.isSelected();
            }
            if (b) {
               currentSite.setPassword("");
            }
         }
         currentSite.setSave(saveCheck.isSelected());

         ConnectionSettings previous = oldSite;
         if (!FtpController.controlFlag) {
            // Without a snapshot there is nothing to compare, so collection ends here.
            if (previous == null) {
               return;
            }
         }
         // An edit that leaves the site equal to its snapshot by isSameSite stops here.
         boolean same = previous.isSameSite(currentSite);
         String key;
         keyBuilt: {
            if (!FtpController.controlFlag) {
               if (same) {
                  return;
               }
               key = currentSite.getProtocol();
               if (FtpController.controlFlag) {
                  break keyBuilt;
               }
               // The node lookup below runs only for protocol values 21 and 25; other changed
               // sites stop here.
               same = key.equals(labelStrings[21]);
            }
            if (!same) {
               key = currentSite.getProtocol();
               if (FtpController.controlFlag) {
                  break keyBuilt;
               }
               if (!key.equals(labelStrings[25])) {
                  return;
               }
            }
            // The lookup key combines host and port, so changing either one produces a different
            // key.
            key = currentSite.getHost() + "" + currentSite.getPort();
         }

         // connectionListener must have been set; otherwise this throws and the outer catch prints
         // the exception before the key is stored.
         ConnectionSettings oldNode = connectionListener.findNode(key);
         currentSite.setKey(key);
         ConnectionSettings target = oldNode;
         if (!FtpController.controlFlag) {
            if (target != null) {
               // A matching node passes its parent name and certificate to the edited site.
               currentSite.setParentName(oldNode.getParentName());
               currentSite.setCertificate(oldNode.getCertificate());

               if (!FtpController.controlFlag) return;
            }

            // No matching node: the site gets an empty parent name and its certificate is cleared.
            currentSite.setParentName("");
            target = currentSite;
         }

         target.setCertificate(null);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shows keyPanel only when private keys are shown and the protocol combo selection is label 51;
    * every other case hides keyPanel. It returns early when keyPanel has not been created.
    */
   private void updateKeyPanelVisibility() {
      JPanel target = this;
      if (!FtpController.controlFlag) {
         if (keyPanel == null) {
            return;
         }
      }
      if (!FtpController.controlFlag) {
         if (config.getShowPrivateKey()) {
            if (!FtpController.controlFlag) {
               if (protocolCombo.getSelectedItem().equals(labelStrings[51])) {
                  keyPanel.setVisible(true);
                  if (!FtpController.controlFlag) {
                     return;
                  }
               }
               // The hide call at the end applies to keyPanel, not to this whole panel.
               target = keyPanel;
            }
         }
         else {
            target = keyPanel;
         }
      }
      target.setVisible(false);
   }

   /** Sets the site being edited.
    * @param site The site being edited. */
   public void setCurrentSite(ConnectionSettings site) {
      currentSite = site;
   }

   public void focusHostField() {
      hostField.requestFocus();
   }

   /** Gets the save checkbox. */
   static JCheckBox getSaveCheck(SiteEditorPanel panel) {
      return panel.saveCheck;
   }

   /** Gets the site password field. */
   static JPasswordField getPasswordField(SiteEditorPanel panel) {
      return panel.passwordField;
   }

   /** Gets the file chooser for the secret key file. */
   static JFileChooser getSecretKeyChooser(SiteEditorPanel panel) {
      return panel.secretKeyChooser;
   }

   /** Gets the secret key file field. */
   static JTextField getSecretKeyField(SiteEditorPanel panel) {
      return panel.secretKeyField;
   }

   /** Gets the file chooser for the public key file. */
   static JFileChooser getPublicKeyChooser(SiteEditorPanel panel) {
      return panel.publicKeyChooser;
   }

   /** Gets the public key file field. */
   static JTextField getPublicKeyField(SiteEditorPanel panel) {
      return panel.publicKeyField;
   }

   /** Gets the public key file button. */
   static JButton getPublicKeyButton(SiteEditorPanel panel) {
      return panel.publicKeyButton;
   }

   /** Gets the secret key file button. */
   static JButton getSecretKeyButton(SiteEditorPanel panel) {
      return panel.secretKeyButton;
   }

   /** Gets the public key file label. */
   static JLabel getPublicKeyLabel(SiteEditorPanel panel) {
      return panel.publicKeyLabel;
   }

   /** Gets the secret key file label. */
   static JLabel getSecretKeyLabel(SiteEditorPanel panel) {
      return panel.secretKeyLabel;
   }

   /** Gets the passphrase field. */
   static JPasswordField getPassphraseField(SiteEditorPanel panel) {
      return panel.passphraseField;
   }

   /** Gets the passphrase label. */
   static JLabel getPassphraseLabel(SiteEditorPanel panel) {
      return panel.passphraseLabel;
   }

   /** Gets the label of the placeholder field. */
   static JLabel getPlaceholderLabel(SiteEditorPanel panel) {
      return panel.placeholderLabel;
   }

   /** Gets the placeholder field. */
   static JTextField getPlaceholderField(SiteEditorPanel panel) {
      return panel.placeholderField;
   }

   /** Gets the switch that deletes the encrypted file once decrypted. */
   static JCheckBox getDeleteEncryptedCheck(SiteEditorPanel panel) {
      return panel.deleteEncryptedCheck;
   }

   /** Gets the key file field. */
   static JTextField getKeyField(SiteEditorPanel panel) {
      return panel.keyFileField;
   }

   /** Gets the key file select button. */
   static JButton getKeyButton(SiteEditorPanel panel) {
      return panel.keySelectButton;
   }

   /** Gets the key password field. */
   static JPasswordField getKeyPasswordField(SiteEditorPanel panel) {
      return panel.keyPasswordField;
   }

   /**
    * Lets listener objects outside this class route tree events to the private handler.
    */
   static void handleTreeSelection(SiteEditorPanel panel, TreeSelectionEvent event) {
      panel.onTreeSelectionChanged(event);
   }

   /** Gets the connection listener. */
   static TreeOperations getConnectionListener(SiteEditorPanel panel) {
      return panel.connectionListener;
   }

   /** Sets the selection pending flag and returns it. */
   static boolean setSelectionPending(SiteEditorPanel panel, boolean pending) {
      // Returns the value it just stored, so a caller can assign and test in one expression.
      panel.selectionPending = pending;
      return pending;
   }

   /** Enables or disables the site fields. */
   static void setFieldsEnabledStatic(SiteEditorPanel panel, boolean state) {
      panel.setFieldsEnabled(state);
   }

   /** Enables or disables the proxy fields. */
   static void setProxyFieldsEnabledStatic(SiteEditorPanel panel, boolean state) {
      panel.setProxyFieldsEnabled(state);
   }

   /** Resets fields to empty values. */
   static void clearFieldValuesStatic(SiteEditorPanel panel) {
      panel.clearFieldValues();
   }

   /** Gets the port field. */
   static JTextField getPortField(SiteEditorPanel panel) {
      return panel.portField;
   }

   /** Gets the key panel. */
   static JPanel getKeyPanel(SiteEditorPanel panel) {
      return panel.keyPanel;
   }

   /** Gets the ssl panel. */
   static JPanel getSslPanel(SiteEditorPanel panel) {
      return panel.sslPanel;
   }

   /** Updates the proxy fields state. */
   static void updateProxyEnabledStatic(SiteEditorPanel panel) {
      panel.updateProxyEnabled();
   }

   /** Gets the alternate path checkbox. */
   static JCheckBox getAltCheck(SiteEditorPanel panel) {
      return panel.altCheck;
   }

   /** Gets the alternate path field. */
   static JTextField getAltField(SiteEditorPanel panel) {
      return panel.altField;
   }

   /** Gets the alternate path select button. */
   static JButton getAltButton(SiteEditorPanel panel) {
      return panel.altButton;
   }

   /** Gets the local directory field. */
   static JTextField getLocalDirField(SiteEditorPanel panel) {
      return panel.localDirField;
   }

   /** Gets the anonymous checkbox. */
   static JCheckBox getAnonymousCheck(SiteEditorPanel panel) {
      return panel.anonymousCheck;
   }

   /** Gets the filter patterns field. */
   static JTextField getFilterPatternsField(SiteEditorPanel panel) {
      return panel.filterPatternsField;
   }

   /** Gets the limit spinner. */
   static LongSpinner getLimitField(SiteEditorPanel panel) {
      return panel.limitField;
   }

   /** Gets the parent controller. */
   static FtpController getConfig(SiteEditorPanel panel) {
      return panel.config;
   }

   private static char[] toXorChars(String value) {
      char[] chars = value.toCharArray();
      // Only a one-character literal is changed, XORed with 0x2e before decodeChars applies its
      // own position-based XOR; empty and longer literals pass through unchanged.
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 0x2e);
      }
      return chars;
   }

   // XOR-decodes a string constant with a five-byte key
   private static String decodeChars(char[] chars) {
      // Each character is XORed with one of five values chosen by its index modulo 5, so indexes
      // 0, 5 and 10 share one value; the array is changed in place and then wrapped in a new
      // String.
      for (int i = 0, j = chars.length; i < j; i++) {
         char b = chars[i];
         switch (i % 5) {
            case 0:
               b = (char) (b ^ 39);
               break;
            case 1:
               b = (char) (b ^ 84);
               break;
            case 2:
               b = (char) (b ^ 93);
               break;
            case 3:
               b = (char) (b ^ 69);
               break;
            default:
               b = (char) (b ^ 46);
               break;
         }
         chars[i] = b;
      }
      // intern returns the pooled instance, so equal results from different literals share one
      // String object.
      return new String(chars).intern();
   }
}
