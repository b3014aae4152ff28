package rowe.common_components.interfaces;

/**
 * A call to the scanner's server failed or was refused by it.
 */
public class ImageInterfaceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImageInterfaceException(String msg) {
        super(msg);
    }
}
