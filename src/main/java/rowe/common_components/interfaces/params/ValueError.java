package rowe.common_components.interfaces.params;

/**
 * The server refused a parameter value (out of range or not allowed).
 */
public class ValueError extends Exception {
    private static final long serialVersionUID = 1L;

    public ValueError(String msg) {
        super(msg);
    }
}
