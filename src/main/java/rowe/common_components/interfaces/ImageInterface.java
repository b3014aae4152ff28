package rowe.common_components.interfaces;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import rowe.common_components.Logging;
import rowe.common_components.interfaces.params.Param;

/**
 * The connection to the scanner's server: an XML-RPC client to the host given at start, on PORT. Each
 * connection works in a session opened on the server; every call goes through call(), which sends the
 * session id as the first argument. Faults of the server become ImageInterfaceException.
 */
public class ImageInterface {
    public static final int PORT = 10080;

    private static ImageInterface instance;

    private final String host;
    private final XmlRpcClient client = new XmlRpcClient();
    private String sessionID = "";
    private String sessionIDacc = "";
    protected double unitToMmFactor = 1.0;

    private ImageInterface(String host, String sessionId) throws ImageInterfaceException, IOException {
        this.host = host;
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http", host, PORT, "/RPC2"));
        config.setEnabledForExtensions(true);
        client.setConfig(config);
        sessionID = (String) call("session.open", sessionId);
    }

    /** Connects to the server on host in a new session; it becomes the connection get() returns. */
    public static synchronized ImageInterface get(String host) throws ImageInterfaceException, IOException {
        return get(host, "");
    }

    /** Connects to the server on host in the given session (opened if the server does not know it). */
    public static synchronized ImageInterface get(String host, String sessionId) throws ImageInterfaceException, IOException {
        instance = new ImageInterface(host, sessionId);
        return instance;
    }

    public static synchronized ImageInterface get() throws ImageInterfaceException {
        if (instance == null) {
            throw new ImageInterfaceException("not connected to the scanner server");
        }
        return instance;
    }

    /** A second connection to the same host and session, for other threads. */
    public static ImageInterface getNew() throws ImageInterfaceException, IOException {
        return new ImageInterface(get().host, get().sessionID);
    }

    /** Calls a method of the server with the session id before the given arguments. */
    public Object call(String method, Object... params) throws ImageInterfaceException {
        Object[] args = new Object[params.length + 1];
        args[0] = sessionID;
        System.arraycopy(params, 0, args, 1, params.length);
        try {
            return client.execute(method, args);
        } catch (XmlRpcException e) {
            throw new ImageInterfaceException(method + ": " + e.getMessage());
        }
    }

    /** Any server method by name; a failure is returned in the fault shape {faultCode, faultString}. */
    public Object callXmlRpcFunction(String method, Vector params) {
        try {
            return call(method, params.toArray());
        } catch (ImageInterfaceException e) {
            Logging.getLogger().error(e.getMessage());
            HashMap<String, Object> fault = new HashMap<String, Object>();
            fault.put("faultCode", 1);
            fault.put("faultString", e.getMessage());
            return fault;
        }
    }

    public void close() throws ImageInterfaceException, IOException {
        call("session.close");
    }

