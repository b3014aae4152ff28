package rowe.conftool.costcontrol;

/**
 * Runs a cost-control page: remembers the button pressed last and lets the page do its work.
 */
public class Cost_Adminclasses {
    private final CInterface page;
    private String function = "";

    public Cost_Adminclasses(AdminEntries.AdminEntry entry, CInterface page) {
	this.page = page;
    }

    public String getFunction() {
	return function;
    }

    public void run(String function) {
	this.function = function;
	page.getData();
    }
}
