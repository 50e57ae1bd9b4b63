/*
 * Runs one database task and hands back any SQLException it raised as the call result instead of
 * throwing it. When debug mode is on, it also logs how long the task took, tagged with the task
 * name; with debug off nothing is logged.
 */
package de.daldavik.infocable.database.methods.flag;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.core.util.function.Performer;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

class CatalogTreeCallable implements Callable<SQLException> {

    private final String taskName;

    private final Performer<SQLException> performer;

    CatalogTreeCallable(String taskName, Performer<SQLException> performer) {
        this.taskName = taskName;
        this.performer = performer;
    }

    @Override
    public SQLException call() throws Exception {
        // The start time stays null unless debug is on, and logTimeConsuming skips logging for a
        // null start.
        Instant instant = null;
        try {
            if (DebugUtil.isDebug()) {
                instant = Instant.now();
            }
            performer.perform();
        } catch (SQLException e) {
            // Returning the exception lets a caller read it from the Future without unwrapping an
            // ExecutionException; a null result means success.
            return e;
        } finally {
            // Runs in finally, so the elapsed time is logged whether or not the task failed.
            logTimeConsuming(instant);
        }
        return null;
    }

    private void logTimeConsuming(Instant start) {
        Optional.ofNullable(start).ifPresent(i -> {
            String message = String.format("%s\t%.2f[s]",
                    taskName,
                    Duration.between(i, Instant.now()).toMillis() / 1e3);
            Logger.getLogger(CatalogTreeCallable.class.getName()).log(Level.INFO, message);
        });
    }

}
