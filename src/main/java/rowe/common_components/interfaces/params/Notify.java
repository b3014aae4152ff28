package rowe.common_components.interfaces.params;

/**
 * Told when a parameter it is registered for (RegisterParamsNew.registerNotifyObj) changes.
 */
public interface Notify {
    void paramChanged(String section, String name, String value);
}
