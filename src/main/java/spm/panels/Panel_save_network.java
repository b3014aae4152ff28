/*
 * Panel for network saving that also manages the list of scan boxes used as storage targets.
 * checkBoxesLoaded fetches the box map from Set_Get_Param lazily and fetches it again when the
 * cached map is empty or carries faultCode 1. show_popup offers "none" plus every box name in a
 * PopupList and waits on a background thread until the list closes. setScanBox then either points
 * local_uri and storage_location at the chosen box or switches back to local file storage, and
 * tells Panel_save_local and Panel_scan. getBoxLink gives Panel_save_local the link for a box
 * name.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.popup.PopupList;
import rowe.common_components.interfaces.params.ParamList;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;

import spm.ScanManager;

public class Panel_save_network extends JPanel {

	private static Panel_save_network instance = null;
	private JPanel mainPanel = new JPanel();
	private FormCreator formCreator;
	/**
	 * Box map keyed by box name, each value a map with "link", "user" and "public" entries. A
	 * "faultCode" key equal to 1 marks a failed fetch, and null means not yet fetched.
	 */
	private HashMap boxes;
	private String box_name;
	private PopupList popupList;

	public Panel_save_network() {
		try {
		formCreator = new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware()  + "panels/panel_save_network.jfd"));
		formCreator.setTarget(this);
		mainPanel = (JPanel)formCreator.create();
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		
		} catch (Exception e) {
			Logging.getLogger().error("Error: " + e);
			e.printStackTrace();
		}		
		RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	}
	
	public static Panel_save_network getInstance() {
		if (instance == null)
			instance = new Panel_save_network();
		
		return instance;
	}

	public void set_cm(ScanManager sm) {
	}

	public void register_params() {
	}

	public String getBoxName() {
		return box_name;
	}
	
	private ParamList getParamList() {
		ParamList l = new ParamList(getBoxesMap(), "print");
		return l;
	}

	/**
	 * Returns true only when a usable map is held. A cached map that is empty or faulty is dropped
	 * and fetched again through one recursive call, which always takes the null branch. A failed
	 * fetch or an exception leaves an empty map and returns false, so the next call fetches again.
	 */
	public boolean checkBoxesLoaded() {
		Logging.getLogger().debug("checkBoxesLoaded");
		boolean result = false;
		if (null == boxes) {
			try {
				boxes = Set_Get_Param.getInstance().getScanBoxes();
				Logging.getLogger().debug(boxes.keySet());
				// equals(1) compares against an Integer through autoboxing, so a faultCode of
				// another numeric type or a string does not match.
				if (boxes.containsKey("faultCode") && boxes.get("faultCode").equals(1)) {
						boxes = new HashMap();
						Logging.getLogger().debug("faultCode 1");
				}
				else result = true;
			}
			catch (Exception ex) {
				Logging.getLogger().debug("getScanBoxes -> Problem" + ex.getMessage());
				boxes = new HashMap();				
			}
		}
		else {
			if ((boxes.containsKey("faultCode") && boxes.get("faultCode").equals(1)) || boxes.size() == 0) {
				Logging.getLogger().debug("faultCode 1");
				boxes = null;
				return checkBoxesLoaded();
			}
			else result = true;	
		}
		Logging.getLogger().debug("return:" + result);
		return result;
	}


	/**
	 * With boxes A and B, "values" becomes ["none", A, B], where A and B follow the HashMap's
	 * unspecified order. "value" preselects the stored storage_location only when local_uri is a
	 * box URI; otherwise it is "none".
	 */
	private HashMap<String, Object> getBoxesMap() {
		checkBoxesLoaded();
		HashMap<String, Object> hm = new HashMap();
		Object[] values = new Object[boxes.size()+1];
		String value = "none";
		values[0] = "none";
		int count = 1;
		Iterator it = boxes.keySet().iterator();
		while (it.hasNext()) {
			values[count] = (String)it.next();	
			count++;
		}
		if (Set_Get_Param.getInstance().getparamvalue("print", "local_uri").startsWith("box://"))
			value = Set_Get_Param.getInstance().getparamvalue("print", "storage_location");
		
		hm.put("name", "system_boxes");
		hm.put("value", value);
		hm.put("values", values);	
		
		return hm;		
	}
	
	public void show_popup() {
		checkBoxesLoaded();
		if (null != boxes) {
			popupList = new PopupList(getParamList());
			// The thread spins until the popup is no longer visible and then applies the
			// selection, leaving the calling thread free.
			Thread process = new Thread() {
			    public void run() {
			        popupList.show_popup();
			        while (popupList.isVisiblePopup()) {}	
			        System.out.println("geschlossen");
			        setScanBox();
			    }
			};
			process.start();	
		}
	}
	
	private void setScanBox() {
		checkBoxesLoaded();
		String box = popupList.getValue();
		
		if (boxes.containsKey(box)) {
			String link = (String) ((HashMap)boxes.get(box)).get("link");
			String user = (String) ((HashMap)boxes.get(box)).get("user");
			boolean isPublic = (Boolean) ((HashMap)boxes.get(box)).get("public");
			box_name = "box://"+ box + "/";
			
		    Set_Get_Param.getInstance().setparamvalue("print", "local_uri", "box://"+ box + "/");					
			Set_Get_Param.getInstance().setparamvalue("print", "storage_location", box);
			// Panel_save_local reacts by running comp_init, which re-reads the new storage
			// location.
			Panel_save_local.getInstance().paramChanged("print", "storage_location", box);	
			Panel_scan.getInstance().paramChanged("print", "storage_location", box);
		}
		else {
			Set_Get_Param.getInstance().setparamvalue("print", "local_uri", "[file]");	
			Panel_save_local.getInstance().cleanStorageLocation();
			Panel_scan.getInstance().doButtonLocalClick();
		}
	
	}
	
	public String getBoxLink(String box) {
		checkBoxesLoaded();
		
		if (boxes.containsKey(box)) {
			String link = (String) ((HashMap)boxes.get(box)).get("link");
			// The regex matches one backslash, and the replacement writes two, so only the first
			// backslash is doubled: a link starting with "\\srv" comes back starting with
			// "\\\srv".
			link = link.replaceFirst("\\\\", "\\\\\\\\");
			return link;
		}
		
		// Names that are not in the map resolve to "C:".
		return "C:";
	}

}
