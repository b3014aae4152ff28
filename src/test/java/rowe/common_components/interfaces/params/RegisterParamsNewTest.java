package rowe.common_components.interfaces.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import rowe.common_components.interfaces.ImageInterface;
import standin.ScannerStandIn;

/**
 * Tests the parameter registry: widgets of a form are bound to parameters by their component names
 * and refreshed by updateAll, and setButtons switches registered buttons and active listeners
 * together.
 */
public class RegisterParamsNewTest {
    /** A parameter widget that shows "name=value". */
    public static class Widget extends JButton implements ParameterInterface {
        /**
         * Casts to ParamInteger, so this widget suits only integer parameters such as gamma.
         */
        public void setParam(Param param) {
            setText(param.getName() + "=" + ((ParamInteger) param).getValue());
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        ScannerStandIn.main(new String[0]);
        ImageInterface.get("127.0.0.1");
    }

    @Test
    public void widgetIsBoundByItsNameAndUpdateAllResetsIt() throws Exception {
        // The form is built from its .jfd description before registering, so the registry can find
        // the named widget in it.
        FormCreator fc = new FormCreator(FormLoader.load("rowe/common_components/interfaces/params/param_form.jfd"));
        fc.create();
        RegisterParamsNew.getInstance().registerParamsNew(fc);
        // The button named print_gamma2 shows the print section's gamma, which is 10 before the
        // change.
        JButton widget = fc.getButton("print_gamma2");
        assertEquals("gamma=10", widget.getText());
        Set_Get_Param.getInstance().setparamvalue("print", "gamma", "12");
        // After the value is set, updateAll gives the widget the new value 12.
        RegisterParamsNew.getInstance().updateAll();
        assertEquals("gamma=12", widget.getText());
    }

    @Test
    public void setButtonsLocksRegisteredButtonsAndTellsListeners() {
        JButton button = new JButton();
        boolean[] active = { true };
        RegisterParamsNew.getInstance().registerButtons(button);
        RegisterParamsNew.getInstance().registerNotifyActive(a -> active[0] = a);
        RegisterParamsNew.getInstance().setButtons(false);
        assertFalse(button.isEnabled());
        assertFalse(active[0]);
        // Locking the buttons leaves function_not_active false.
        assertFalse(RegisterParamsNew.function_not_active);
        RegisterParamsNew.getInstance().setButtons(true);
        assertTrue(button.isEnabled());
        assertTrue(active[0]);
    }
}
