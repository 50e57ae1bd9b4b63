/*
 * Reads, updates, inserts and deletes the values of free attributes attached to an instance, where
 * each attribute type has its own value table named by the type. getInstance keeps one object per
 * database by registering it there. Each SQL text is passed through prepareSql, and the resulting
 * statement is fetched from the database's cache under a string key. It is then used inside a
 * block synchronized on that statement, because every caller using the same key shares its
 * parameters. Reading runs one query per attribute type, builds attributes and values through the
 * factories, marks each value as catalog-assigned or not, and adds it to the instance. The
 * single-value writers log failures and return false, while insertFreeAttributValues throws.
 */
package de.daldavik.infocable.database.methods.instance.freeAttribute;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.FreeAttribute;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.factory.FreeAttributeFactory;
import de.daldavik.infocable.model.factory.FreeAttributeValueFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.FreeAttributeType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methoden, um FreeAttributeValues aus der Datenbank zu lesen, zu ändern, zu
 * setzen.
 */
public class FreeAttributeValueMethods extends IfcaDatabaseMethods {

    /**
     * Public, but callers normally go through getInstance so that the object registered with the
     * database is reused.
     */
    public FreeAttributeValueMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object already registered for this database, or creates and registers one on
     * first use so later calls get the same object.
     */
    public static FreeAttributeValueMethods getInstance(IfcaDatabase database) {
        FreeAttributeValueMethods freeAttributeValueMethods = database.getDatabaseMethods(FreeAttributeValueMethods.class);
        if (freeAttributeValueMethods == null) {
            freeAttributeValueMethods = new FreeAttributeValueMethods(database);
            database.addDatabaseMethods(freeAttributeValueMethods);
        }
        return freeAttributeValueMethods;
    }

