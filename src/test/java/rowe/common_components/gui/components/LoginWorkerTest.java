package rowe.common_components.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rowe.common_components.interfaces.ImageInterface;

/** The job list's power-user login is checked against the stand-in's users. */
public class LoginWorkerTest {

    @Test
    public void refusesAWrongPasswordAndAcceptsThePowerUser() throws Exception {
	standin.ScannerStandIn.main(new String[0]);
	ImageInterface.get("localhost");
	LoginWorker worker = new LoginWorker(null);
	assertFalse(worker.login("power", "wrong"));
	assertFalse(worker.isLoggedIn());
	// A refused login leaves the user with id 0, while a successful one gives a positive id.
	assertEquals(0, worker.getUser().getId());
	assertTrue(worker.login("power", "power"));
	assertTrue(worker.isLoggedIn() && worker.getUser().getId() > 0);
    }
}
