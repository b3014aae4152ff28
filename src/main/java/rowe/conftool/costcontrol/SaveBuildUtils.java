package rowe.conftool.costcontrol;

/**
 * Helpers of the cost-control pages for saving; the order report only holds one.
 */
public class SaveBuildUtils {
}
