/*
 * Stand-in for the Windows JDK's WindowsButtonUI (a Windows-only class): a plain basic button UI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicButtonUI;

public class WindowsButtonUI extends BasicButtonUI {
}
