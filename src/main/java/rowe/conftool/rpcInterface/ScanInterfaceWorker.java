package rowe.conftool.rpcInterface;

/**
 * Receives the reply of an RpcFunction run by a ScanInterface connector.
 */
public interface ScanInterfaceWorker {
    void getData();

    void setData(Object data);

    void setResult(Object result, String method);

    void setError(Object error, String method);
}
