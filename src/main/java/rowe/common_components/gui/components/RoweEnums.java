package rowe.common_components.gui.components;

public class RoweEnums {
    /** The tabs the desktop manager can start (-desktopManager). */
    public enum dm { SCAN, COPY, PRINT, SHUTDOWN }
}
