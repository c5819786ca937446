/*
 * A path bar for either the local or the remote pane. The constructor hands its field to the
 * controller under the remote flag, so the controller can write the current folder into it.
 * Pressing Enter sends the trimmed text back to the controller, which either changes the remote
 * folder or opens the local one.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The path bar of a file pane. Enter in it opens the folder typed.
 */
public class FileBrowserPanel extends JPanel implements ActionListener {

    FtpController controller;

    private boolean remote;

    private JTextField pathField = new JTextField();

    public FileBrowserPanel(FtpController controller, MainFrame frame, int height, boolean remote) {
        // The other constructor does all the wiring first, and this one then changes only the
        // height, keeping the field's own preferred width.
        this(controller, frame, remote);
        pathField.setPreferredSize(new Dimension(pathField.getPreferredSize().width, height));
    }

    public FileBrowserPanel(FtpController controller, MainFrame frame, boolean remote) {
        this.controller = controller;
        this.remote = remote;
        setLayout(new BorderLayout());
        setBackground(controller.getBackgroundColor());
        pathField.setBackground(controller.getFieldBackground());
        pathField.setForeground(controller.getFieldForeground());
        pathField.addActionListener(this);
        add(pathField);
        controller.setPathField(pathField, remote);
    }

    /**
     * @return whether this is the path bar of the remote pane
     */
    boolean hasSelection() {
        return remote;
    }

    public void actionPerformed(ActionEvent e) {
        String path = pathField.getText().trim();
        // Blank input does nothing, so an empty path never reaches the controller.
        if (path.length() == 0) {
            return;
        }
        if (remote) {
            controller.changeRemoteDirectory(path);
        } else {
            // navigateLocalDirectory ignores any path that is not an existing folder.
            controller.navigateLocalDirectory(new File(path));
        }
    }
}
