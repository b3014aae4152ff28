/*
 * A two-thumb horizontal slider that splits its track into left, middle and right proportions and
 * keeps them in step with the print parameters auto_lut_intensity and auto_lut_intensity_black on
 * a 0 to 255 scale. After a drag or a parameter update, the thumb pixels pix1_ and pix2_ are
 * clamped by HandleMouse, and updateValues derives the values array from them. paramChanged turns
 * incoming intensities into pixel positions through setValues(left, right, calcmiddle). Releasing
 * the mouse writes 255 minus the scaled right and left fractions back to the parameters and
 * notifies the registry. Mouse handling stays inactive until setEnabled(true) is called.
 */
package spm.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import rowe.common_components.Logging;
import rowe.common_components.gui.frames.RoweFrame;
import rowe.common_components.interfaces.params.Notify;
import rowe.common_components.interfaces.params.RegisterParamsNew;
import rowe.common_components.interfaces.params.Set_Get_Param;

public class TripleSlider extends JComponent implements Notify {

    private static final long serialVersionUID = 1L;
    /**
     * Static and not final: every constructor resets it to the thumb image width, so all instances
     * share the value set by the last one created.
     */
    private static int THUMB_SIZE = 10;
    private static final int BUFFER = 2;
    private static final int TEXT_HEIGHT = 14;
    private static final int TEXT_BUFFER = 0;
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 10;

    protected Color[] colors;
    /**
     * Defaults to false; setEnabled only stores it and does not call the JComponent version.
     */
    private boolean enabled;

    public void setEnabled(boolean set) {
        this.enabled = set;
    }
    private Dimension preferredSize_;
    /**
     * pix1_ and pix2_ are the centre pixels of the left and right thumbs.
     */
    protected int pixMin_, pixMax_, width_;
    private int pix1_, pix2_;
    /**
     * Fractions for the left, middle and right segments, in units of getTotalCalc pixels, so the
     * middle fraction can exceed 1.
     */
    private double values[];
    protected Font font;
    private Image slider;

    public TripleSlider() {
        values = new double[3];
        colors = new Color[3];
        preferredSize_ = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        font = new Font("TimesRoman", Font.PLAIN, 12);

        pixMax_ = DEFAULT_WIDTH - THUMB_SIZE - 1;
        width_ = DEFAULT_WIDTH;
        setSize(width_, DEFAULT_HEIGHT);
        // Runs before the thumb image is loaded, so this first layout uses the default THUMB_SIZE;
        // reshape recomputes it with the real width.
        setValues(0.0, 0.0, true);

        setColor(0, Color.black);
       setColor(1, Color.black);
      setColor(2, Color.black);




       // Registers for both parameters so that external changes reach paramChanged.
       RegisterParamsNew.getInstance().registerNotifyObj(this,"print","auto_lut_intensity");
        RegisterParamsNew.getInstance().registerNotifyObj(this,"print","auto_lut_intensity_black");

     addMouseListener(new java.awt.event.MouseAdapter() {
        public void mouseReleased(java.awt.event.MouseEvent evt) {
            if(enabled){
     Logging.getLogger().debug("exit");

     if (RoweFrame.isCreated)
                        if (enabled){

                                       // Both parameters are written as 255 minus the scaled
                                       // fraction, first to the stored values and then as change
                                       // notifications.
                                       Set_Get_Param.getInstance().setparamvalue("print","auto_lut_intensity",String.valueOf(255-calcValue(2)));
                                       Set_Get_Param.getInstance().setparamvalue("print","auto_lut_intensity_black",String.valueOf(255-calcValue(0)));
                                        RegisterParamsNew.getInstance().paramChanged("print","auto_lut_intensity",String.valueOf(255-calcValue(2)));
                                       RegisterParamsNew.getInstance().paramChanged("print","auto_lut_intensity_black",String.valueOf(255-calcValue(0)));
                        }
            }
        }
    });

     addMouseMotionListener(new java.awt.event.MouseMotionAdapter(){
    public void mouseDragged(java.awt.event.MouseEvent evt){
         if(enabled){
 // The drag position becomes the position of whichever thumb is nearer, then the Motion hook runs.
 HandleMouse(evt.getX());
    Motion();

         }
         }
         });



     slider = new ImageIcon(this.getClass().getResource("/spm/images/button_slider_desktop.jpg")).getImage();
      THUMB_SIZE= slider.getWidth(null);

    }

