package rowe.common_components.gui.components;

import java.awt.Color;

import org.jdesktop.swingx.JXBusyLabel;

/** The busy spinner of the viewers, running from the start. */
public class J_OwnXBusyLabel extends JXBusyLabel {
    public J_OwnXBusyLabel() {
        getBusyPainter().setHighlightColor(Color.black.darker());
        getBusyPainter().setBaseColor(Color.gray.brighter());
        setBusy(true);
    }
}
