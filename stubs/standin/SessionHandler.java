/*
 * Stand-in for the scanner's server: the session.* calls (see ScannerStandIn).
 */
package standin;

import org.apache.xmlrpc.XmlRpcException;

public class SessionHandler {
    public String open(String sid, String id) {
        return Session.open(id).id;
    }

    public void close(String sid) {
        Session.close(sid);
    }

    public void sub(String sid, String type, String master) throws XmlRpcException {
        Session.get(sid).sub(type, master);
    }

    public void change(String sid, String mode) throws XmlRpcException {
        Session.get(sid).change(mode);
    }
}
