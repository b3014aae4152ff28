package rowe.common_components.interfaces.params;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.ImageInterface;
import rowe.common_components.interfaces.ImageInterfaceException;
import spm.panels.Panel_index_colors;

/**
 * What the user interface asks of the scanner's server, on the connection ImageInterface.get().
 * Parameters and settings are parameters of a section (param.* calls of the server); errors of the
 * server are logged and give empty results ("", false, 0, empty lists and maps).
 */
public class Set_Get_Param {
    private static Set_Get_Param instance;
    private static boolean newPopupVisible = false;
    private static Cursor blankCursor;
    private String login;

    public static synchronized Set_Get_Param getInstance() {
        if (instance == null) {
            instance = new Set_Get_Param();
        }
        return instance;
    }

    /** Another object for other threads and long-lived fields (same connection and session). */
    public static Set_Get_Param getNew() {
        return new Set_Get_Param();
    }

    /** The one path to the server of this class: a failed call is logged and gives null. */
    protected Object call(String method, Object... params) {
        try {
            return ImageInterface.get().call(method, params);
        } catch (ImageInterfaceException e) {
            Logging.getLogger().error(e.getMessage());
            return null;
        }
    }

    protected static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    protected static Vector vector(Object o) {
        return o == null ? new Vector() : new Vector(Arrays.asList((Object[]) o));
    }

    protected static HashMap map(Object o) {
        return o == null ? new HashMap() : (HashMap) o;
    }

