package rowe.common_components;

import java.io.File;

public class Inkscape {
    /** The Inkscape executable of this machine (on the PATH or in the Windows program folders), or null. */
    public static File getInkscapeExe() {
        String dirs = System.getenv("PATH") + File.pathSeparator + System.getenv("ProgramFiles") + "\\Inkscape\\bin"
                + File.pathSeparator + System.getenv("ProgramFiles") + "\\Inkscape";
        for (String dir : dirs.split(File.pathSeparator)) {
            for (String name : new String[] {"inkscape.exe", "inkscape"}) {
                File f = new File(dir, name);
                if (f.isFile() && f.canExecute()) {
                    return f;
                }
            }
        }
        return null;
    }
}
