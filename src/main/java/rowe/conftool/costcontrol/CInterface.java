package rowe.conftool.costcontrol;

/**
 * A page of the cost-control administration, run by its Cost_Adminclasses.
 */
public interface CInterface {
    /** Does what the page's last pressed button (getAdminclasses().getFunction()) asks for. */
    void getData();

    Cost_Adminclasses getAdminclasses();

    String getHeaderText();
}
