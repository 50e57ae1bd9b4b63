package de.daldavik.infocable.database.methods.job;

import java.sql.SQLException;

/**
 * A PL/SQL block that runs as a job in a database session of its own, so the program's session
 * stays free meanwhile. Only {@link JobState#Running} is not final.
 */
public class DatabaseJob {

    /**
     * State of a job.
     */
    public enum JobState {
        /** started and not yet ended */
        Running,
        /** ended without error */
        Done,
        /** dropped before it ended */
        Canceled,
        /** ended with an error, see {@link DatabaseJob#getSqlException()} */
        Failed;

        public boolean isFinished() {
            return this != Running;
        }
    }

    private final String plSql;
    private volatile JobState jobState = JobState.Running;
    private volatile SQLException sqlException = null;

    DatabaseJob(String plSql) {
        this.plSql = plSql;
    }

    String getPlSql() {
        return plSql;
    }

    public JobState getJobState() {
        return jobState;
    }

    /**
     * Returns the error the job ended with, or null.
     */
    public SQLException getSqlException() {
        return sqlException;
    }

    /**
     * Moves a running job to its final state; a job that has ended keeps its state.
     *
     * @return true if the state was changed
     */
    synchronized boolean finish(JobState finalState, SQLException exception) {
        // Only a running job changes, and only to a final state. The lock lets the first of cancel
        // and end win, and the other call gets false.
        if (jobState.isFinished() || !finalState.isFinished()) {
            return false;
        }
        // The error is set before the state, so a reader who sees Failed also sees its error.
        sqlException = exception;
        jobState = finalState;
        return true;
    }

    @Override
    public String toString() {
        return "DatabaseJob [state=" + jobState + "]";
    }
}
