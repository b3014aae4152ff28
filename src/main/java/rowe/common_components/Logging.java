/*
 * Keeps one log4j logger for the whole program and points its output at a file. getLogger() is
 * static and works without getInstance().
 */
package rowe.common_components;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The one shared logger of the program, writing to the file set with {@link #setFileName(String)}.
 */
public class Logging {
    private static Logging instance;
    private static final Logger logger = Logger.getLogger("rowe");

    public static synchronized Logging getInstance() {
        if (instance == null) {
            instance = new Logging();
        }
        return instance;
    }

    public static Logger getLogger() {
        return logger;
    }

    public void setFileName(String name) {
        try {
            // Earlier appenders are dropped first, so a second call switches to the new file
            // instead of writing to both.
            logger.removeAllAppenders();
            // The final true appends to an existing file instead of overwriting it.
            logger.addAppender(new FileAppender(new PatternLayout("%d %-5p [%t] %m%n"), name, true));
        } catch (IOException e) {
            // The appenders are already removed here, so this logger has none of its own.
            e.printStackTrace();
        }
    }
}
