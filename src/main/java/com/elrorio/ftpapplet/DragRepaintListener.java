/*
 * Mouse-motion listener that tracks whether a drag is inside an AutoScrollPanel's limit rectangle.
 * It keeps that state in the panel's dragInside field and repaints the panel only when the state
 * flips.
 */
package com.elrorio.ftpapplet;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class DragRepaintListener extends MouseMotionAdapter
{
    public DragRepaintListener(final AutoScrollPanel panel)
    {
        super();
        autoScrollPanel = panel;
    }

    final AutoScrollPanel autoScrollPanel;

    @Override
    public void mouseDragged(MouseEvent event)
    {
        // repaint once when the drag enters the tracked area and once when it leaves

        boolean flag = FtpController.controlFlag;
        Point point = event.getPoint();

        if (!flag) {
          // The bounds are strict: with limitX = 100 and limitY = 80, a drag at (50, 40) counts as
          // inside, but (0, 40) or (100, 40) counts as outside. When trackDrag is false, every
          // point is treated as outside.
          if (point.x < autoScrollPanel.limitX &&
              point.y < autoScrollPanel.limitY && point.x > 0 && point.y > 0 &&
              autoScrollPanel.trackDrag)
          {
              if(autoScrollPanel.dragInside)
                return;
              autoScrollPanel.dragInside = true;
              autoScrollPanel.repaint();
              return;
          }
          // Moving outside while already outside returns early. Only an inside-to-outside move
          // reaches the reset and repaint below.
          if(!autoScrollPanel.dragInside)
            return;
        }
        else if (point.x != autoScrollPanel.limitX)
          return;

        autoScrollPanel.dragInside = false;
        autoScrollPanel.repaint();
    }
}
