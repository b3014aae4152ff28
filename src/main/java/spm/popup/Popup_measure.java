/*
 * Shows a measurement dialog that turns two picked image points, or a polygon area given in
 * pixels, into real-world values for a chosen unit and map scale. getInstance builds the dialog
 * once from a form file. show_popup or show_popup_polygon stores its input, sets texts, computes
 * the results and shows the dialog. The unit handlers and the two scale fields change shared
 * conversion state and rerun calcResults on the stored points, area and image info. A nonzero
 * polygonArea switches calcResults to area mode until cancel resets it to 0 when the dialog is
 * closed or deactivated.
 */
package spm.popup;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.interfaces.ImageInfo;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.language.Language;

import spm.ScanManager;

/**
 * External popup windows
 *
 */
public class Popup_measure {

    /**
     * Created on the first getInstance call, so every caller shares this one dialog together with
     * its last unit and scale.
     */
    private static  Popup_measure instance  = null;
    private JLabel label_param;
    private JLabel label_map_scale;
    private JTextField textField_map_scale1;
    private JTextField textField_map_scale2;
    private JLabel label_dimension_unit;
    private JLabel label_result;
    private JLabel label_result_x;
    private JLabel label_result_y;
    private JLabel label_pixel_result_x;
    private JLabel label_pixel_result_y;
    private JLabel label_pixel_x;
    private JLabel label_pixel_y;
    private JLabel label_result_angle;
    private JLabel label_distance_x;
    private JLabel label_distance_y;
    private JLabel label_angle;
    private JButton button_close;
    /**
     * Chosen units per inch, from 25.4 for mm down to 0.0000254 for km; calcResults multiplies by
     * it after dividing by the resolution.
     */
    private float factorInch = 25.4f;
    /**
     * The map scale is read as map_scale1 : map_scale2, so lengths are divided by the first and
     * multiplied by the second.
     */
    private int map_scale1 = 1;
    private int map_scale2 = 1;
    private String dimension = "mm";
    /**
     * Area in square pixels; 0 means distance mode, and any other value makes calcResults report
     * an area.
     */
    private double polygonArea = 0;
    /**
     * Kept so that unit or scale changes can recompute without new input.
     */
    private Point p1,p2;
    private ImageInfo info;
    public static Object sync = new Object();
    private JDialog popup;
    private FormCreator formCreator;
    /**
     * Imperial units per chosen unit (0.03937 in per mm); setDimensionUnit sets it together with
     * dim and factorInch.
     */
    private float factor = 0.03937f;
    /**
     * Starts as "inches" and becomes an abbreviation such as "in." once a unit handler runs.
     */
    private String dim = "inches";

