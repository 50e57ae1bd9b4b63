package de.daldavik.oda.core.exception;

import com.opendesign.core.OdError;

import de.daldavik.oda.logging.OdaLogging;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs errors of the ODA parts to the ODA log.
 */
public final class OdErrorLogger {

    private static final Logger LOG = Logger.getLogger(OdErrorLogger.class.getName());

    static {
        // The handler is added once, when the class is loaded, so every logged error also reaches
        // the ODA log.
        LOG.addHandler(OdaLogging.getInstance());
    }

    private OdErrorLogger() {
    }

    /**
     * Logs an error of the kernel with the complete description of its context.
     */
    public static void logOdError(OdError odError) {
        // Without a context the message of the error is used; String.valueOf turns a null
        // description into "null".
        String description = Objects.isNull(odError.context()) ? odError.getMessage()
                : String.valueOf(odError.context().completeDescription());
        LOG.log(Level.SEVERE, description, odError);
    }

    public static void logThrowable(Throwable throwable) {
        LOG.log(Level.SEVERE, throwable.getLocalizedMessage(), throwable);
    }
}
