package rowe.common_components.gui.panels;

import javax.swing.JPanel;

import rowe.common_components.interfaces.Callback;

/** A panel of the program, told by callback(msg) when another part has finished. */
public abstract class RowePanel extends JPanel implements Callback {
    public abstract void callback(String msg);
}
