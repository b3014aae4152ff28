package rowe.conftool.rpcInterface;

import java.net.URL;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import rowe.common_components.interfaces.ImageInterface;

/**
 * The ConfigManager's connections to the scanner server on this machine: connector for the scan
 * interface and printers, ccConnector for the cost control. Each works in a session of its own.
 */
public class ScanInterface {
    public static Connector connector;
    public static Connector ccConnector;

    public ScanInterface() throws Exception {
	connector = new Connector("localhost");
	ccConnector = new Connector("localhost");
    }

    public static class Connector {
	private final XmlRpcClient client = new XmlRpcClient();
	private final String sessionID;

	Connector(String host) throws Exception {
	    XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	    config.setServerURL(new URL("http", host, ImageInterface.PORT, "/RPC2"));
	    config.setEnabledForExtensions(true);
	    client.setConfig(config);
	    sessionID = (String) client.execute("session.open", new Object[] {"", ""});
	}

	public String getSessionID() {
	    return sessionID;
	}

	/** Runs the call on a thread of its own and hands the reply or the fault to the function's worker. */
	public void execute(final RpcFunction f) {
	    new Thread("ScanInterface " + f.method) {
		public void run() {
		    Object result;
		    try {
			result = client.execute(f.method, f.params);
		    } catch (XmlRpcException e) {
			f.worker.setError(e.getMessage(), f.method);
			return;
		    }
		    f.worker.setResult(result, f.method);
		}
	    }.start();
	}
    }
}
