/*
 * Passes mouse move and drag events to the matching imgPanel handler methods of the given Viewer;
 * it handles no other motion events.
 */
package spm.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class RoweView_imgPanel_mouseMotionAdapter extends MouseMotionAdapter
{
	Viewer adaptee;

	RoweView_imgPanel_mouseMotionAdapter(Viewer adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseMoved(MouseEvent e)
	{
		adaptee.imgPanel_mouseMoved(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		adaptee.imgPanel_mouseDragged(e);
	}
}
