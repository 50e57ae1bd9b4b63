/*
 * Keeps a stack of JDBC savepoints on the database's connection, with the newest at index 0.
 * setSavepoint switches the connection to manual commit before creating one. rollbackToSavepoint
 * and releaseSavepoint drop the given savepoint together with every newer one from the stack.
 */
package de.daldavik.infocable.database.methods.undo;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseConnection;
import de.daldavik.infocable.database.IfcaDatabaseMethods;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SavepointMethods extends IfcaDatabaseMethods {
    /**
     * Ordered newest first; index 0 is the current savepoint.
     */
    private List<Savepoint> savepoints = new ArrayList<>(2);

    private SavepointMethods(final Database database) {
        super(database);
    }

    /**
     * Relies on addDatabaseMethods returning the registered instance, which becomes the result.
     */
    public static SavepointMethods getInstance(final Database database) {
        // Holt die existierende oder erstelle eine neue Instanz
        return Optional.ofNullable(database.getDatabaseMethods(SavepointMethods.class)).orElseGet(() -> database.addDatabaseMethods(new SavepointMethods(database)));
    }

    private Connection getConnection() throws SQLException {
        // Holt die Datenbankverbindung und deaktiviert AutoCommit, falls nötig
        DatabaseConnection databaseConnection = getDatabase().getDatabaseConnection();
        // Savepoints only exist inside a transaction, so auto-commit is turned off before the
        // connection is handed out.
        if (databaseConnection.getAutoCommit()) {
            databaseConnection.setAutoCommit(false);
        }
        return databaseConnection.getConnection();
    }

    public Savepoint setSavepoint() throws SQLException {
        // Setzt einen neuen Savepoint
        savepoints.add(0, getConnection().setSavepoint());
        return getCurrentSavepoint();
    }

    public Savepoint getCurrentSavepoint() {
        // Holt den aktuellen (neuesten) Savepoint
        if (savepoints.size() > 0) {
            return savepoints.get(0);
        }
        return null;
    }

    public void rollbackToSavepoint(final Savepoint savepoint) throws SQLException {
        // Rollt zu einem bestimmten Savepoint zurück
        final int index = savepoints.indexOf(savepoint);
        if (index >= 0) {
            getConnection().rollback(savepoint);
            // Keeps only the savepoints older than the target: with [s3, s2, s1] and s2 at index
            // 1, the stack becomes [s1]. A savepoint not in the stack is ignored.
            savepoints = savepoints.subList(index + 1, savepoints.size());
        }
    }

    public void releaseSavepoint(final Savepoint savepoint) throws SQLException {
        // Entfernt einen bestimmten Savepoint
        final int index = savepoints.indexOf(savepoint);
        if (index >= 0) {
            // Removes index + 1 entries from the front, releasing newer savepoints first and the
            // given one last; releasing s2 in [s3, s2, s1] releases s3, then s2, and leaves [s1].
            for (int i = 0; i <= index; i++) {
                getConnection().releaseSavepoint(savepoints.remove(0));
            }
        }
    }
}