    public String getHost() {
        return host;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionIDacc() {
        return sessionIDacc;
    }

    /** Opens the session of the cost control (accounting). */
    public void initAccSession() throws ImageInterfaceException {
        sessionIDacc = (String) call("session.open", "");
    }

    /** The parameters of a section, by name, as Param objects of their type. */
    public HashMap<String, Param> getParamObjs(String section) throws ImageInterfaceException {
        HashMap<String, Param> params = new HashMap<String, Param>();
        for (Object o : (Object[]) call("param.section", section)) {
            Param p = Param.create((HashMap<String, Object>) o, section);
            params.put(p.getName(), p);
        }
        return params;
    }

    /** {faultCode, faultString, paperReady, scanRun, jam, buttonPressed, sensors}. */
    public Object getScannerStatus() throws ImageInterfaceException {
        return call("status.scanner");
    }

    public void getLicenses(String type) throws ImageInterfaceException {
        call("status.licenses", type);
    }

    public void wakeUpFromPowersafe() throws ImageInterfaceException {
        call("status.wakeup");
    }

    public void setUnitToMmFactor(Double factor) {
        unitToMmFactor = factor;
    }

    /** A feature switch of the server (section "options"). */
    public boolean getOptions(String key) throws ImageInterfaceException {
        return Boolean.parseBoolean((String) call("param.get", "options", key));
    }

    // ---- the image of the session: scans, output, previews and cut-outs ----

    private ImageInfo info = new ImageInfo();
    private HashMap<String, Object> infoParams = new HashMap<String, Object>();

    /** An image sent as encoded bytes (png); none (null) if there are none. */
    public static Image image(Object bytes) {
        try {
            return bytes == null || ((byte[]) bytes).length == 0 ? null : ImageIO.read(new ByteArrayInputStream((byte[]) bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Scans; meanwhile strips numObjects wide (0: none) go to the session's listener (port 10001). "" when done. */
    public String scanImage(int numObjects) throws ImageInterfaceException {
        String ret = (String) call("image.scan", numObjects);
        refreshInfoParams();
        return ret;
    }

    /** Scans and outputs the region (0,0,0,0 = all) on every paramlist with copies; strips previewWidth wide. */
    public void copyImage(int previewWidth, int x, int y, int w, int h) throws ImageInterfaceException {
        try {
            call("image.copy", previewWidth, x, y, w, h);
        } finally {
            refreshInfoParams();
        }
    }

    public void printImage(int x, int y, int w, int h) throws ImageInterfaceException {
        call("image.print", x, y, w, h);
    }

    /** Saves the region (userAnswered, in a set: all pages of the set) in the format of the active paramlist. */
    public void saveImage(String fileLocation, int x, int y, int w, int h, boolean userAnswered) throws ImageInterfaceException {
        call("image.save", fileLocation, x, y, w, h, userAnswered);
    }

    /** The region x, y, w, h of the raw image (0,0,0,0 = all) as output, wOut pixels wide. */
    public Image getImage(int x, int y, int w, int h, int wOut) throws ImageInterfaceException {
        return image(call("image.get", x, y, w, h, wOut));
    }

    public void makePreview(int w, int h) throws ImageInterfaceException {
        call("image.makePreview", w, h);
        refreshInfoParams();
    }

    /** The preview made by makePreview (null if there is no image). */
    public Image getPreview() {
        try {
            return image(call("image.preview"));
        } catch (ImageInterfaceException e) {
            Logging.getLogger().error(e.getMessage());
            return null;
        }
    }

    public void setpreview_hq(boolean hq) throws ImageInterfaceException {
        call("image.hq", hq);
    }

    /** Size and resolution of the image as last read by refreshInfoParams. */
    public ImageInfo getImageInfo() {
        return info;
    }

    public int getInfoParam(String key) {
        Object v = infoParams.get(key);
        return v == null ? 0 : (Integer) v;
    }

    public void refreshInfoParams() throws ImageInterfaceException {
        infoParams = (HashMap<String, Object>) call("image.info");
        ImageInfo i = new ImageInfo();
        i.width = getInfoParam("width");
        i.height = getInfoParam("height");
        i.width_raw = getInfoParam("width_raw");
        i.height_raw = getInfoParam("height_raw");
        i.x_res = getInfoParam("x_res");
        i.y_res = getInfoParam("y_res");
        info = i;
    }

    public void resetImage() {
        try {
            call("image.reset");
            refreshInfoParams();
        } catch (ImageInterfaceException e) {
            Logging.getLogger().error(e.getMessage());
        }
    }

    /** Opens a file as the image: "OK", or "ERROR" if the server cannot read it. */
    public String setImage(File file) throws ImageInterfaceException, IOException {
        String ret = (String) call("image.open", file.getName(), Files.readAllBytes(file.toPath()));
        refreshInfoParams();
        return ret;
    }

    /** Sets a parameter, given as (section, name, value) or as (name, value, section). */
    public void setParams(String a, String b, String c) throws ImageInterfaceException {
        call("image.setParam", a, b, c);
    }

    public void setUsb2Mode() throws ImageInterfaceException {
        call("image.usb2");
    }

    /** Crops the image to the paper's edges. */
    public void setVirtualEdges() throws ImageInterfaceException {
        call("image.edges");
        refreshInfoParams();
    }

    /** {faultCode (0 = allowed), faultString} for [login, password]. */
    public HashMap getUserAllowed(Vector<String> loginAndPassword) throws ImageInterfaceException {
        return (HashMap) call("account.allowed", loginAndPassword.get(0), loginAndPassword.get(1));
    }

    /** {faultCode (0 = allowed), faultString, data {repl}}: may the user book on the account. */
    public HashMap getCcenterAllowed(Object account) throws ImageInterfaceException {
        return (HashMap) call("account.ccenter", String.valueOf(account));
    }
}
