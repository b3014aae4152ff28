package spm.functions;

import spm.gui.Viewer;

/**
 * Singleton that tracks batch mode and counts the scans started since batch mode was last switched
 * on.
 */
public class Batchscan{
	
	private static Batchscan instance = null;
	private boolean batchmode = false;
	private boolean isScanning = false;
	private int scanNr = 0;
	
	public static Batchscan getInstance()
	{
		if(instance == null)
			instance = new Batchscan();
		return instance;
	}

	
	/**
	 * Set batchmode
	 * 
	 */
	public void setBatchmode(boolean batchmode)
	{
		this.batchmode = batchmode;
		if(batchmode)
			scanNr = 0;
	}

	
	/**
	 * Get batchmodestate
	 *
	 */
	public boolean getBatchmode()
	{
		return this.batchmode;
	}


	/**
	 * Set scanning status
	 * 
	 */
	public void setScanning(boolean isScanning)
	{
		// Counts only a false-to-true change, so repeated setScanning(true) during one scan does
		// not advance scanNr.
		if(isScanning && this.isScanning == false)
			scanNr++;
			
		this.isScanning = isScanning;
		if(this.isScanning == false)
			Viewer.label_scan_running = false;
	}

	
	/**
	 * Check if it is the first scan of the batch
	 * @return true=yes
	 */
	public boolean isFirstScan()
	{
		// A scanNr of 0 or 1 both count as first. After setBatchmode(true) resets it to 0, the
		// first scan started sets it to 1.
		if(scanNr > 1)
			return false;
		return true;
	}
	
	
	/**
	 * Get scanning state
	 *
	 */
	public boolean isScanning()
	{
		return isScanning;
	}
}
