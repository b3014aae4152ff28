package rowe.common_components.interfaces;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rowe.common_components.interfaces.params.Set_Get_Param;
import standin.ScannerStandIn;

/** Scans, favourites, print jobs and accounting through the scanner connection, against the stand-in. */
public class ScanJobsTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static Set_Get_Param sgp;
    static File data;

    @BeforeClass
    public static void connect() throws Exception {
        ScannerStandIn.main(new String[0]);
        data = ScannerStandIn.data;
        ScannerStandIn.data = tmp.newFolder("data");
        // A white page with a blue oval; the save test expects its 300 × 200 size back in the
        // written file.
        BufferedImage page = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 200);
        g.setColor(Color.BLUE);
        g.fillOval(40, 30, 200, 120);
        g.dispose();
        ScannerStandIn.page = tmp.newFile("page.png");
        ImageIO.write(page, "png", ScannerStandIn.page);
        ImageInterface.get("127.0.0.1");
        sgp = Set_Get_Param.getInstance();
        sgp.setparamvalue("scan", "dpi", "200");    // the page's resolution (it names none)
    }

    @AfterClass
    public static void restore() {
        ScannerStandIn.data = data;
        ScannerStandIn.page = null;
    }

    @Test
    public void scanThenSaveGivesAFileOfThePageSizeAtTheChosenFormat() throws Exception {
        ImageInterface.get().scanImage(0);
        sgp.setparamvalue("print", "file_format", "tiff");
        File out = new File(tmp.getRoot(), "out/scan.tif");
        ImageInterface.get().saveImage(out.getPath(), 0, 0, 0, 0, false);
        // A TIFF file begins with its byte order mark, "II" or "MM", so this shows that the chosen
        // format was used.
        assertTrue(new String(Files.readAllBytes(out.toPath()), 0, 2, "ISO-8859-1").matches("II|MM"));
        BufferedImage saved = ImageIO.read(out);
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void favouriteRoundTripRestoresAChangedParameter() {
        sgp.setparamvalue("print", "copies", "7");
        sgp.saveTemplate("user", "RoundTrip", false);
        sgp.setparamvalue("print", "copies", "1");
        // Loading must replace the changed copies value 1 with the favourite's 7.
        sgp.loadTemplate("", "RoundTrip");
        assertTrue(sgp.getTemplateLoaded());
        assertEquals("7", sgp.getparamvalue("print", "copies"));
    }

    /**
     * State of the job with this id in the given job list, or null when the list holds no such
     * job.
     */
    static Object state(String id, String list) {
        for (Object j : (Object[]) sgp.getAllJobs(list)) {
            if (((HashMap) j).get("id").toString().equals(id)) {
                return ((HashMap) j).get("state");
            }
        }
        return null;
    }

    @Test
    public void holdAndCancelChangeTheJobList() throws Exception {
        ImageInterface.get().scanImage(0);
        sgp.setparamvalue("print", "printer", "ROWE_ecoPrint_i4");
        ImageInterface.get().printImage(0, 0, 0, 0);
        Object[] jobs = (Object[]) sgp.getAllJobs("active");
        // The newest active job, taken as the last in the list, is the one just printed.
        String id = ((HashMap) jobs[jobs.length - 1]).get("id").toString();
        sgp.holdJob("hold", id);
        assertEquals("STOPPED", state(id, "active"));
        sgp.cancelJob(id);
        assertNull(state(id, "active"));
        // A cancelled job leaves the active list and is listed as done with the state CANCELED.
        assertEquals("CANCELED", state(id, "done"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertFalse(sgp.userValid("administrator", "wrong"));
        assertTrue(sgp.userValid("administrator", "admin"));
    }
}
