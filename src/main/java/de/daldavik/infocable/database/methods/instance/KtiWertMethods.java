/*
 * Sets the Zustand attribute of one kti record with a single anonymous PL/SQL block. The block
 * first removes every KTI_WERT link of that ktiId whose WERT_ID belongs to attribute
 * AT_ID_ZUSTAND. It then links each ATTWERT value of that attribute whose text equals the given
 * Zustand, so any earlier Zustand value is replaced rather than added to.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.constants.AttributeConstants;
import de.daldavik.infocable.model.records.Zustand;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

public class KtiWertMethods extends IfcaDatabaseMethods {

    /**
     * Default Constructor.
     *
     *
     * @param database a Database object.
     *
     */

    public KtiWertMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered on the database, creating and registering one on first use.
     */
    public static KtiWertMethods getInstance(IfcaDatabase database) {
        KtiWertMethods ktiWertMethods = database.getDatabaseMethods(KtiWertMethods.class);
        if (Objects.isNull(ktiWertMethods)) {
            ktiWertMethods = new KtiWertMethods(database);
            database.addDatabaseMethods(ktiWertMethods);
        }
        return ktiWertMethods;
    }

    /**
     * If no ATTWERT row has the given text, the old links are still deleted and none is inserted;
     * if several rows match, each one is linked.
     */
    public void updateZustand(long ktiId, Zustand zustand) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "declare " +
                " atId NUMBER := ?; " +
                " ktiId NUMBER := ?; " +
                " zustand VARCHAR2(128) := ?;" +
                "begin " +
                " delete INFOCABLE.KTI_WERT~ kw " +
                " where kw.KTI_ID=ktiId " +
                " and exists " +
                "   (select aw.WERT_ID " +
                "    from INFOCABLE.ATTWERT aw " +
                "    where aw.AT_ID=atId and aw.WERT_ID=kw.WERT_ID);" +
                "  insert into INFOCABLE.KTI_WERT~ (KTI_ID, WERT_ID) " +
                " select ktiId, aw.WERT_ID " +
                "  from INFOCABLE.ATTWERT aw " +
                " where aw.AT_ID=atId and aw.WERT=zustand;" +
                "end;";


        // The statement is cached under a fixed key, so binding and execution run while holding
        // its lock to keep concurrent callers from mixing parameters.
        PreparedStatement ps = db.getPreparedStatement(KtiWertMethods.class + "#updateZustand",
                db.prepareSql(sql));
        synchronized (ps) {
            // Parameters follow the declare order in the block: atId, ktiId, zustand.
            ps.setLong(1, AttributeConstants.AT_ID_ZUSTAND); // Attributname Zustand
            ps.setLong(2, ktiId);
            ps.setString(3, zustand.getWert());
            ps.execute();
        }
    }
}
