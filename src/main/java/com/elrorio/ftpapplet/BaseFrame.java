/*
 * Empty JFrame subtype that adds no fields or behavior to JFrame.
 */
package com.elrorio.ftpapplet;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {
}
