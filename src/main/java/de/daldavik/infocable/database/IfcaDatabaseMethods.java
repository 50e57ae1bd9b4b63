/*
 * Base for database method classes bound to an IfcaDatabase. It narrows the inherited database to
 * that type, exposes the current planning, picks a row-lock clause from the planning type, and
 * wraps a JDBC ResultSet as a lazy stream.
 */
package de.daldavik.infocable.database;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.methods.DatabaseMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public abstract class IfcaDatabaseMethods extends DatabaseMethods {

    public static final String FOR_UPDATE_NOWAIT = " FOR UPDATE NOWAIT ";
    public static final String NO_SYMBOL_IS_ASSIGNED = "<html><font color = #808080> --- </font></html>";
    public static final int ORA00054_ERROR_CODE = 54;
    public static final int ORA01013_ERROR_CODE = 1013;
    public static final int ORA02292_ERROR_CODE = 2292;

    public IfcaDatabaseMethods(Database database) {
        super(database);
        // The check runs right after super, so a wrong database type fails construction, and the
        // cast in getDatabase cannot fail.
        if (!(database instanceof IfcaDatabase)) {
            throw new IllegalArgumentException("database must be of type IfcaDatabase");
        }
    }

    @Override
    public IfcaDatabase getDatabase() {
        return (IfcaDatabase) super.getDatabase();
    }

    public final Planning getPlanning() {
        return getDatabase().getPlanning();
    }

    public final boolean isPlv() {
        return getPlanning().getPlvTyp() == PlvTyp.PLV;
    }

    /**
     * The NOWAIT clause is padded with spaces so it can be appended to a query; it is returned
     * only when the planning type is not PLV, otherwise an empty string requests no row lock.
     */
    public final String forUpdateNowait() {
        if (!isPlv()) {
            return FOR_UPDATE_NOWAIT;
        }
        return "";
    }

    /**
     * Each tryAdvance moves the cursor once and passes the same ResultSet object on, so values
     * must be read inside the action; the size is unknown and the stream is sequential. Closing rs
     * is left to the caller.
     */
    protected Stream<ResultSet> resultSet2Stream(ResultSet rs) {
        return StreamSupport.stream(new Spliterators.AbstractSpliterator<ResultSet>(Long.MAX_VALUE,
                java.util.Spliterator.NONNULL) {
            @Override
            public boolean tryAdvance(Consumer<? super ResultSet> action) {
                boolean next = false;
                try {
                    // An SQLException is logged and rethrown unchecked, so callers can tell an
                    // error from the end of the data.
                    next = rs.next();
                } catch (SQLException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    throw new IllegalStateException(e);
                }
                if (next) {
                    action.accept(rs);
                }
                return next;
            }

        }, false);
    }

}
