package rowe.conftool.rpcInterface;

import java.util.Vector;

/**
 * One XML-RPC call: the method, its parameters and the worker that gets the reply.
 */
public class RpcFunction {
    final String method;
    final Vector params;
    final ScanInterfaceWorker worker;

    public RpcFunction(String method, Vector params, ScanInterfaceWorker worker) {
	this.method = method;
	this.params = params;
	this.worker = worker;
    }
}
