package rowe.conftool.costcontrol;

/**
 * The pages of the cost-control administration.
 */
public class AdminEntries {
    public enum AdminEntry {
	ORDER_REPORT
    }
}
