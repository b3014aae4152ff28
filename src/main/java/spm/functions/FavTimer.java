/*
 * Loads the Standard favorite after the mouse has stayed still for a set number of minutes.
 * startTimer records the pointer and starts a one-second poll (TT_seconds). While the pointer is
 * unchanged and no scan flag is set, that poll arms a countdown (TT); any movement or the scan
 * flag cancels and clears it. When the countdown fires, loadDefaults runs on the Swing thread and
 * loads the template only if batch mode is off and the pointer still has not moved.
 */
package spm.functions;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Timer;
import java.util.Vector;

import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;

import spm.ScanManager;
import spm.panels.Panel_print;

public class FavTimer 
{
	private static FavTimer instance = null;
	
	/**
	 * Countdown timer. It stays non-null while a countdown is armed or has already fired, which
	 * stops startTimerCounter from arming another.
	 */
	private Timer timer;
	private Timer timer_seconds;
	private int time;
	private Point p;
	private boolean flag = false;
	private boolean start = false;

	
	/**
	 * Get instance of this class
	 * 
	 * @return FavTimer
	 */
	public static FavTimer getInstance()
	{
		if(instance==null)
			instance = new FavTimer();
		return instance;
	}

	
	/**
	 * Start timer
	 */
	public void startTimer(int time)
	{
		try
		{
			// A zero argument keeps the previously set delay in minutes.
			if(time != 0)
				this.time = time;
			
			// Polling starts only once; later calls only update the delay.
			if(!start)
			{
				timer_seconds = new Timer();
				timer_seconds.schedule(new TT_seconds(), 1000);
				p = MouseInfo.getPointerInfo().getLocation();
				start = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void startTimerCounter()
	{
		if((time !=0) && (timer == null))
		{
			timer = new Timer();
			// Converts minutes to milliseconds, e.g. 5 gives 300000.
			timer.schedule(new TT(), time*60000);
		}
	}
	
	public void stopTimer()
	{
		if(timer != null)
			timer.cancel();
	}
	
	public void newTime(int time)
	{
		this.time = time;
	}
	
	public void checkMousePosition()
	{
		Point p2 = MouseInfo.getPointerInfo().getLocation();
		if(p2.equals(p) && (flag == false))
			startTimerCounter();
		else
		{
			if(timer != null)
			{
				timer.cancel();
				// Cleared so that the next idle poll can arm a fresh countdown.
				timer = null;
			}
		}
		p = p2;
		// The poll task runs once, so it is rescheduled here to keep polling every second.
		restartTimer2();
	}
	
	private void restartTimer2()
	{
		if(timer_seconds != null)
			timer_seconds.cancel();
		timer_seconds = new Timer();
		timer_seconds.schedule(new TT_seconds(), 1000);
	}

	
	public void setScanFlag(boolean flag)
	{
		this.flag = flag;
	}
	
	
	public String checkDefaultFav()
	{
		String path = "";
		Vector templates = Set_Get_Param.getInstance().listDir("favorites");
		if(templates != null)
		{
			int count =templates.size();
			for(int i=0;i<count;i++)
			{
				if(templates.get(i).toString().equals("Standard"))
				{
					path = templates.get(i).toString();
					return path;
				}
			}
		}
		return path;
	}
	
	public void loadDefaults()
	{
		int go_on = 0;
		Point p2 = MouseInfo.getPointerInfo().getLocation();
		if(Set_Get_Param.getInstance().getBatchmode() == 0)
		{
			if((flag == false) && (p2.equals(p)))
				go_on = 50;
			if(go_on !=0)
			{
				String path = checkDefaultFav();
				if(!path.equals(""))
				{
					Popup_message_viewer.getInstance().show_popup("msg_timer_default");
					boolean check = false;
					// Looks through favorite buttons 1 to 6 for one named Standard and lights its
					// LED; if none matches, profile1 is switched off.
					for(int i=1;i<7;i++)
					{
						String name = Set_Get_Param.getInstance().getFavoriteButtons(""+i);
						if(name.equals("Standard"))
						{
							Set_Get_Param.getInstance().setLed("profile"+i,"on");
							check = true;
							break;
						}
					}
					if(check == false)
						Set_Get_Param.getInstance().setLed("profile1","off");
					
					Set_Get_Param.getInstance().loadTemplate("",path);
					Panel_print.getInstance().set_printer_panel();
					RegisterParamsNew.getInstance().updateAll();
					ScanManager.getInstance().setLoadedFavorite(path);
					ScanManager.getInstance().setModePanels();
					ScanManager.getInstance().refresh_viewer();
				}
			}
		}
		// Does nothing while timer still holds the fired countdown; a new one is armed only after
		// movement has cleared it.
		startTimerCounter();
	}
}