    /**
     * Liest die Werte der freien Attribute einer Instanz und fügt sie ihr hinzu.
     *
     * @param instance die Instanz, deren Attributwerte gelesen werden.
     * @return die Attributwerte der Instanz.
     * @throws java.sql.SQLException
     */
    public List<FreeAttributeValue> getFreeAttributeValues(Instance instance) throws SQLException {
        IfcaDatabase db = getDatabase();

        // The %s is replaced with the value table of one attribute type, and the ? binds the
        // instance id. Column 6 carries the value, whose JDBC type depends on that table.
        String sqlx = "select a.FR_ID, a.FR_TYP, a.FR_LABEL, a.FR_BESCHR, a.KN_ID, fr.VALUE from INFOCABLE.FR_ATTRIBUTE a, %s~ fr where fr.KTI_ID=? "
                + "and fr.FR_ID=a.FR_ID";
        // Runs one query per enum constant, so the values are added grouped by type in enum order.
        for (FreeAttributeType freeAttributeType : FreeAttributeType.values()) {
            String sql = String.format(sqlx, freeAttributeType.getKtiTableName());
            // The key contains the type, so each value table gets its own cached statement.
            // Without it, one key would map to the SQL of whichever table was prepared first.
            PreparedStatement ps = db.getPreparedStatement(FreeAttributeValueMethods.class + "#getFreeAttributeValues" + freeAttributeType, db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, instance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    FreeAttributeFactory freeAttributeFactory = FreeAttributeFactory.getFactory(db, FreeAttributeFactory.class);
                    FreeAttributeValueFactory freeAttributeValueFactory = FreeAttributeValueFactory.getFactory(db, FreeAttributeValueFactory.class);
                    while (rs.next()) {
                        /* ************************************************ */
                        /* ************ FrAttribute *********************** */
                        /* ************************************************ */
                        FreeAttribute freeAttribute = freeAttributeFactory.createFreeAttribute(rs.getLong(1), freeAttributeType, rs.getString(3), rs.getString(4), rs.getString(5));
                        /* ************************************************ */
                        /* ************ FreeAttributeValue *************** */
                        /* ************************************************ */
                        Object value;
                        switch (freeAttributeType) {
                            case DATE:
                                // Converts the timestamp to epoch milliseconds and maps SQL NULL
                                // and any time at or before the epoch to null. For example,
                                // 1970-01-01T00:00:00Z gives 0, and filter turns that into null.
                                value = Optional.ofNullable(rs.
                                        getTimestamp(6)).
                                        map(Timestamp::getTime).
                                        filter(time -> time > 0).
                                        orElse(null);
                                break;
                            case FLOAT:
                                // Per JDBC, getDouble returns 0.0 when the column is SQL NULL.
                                value = rs.getDouble(6);
                                break;
                            default:
                                // For the remaining types, such as VARCHAR, the driver's own
                                // object for the column is used as is.
                                value = rs.getObject(6);
                        }
                        FreeAttributeValue freeAttributeValue = freeAttributeValueFactory.createFreeAttributeValue(instance.getId(), freeAttribute, value);
                        freeAttributeValue.setValue(value);
                        // Runs a further query for each row on a different cached statement, so
                        // that statement's lock is taken while this one's is still held.
                        freeAttributeValue.setCatalogAssigned(isCatalogAssigned(instance, freeAttribute));
                        instance.addFreeAttributeValue(freeAttributeValue);
                    }
                }
            }
        }
        // Returns the instance's own collection rather than a list built here, so the result is
        // whatever addFreeAttributeValue kept, including values added before this call.
        return instance.getFreeAttributeValues();
    }

    /**
     * True if any catalog type linked to the attribute in FR_ATT_KT matches the instance. With no
     * rows it is false. Like the other methods, this statement is used under synchronization.
     */
    private boolean isCatalogAssigned(Instance instance, FreeAttribute freeAttribute) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select KT_TYP from INFOCABLE.FR_ATT_KT where FR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(FreeAttributeValueMethods.class + "#isCatalogAssigned", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, freeAttribute.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each KT_TYP row is tested in turn. The first match returns, and
                    // try-with-resources closes the result set before the lock is released.
                    if (StructureConstants.testInstance(instance, rs.getString(1))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Speichert den geänderten Wert eines freien Attributs.
     *
     * @param freeAttributeValue die FreeAttributeValue, dessen geänderte Eigenschaften
     * gespeichert werden sollen. Die Id ist der Zeiger auf dem Datensatz, der
     * aktualisiert wird.
     * @return true wenn die Veränderungen vorgenommen wurden; sonst Fehler.
     */
    public boolean updateFreeAttributeValue(FreeAttributeValue freeAttributeValue) {
        boolean success = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = null;
            // Picks the value table from the attribute type. The same type is appended to the
            // statement key, so each table's UPDATE is cached separately.
            switch (freeAttributeValue.getFreeAttribute().getFreeAttributeType()) {
                case DATE:
                    sql = "update INFOCABLE.KTI_FR_DATE~ set VALUE=? where KTI_ID=? and FR_ID=?";
                    break;
                case FLOAT:
                    sql = "update INFOCABLE.KTI_FR_FLOAT~ set VALUE=? where KTI_ID=? and FR_ID=?";
                    break;
                case VARCHAR:
                    sql = "update INFOCABLE.KTI_FR_VARCHAR~ set VALUE=? where KTI_ID=? and FR_ID=?";
                    break;
            }
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".updateFreeAttributeValue." + freeAttributeValue.getFreeAttribute().getFreeAttributeType(), sql);
            synchronized (ps) {
                switch (freeAttributeValue.getFreeAttribute().getFreeAttributeType()) {
                    case DATE:
                        // The stored date value is wrapped with Timestamp's millisecond
                        // constructor. A null date is bound as SQL NULL.
                        ps.setTimestamp(1, Optional.ofNullable(freeAttributeValue.getDateValue()).map(Timestamp::new).orElse(null));
                        break;
                    case FLOAT:
                        ps.setDouble(1, freeAttributeValue.getFloatValue());
                        break;
                    case VARCHAR:
                        ps.setString(1, freeAttributeValue.getStringValue());
                        break;
                }
                // The row is addressed by the value's own instance id (ktiId) and its attribute
                // id. The update count is not checked, so true means only that no SQLException
                // occurred.
                ps.setLong(2, freeAttributeValue.getKtiId());
                ps.setLong(3, freeAttributeValue.getFreeAttribute().getId());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            // Errors are logged at SEVERE and reported through the return value instead of being
            // thrown.
            success = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return success;
    }

    /**
     * Inserts one value row, listing the columns as VALUE, KTI_ID, FR_ID so that the bind order
     * matches the update statement.
     */
    public boolean insertFreeAttributeValue(FreeAttributeValue freeAttributeValue) {
        boolean success = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = null;
            switch (freeAttributeValue.getFreeAttribute().getFreeAttributeType()) {
                case DATE:
                    sql = "insert into INFOCABLE.KTI_FR_DATE~ (VALUE, KTI_ID, FR_ID ) values (?, ?, ?)";
                    break;
                case FLOAT:
                    sql = "insert into INFOCABLE.KTI_FR_FLOAT~ (VALUE, KTI_ID, FR_ID ) values (?, ?, ?)";
                    break;
                case VARCHAR:
                    sql = "insert into INFOCABLE.KTI_FR_VARCHAR~ (VALUE, KTI_ID, FR_ID ) values (?, ?, ?)";
                    break;
            }
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".insertFreeAttributeValue." + freeAttributeValue.getFreeAttribute().getFreeAttributeType(), sql);
            synchronized (ps) {
                switch (freeAttributeValue.getFreeAttribute().getFreeAttributeType()) {
                    case DATE:
                        ps.setTimestamp(1, Optional.ofNullable(freeAttributeValue.getDateValue()).map(Timestamp::new).orElse(null));
                        break;
                    case FLOAT:
                        ps.setDouble(1, freeAttributeValue.getFloatValue());
                        break;
                    case VARCHAR:
                        ps.setString(1, freeAttributeValue.getStringValue());
                        break;
                }
                // Uses the ktiId already set on the value, whereas insertFreeAttributValues takes
                // the id from the instance.
                ps.setLong(2, freeAttributeValue.getKtiId());
                ps.setLong(3, freeAttributeValue.getFreeAttribute().getId());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            success = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return success;
    }

    /**
     * Deletes one value row from the table of its type, matched on the value's ktiId and the
     * attribute id.
     */
    public boolean deleteFreeAttributeValue(FreeAttributeValue freeAttributeValue) {
        boolean success = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = null;
            switch (freeAttributeValue.getFreeAttribute().getFreeAttributeType()) {
                case DATE:
                    sql = "delete INFOCABLE.KTI_FR_DATE~ where KTI_ID=? and FR_ID=?";
                    break;
                case FLOAT:
                    sql = "delete INFOCABLE.KTI_FR_FLOAT~ where KTI_ID=? and FR_ID=?";
                    break;
                case VARCHAR:
                    sql = "delete INFOCABLE.KTI_FR_VARCHAR~ where KTI_ID=? and FR_ID=?";
                    break;
            }
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".deleteFreeAttributeValue." + freeAttributeValue.getFreeAttribute().getFreeAttributeType(), sql);
            synchronized (ps) {
                // Only the two key columns are bound here, so the parameter positions shift down
                // by one compared with update and insert.
                ps.setLong(1, freeAttributeValue.getKtiId());
                ps.setLong(2, freeAttributeValue.getFreeAttribute().getId());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            success = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return success;
    }

    /**
     * Speichert die Attributwerte der Instanz in der Datenbank. Dafür muss die
     * Instanz in der Datenbank vorher gespeichert werden, sonst Fehler.
     *
     * @param instance die Instanz, dessen Attributwerte eingefügt werden. Die
     * Attributwerte erhalten die Id der Instanz.
     * @throws SQLException
     */
    public void insertFreeAttributValues(Instance instance) throws SQLException {
        // Inserts each value in its own statement. An SQLException stops the loop, and the rows
        // already inserted are not undone here.
        IfcaDatabase db = getDatabase();
        for (FreeAttributeValue freeAttributeValue : instance.getFreeAttributeValues()) {
            String ktiTableName = freeAttributeValue.getFreeAttribute().
                    getFreeAttributeType().
                    getKtiTableName();
            // Here the column order is KTI_ID, FR_ID, VALUE, so the value is bound third.
            String sql = String.format("insert into %s~ (KTI_ID, FR_ID, VALUE)"
                    + " values (?, ?, ?)", ktiTableName);
            // The key includes the table name, so each value table gets its own cached INSERT,
            // separate from the one used by insertFreeAttributeValue.
            String key = FreeAttributeValueMethods.class
                    + "#insertFreeAttributValues@" + ktiTableName;
            PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, instance.getId());
                ps.setLong(2, freeAttributeValue.getFreeAttribute().getId());
                // getValue supplies an object typed for the attribute's table.
                ps.setObject(3, getValue(freeAttributeValue));
                ps.execute();
                // The instance id is stored on the value only after execute succeeds, so a failed
                // row keeps its previous ktiId.
                freeAttributeValue.setKtiId(instance.getId());
            }
        }
    }

    /**
     * Maps the attribute type to a bindable object: a double for FLOAT, a string for VARCHAR, and
     * a Timestamp (or null) for DATE. Any other type raises IllegalArgumentException carrying the
     * attribute's string form.
     */
    private Object getValue(FreeAttributeValue freeAttributeValue) {
        if (freeAttributeValue.getFreeAttribute().getFreeAttributeType() == FreeAttributeType.FLOAT) {
            return freeAttributeValue.getFloatValue();
        } else if (freeAttributeValue.getFreeAttribute().getFreeAttributeType() == FreeAttributeType.VARCHAR) {
            return freeAttributeValue.getStringValue();
        } else if (freeAttributeValue.getFreeAttribute().getFreeAttributeType() == FreeAttributeType.DATE) {
            return Optional.ofNullable(freeAttributeValue.getDateValue()).
                    map(Timestamp::new).orElse(null);
        } else {
            throw new IllegalArgumentException(
                    Objects.toString(freeAttributeValue.getFreeAttribute()));
        }
    }

}
