/*
 * Deletes one stored free text, for an instance or a port, by its id inside a database
 * transaction. getDeleteStatement picks the table from the element's runtime type. The id is bound
 * into a cached prepared statement and the transaction is committed. Any SQLException or
 * RuntimeException rolls the transaction back and is rethrown, including the
 * IllegalArgumentException for an unsupported type.
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

public class DeleteFreeTextObjectMethods extends IfcaDatabaseMethods {

    private DeleteFreeTextObjectMethods(IfcaDatabase db) {
        super(db);
    }

    /**
     * Returns the object already registered for db, or creates and registers one, so later calls
     * with the same database get that same object.
     */
    public static DeleteFreeTextObjectMethods getInstance(IfcaDatabase db) {
        DeleteFreeTextObjectMethods deleteFreeTextObjectMethods = db.getDatabaseMethods(DeleteFreeTextObjectMethods.class);
        if (Objects.isNull(deleteFreeTextObjectMethods)) {
            deleteFreeTextObjectMethods = new DeleteFreeTextObjectMethods(db);
            db.addDatabaseMethods(deleteFreeTextObjectMethods);
        }
        return deleteFreeTextObjectMethods;
    }

    public void deleteFreeTextElement(AbstractFreeTextDbObject freeTextElement) throws SQLException {
        IfcaDatabase db = getDatabase();
        db.startTransaction();
        try {
            String sql = getDeleteStatement(freeTextElement);
            // The cache key ends with the element's class, so instance and port deletes each keep
            // their own cached statement instead of replacing one another.
            PreparedStatement ps = db.getPreparedStatement(DeleteFreeTextObjectMethods.class + "#"+freeTextElement.getClass(), db.prepareSql(sql));
            // The statement is shared through the cache, so binding and executing are locked
            // together; otherwise another thread could bind its id in between.
            synchronized(ps) {
                ps.setObject(1, freeTextElement.getId());
                ps.execute();
            }
            db.commitTransaction();
        }
        catch(SQLException | RuntimeException ex) {
            db.rollbackTransaction();
            throw ex;
        }
    }

    private String getDeleteStatement(AbstractFreeTextDbObject freeTextElement) {
        if (freeTextElement instanceof InstanceFreeTextDbObject) {
            return """
                delete from INFOCABLE.TEXT_KTI~ where TXT_ID=?""";
        }
        else if (freeTextElement instanceof PortFreeTextDbObject) {
            return """
                delete from INFOCABLE.TEXT_POI~ where TXT_ID=?""";
        }
        throw new IllegalArgumentException(Objects.toString(freeTextElement));
    }
}
