package rowe.common_components.interfaces;

/**
 * Something that is told by a message when another part has finished its work.
 */
public interface Callback {
    void callback(String msg);
}
