/*
 * Timer task for the expired idle countdown; it runs loadDefaults on the Swing event thread.
 */
package spm.functions;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

class TT extends TimerTask
{
	public void run()
	{
	  SwingUtilities.invokeLater(new Runnable()
	  {
	  	public void run()
	  	{
	  		  FavTimer.getInstance().loadDefaults();
	        
	  	}
	  });
	}
}
