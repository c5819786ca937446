/*
 * Shows a modal dialog holding a tree of folders from which the user picks one to go to, on the
 * remote side or the local side depending on the remote flag. The constructor builds the header,
 * tree and button panel in a HIGLayout grid, then places the window. Remote top-level nodes come
 * from the controller's folder enumeration. Local ones are the controller's cached keys, sorted,
 * plus one node for a path read from a system property. Events from the buttons and the tree reach
 * handleEvent, which closes the dialog and, except for the plain button, navigates the controller
 * to the selected node's path.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.SecureFileTransfer;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class FileBrowserDialog extends JDialog {
  /**
   * Icon resource paths; buildUi loads folderIconPath for a remote dialog and fileIconPath for a
   * local one.
   */
  private static final String fileIconPath;
  private static final String folderIconPath;
  private FtpController owner;
  private boolean remote;
  private ButtonPanel buttonPanel;
  private JTree tree;
  private ImageIcon icon;
  private JLabel headerLabel;
  /**
   * Index 0 names the system property giving the local start path, index 1 is the local header key
   * and index 2 is the remote header key, both passed through owner.localize.
   */
  private static final String[] decodedStrings;

  // Decodes the string table
  static {
    // Every entry is built the same way: each char is XORed with a key chosen by its index mod 5
    // (47, 80, 12, 26, then 1), so index 7 uses 12, and the result is interned.
    String[] strings = new String[3];
    char[] str = "".toCharArray();
    int strlen;
    int org_index;
    char[] tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 47; break; }
        case 1: { key = 80; break; }
        case 2: { key = 12; break; }
        case 3: { key = 26; break; }
        default: { key = 1; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    String decrypted_str = new String(tmp_chars);
    int index = strlen;
    // The five results fill fileIconPath, folderIconPath, then strings[0] to strings[2] in that
    // order.
    fileIconPath = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 47; break; }
        case 1: { key = 80; break; }
        case 2: { key = 12; break; }
        case 3: { key = 26; break; }
        default: { key = 1; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    folderIconPath = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 47; break; }
        case 1: { key = 80; break; }
        case 2: { key = 12; break; }
        case 3: { key = 26; break; }
        default: { key = 1; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[0] = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 47; break; }
        case 1: { key = 80; break; }
        case 2: { key = 12; break; }
        case 3: { key = 26; break; }
        default: { key = 1; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[1] = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 47; break; }
        case 1: { key = 80; break; }
        case 2: { key = 12; break; }
        case 3: { key = 26; break; }
        default: { key = 1; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[2] = decrypted_str.intern();
    decodedStrings = strings;
  }
  
  /**
   * The third super argument makes the dialog modal, so showing it blocks input to the parent
   * frame.
   */
  public FileBrowserDialog(FtpController owner,
      boolean remote, JFrame parent, String title) {
    super(parent, title, true);
    this.owner = owner;
    this.remote = remote;

    buildUi();

    // The early return keeps the two placements apart: relative to the container when it is a
    // JFrame, otherwise centred by FtpController.centerWindow.
    if (owner.getContainer() instanceof JFrame) {
      this.setLocationRelativeTo(owner.getContainer());
      return;
    }

    FtpController.centerWindow(this);
  }

  private void buildUi() {
    this.setBackground(owner.getDialogBackground());

    // In HIGLayout a positive entry is a fixed size in pixels and 0 sizes that cell to its
    // content, so column 2 holds content between 11-pixel margins, and rows 2, 4 and 6 hold the
    // header, tree and buttons.
    int[] cols = {11, 0, 11};
    int[] rows = {11, 0, 11, 0, 11, 0, 11};

    HIGLayout layout = new HIGLayout(cols, rows);
    HIGConstraints cst = new HIGConstraints();

    this.getContentPane().setLayout(layout);

    if (remote) {
      headerLabel = new JLabel(owner.localize(decodedStrings[2]));
    } else {
      headerLabel = new JLabel(owner.localize(decodedStrings[1]));
    }

    headerLabel.setForeground(owner.getDialogTextColor());

    // Each listener is given this dialog.
    ForwardingListener actionListener = new ForwardingListener(this);
    DialogWindowListener windowListener = new DialogWindowListener(this);
    TreeKeyListener keyListener = new TreeKeyListener(this);

    buttonPanel = new ButtonPanel(owner, actionListener, keyListener);

    getContentPane().add(buttonPanel, cst.rc(6, 2, ""));

    // The root is hidden by setRootVisible(false) below, so its children appear as the top-level
    // entries.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();

    if (remote) {
      // A remote node is made from each folder's toString value, and openSelection reads that same
      // string back from the node.
      for (Enumeration e = owner.getRemoteFolders(); e.hasMoreElements();) {
        root.add(new FileTreeNode(this, e.nextElement().toString()));
      }
    } else {
      // The enumeration is copied into a list so that FileComparator can sort it; each key is then
      // cast to File, so every cached key must be a File.
      List fileKeys = Collections.list(owner.getCachedItemKeys());
      Collections.sort(fileKeys, new FileComparator(this));

      String rootPath = null;

      for (Iterator iter = fileKeys.iterator(); iter.hasNext();) {
        File pathname = (File) iter.next();
        FileTreeNode node = new FileTreeNode(this,
            pathname);
        // Cached entries are flagged as local roots; the start node added below is not.
        node.setLocalRoot(true);
        root.add(node);
      }

      // If the property is unset, rootPath stays null and new File(null) throws
      // NullPointerException.
      rootPath = System.getProperty(decodedStrings[0]);

      File startPath = new File(rootPath);

      FileTreeNode startNode = new FileTreeNode(this,
          startPath);
      root.add(startNode);
    }

    SortedTreeModel model = new SortedTreeModel(root, new TreeNodeComparator());
    tree = new SizedTree(this, model);
    // Single selection means getLastSelectedPathComponent in openSelection refers to the one
    // chosen node.
    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setEditable(false);
    tree.setRootVisible(false);

    if (remote) {
      icon = new ImageIcon(FileBrowserDialog.class
          .getResource(folderIconPath));
    } else {
      icon = new ImageIcon(FileBrowserDialog.class
          .getResource(fileIconPath));
    }

    TreeNodeRenderer treeRend = new TreeNodeRenderer(this);
    tree.setCellRenderer(treeRend);

    getContentPane().add(headerLabel, cst.rc(2, 2));

    JScrollPane scrollPane = new JScrollPane(tree);

    getContentPane().add(scrollPane, cst.rc(4, 2));

    // pack runs after every component has been added, so the dialog size reflects them; the
    // window, key and mouse listeners are attached afterwards.
    this.pack();
    this.addWindowListener(windowListener);

    tree.addKeyListener(keyListener);

    tree.addMouseListener(new DoubleClickListener(this));
  }

  /**
   * Chooses the action by the type of the event source and ignores every other source.
   */
  public void handleEvent(AWTEvent event) {
    Object source = event.getSource();

    // ConfirmButton is tested first; any other KeyedButton only disposes the dialog without
    // navigating.
    if (source instanceof ConfirmButton) {
      openSelection();
    } else if (source instanceof KeyedButton) {
      this.dispose();
    } else if (source instanceof JTree) {
      openSelection();
    }
  }

  /**
   * The dialog is disposed before the selection is read; with nothing selected it just closes.
   */
  private void openSelection() {
    dispose();

    DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

    if (selectedNode != null) {
      if (remote) {
        String dirToEnter = selectedNode.toString();
        // On a secure connection the transfer's path is rebuilt by hand: resetPath, split on
        // SEPARATOR, the first token becomes the root and the rest are appended to the path
        // Vector. If SEPARATOR is "/", "home/user/docs" gives root "home" and path [user, docs];
        // empty tokens are skipped, so "/home/user" splits the same way.
        if (owner.isSecureConnection()) {
          try {
            SecureFileTransfer sslTransfer = (SecureFileTransfer) owner.getTransfer();
            sslTransfer.resetPath();
            StringTokenizer dirTokenizer =
                new StringTokenizer(dirToEnter,
                    SecureFileTransfer.SEPARATOR, false);
            Vector dirVector = new Vector();

            while (dirTokenizer.hasMoreElements()) {
              dirVector.add(dirTokenizer.nextToken());
            }

            // A string with no tokens makes elementAt(0) throw, and the catch below prints it
            // without navigating.
            sslTransfer.setRoot((String) dirVector.elementAt(0));

            for (int i = 1; i < dirVector.size(); i++) {
              ((Vector) sslTransfer.getPath())
                  .add(dirVector.get(i));
            }
            // Once the path is rebuilt, the changed flag is cleared and a remote listing is
            // started from the new path.
            owner.setChanged(false);
            owner.startRemoteListing();
          } catch (Exception se) {
            se.printStackTrace();
          }
        } else {
          // A plain connection gets the whole node string in a single directory change.
          owner.changeRemoteDirectory(dirToEnter);
        }
      } else {
        owner.navigateLocalDirectory(new File(selectedNode.toString()));
      }
    }
  }

  /**
   * The tree is laid out again only when visible is true.
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);

    if (visible) {
      tree.doLayout();
    }
  }
  
}
