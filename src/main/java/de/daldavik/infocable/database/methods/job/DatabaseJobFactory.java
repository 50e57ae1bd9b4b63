package de.daldavik.infocable.database.methods.job;

import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Starts PL/SQL blocks as jobs of the database and watches them. Each job runs in a session of its
 * own, opened with the logon data of the database, so it works on committed data and does not
 * block the program's session. The listener is told on the event dispatch thread when the job
 * runs and when it has ended; whether it has ended is checked in the given interval. Like a job of
 * the database, a job goes on when the program's session ends.
 */
public class DatabaseJobFactory extends IfcaFactory {

    private static final Logger LOG = Logger.getLogger(DatabaseJobFactory.class.getName());

    /**
     * Keyed by the job object itself. An entry lives from the start until watch sees the end.
     */
    private final Map<DatabaseJob, RunningJob> runningJobs = new ConcurrentHashMap<>(2);
    private ExecutorService executor;

    public DatabaseJobFactory(IfcaDatabase database) {
        super(database);
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Daemon threads do not keep the program alive. Each job holds two threads, one
            // running and one watching.
            executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, DatabaseJobFactory.class.getSimpleName());
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    /**
     * Starts the PL/SQL block as a job. The listener is told once with the state Running and once
     * more when the job has ended (Done, Failed or Canceled).
     *
     * @param listener told about the state changes
     * @param plSql the PL/SQL block to run
     * @param checkIntervalMillis how often the end of the job is checked, in milliseconds
     * @throws SQLException if the job's session cannot be opened
     */
    public void startJob(DatabaseJobListener listener, String plSql, long checkIntervalMillis) throws SQLException {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(plSql);
        // The session is opened first, so if that fails nothing is registered and the listener is
        // not called.
        Connection connection = openJobConnection();
        DatabaseJob job = new DatabaseJob(plSql);
        RunningJob runningJob = new RunningJob(job, listener, connection);
        runningJobs.put(job, runningJob);
        // The listener hears of Running before the job is submitted, so this call comes before the
        // final one on the event dispatch thread.
        notify(runningJob);
        // future stays null until submit returns, and cancel copes with that.
        runningJob.future = getExecutor().submit(() -> runningJob.run());
        // At least 1 ms, so an interval of 0 or less does not spin.
        getExecutor().submit(() -> runningJob.watch(Math.max(1L, checkIntervalMillis)));
    }

    /**
     * Drops a running job; it ends with the state Canceled. A job that has ended is left as it is.
     */
    public void dropJob(DatabaseJob databaseJob) {
        RunningJob runningJob = runningJobs.get(databaseJob);
        // Only the call that moves the job to Canceled stops it. A second drop, or a drop of a job
        // that has ended, does nothing.
        if (runningJob != null && databaseJob.finish(DatabaseJob.JobState.Canceled, null)) {
            runningJob.cancel();
        }
    }

    /**
     * A session of its own with the logon data of the database; without logon data (inside the
     * database) the job uses the database's connection.
     */
    private Connection openJobConnection() throws SQLException {
        IfcaDatabase db = getDatabase();
        DatabaseInfo info = db.getDatabaseInfo();
        if (info == null || info.getUrl() == null) {
            // null makes run use the database's own connection.
            return null;
        }
        return DriverManager.getConnection(info.getUrl(), info.getUser(), info.getPasswd());
    }

    private void notify(RunningJob runningJob) {
        DatabaseJob job = runningJob.job;
        Runnable recall = () -> runningJob.listener.recall(job);
        if (SwingUtilities.isEventDispatchThread()) {
            recall.run();
        } else {
            SwingUtilities.invokeLater(recall);
        }
    }

    private final class RunningJob {
        private final DatabaseJob job;
        private final DatabaseJobListener listener;
        private final Connection ownConnection;
        private volatile Statement statement;
        private volatile Future<?> future;

        RunningJob(DatabaseJob job, DatabaseJobListener listener, Connection ownConnection) {
            this.job = job;
            this.listener = listener;
            this.ownConnection = ownConnection;
        }

        void run() {
            SQLException error = null;
            try {
                Connection connection = ownConnection != null ? ownConnection
                        : getDatabase().getDatabaseConnection().getConnection();
                try (Statement s = connection.createStatement()) {
                    // Published so that cancel from another thread can reach the running
                    // statement.
                    statement = s;
                    // A job dropped before this point is not executed at all.
                    if (!job.getJobState().isFinished()) {
                        s.execute(job.getPlSql());
                        // Only the job's own session is committed. The transaction of the shared
                        // connection is left to the program.
                        if (ownConnection != null && !ownConnection.getAutoCommit()) {
                            ownConnection.commit();
                        }
                    }
                } finally {
                    statement = null;
                }
            } catch (SQLException ex) {
                error = ex;
            } finally {
                closeOwnConnection();
            }
            // If the job was dropped, finish refuses and the state stays Canceled. An error caused
            // by the cancel is then not logged.
            if (error == null) {
                job.finish(DatabaseJob.JobState.Done, null);
            } else if (job.finish(DatabaseJob.JobState.Failed, error)) {
                LOG.log(Level.WARNING, error.getLocalizedMessage(), error);
            }
        }

        /**
         * Checks in the interval whether the job has ended and then tells the listener.
         */
        void watch(long intervalMillis) {
            try {
                // An interrupt ends the wait, and the listener is then told with whatever state
                // the job has.
                while (!job.getJobState().isFinished()) {
                    TimeUnit.MILLISECONDS.sleep(intervalMillis);
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            // Removed before the listener is told, so a drop from inside the listener leaves the
            // job alone.
            runningJobs.remove(job);
            DatabaseJobFactory.this.notify(this);
        }

        void cancel() {
            Statement s = statement;
            if (s != null) {
                try {
                    s.cancel();
                } catch (SQLException ex) {
                    LOG.log(Level.FINE, ex.getLocalizedMessage(), ex);
                }
            }
            // Only a job in its own session has its thread interrupted. A job on the database's
            // connection is stopped through its statement only.
            if (future != null && ownConnection != null) {
                future.cancel(true);
            }
        }

        private void closeOwnConnection() {
            if (ownConnection != null) {
                try {
                    ownConnection.close();
                } catch (SQLException ex) {
                    LOG.log(Level.FINE, ex.getLocalizedMessage(), ex);
                }
            }
        }
    }
}
