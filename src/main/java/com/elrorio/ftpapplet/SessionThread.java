/*
 * Runs session startup on its own thread. With host, username and password all set, it shows the
 * quick-connect dialog, applies the answer, picks the table or list view and enables or disables
 * the view toggle according to the protocol. It then applies a stored local directory, opens the
 * session and either lists the remote side or changes to a stored remote directory, then refreshes
 * the local table. Without those three values it shows the connection dialog instead. Any
 * exception is printed and ends the run.
 */
package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.tree.ConnectionSettings;

public class SessionThread extends Thread {

  private FtpController controller;
  private String username;
  private String remoteDir;
  private String localDir;
  private SettingsStore settings;
  private ConnectionSettings connection;
  private boolean cancelled = false;
  /**
   * Index 3 is compared with the username to pick the table view; indexes 0, 1, 2 and 4 are
   * protocol names that disable the view toggle.
   */
  private static final String[] decodedStrings;

  // Decodes the string table
  static {
    // Each entry is built by XORing every char with a key chosen by its index mod 5 (56, 8, 72,
    // 93, then 89), so index 6 uses 8, and the five results fill strings[0] to strings[4] in
    // order.
    String[] strings = new String[5];
    char[] str = "".toCharArray();
    int strlen;
    int org_index;
    char[] tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 56; break; }
        case 1: { key = 8; break; }
        case 2: { key = 72; break; }
        case 3: { key = 93; break; }
        default: { key = 89; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    String decrypted_str = new String(tmp_chars);
    int index = strlen;
    strings[0] = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 56; break; }
        case 1: { key = 8; break; }
        case 2: { key = 72; break; }
        case 3: { key = 93; break; }
        default: { key = 89; break; }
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
        case 0: { key = 56; break; }
        case 1: { key = 8; break; }
        case 2: { key = 72; break; }
        case 3: { key = 93; break; }
        default: { key = 89; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[2] = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 56; break; }
        case 1: { key = 8; break; }
        case 2: { key = 72; break; }
        case 3: { key = 93; break; }
        default: { key = 89; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[3] = decrypted_str.intern();
    str = "".toCharArray();
    tmp_chars = str;
    strlen = tmp_chars.length;
    for (int ii = 0; ii < (strlen = strlen); ii++) {
      char chr = tmp_chars[(org_index = (ii))];
      int key;
      switch (ii % 5) {
        case 0: { key = 56; break; }
        case 1: { key = 8; break; }
        case 2: { key = 72; break; }
        case 3: { key = 93; break; }
        default: { key = 89; break; }
      }
      tmp_chars[org_index] = (char)(chr ^ key);
    }
    decrypted_str = new String(tmp_chars);
    index = strlen;
    strings[4] = decrypted_str.intern();
    decodedStrings = strings;
  }
  
  /**
   * Username, local directory and remote directory are copied here, so run does not see later
   * changes to them in the settings.
   */
  public SessionThread(FtpController controller) {
    this.controller = controller;
    this.connection = controller.getSettingsModel();
    this.settings = controller.getSettings();
    username = settings.getUsername();
    remoteDir = connection.getRemoteDirectory();
    localDir = settings.getLocalDirectory();
  }

  public void run() {
    try {
      // Only null fails this test; empty strings still lead to the quick-connect dialog.
      if ((connection.getHost() != null)
          && (connection.getUsername() != null)
          && (connection.getPassword() != null)) {
        DialogResult answer = controller.showDialog(controller.getQuickConnect());

        // A cancelled dialog ends the thread without opening a session.
        if (!answer.isConfirmed()) {
          return;
        }

        DialogValues.apply(answer.getValue());

        // The match ignores case; a null or non-matching username selects the list view.
        if (username != null) {
          if (username.equalsIgnoreCase(decodedStrings[3])) {
            controller.showTableView();
            controller.setTableViewSelected(true);
          } else {
            controller.showListView();
            controller.setListViewSelected(true);
          }
        } else {
          controller.showListView();
          controller.setListViewSelected(true);
        }

        // A null protocol throws at equals, and the outer catch ends the run before openSession.
        String mode = connection.getProtocol();

        if (mode.equals(decodedStrings[0]) || mode.equals(decodedStrings[2])
            || mode.equals(decodedStrings[4])
            || mode.equals(decodedStrings[1])) {
          controller.setViewToggleEnabled(false);
        } else {
          controller.setViewToggleEnabled(true);
        }

        // The stored local directory is used once: finally clears it and writes the settings back
        // even when setting it fails, so a later session does not apply it again.
        if ((localDir != null) && (localDir.length() > 0)) {
          try {
            controller.getTransfer().setLocalDirectory(new java.io.File(localDir));
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            settings.setLocalDirectory(null);
            controller.setSettingsStore(settings);
          }
        }

        // The session is opened before any remote listing or directory change.
        controller.openSession();

        ListingThread listThread = null;

        // With no stored remote directory it polls every 100 ms until the listing thread stops, so
        // refreshLocalTable runs after the listing; the changeRemoteDirectory branch does not wait
        // here.
        if ((remoteDir == null) || (remoteDir.length() <= 0)) {
          listThread = controller.startRemoteListing();

          while (listThread.isRunning()) {
            Thread.sleep(100);
          }
        } else {
          controller.changeRemoteDirectory(remoteDir);
        }

        controller.refreshLocalTable();
      } else {
        controller.showConnectionDialog();
      }
    } catch (Exception e) {
      // Also catches InterruptedException from the polling sleep.
      e.printStackTrace();
    }

  }
}
