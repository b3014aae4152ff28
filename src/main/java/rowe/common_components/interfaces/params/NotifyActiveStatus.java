package rowe.common_components.interfaces.params;

/**
 * Told when RegisterParamsNew.setButtons locks (false) or frees (true) the user interface.
 */
public interface NotifyActiveStatus {
    void setNotifiedActiveStatus(boolean active);
}
