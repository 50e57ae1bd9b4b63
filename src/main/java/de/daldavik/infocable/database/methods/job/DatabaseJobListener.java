package de.daldavik.infocable.database.methods.job;

/**
 * Is called back by the {@link DatabaseJobFactory} on every state change of a job it started.
 */
public interface DatabaseJobListener {

    /**
     * @param databaseJob the job whose state changed
     * @param data further data of the change, may be empty
     */
    void recall(DatabaseJob databaseJob, Object... data);
}
