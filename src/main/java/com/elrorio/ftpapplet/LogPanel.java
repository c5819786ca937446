package com.elrorio.ftpapplet;

import com.elrorio.ftpapplet.table.Transfer;
import com.elrorio.util.UnitFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The window of one queued transfer: its log, its progress, its speed and
 * the time it still needs.
 */
public class LogPanel extends JFrame {

    /**
     * Localization keys of the popup menu's items, in the order the items appear.
     */
    private static final String[] itemKeys = {
        ""
        .intern(),
        ""
        .intern()
    };

    private Transfer transfer;

    private JTextArea textArea = new JTextArea();

    private JProgressBar progressBar = new JProgressBar();

    private JLabel infoLabel = new JLabel();

    private JPopupMenu popupMenu = new JPopupMenu();

    /**
     * While false, getTransferInfo returns empty texts. showPanel sets it and resetInfo clears it.
     */
    private boolean active;

    /**
     * Set by showPanel. Speed and time left are measured from here.
     */
    private long startTime;

    /**
     * Bytes moved so far, as last reported. resetProgress sets it back to 0.
     */
    private long transferred;

    /**
     * Size of the file, below 0 when it is not known. It stays 0 until addRemaining is called, and
     * the bar only moves while it is above 0.
     */
    private long total;

    /**
     * @param transfer the transfer whose log this window shows
     */
    public LogPanel(Transfer transfer) {
        this.transfer = transfer;
        FtpController controller = transfer.getHost();
        // One listener serves every item of the menu.
        ClipboardActionListener listener = new ClipboardActionListener(this, null);
        for (int i = 0; i < itemKeys.length; i++) {
            JMenuItem item = new JMenuItem(controller.localize(itemKeys[i]));
            item.addActionListener(listener);
            popupMenu.add(item);
        }
        textArea.setEditable(false);
        textArea.addMouseListener(new PopupMouseAdapter(this));
        progressBar.setStringPainted(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(progressBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(infoLabel, BorderLayout.SOUTH);
        setSize(new Dimension(480, 320));
        // Closing only hides the window, so reset can show it again with its log kept. close
        // disposes it.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    static JPopupMenu getPopupMenu(LogPanel panel) {
        return panel.popupMenu;
    }

    /**
     * Starts the clock of the transfer, which has just begun.
     */
    public void showPanel() {
        setTitle(transfer.getName());
        // The count is zeroed before the clock starts, so no speed shows until the first bytes
        // arrive.
        resetProgress();
        startTime = System.currentTimeMillis();
        setActive(true);
    }

    /**
     * @param bytes the bytes moved so far
     */
    public void addTransferred(long bytes) {
        // The argument is the running total, not an increment: it replaces the count.
        transferred = bytes;
        if (total > 0) {
            // Computed in long before the cast and capped at 100 when more bytes arrive than
            // announced. For example, 512 of 2048 bytes gives 25.
            progressBar.setValue((int) Math.min(100, transferred * 100 / total));
        }
        infoLabel.setText(UnitFormat.format(transferred));
    }

    /**
     * @param bytes the size of the file; below 0 when it is not known
     */
    public void addRemaining(long bytes) {
        total = bytes;
        // An unknown size makes the bar indeterminate. A size of 0 leaves the bar as it is.
        progressBar.setIndeterminate(bytes < 0);
    }

    /**
     * Shows the window with the log of the transfer.
     */
    public void reset() {
        setTitle(transfer.getName());
        // The window is centered again each time it is shown.
        FtpController.centerWindow(this);
        setVisible(true);
        toFront();
    }

    public void clearLog() {
        textArea.setText("");
    }

    public void updateView() {
        // Moving the caret to the end scrolls the log to its last line.
        textArea.setCaretPosition(textArea.getDocument().getLength());
        getContentPane().repaint();
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Ends the running display of a transfer whose size was not known.
     */
    public void finishIndeterminate() {
        progressBar.setIndeterminate(false);
        // After leaving indeterminate mode, the bar is shown full.
        progressBar.setValue(100);
    }

    /**
     * @param percent how far the transfer is
     * @return its speed and the time it still needs; both empty while it
     *         does not run or before its first bytes
     */
    public FileInfo getTransferInfo(int percent) {
        long elapsed = System.currentTimeMillis() - startTime;
        // This check also keeps elapsed from being a zero divisor.
        if (!active || transferred <= 0 || elapsed <= 0) {
            return new FileInfo("", "");
        }
        // Bytes per second: 1,048,576 bytes in 2000 ms gives 524,288.
        String speed = UnitFormat.format(transferred * 1000.0 / elapsed);
        // Seconds left is elapsed * (100 - percent) / percent / 1000. For example, 30,000 ms at
        // 25% gives 90 s, shown as 0:01:30. A percent of 0 or below gives 0, and a percent over
        // 100 is capped so the result is never negative.
        long left = (percent <= 0) ? 0 : elapsed * (100 - Math.min(percent, 100)) / percent / 1000;
        String timeLeft = String.format("%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
        return new FileInfo(speed, timeLeft);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void resetProgress() {
        transferred = 0;
        progressBar.setIndeterminate(false);
        progressBar.setValue(0);
    }

    public void resetInfo() {
        // Switching off active also blanks the speed and time returned afterwards.
        setActive(false);
        infoLabel.setText("");
    }

    public void close() {
        dispose();
    }
}