    private int intValue(String section, String name) {
        try {
            return Integer.parseInt(getparamvalue(section, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean boolValue(String section, String name) {
        return Boolean.parseBoolean(getparamvalue(section, name));
    }

    // ---- parameters of a section ("print" is the active paramlist) ----

    public String getparamvalue(String section, String name) {
        return str(call("param.get", section, name));
    }

    /** Sets a value; the registered Notify objects are not told (see setparamvalueNotify). */
    public void setparamvalue(String section, String name, String value) {
        call("param.set", section, name, value);
    }

    public void setparamvalueNotify(String section, String name, String value) {
        setparamvalue(section, name, value);
        RegisterParamsNew.getInstance().paramChanged(section, name, value);
    }

    public String getParamInSection(String name, String paramlist) {
        return getparamvalue(paramlist, name);
    }

    public void setParamInSection(String name, String value, String paramlist) {
        setparamvalue(paramlist, name, value);
    }

    /** The allowed values of a list parameter. */
    public Vector get_list_values(String section, String name) {
        return vector(call("param.values", section, name));
    }

    /** The names of the paramlists ("print", "print1", ...). */
    public Vector getParamlist() {
        return vector(call("param.lists"));
    }

    public String getActiveParamlist() {
        return str(call("param.active"));
    }

    public void setActiveParamlist(String paramlist) {
        call("param.activate", paramlist);
    }

    /** Drops the paramlists other than "print". */
    public void clearParamlist() {
        call("param.clear");
    }

    // ---- sessions and modes ----

    /** A new parameter context of the session ("print" with the master session, "scan_interrupt"). */
    public void new_session(String type, String masterSessionId) {
        call("session.sub", type, masterSessionId);
    }

    /** Back to a context ("copy", "scan", "scan_interrupt_off", ...). */
    public void change_session(String mode) {
        call("session.change", mode);
    }

    public String getSessionID() {
        try {
            return ImageInterface.get().getSessionID();
        } catch (ImageInterfaceException e) {
            return "";
        }
    }

    public void setMode(String mode) {
        setparamvalue("state", "mode", mode);
    }

    public void setThisMode(String mode) {
        setparamvalue("state", "this_mode", mode);
    }

    public void activateDemoMode() {
        setparamvalue("state", "demo_mode", "true");
    }

    public void setFrameCreated(String name) {
        setparamvalue("state", "frame_created", name);
    }

    public void setPrintPath(boolean on) {
        setparamvalue("state", "print_path", "" + on);
    }

    // ---- units and language ----

    /** {name, factor}: the active measurement unit and its size in mm. */
    public HashMap getActiveUnit() {
        String name = getparamvalue("settings", "unit");
        HashMap<String, Object> unit = new HashMap<String, Object>();
        unit.put("name", name);
        unit.put("factor", name.equals("inches") ? 25.4 : name.equals("centimeters") ? 10.0 : 1.0);
        return unit;
    }

    public String getActiveShortUnit() {
        String name = getparamvalue("settings", "unit");
        return name.equals("inches") ? "inch" : name.equals("centimeters") ? "cm" : "mm";
    }

    /** A value in mm in the unit of the given factor (mm per unit). */
    public double mmToUnit(String name, double value, float unitFactor) {
        return value / unitFactor;
    }

    /** {value: the language, values: Object[] of the languages offered}. */
    public HashMap getLanguage() {
        HashMap<String, Object> language = new HashMap<String, Object>();
        language.put("value", getparamvalue("settings", "language"));
        language.put("values", get_list_values("settings", "language").toArray());
        return language;
    }

    public void setLanguage(String lang) {
        setparamvalue("settings", "language", lang);
    }

    public boolean translateModus() {
        return boolValue("settings", "translate_modus");
    }

    public boolean useROWEKeyboards() {
        return boolValue("settings", "rowe_keyboards");
    }

    // ---- licences, status, printers ----

    /** {trial, sw_licenses: Object[], color, ...}. */
    public HashMap getLicenses(String type) {
        return map(call("status.licenses", type));
    }

    public boolean hasColorLicense() {
        return Boolean.TRUE.equals(getLicenses("color").get("color"));
    }

    /** {faultCode, faultString, paperReady, ...}; 300 = scan controller not running, 7 = standby. */
    public Object getScannerStatus() {
        return map(call("status.scanner"));
    }

    /** {service_error, calibration_error, ...: Boolean}. */
    public Object getCounter() {
        return map(call("status.counter"));
    }

    /** Switches a LED of the scanner ("profile1".."profile6", "on"/"off"). */
    public void setLed(String led, String state) {
        setparamvalue("leds", led, state);
    }

    /** Names of the printers of a type: "all", "rowe_design" (rowe_led and inkjet), "file", "mail"...; refreshes PrinterType. */
    public Vector getPrinters(String type) {
        HashMap<String, String> all = map(call("printer.list"));
        PrinterType.getInstance().setPrinters(all);
        Vector<String> names = new Vector<String>();
        for (Map.Entry<String, String> p : all.entrySet()) {
            String t = p.getValue();
            if (type.equals("all") || t.equals(type) || type.equals("rowe_design") && (t.equals("rowe_led") || t.equals("inkjet"))) {
                names.add(p.getKey());
            }
        }
        return names;
    }

    /** Whether the selected printer prints colour. */
    public boolean printerSupportsColor() {
        return Boolean.TRUE.equals(call("printer.color"));
    }

    /** {info, warning, error: Object[] of String}. */
    public HashMap getPrinterStatus(String printer) {
        return map(call("printer.status", printer));
    }

    /** {rolls: {roll<j>_width, roll<j>_res_length, roll<j>_medium: {enabled, value}}}. */
    public HashMap getPrinterRollInfo(String printer) {
        return map(call("printer.rolls", printer));
    }

    // ---- settings ----

    /** The cursor of all windows: hidden unless the cursor setting is on. */
    public Cursor getCursor() {
        if (getCursorValue().equals("1")) {
            return Cursor.getDefaultCursor();
        }
        if (blankCursor == null) {
            blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "none");
        }
        return blankCursor;
    }

    public String getCursorValue() {
        return getparamvalue("settings", "cursor");
    }

    public void setCursor(int on) {
        setparamvalue("settings", "cursor", "" + on);
    }

    /** Set while a popup opens, so that the popup below it does not close when it loses the focus. */
    public void setNewPopupVisible(boolean visible) {
        newPopupVisible = visible;
    }

    public boolean isOnePopupVisible() {
        return newPopupVisible;
    }

    /** Clears the flag of setNewPopupVisible once the new popup is shown or hidden. */
    public ComponentListener getPopupComponentAdapter() {
        return new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                newPopupVisible = false;
            }

            public void componentHidden(ComponentEvent e) {
                newPopupVisible = false;
            }
        };
    }

    public int getProtectScanmanagerSettings() {
        return intValue("settings", "protect_settings");
    }

    /** Seconds after which the favourite is reset. */
    public int getTimerDefault() {
        return intValue("settings", "timer_default");
    }

    public void setTimerDefault(String seconds) {
        setparamvalue("settings", "timer_default", seconds);
    }

    public boolean getShowMiniViewerTouch() {
        return boolValue("settings", "show_mini_viewer_touch");
    }

    public void setShowMiniViewerTouch(boolean on) {
        setparamvalue("settings", "show_mini_viewer_touch", "" + on);
    }

    /** "fast_scan" or "normal". */
    public String getPrescanMode() {
        return getparamvalue("settings", "prescan_mode");
    }

    public void setPrescanMode(String mode) {
        setparamvalue("settings", "prescan_mode", mode);
    }

    public boolean getPreviewBatchscan() {
        return boolValue("settings", "preview_batchscan");
    }

    public void setPreviewBatchscan(boolean on) {
        setparamvalue("settings", "preview_batchscan", "" + on);
    }

    public boolean useHighPerformance() {
        return boolValue("settings", "high_performance");
    }

    public void setHPActive() {
        setparamvalue("settings", "high_performance", "true");
    }

    /** Whether the user may correct the scale (y_scale_corr). */
    public boolean getUserScaleCorr() {
        return boolValue("settings", "user_scale_corr");
    }

    public String getUserManual() {
        return getparamvalue("settings", "user_manual");
    }

    /** What row "1".."4" of the info box shows. */
    public String getInfoRow(String rowNo) {
        return getparamvalue("settings", "info_row" + rowNo);
    }

    public void setInfoRow(String rowNo, String item) {
        setparamvalue("settings", "info_row" + rowNo, item);
    }

    public boolean getJoblistPowerUserNeeded() {
        return boolValue("settings", "joblist_power_user");
    }

    public void setJobListPowerUserNeeded(boolean on) {
        setparamvalue("settings", "joblist_power_user", "" + on);
    }

    /** Extensions of the files that can be opened. */
    public String[] getFileFormats() {
        return getparamvalue("settings", "file_formats").split(",");
    }

    /** Grey-to-bitonal colour mode of a colour-mode preset ("bw/line"); print.g2b_colormode until one is set. */
    public String getG2bColormode(String preset) {
        String mode = getparamvalue("g2b_colormode", preset);
        return mode.equals("") ? getparamvalue("print", "g2b_colormode") : mode;
    }

    public void setG2bColormode(String preset, String mode) {
        setparamvalue("g2b_colormode", preset, mode);
    }

    // ---- favourites and templates ("" = favourites; "twainMode", "tmp", colour presets "bw", "color_file"...) ----

    /** Names in a folder of templates: "favorites", "twain_favorite", "bw", ... */
    public Vector listDir(String dir) {
        return vector(call("template.list", dir));
    }

    public void loadTemplate(String dir, String name) {
        call("template.load", dir, name);
    }

    /** The session's settings and outputs (paramlists) become the template. */
    public void saveTemplate(String dir, String name, boolean flag) {
        call("template.save", dir, name, flag);
    }

    public void saveTemplateParamList(String favorite, String suffix) {
        saveTemplateParamList(favorite, suffix, true);
    }

    /** The active paramlist becomes section "print" + suffix of the favourite (saveAll: all values, else what differs). */
    public void saveTemplateParamList(String favorite, String suffix, boolean saveAll) {
        call("template.saveList", favorite, suffix, saveAll);
    }

    public void deleteTemplate(String name) {
        call("template.delete", name);
    }

    public void renameTemplate(String oldName, String newName) {
        call("template.rename", oldName, newName);
    }

    public boolean favExists(String name) {
        return Boolean.TRUE.equals(call("template.exists", name));
    }

    public Vector getTemplateSections(String dir, String favorite) {
        return vector(call("template.sections", dir, favorite));
    }

    public String getTemplateSectionValue(String dir, String favorite, String section, String name) {
        return str(call("template.value", dir, favorite, section, name));
    }

    /** Whether the last loadTemplate found its template. */
    public boolean getTemplateLoaded() {
        return Boolean.TRUE.equals(call("template.loaded"));
    }

    public void removeSection(String favorite, String section) {
        call("template.removeSection", favorite, section);
    }

    /** The favourite on profile button "1".."6" ("" if none). */
    public String getFavoriteButtons(String buttonNo) {
        return str(call("template.button", buttonNo));
    }

    /** Puts the favourite on a profile button ("0": on none). */
    public void setFavoriteButtons(String name, String value) {
        call("template.setButton", name, value);
    }

    public void setActiveFavorite(String name) {
        call("template.setActive", name);
    }

    public String getActiveFavorite() {
        return str(call("template.active"));
    }

    public String getLastLoadedFavorite() {
        return str(call("template.last"));
    }

    /** The favourite loaded into the session. */
    public String getSessionFavorite() {
        return str(call("template.session"));
    }

    /** B/W or colour for the file just added to the set, by its content. */
    public void autoDetectPreset() {
        call("template.autoDetect");
    }

    // ---- scans and images ----

    /** {out_colormode: RGB, GRAYSCALE or BITONAL}. */
    public HashMap getInfoImage() {
        return map(call("image.colormode"));
    }

    /** Of the active file of the set: {pages, width_raw, height_raw, x_res, y_res, colormode, fileformat, error}. */
    public HashMap getImageGetInfo() {
        return map(call("set.info"));
    }

    public Image getImagePreview(int width, int page, int[] sources) {
        setActivePage(page);
        return getImagePreview(width, sources);
    }

    /** The active page of the set as it will be printed. */
    public Image getImagePreview(int width, int[] sources) {
        return ImageInterface.image(call("set.output", width));
    }

    public HashMap getImagePreviewInfo() {
        return map(call("set.outputInfo"));
    }

    /** The active page of the set, fitted into w x h. */
    public Image getPreview(int w, int h) {
        return ImageInterface.image(call("set.preview", w, h));
    }

    /** The images stored in the session (pages of its set). */
    public Object[] getSubImageList() {
        return vector(call("set.images")).toArray();
    }

    public void setPreviewSources(int[] sources, boolean flag) {
        call("image.sources", Arrays.stream(sources).boxed().toArray(), flag);
    }

    public void startBatchscan(int mode, String filename, int number, int digits, int previewWidth) {
        call("image.batch", mode, filename, number, digits, previewWidth);
    }

    public void stopBatchscan(int mode) {
        call("image.batchStop", mode);
    }

    public int getBatchmode() {
        Object mode = call("image.batchmode");
        return mode == null ? 0 : (Integer) mode;
    }

    public void cancelScan() {
        call("image.cancel");
    }

    /** A white image of w x h mm. */
    public void createEmptyImage(double w, double h) {
        call("image.empty", w, h);
    }

    /** Adds the file to the set as its active file. */
    public void setImageSet(File file) {
        try {
            call("set.add", file.getName(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            Logging.getLogger().error(e.getMessage());
        }
    }

    /** The current image processing settings apply to the stored images too. */
    public void applyImageProcessing() {
        call("set.apply");
    }

    public void getFilteredDataSvg(String filename) {
        getFilteredDataSvg(filename, 0, 0, 0, 0);
    }

    /** Writes the region (0,0,0,0 = all) as an SVG file. */
    public void getFilteredDataSvg(String filename, int x, int y, int w, int h) {
        try {
            Files.writeString(new File(filename).toPath(), str(call("image.svg", x, y, w, h)));
        } catch (IOException e) {
            Logging.getLogger().error(e.getMessage());
        }
    }

    /** Puts the images of an SVG file onto the image at x, y mm. */
    public void uploadSvgImage(String filename, double x_mm, double y_mm) {
        try {
            call("image.uploadSvg", Files.readString(new File(filename).toPath()), x_mm, y_mm);
        } catch (IOException e) {
            Logging.getLogger().error(e.getMessage());
        }
    }

    /** Reads the palette (the stored one print.palette names, else the image's most frequent colours) into the
     *  index-colour editor, once the current event is done (the editor asks for it while it is being built). */
    public void getIndexedColors() {
        Object[] c = (Object[]) call("image.paletteGet");
        if (c == null) return;
        Color[] colors = new Color[c.length];
        for (int i = 0; i < c.length; i++) {
            Object[] rgb = (Object[]) c[i];
            colors[i] = new Color((Integer) rgb[0], (Integer) rgb[1], (Integer) rgb[2]);
        }
        SwingUtilities.invokeLater(() -> Panel_index_colors.getInstance().setInterfaceColors(colors));
    }

    /** Stores the index-colour editor's colours as a palette under a name (flag: only for a preview). */
    public void setIndexedColors(String palette, boolean flag) {
        Vector<Vector<Integer>> v = new Vector<Vector<Integer>>();
        for (Color c : Panel_index_colors.getInstance().getInterfaceColors()) {
            v.add(new Vector<Integer>(Arrays.asList(c.getRed(), c.getGreen(), c.getBlue())));
        }
        call("image.palette", palette, flag, v);
    }

    public void deleteIndexColors(String palette) {
        call("image.paletteDelete", palette);
    }

    /** {box: {link, user, public}}, or {faultCode: 1} if there are none. */
    public HashMap getScanBoxes() {
        return map(call("image.boxes"));
    }

    // ---- sets: pages printed or saved together ----

    public void start_stop_Set(String action) {
        call("set.start", action);
    }

    public boolean getSetActive() {
        return Boolean.TRUE.equals(call("set.active"));
    }

    public boolean getSetScan() {
        return Boolean.TRUE.equals(call("set.scan"));
    }

    public void setSetScan(boolean on) {
        call("set.setScan", on);
    }

    public int getNumSetFiles() {
        Object n = call("set.count");
        return n == null ? 0 : (Integer) n;
    }

    /** Makes a file of the set active; its print options become the session's. */
    public void setActiveSetFile(int index) {
        call("set.select", index);
    }

    public void setActiveSetFiles(int[] indices) {
        call("set.selectMany", (Object) Arrays.stream(indices).boxed().toArray());
    }

    public void moveActiveSetFile(int newIndex) {
        call("set.move", newIndex);
    }

    public void removeSetFile(int index) {
        call("set.remove", index);
    }

    public void removeLastSetFile() {
        call("set.removeLast");
    }

    /** Drops the files after the first numSetFiles (after a cancelled scan). */
    public void removeLastSetFileCancel(int numSetFiles) {
        call("set.truncate", numSetFiles);
    }

    public void saveActiveSetFileOptions() {
        call("set.saveOptions");
    }

    public void saveActiveSetFileOptionsForAllFiles() {
        call("set.saveOptionsAll");
    }

    /** Page 1..n of the active (multipage) file. */
    public void setActivePage(int page) {
        call("set.page", page);
    }

    public void printSet() {
        call("set.print");
    }

    public void loadJobFromSpooler(int id) {
        call("set.loadJob", id);
    }

    // ---- print jobs ----

    /** Active jobs of a printer: Object[] of {id, user, created, printer, size, state, state_info, pages, pages_printed, priority}. */
    public Object getJoblist(String printer) {
        return vector(call("spooler.printerJobs", printer)).toArray();
    }

    /** Jobs of the list "active", else the done ones. */
    public Object getAllJobs(String list) {
        return vector(call("spooler.jobs", list)).toArray();
    }

    /** "hold" or "resume". */
    public void holdJob(String action, String jobNo) {
        call("spooler.hold", action, jobNo);
    }

    public void cancelJob(String jobNo) {
        call("spooler.cancel", jobNo);
    }

    public void cancelAllJobs() {
        call("spooler.cancelAll");
    }

    // ---- accounting ----

    public String getCurrentUser() {
        return str(call("account.user"));
    }

    /** The user who logged in, or the user of this computer while no login was given. */
    public void setCurrentUser() {
        call("account.setUser", login != null ? login : System.getProperty("user.name"));
    }

    public void setCurrentUser(String login) {
        this.login = login;
        call("account.setUser", login);
    }

    public boolean userValid(String user, String password) throws ImageInterfaceException {
        return Boolean.TRUE.equals(ImageInterface.get().call("account.valid", user, password));
    }

    private boolean accountSetting(String key) {
        return Boolean.parseBoolean(str(call("account.setting", key)));
    }

    public boolean getAccountUserLoginNeeded() {
        return accountSetting("login_needed");
    }

    public boolean getAccountUserEditable() {
        return accountSetting("user_editable");
    }

    public boolean getAccountUserListVisible() {
        return accountSetting("list_visible");
    }

    public boolean getForceAccounting() {
        return accountSetting("force_accounting");
    }

    public boolean getAccountValidation() {
        return accountSetting("validation");
    }

    public String getDefaultAccount() {
        return str(call("account.setting", "default_account"));
    }

    public String getCurrentAccount() {
        return getparamvalue("print", "account");
    }

    /** Whether the user may book on the account. */
    public boolean getCostcenterAllowed(Object account, boolean flag) {
        return Integer.valueOf(0).equals(map(call("account.ccenter", String.valueOf(account))).get("faultCode"));
    }
}