    public void setColor(int index, Color c) {
        colors[index] = c;
    }

    public Color getColor(int index) {
        return colors[index];
    }

    /**
     * Recomputes the pixel limits for the new width and re-places the thumbs from the stored
     * fractions using the private three-value setValues.
     */
    public void reshape(int x, int y, int width, int height) {
        super.reshape(x, y, width, height);
        width_ = width;
        pixMin_ = THUMB_SIZE;
        pixMax_ = width_ - THUMB_SIZE - 1;
        setValues(values[0], values[1], values[2]);
        repaint();
    }

    private void setValues(double a, double b, double c) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        double calc = getTotalCalc();
        pix1_ = (int)(values[0] * calc) + getPix1Calc();
        pix2_ = (int)(values[2] * calc) + getPix2Calc(true);
    }

    /**
     * a and b must sum to between 0 and 1 or the call is ignored. Example: a 0.2 and b 0.3 give
     * 0.5 as the computed segment, which becomes the middle when calcMiddle is true and the right
     * otherwise.
     */
    public void setValues(double a, double b) {
        double tmp = a + b;
     Logging.getLogger().debug("double: "+tmp+" a:"+a+" b:"+b+" "+getTotalCalc());
        if (tmp > 1 || tmp < 0) {
            return;
        }

       if(!calcMiddle) setValues(a, b, 1 - tmp);
        else setValues(a, 1-tmp, b);
        repaint();
    }

    /**
     * Set by the three-argument setValues; the constructor leaves it true.
     */
    private boolean calcMiddle = false;

    public void setValues(double left, double right,boolean calcmiddle) {

        this.calcMiddle=calcmiddle;

        // left and right are intensities from 0 to 255; left is inverted, so 255 puts the left
        // thumb at the left edge.
        values[0] = (double) (HIST_WIDTH-left) / (double) HIST_WIDTH;
        values[1] =(double) (HIST_WIDTH-(left+right)) / (double) HIST_WIDTH/getTotalCalc();
        values[2] = (double) right / (double) HIST_WIDTH ;
        double calc = getTotalCalc();
       pix1_ = (int)(values[0] * calc) + getPix1Calc();
               pix2_ = (int)(values[2] * calc) + width_/2+THUMB_SIZE/2 ;
        // Feeding each computed pixel through HandleMouse clamps it and recomputes all three
        // values from pixels, overwriting the fractions set above.
        HandleMouse(pix1_);
        HandleMouse(pix2_);
        repaint();
        Logging.getLogger().debug(pix1_ + " " + pix2_);
    }

    /**
     * Converts thumb pixels back to fractions. Example: width 300 and thumb 10 with pix1_ 5 and
     * pix2_ 225 give a 0, b 235 and c 70, so values of 0, about 1.667 and about 0.496.
     */
    private void updateValues() {
        double totalCalc = getTotalCalc();
        int a = (pix1_ - getPix1Calc());
        int b = pix2_ - (getPix2Calc(false));
        int c = width_ - (pix2_+THUMB_SIZE/2);
        values[0] = a / totalCalc;
        values[1] =  b / totalCalc;
        values[2] = c / totalCalc;
    }

    private int getPix1Calc() {
        return THUMB_SIZE / 2;
    }

    /**
     * Puts the right thumb two thumb widths past the left one (forward) or measures from two
     * widths before it.
     */
    private int getPix2Calc(boolean forward) {
        return forward ? pix1_ + THUMB_SIZE * 2 : pix1_ - THUMB_SIZE * 2;
    }

    /**
     * Uses integer halving of the width: width 300 and thumb 10 give 141.
     */
    private double getTotalCalc() {
        return width_/2 - THUMB_SIZE + 1;
    }

    public double getValue(int index) {
        return values[index];
    }

    /**
     * Called after each enabled drag, once the thumbs and values are updated; its body is empty
     * here.
     */
    public void Motion(){

    }

    /**
     * Draws a white track just below mid-height, ticks at both edges and the centre, and the thumb
     * image centred on each thumb pixel.
     */
    public void paintComponent(Graphics g) {

        int w = getSize().width;
        int h = getSize().height;
        int thickness = 2;
        g.setColor(Color.white);
        g.fillRect(0, h / 2 + 1, w, thickness);
        g.fillRect(0, 6, thickness, h-8);
        g.fillRect(w - thickness, 6, thickness, h-8);
      g.fillRect((w) / 2 , 6, thickness, h-8);

           g.drawImage(slider, pix1_ - THUMB_SIZE/2, 0, this);
                g.drawImage(slider, pix2_ - THUMB_SIZE/2, 0, this);


    }

    /**
     * Scale between slider fractions and intensity values. As an instance initializer it is
     * already set when the constructor body runs.
     */
    int HIST_WIDTH = 255;

    /**
     * Averages the right intensity and the inverted left one. Example: calcValue(2) 126 and
     * calcValue(0) 0 give (126 + 255) / 2 = 190.
     */
    private int calcAutoLut() {
        int value1 = calcValue(2);
        int value3 =255-calcValue(0);
        Logging.getLogger().debug(value3+" "+value1);
        return (value1 + value3) / 2;
   }

    /**
     * Scales a fraction to 0 to 255, truncating toward zero.
     */
    private int calcValue(int i) {
        return (int) (getValue(i) * (double) HIST_WIDTH);
    }

    /**
     * Moves the thumb on the pointer's side of the midpoint between the two thumbs, then clamps
     * it. With width 300 and thumb 10 the left thumb stays within 5 to 145 and the right within
     * 155 to 295.
     */
    protected void HandleMouse(int pos) {

        //LUT1 left LUT2 right (|LUT1|-----|LUT2|)
       boolean moveLUT1 = false;
        int newPix1 = pix1_, newPix2 = pix2_;
       int leftPosition  = THUMB_SIZE/2;

        int rightPosition = width_ - THUMB_SIZE/2;
        int middlePosition = width_ / 2 - THUMB_SIZE/2;
        int rightLimitPosition = width_ - THUMB_SIZE/2;

        if (pos < pix1_ + (pix2_ - pix1_) / 2) {
            moveLUT1 = true;
            newPix1 = pos;
        } else {
            newPix2 = pos;
        }

        if (moveLUT1) {


            // Branches are exclusive, so the other thumb is pushed only when no edge clamp
            // applied.
            if (newPix1 < leftPosition) {
                newPix1 = leftPosition;
            } else if(newPix1 > middlePosition){
                newPix1 = middlePosition;

            }else if (newPix1 > newPix2-THUMB_SIZE && newPix2< rightLimitPosition){
            newPix2=newPix1+THUMB_SIZE;   }
        } else {
            // The right thumb cannot go left of the centre gap, which keeps the two thumbs at
            // least one thumb width apart.
            if (newPix2 > rightLimitPosition){
                newPix2 = rightLimitPosition;

            }else if(newPix2 < middlePosition+THUMB_SIZE){
            newPix2 = middlePosition + THUMB_SIZE;
            }else if (newPix2 < newPix1+THUMB_SIZE && newPix1> leftPosition) {
                newPix1= newPix2-THUMB_SIZE;
            }
        }
        pix1_ = newPix1;
        pix2_ = newPix2;
        updateValues();
        repaint();


    }

    /**
     * Returns the stored Dimension itself, not a copy, and minimumSize returns the same object.
     */
    public Dimension preferredSize() {
        return preferredSize_;
    }

    public Dimension minimumSize() {
        return preferredSize_;
    }


    public void paramChanged(String group, String name, String value) {

        Logging.getLogger().debug(name+" "+value+" "+values[0]+" "+values[2]);

        if (name.equals("auto_lut_intensity_black")) {
            // A black-intensity change keeps the current right fraction, scaled back to 0 to 255.
            setValues(Double.valueOf(value),values[2]*HIST_WIDTH,true);
        } else if(name.equals("auto_lut_intensity")){

          // An intensity change keeps the left position, expressed as 255 minus the scaled left
          // fraction.
          setValues((1-values[0])*HIST_WIDTH,Double.valueOf(value),true);
        }
    }

}
