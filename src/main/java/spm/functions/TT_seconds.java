/*
 * One-second poll task that calls checkMousePosition, which schedules the next poll.
 */
package spm.functions;

import java.util.TimerTask;

class TT_seconds extends TimerTask
{
	public void run()
	{
		FavTimer.getInstance().checkMousePosition();
		
	}
}
