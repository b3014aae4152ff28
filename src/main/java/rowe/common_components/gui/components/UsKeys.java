package rowe.common_components.gui.components;

/** A key of the US layout: its character and its shifted character. */
public class UsKeys {
    private final String v;
    private final String c;

    public UsKeys(String v, String c) {
        this.v = v;
        this.c = c;
    }

    public String v() {
        return v;
    }

    public String c() {
        return c;
    }
}
