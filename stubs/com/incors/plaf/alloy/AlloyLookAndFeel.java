/*
 * Stand-in for a commercial look and feel that no registry serves: only the
 * constructor and setProperty that MainFrame calls, on the JDK's Metal look and feel.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

    public static void setProperty(String key, String value) {
    }
}
