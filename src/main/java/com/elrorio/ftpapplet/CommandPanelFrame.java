/*
 * Wraps a CommandPanel in a frame with an OK and a Close button beneath it, each wired to a
 * listener that holds this frame. accept and close are package-level so those listeners can call
 * them. accept runs the panel's activate before disposing the frame, so the panel acts while its
 * window still exists.
 */
package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A window around a {@link CommandPanel} with an OK button, which activates
 * the panel and closes, and a Close button.
 */
class CommandPanelFrame extends JFrame {

    private static final String[] labelKeys = {
        ""
        .intern(),
        ""
        .intern()
    };

    private CommandPanel content;

    CommandPanelFrame(FtpController controller, String title, CommandPanel content) {
        super(title);
        this.content = content;
        // Closing from the title bar does nothing by itself; the WindowCloseAdapter given this
        // frame decides what happens instead.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBackground(controller.getBackgroundColor());
        ToolbarButton okButton = new ToolbarButton(new EventDispatchListener(this), controller,
                controller.localize(labelKeys[0]));
        ToolbarButton closeButton = new ToolbarButton(new CloseActionListener(this), controller,
                controller.localize(labelKeys[1]));
        buttons.add(okButton);
        buttons.add(closeButton);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    void accept() {
        content.activate();
        close();
    }

    void close() {
        dispose();
    }
}
