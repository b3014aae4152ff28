package rowe.common_components.interfaces.params;

import java.util.HashMap;
import java.util.Vector;

/**
 * The printers of the server with their types ("rowe_led", "inkjet", "file", "mail"), the selected
 * printer (print.printer), and the storage drives announced by AppCon messages.
 */
public class PrinterType {
    private static PrinterType instance;

    private HashMap<String, String> printers = new HashMap<String, String>();
    private final Vector<String> drives = new Vector<String>();

    public static synchronized PrinterType getInstance() {
        if (instance == null) {
            instance = new PrinterType();
        }
        return instance;
    }

    /** Printer name -> type, read from the server when first asked and by Set_Get_Param.getPrinters. */
    public HashMap<String, String> getPrinters() {
        if (printers.isEmpty()) {
            Set_Get_Param.getInstance().getPrinters("all");
        }
        return printers;
    }

    void setPrinters(HashMap<String, String> printers) {
        this.printers = printers;
    }

    public String getPrinterType(String printer) {
        return getPrinters().getOrDefault(printer, "");
    }

    /** Whether a printer of that type is there. */
    public boolean getPrinterTypeState(String type) {
        return getPrinters().containsValue(type);
    }

    /** The selected printer: print.printer of the active paramlist. */
    public String getPrinter() {
        return Set_Get_Param.getInstance().getparamvalue("print", "printer");
    }

    public void setPrinter(String printer) {
        Set_Get_Param.getInstance().setparamvalue("print", "printer", printer);
    }

    public Vector getDrives() {
        return drives;
    }

    /** The newest drive comes first: the callers take elementAt(0) as the drive just announced. */
    public void newDrive(String drive) {
        drives.remove(drive);
        drives.add(0, drive);
    }

    public void removeDrive(String drive) {
        drives.remove(drive);
    }
}
