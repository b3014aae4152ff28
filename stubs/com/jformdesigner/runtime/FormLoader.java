/*
 * Stand-in for JFormDesigner's runtime (not served by any registry): a small working replacement.
 *
 * The .jfd format read here is plain XML:
 *
 * <form>
 *   <component class="javax.swing.JDialog" name="window1">      the root: any Component, JFrame/JDialog/JWindow too
 *     <layout type="table" cols="-1 100" rows="-2 -1" hgap="0" vgap="0"/>
 *     <property name="title">Text</property>                      a bean setter (setTitle), see below
 *     <event name="windowDeactivated" handler="window1WindowDeactivated"/>
 *     <component class="javax.swing.JButton" name="button_back" constraints="0 0">
 *       <property name="text">Back</property>
 *       <event name="actionPerformed" handler="button_backActionPerformed"/>
 *     </component>
 *   </component>
 * </form>
 *
 * Layouts (of a container, or of the content pane of a window): table (TableLayout; cols/rows are
 * sizes, -1 = FILL, -2 = PREFERRED, -3 = MINIMUM, 0..1 a fraction, >1 pixels; constraints "c r" or
 * "c1 r1 c2 r2 [hAlign vAlign]"), border (constraints North, South, East, West, Center), flow,
 * grid (rows="r" cols="c"), box (axis="0|1") and null (constraints "x y w h"). A JScrollPane's child
 * becomes its view; a JTabbedPane's children are tabs titled by their constraints.
 *
 * Property values are converted to the setter's parameter type: String, int, double, float, boolean,
 * Color ("#rrggbb" or "r,g,b[,a]"), Dimension ("w,h"), Point ("x,y"), Insets ("t,l,b,r"), Font ("name,style,size"),
 * Icon (a class-path resource "/spm/images/x.png"), Border ("empty t,l,b,r" or "line #rrggbb [w]").
 * A property named "$client.key" sets the client property "key" of a JComponent to the text.
 *
 * Events: the name of a listener method (actionPerformed, mouseClicked, stateChanged, keyReleased,
 * componentResized, windowLostFocus, ...). The component's add...Listener whose interface holds that
 * method is used; the handler is a method of the target (setTarget), private ones included, taking
 * the event or nothing.
 */
package com.jformdesigner.runtime;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.jformdesigner.model.FormModel;

public class FormLoader {

    public static FormModel load(String resource) throws Exception {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        if (in == null) {
            in = FormLoader.class.getClassLoader().getResourceAsStream(resource);
        }
        if (in == null) {
            throw new Exception("form not found: " + resource);
        }
        try (InputStream stream = in) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && ((Element) n).getTagName().equals("component")) {
                    return new FormModel((Element) n);
                }
            }
            throw new Exception("form without a component: " + resource);
        }
    }
}
