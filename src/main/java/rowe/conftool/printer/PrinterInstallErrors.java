package rowe.conftool.printer;

import java.util.HashMap;

import rowe.conftool.Language;

/**
 * The messages of the printer installation's error codes (0 = no error).
 */
public class PrinterInstallErrors {
    public HashMap<Integer, String> codes = new HashMap<Integer, String>();

    public PrinterInstallErrors() {
	codes.put(0, "");
	for (int i = 1; i <= 15; i++)
	    codes.put(i, Language.__("printerInstallError" + i));
    }
}
