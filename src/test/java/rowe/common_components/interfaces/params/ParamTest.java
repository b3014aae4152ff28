package rowe.common_components.interfaces.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import rowe.common_components.interfaces.ImageInterface;
import standin.ScannerStandIn;

public class ParamTest {
    @BeforeClass
    public static void connect() throws Exception {
        ScannerStandIn.main(new String[0]);
        ImageInterface.get("127.0.0.1");
    }

    static Param param(String section, String name) throws Exception {
        return ImageInterface.get().getParamObjs(section).get(name);
    }

    @Test
    public void valueSetIsReadBack() throws Exception {
        ParamInteger copies = (ParamInteger) param("print", "copies");
        copies.setValue(5);
        assertEquals(5, copies.getValue());
        // The value is read through a fresh lookup as well as through the object it was set on.
        assertEquals(5, ((ParamInteger) param("print", "copies")).getValue());
    }

    @Test
    public void refusedValueRaisesValueErrorAndKeepsTheValue() throws Exception {
        ParamInteger quality = (ParamInteger) param("print", "jpeg_quality");
        try {
            // 1000 lies outside the allowed range, so the value is refused and the object keeps
            // 75.
            quality.setValue(1000);
            fail("out of range value accepted");
        } catch (ValueError e) {
            assertEquals(75, quality.getValue());
        }
        ParamList format = (ParamList) param("print", "file_format");
        try {
            // "doc" is not among the list's values, so the format stays "pdf".
            format.setValue("doc");
            fail("value not in the list accepted");
        } catch (ValueError e) {
            assertEquals("pdf", format.getValue());
        }
        // The string values read through Set_Get_Param are unchanged too.
        assertEquals("75", Set_Get_Param.getInstance().getparamvalue("print", "jpeg_quality"));
        assertEquals("pdf", Set_Get_Param.getInstance().getparamvalue("print", "file_format"));
    }

    @Test
    public void notifyHearsTheChangeOfItsParameter() throws Exception {
        List<String> heard = new ArrayList<String>();
        // The listener gets section, name and value; exactly one call for print.rotation is
        // expected after the change.
        RegisterParamsNew.getInstance().registerNotifyObj((s, n, v) -> heard.add(s + "." + n + "=" + v), "print", "rotation");
        ((ParamList) param("print", "rotation")).setValue("90");
        assertEquals(List.of("print.rotation=90"), heard);
    }
}
