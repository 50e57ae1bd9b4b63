package de.daldavik.oda.logging;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.SimpleFormatter;

/**
 * The log handler shared by the loggers of the ODA parts; it writes to {@code oda<n>.log} in the
 * temporary directory and, if that file cannot be opened, to the console.
 */
public final class OdaLogging {

    private static Handler handler;

    private OdaLogging() {
    }

    /**
     * Synchronized so that threads calling this at the same time create only one handler, which
     * every logger then shares.
     */
    public static synchronized Handler getInstance() {
        if (handler == null) {
            try {
                // %t is the temporary directory and %u a number that keeps the name unique when
                // another process holds the file; true appends to an existing log.
                handler = new FileHandler("%t/oda%u.log", true);
            } catch (IOException | SecurityException ex) {
                handler = new ConsoleHandler();
            }
            handler.setFormatter(new SimpleFormatter());
        }
        return handler;
    }
}
