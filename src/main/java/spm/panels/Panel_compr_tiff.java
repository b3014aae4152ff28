/*
 * Builds the panel that holds the TIFF compression choice for print output. The constructor loads
 * its form layout, puts it in the centre and hands it to the shared parameter registry.
 * checkFileFormat keeps the stored "tiff_options" value consistent with the output colour mode of
 * the current image. It writes "uncompressed" back to the print parameters when the chosen
 * compression does not suit that mode, then refreshes the button's text and tooltip.
 */
package spm.panels;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JPanel;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

import spm.ScanManager;
import spm.components.JListButton;

public class Panel_compr_tiff extends JPanel {
  
  /**
   * Lazily created shared instance returned by getInstance; the constructor stays public, so
   * further instances can still be created directly.
   */
  private static Panel_compr_tiff instance = null;
  private JPanel mainPanel = new JPanel();
  private FormCreator formCreator;
  private JListButton print_tiff_options;
  public final static boolean tiff_tags_show = false;
  
  
	/** Creates new form Panel_compr_tiff */
	public Panel_compr_tiff() {
	    	
	   	try {
      // The software prefix is joined straight before "panels/", so an empty prefix yields
      // "spm/panels/panel_compr_tiff.jfd".
      formCreator = new FormCreator(FormLoader.load("spm/"+ScanManager.getSoftware()+"panels/panel_compr_tiff.jfd"));
			// The target is set before create() so the form binds its event handlers to this
			// panel.
			formCreator.setTarget(this);
			mainPanel = (JPanel)formCreator.create();
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
      
      print_tiff_options = (JListButton)formCreator.getComponent("print_tiff_options");
      setTifTagsOptions();
      
		}catch(Exception e)	{
			Logging.getLogger().error("Error: "+e);
      e.printStackTrace();
		}		
    // Runs after the try/catch, so registration is attempted even when loading the form threw.
    RegisterParamsNew.getInstance().registerParamsNew(formCreator);
	}
  
  public static Panel_compr_tiff getInstance(){
    if(instance == null){
      instance = new Panel_compr_tiff();
    }
    return instance;
  }
  
  public void register_params(){
    
  }
  
  /*
   * Falls back to "uncompressed" when the selected tiff compression
   * does not fit the output color mode.
   */
  public void checkFileFormat(){
    
    HashMap infoImage = Set_Get_Param.getInstance().getInfoImage();
    // Only the "file" and "mail" printer types are checked; for any other type neither the
    // parameter nor the button changes.
    if(Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("file") || Set_Get_Param.getInstance().getparamvalue("print", "info_printer_type").equals("mail")){
      String tiffOptions = Set_Get_Param.getInstance().getparamvalue("print", "tiff_options");
      
      // For BITONAL only uncompressed, packbits, g4 and zip are kept, so a stored "lzw" or "jpeg"
      // is replaced by "uncompressed" and saved.
      if (infoImage.containsKey("out_colormode") && infoImage.get("out_colormode").equals("BITONAL")){
        if(!tiffOptions.equals("uncompressed") && !tiffOptions.equals("packbits") && !tiffOptions.equals("g4") && !tiffOptions.equals("zip")){
          tiffOptions = "uncompressed";
          Set_Get_Param.getInstance().setparamvalue("print", "tiff_options", tiffOptions);
        }
      }else if(infoImage.containsKey("out_colormode") && infoImage.get("out_colormode").equals("GRAYSCALE")){
        // For GRAYSCALE g4 is not in the allowed list, so "g4" becomes "uncompressed".
        if(!tiffOptions.equals("uncompressed") && !tiffOptions.equals("packbits") && !tiffOptions.equals("lzw") && !tiffOptions.equals("zip") && !tiffOptions.equals("jpeg")){
          tiffOptions = "uncompressed";
          Set_Get_Param.getInstance().setparamvalue("print", "tiff_options", tiffOptions);
        }
      }else if(infoImage.containsKey("out_colormode") && infoImage.get("out_colormode").equals("RGB")){
        // RGB rejects only g4; with no "out_colormode" key or any other mode the option is left as
        // it is.
        if(tiffOptions.equals("g4")){
          tiffOptions = "uncompressed";
          Set_Get_Param.getInstance().setparamvalue("print", "tiff_options", tiffOptions);
        }
      }
      
      // Shows the possibly reset option, translated, under the translated "tiff_options" caption.
      ComponentHelper.twoSizes(print_tiff_options,Language.__("tiff_options"),Language.__(tiffOptions));
      ComponentHelper.translateTipp(print_tiff_options,"tiff_options");
    }
  }

  private void setTifTagsOptions(){    
  }
  
}
