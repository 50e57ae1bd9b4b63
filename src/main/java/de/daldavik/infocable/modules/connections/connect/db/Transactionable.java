/*
 * Declares start, commit and rollback hooks for transactional work.
 */
package de.daldavik.infocable.modules.connections.connect.db;

public interface Transactionable {

    public void startTransaction();

    public void commitTransaction();

    public void rollbackTransaction();
}
