/*
 * Passes only mouse-release events to the given Viewer's imgPanel_mouseReleased method.
 */
package spm.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RoweView_imgPanel_mouseAdapter extends MouseAdapter
{
	Viewer adaptee;

	RoweView_imgPanel_mouseAdapter(Viewer adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseReleased(MouseEvent e)
	{
		adaptee.imgPanel_mouseReleased(e);
	}
}
