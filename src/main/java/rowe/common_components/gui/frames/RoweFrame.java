package rowe.common_components.gui.frames;

import javax.swing.JFrame;

/** The main frame of a program; parts tell it what happened through call(msg). */
public abstract class RoweFrame extends JFrame {
    public static boolean isCreated = false;

    public abstract void call(String msg);
}
