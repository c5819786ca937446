/*
 * Paints one image at the panel's top-left corner. While dragInside is true it paints a copy
 * passed through SemiTransparentFilter instead. A DragRepaintListener is added for mouse-motion
 * events; fadedImage is built once in the constructor.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;

import javax.swing.JPanel;

/**
 * A panel that shows an image, faded while the mouse is dragged over it.
 */
public class AutoScrollPanel extends JPanel {

    int limitX;

    int limitY;

    boolean trackDrag = true;

    boolean dragInside;

    private Image image;

    private Image fadedImage;

    public AutoScrollPanel(Image image) {
        this.image = image;
        fadedImage = createImage(new FilteredImageSource(image.getSource(), new SemiTransparentFilter(this)));
        // The image size, read with the panel as observer, sets both the limits and the panel's
        // preferred size.
        limitX = image.getWidth(this);
        limitY = image.getHeight(this);
        setPreferredSize(new Dimension(limitX, limitY));
        addMouseMotionListener(new DragRepaintListener(this));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Choosing the image here on every paint means a change to dragInside shows on the next
        // repaint.
        g.drawImage(dragInside ? fadedImage : image, 0, 0, this);
    }
}