    public Popup_measure(){

        // Interface
        try {
            // The form path includes the software variant, and setTarget lets the form call this
            // object's private handlers, which nothing in this class calls directly.
            formCreator 		= new FormCreator(FormLoader.load("spm/" + ScanManager.getSoftware() + "popup/popup_measure.jfd"));
            formCreator.setTarget(this);
            popup 				= (JDialog) formCreator.create();

            label_param 		= (JLabel) formCreator.getComponent("label_param");
            label_map_scale 	= (JLabel) formCreator.getComponent("label_map_scale");
            label_dimension_unit = (JLabel) formCreator.getComponent("label_dimension_unit");
            label_result 		= (JLabel) formCreator.getComponent("label_result");
            label_distance_x 	= (JLabel) formCreator.getComponent("label_distance_x");
            label_distance_y 	= (JLabel) formCreator.getComponent("label_distance_y");
            label_angle 		= (JLabel) formCreator.getComponent("label_angle");
            button_close 		= (JButton) formCreator.getComponent("button_close");
            label_result_x 		= (JLabel) formCreator.getComponent("label_result_x");
            label_result_y 		= (JLabel) formCreator.getComponent("label_result_y");
            label_pixel_result_x= (JLabel) formCreator.getComponent("label_pixel_result_x");
            label_pixel_result_y= (JLabel) formCreator.getComponent("label_pixel_result_y");
            label_pixel_x 		= (JLabel) formCreator.getComponent("label_pixel_x");
            label_pixel_y 		= (JLabel) formCreator.getComponent("label_pixel_y");
            label_result_angle 	= (JLabel) formCreator.getComponent("label_result_angle");
            textField_map_scale1= (JTextField) formCreator.getComponent("textField_map_scale1");
            textField_map_scale2= (JTextField) formCreator.getComponent("textField_map_scale2");

            // The fields start at 1 to match map_scale1 and map_scale2.
            textField_map_scale1.setText("1");
            textField_map_scale2.setText("1");

            // Parameter
            RegisterParamsNew.getInstance().registerParamsNew(formCreator);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show_popup(Point p1, Point p2, ImageInfo info){

        // Distance results appear only while polygonArea is 0, which cancel restores after a
        // polygon view. Storing the points and info lets the unit and scale handlers recompute
        // later.
        set_text();
        this.p1 = p1; this.p2 = p2; this.info = info;
        calcResults(p1, p2, info);
        popup.setVisible(true);

        // Rückstellen
        ComponentHelper.translateTipp(label_distance_x,    "distance_x");
        label_distance_x.setText(Language.__("distance_x") + ":");
        // Undoes the hiding done by show_popup_polygon so the distance, angle and pixel labels
        // show again.
        label_distance_y.setVisible(true);
        label_angle.setVisible(true);
        label_result_y.setVisible(true);
        label_pixel_result_x.setVisible(true);
        label_pixel_result_y.setVisible(true);
        label_result_angle.setVisible(true);
        label_pixel_x.setVisible(true);
        label_pixel_y.setVisible(true);
    }
    
    public void show_popup_polygon(double polygonArea, ImageInfo info){
    	
    	set_text();
        // p1 and p2 keep their last values, and calcResults reads them only when polygonArea is 0.
        this.polygonArea = polygonArea; this.info = info;
        calcResults(p1, p2, info);
        
        // Rückstellen
        ComponentHelper.translateTipp(label_distance_x,    "area");
        // Must follow set_text, which writes the distance caption into this same label.
        label_distance_x.setText(Language.__("area")+":");
        label_distance_y.setVisible(false);
        label_angle.setVisible(false);
        label_result_x.setVisible(true);
        label_result_y.setVisible(false);
        label_pixel_result_x.setVisible(false);
        label_pixel_result_y.setVisible(false);
        label_result_angle.setVisible(false);
        label_pixel_x.setVisible(false);
        label_pixel_y.setVisible(false);
        
        popup.setVisible(true);
    }

    private void rb_mmActionPerformed(ActionEvent e) {
        // Each unit handler sets the new factors before recalculating, so the displayed values
        // switch to the new unit at once.
        dimension = "mm";
        setDimensionUnit(dimension);
        calcResults(p1, p2, info);
    }

    private void rb_cmActionPerformed(ActionEvent e) {
        dimension = "cm";
        setDimensionUnit(dimension);
        calcResults(p1, p2, info);
    }

    private void rb_mActionPerformed(ActionEvent e) {
        dimension = "m";
        setDimensionUnit(dimension);
        calcResults(p1, p2, info);
    }

    private void rb_kmActionPerformed(ActionEvent e) {
        dimension = "km";
        setDimensionUnit(dimension);
        calcResults(p1, p2, info);
    }

    // Instanz zurückgeben
    public static  Popup_measure getInstance(){

        // Later calls return the existing dialog unchanged.
        if (instance == null)
                instance = new  Popup_measure();
        return instance;
    }

    private void button_closeActionPerformed(ActionEvent e) {
        cancel();
    }

    /**
     * Losing focus closes the dialog the same way the close button does.
     */
    private void window1WindowDeactivated(WindowEvent e) {
        cancel();
    }

    private void cancel(){
        // Resetting to 0 returns calcResults to distance mode for the next show_popup.
        popup.setVisible(false);
        polygonArea = 0;
    }

    private void set_text() {

        // Texts are looked up each time the dialog is shown.
        label_param.setText(Language.__("measure"));
        label_map_scale.setText(Language.__("map_scale"));
        label_dimension_unit.setText(Language.__("dimension_unit"));
        label_result.setText(Language.__("results"));
        label_distance_x.setText(Language.__("distance_x")+":");
        label_distance_y.setText(Language.__("distance_y")+":");
        label_angle.setText(Language.__("angle")+":");
        button_close.setText(Language.__("Close"));
        
        ComponentHelper.translateTipp(label_param,      "measure");
        ComponentHelper.translateTipp(label_map_scale,       "map_scale");
        ComponentHelper.translateTipp(label_dimension_unit,        "dimension_unit");
        ComponentHelper.translateTipp(label_result,    "results");
        ComponentHelper.translateTipp(label_distance_x,    "distance_x");
        ComponentHelper.translateTipp(label_distance_y,   "distance_y");
        ComponentHelper.translateTipp(label_angle, "angle");
        ComponentHelper.translateTipp(button_close, "Close");
    }

    /**
     * Ergebnisse berechnen
     * @param p1
     * @param p2
     * @param info
     */
    private void calcResults(Point p1, Point p2, ImageInfo info) {

        // Set to 1 when exactly one coordinate difference is negative, so that the angle's sign is
        // flipped.
        int winkel = 0;
        
    	// Wenn kein Polygon
        if (this.polygonArea == 0) {

        	// Berechnungen
        	double distance_x;
        	int distance_x_pix;
        	// The pixel difference is taken as an absolute value, then divided by the resolution.
        	// For example, 600 px at x_res 300 gives 2.0, and times 25.4 gives 50.8 mm.
        	if (p2.x > p1.x) {
        		distance_x_pix = (p2.x - p1.x);
        		distance_x = (double) (p2.x - p1.x) / info.x_res;
        	}
        	else {
        		distance_x_pix = (p1.x - p2.x);
        		distance_x = (double) (p1.x - p2.x) / info.x_res;
        	}

    		// distance_x is a double, so there is no integer division. At a scale of 1:100, 50.8
    		// mm becomes 5080 mm.
    		distance_x = distance_x * factorInch / map_scale1 * map_scale2;

    		// This is the second line of the result: 5080 mm * 0.03937 = 199.9996, shown as
    		// 200.000 in.
    		double distance_x_inch = distance_x * factor;

    		double distance_y;
    		int distance_y_pix;
    		// The y axis uses y_res, so the two axes can scale differently.
    		if (p2.y > p1.y) {
    			distance_y_pix = (p2.y - p1.y);
    			distance_y = (double) (p2.y - p1.y) / info.y_res;
    		}
    		else {
    			distance_y_pix = (p1.y - p2.y);
    			distance_y = (double) (p1.y - p2.y) / info.y_res;
    		}
    		distance_y = distance_y * factorInch / map_scale1 * map_scale2;

    		System.out.println("\n\n +++ distance_y:" + distance_y + " " + factorInch);

    		double distance_y_inch = distance_y * factor;

    		System.out.println("\n\n +++ distance_y_inch:" + distance_y_inch + " " + factor);



    		// These are signed differences, unlike the absolute pixel distances above, so the
    		// angle can carry a sign.
    		int gk = p2.x - p1.x;    // Ankathete im Dreieck
    		int ak = p2.y - p1.y;    // Gegenkathete im Dreieck

    		// Bei Abständen < 0
    		if (ak < 0 && gk < 0) {
    			gk = gk * -1;
    			ak = ak * -1;
    		}
    		else if (ak < 0 && gk >= 0) {
    			ak = ak * -1;
    			winkel = 1;
    		}
    		else if (gk < 0 && ak >= 0) {
    			gk = gk * -1;
    			winkel = 1;
    		}

    		// If both points coincide, ha is 0 and ak / ha is NaN, so the angle is NaN.
    		double ha = Math.sqrt(gk*gk + ak*ak); // Hypotenuse
    		double alpha = 180 / Math.PI * Math.asin(ak / ha);

    		if (winkel==1) {
    			alpha = alpha * -1;
    			winkel = 0;
    		}

    		// Anzeige
    		java.text.DecimalFormat df = new java.text.DecimalFormat("0.000");
    		String distance_x_str = df.format(distance_x).replace(",", ".");
    		String distance_y_str = df.format(distance_y).replace(",", ".");
    		String alpha_str = df.format(alpha).replace(",", ".");
    		String distance_x_inch_str = df.format(distance_x_inch).replace(",", ".");
    		String distance_y_inch_str = df.format(distance_y_inch).replace(",", ".");

    		// Swing renders label text that starts with <html> as HTML, so <br /> puts the chosen
    		// unit and the imperial value on separate lines.
    		distance_x_str = "<html>" + distance_x_str + " " + dimension;
    		distance_x_str = distance_x_str + "<br />" + distance_x_inch_str + " " + dim + "</html>";
    		distance_y_str = "<html>" + distance_y_str + " " + dimension;
    		distance_y_str = distance_y_str + "<br />" + distance_y_inch_str + " " + dim + "</html>";
    		label_result_x.setText(distance_x_str);
    		label_result_y.setText(distance_y_str);
    		label_pixel_result_x.setText(distance_x_pix + "");
    		label_pixel_result_y.setText(distance_y_pix + "");
    		label_result_angle.setText(alpha_str + "°");
    	}
        // Polygon Area
    	else {
    		// Both dimensions are divided by x_res, and the unit and scale factors are squared.
    		// For example, 90000 px² at x_res 300 gives 1.0, times 25.4² gives 645.16 mm², which
    		// is 1.000 in² after factor².
    		double polygon_area_size = polygonArea / (info.x_res * info.x_res);
    		// The casts make the scale squares double arithmetic, so large scales cannot overflow
    		// int.
    		polygon_area_size = polygon_area_size * (factorInch * factorInch) /  ((double) map_scale1 * map_scale1) * ((double) map_scale2 * map_scale2);

    		//inch
    		double polygon_area_size_inch = polygon_area_size * factor * factor;
    		java.text.DecimalFormat df = new java.text.DecimalFormat("0.000");
    		String polygon_area_size_str = df.format(polygon_area_size).replace(",", ".");
    		String polygon_area_size_inch_str = df.format(polygon_area_size_inch).replace(",", ".");
    		
    		polygon_area_size_str = "<html>" + polygon_area_size_str + " " + dimension + "²";
    		polygon_area_size_str = polygon_area_size_str + " <br /> " + polygon_area_size_inch_str + " " + dim + "²" + "</html>";
    		
    		// Anzeige
    		label_result_x.setText(polygon_area_size_str);
    	}
    }

    private void setDimensionUnit(String unit) {

        // Any other string leaves all three values unchanged.
        if (unit.equals("mm")) {
            factorInch = 25.4f;
            factor = 0.03937f;
            dim = "in.";
        }
        else if (unit.equals("cm")) {
            factorInch = 2.54f;
            factor = 0.03281f;
            dim = "ft.";
        }
        else if (unit.equals("m")) {
            factorInch = 0.0254f;
            factor = 1.0936f;
            dim = "yd.";
        }
        else if (unit.equals("km")) {
            factorInch = 0.0000254f;
            factor = 0.6214f;
            dim = "mi.";
        }
    }

    private void setMapScale() {

        try {
            // An empty field keeps the previous scales. Non-integer text makes Integer.valueOf
            // throw, and the catch then writes the current scales back into both fields.
            if (!textField_map_scale1.getText().equals("") && !textField_map_scale2.getText().equals("")) {

                map_scale1 = Integer.valueOf(textField_map_scale1.getText());
                map_scale2 = Integer.valueOf(textField_map_scale2.getText());
            }
        } catch (Exception e) {
            // If only the second value fails to parse, map_scale1 already holds the new number and
            // is written back as it is.
            textField_map_scale1.setText("" + map_scale1);
            textField_map_scale2.setText("" + map_scale2);
        }
        // Runs even when nothing was parsed, redisplaying the results with the current scales.
        calcResults(p1, p2, info);
    }

    /**
     * Every released key reparses both fields, so the results follow the typing.
     */
    private void textField_map_scale1KeyReleased(KeyEvent e) {
        setMapScale();
    }

    private void textField_map_scale2KeyReleased(KeyEvent e) {
        setMapScale();
    }
}
