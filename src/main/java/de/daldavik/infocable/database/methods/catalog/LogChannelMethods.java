/*
 * Reads log channels from LOGKANAL by LK_ID, asking the CatalogFactory first and building a
 * LogChannel from the row only when the factory has none. getInstance returns the instance
 * registered with the database, or registers a new one.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.LogChannel;
import de.daldavik.infocable.model.factory.CatalogFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

public class LogChannelMethods extends IfcaDatabaseMethods {

    /**
     * Field initializers run after super(database) returns, so getDatabase already sees the
     * database passed to the constructor.
     */
    private final IfcaDatabase ifcadb = super.getDatabase();
    private final CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);

    /**
     * Liefert die bei der {@link Database} angemeldete Instanz oder legt
     * eine neue an und meldet sie an.
     *
     * @param database
     * @return eine Instanz der Klasse LogChannelMethods
     */
    public static LogChannelMethods getInstance(Database database) {
        // orElseGet calls addDatabaseMethods only when no instance is registered, and callers
        // receive whatever that call returns.
        return Optional.ofNullable(database.getDatabaseMethods(LogChannelMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new LogChannelMethods(database)));
    }

    public LogChannelMethods(Database database) {
        super(database);
    }

    public LogChannel getLogChannel(long lk_id) throws SQLException {
        LogChannel logChannel = factory.getLogChannel(lk_id);
        if (logChannel != null) {
            return logChannel;
        }
        String sql = "select * from LOGKANAL where LK_ID=?";
        PreparedStatement ps = ifcadb.getPreparedStatement(
                this.getClass().getSimpleName() + ".getLogChannel.byId",
                ifcadb.prepareSql(sql));
        ps.setLong(1, lk_id);
        ResultSet rs = ps.executeQuery();
        // first() returns false when the result has no rows, so an unknown LK_ID yields null.
        return rs.first() ? factory.createLogChannel(rs) : null;
    }
}
