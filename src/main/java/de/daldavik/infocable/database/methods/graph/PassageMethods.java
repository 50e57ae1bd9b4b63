package de.daldavik.infocable.database.methods.graph;

import de.daldavik.cafm.math.model.Dimension2DImpl;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.records.AttributeRecordMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.PassageFactory;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.routing.Passage;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * Methods to fetch passages from database.
 */
public class PassageMethods extends IfcaDatabaseMethods {
   
    /**
     * Reuses the methods object registered with the database and registers a new one on first use.
     */
    public static PassageMethods getInstance(IfcaDatabase data) {
        PassageMethods m = data.getDatabaseMethods(PassageMethods.class);
        if (m == null) {
            data.addDatabaseMethods(m = new PassageMethods(data));
        }
        return m;
    }
 
    /**
     * Lookup errors are logged and mapped to null, the same result as an opening without a
     * passage, so callers of the function cannot tell the two apart.
     */
    public static Function<Opening,Passage> getPassageFunction(IfcaDatabase database) {
        return (opening) -> {
            try {
                return getInstance(database).getPassage(opening).orElse(null);
            } catch (SQLException ex) {
                Logger.getLogger(PassageMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
            return null;
        };
    }

    public PassageMethods(Database database) {
        super(database);
    } // PassageMethods
    
     /**
      * Takes the building id from the floor's building compound file.
      */
     public Collection<Passage> getPassagesOnFloor(Floor floor) throws SQLException {
         return getPassagesOnFloor(floor.getBuilding().getCompFile().getId(),
                 floor.getId());
         
     }

    /**
     * Fetches all passages on given floor in a collection.
     *
     * @param cpfId    building
     * @param floorId  floor
     * @return         collection with passages
     * @throws SQLException
     */
    public Collection<Passage> getPassagesOnFloor(long cpfId, long floorId) throws SQLException {
        IfcaDatabase db = getDatabase();        
        // Coordinates are divided by the building's units-per-resolution factor from CPF_UOR; a
        // raw X of 2500 with UOR 1000 yields 2.5. Column positions 8 to 15 are read by index in
        // createPassages, so the select order must stay as it is.
        String sql = "select i.KT_ID, i.KTI_ID, KTI_NAME,"
                + "        LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL,"
                + "        tc1.TKN_ID, tc1.TKN_CPF_X/cu.UOR, tc1.TKN_CPF_Y/cu.UOR, tc1.TKN_CPF_Z/cu.UOR," // 8, 9, 10, 11
                + "        tc2.TKN_ID, tc2.TKN_CPF_X/cu.UOR, tc2.TKN_CPF_Y/cu.UOR, tc2.TKN_CPF_Z/cu.UOR," // 12, 13, 14, 15
                + "        d.NAME, d.FUNKTION f, d.EBENE e from "
                + " CPF_UOR cu, "
                + "INFOCABLE.KTI~ i,"
                + "       INFOCABLE.TKN_CPF~ tc2, INFOCABLE.LOCHKN~ l,"
                + " INFOCABLE.TKN_CPF~ tc1, INFOCABLE.DURCHGANG~ d where"
                + " d.KTI_ID = i.KTI_ID and tc1.ETG_ID=? and tc1.TKN_ID=l.TKN_ID_1 and l.TKN_ID_2=tc2.TKN_ID"
                + " and l.KTI_ID=i.KTI_ID and tc1.CPF_ID=cu.CPF_ID";
       
        PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getPassageFloor",
                db.prepareSql(sql));
        // The prepared statement is cached under a fixed key and shared, so parameter setting and
        // execution must not interleave between threads.
        synchronized (ps) {
            ps.setLong(1, floorId);
             try (ResultSet rs = ps.executeQuery()) {
                return createPassages(db, rs, cpfId, floorId);
             }
        }
     } // getPassagesOnFloor
    
    /**
     * Creates the passages
     * 
     * @param db instance of database
     * @param rs result of query
     * @param cpfId building
     * @param floorId floor
     * @return the passages in a collection
     * @throws SQLException 
     */
    private Collection<Passage> createPassages(IfcaDatabase db, ResultSet rs, long cpfId, long floorId) throws SQLException {
        // Returns an empty collection when the query has no rows; the factories are only fetched
        // once a row exists.
        Collection<Passage> routes = new ArrayList(2);
        if (rs.next()) {
            PassageFactory passageFactory = PassageFactory.getFactory(db, PassageFactory.class);
            AttributeRecordMethods attributeRecordMethods = AttributeRecordMethods.getInstance(db);
            TknFactory tknFactory = TknFactory.getFactory(db,TknFactory.class );
            InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
            CatalogObjectMethods catalogMethods = CatalogObjectMethods.getInstance(db);
            do{
                CatalogObject catalogObject = catalogMethods.getCatalogObject(rs.getLong(1));
                // Both ends of the opening are created as LOCHKN tokens with the caller's building
                // and floor, not values read from the row.
                Tkn tkn1 = tknFactory.createTkn(rs.getLong(8), null, TknArt.LOCHKN,
                        new Point3d(rs.getDouble(9), rs.getDouble(10), rs.getDouble(11)), cpfId, floorId);
                Tkn tkn2 = tknFactory.createTkn(rs.getLong(12), null, TknArt.LOCHKN,
                        new Point3d(rs.getDouble(13), rs.getDouble(14), rs.getDouble(15)), cpfId, floorId);
                
                // The dimension is built from columns 6 then 5, so width comes before height even
                // though the select lists height first.
                Opening opening = (Opening) instanceFactory.createInstance(rs.getLong(2), rs.getString(3),
                        null, new InstanceExtendedAttributes(), catalogObject, 
                           new Dimension2DImpl( rs.getDouble(6), rs.getDouble(5)),
                           rs.getDouble(7), // angle
                           tkn1, tkn2, LknGeoTyp.getLknGeoTyp(rs.getString(4)));
                // Columns 16 to 18 are the passage name, function and level; function is passed as
                // the class id and level as the routing id.
                routes.add(createPassage(passageFactory, attributeRecordMethods,
                        opening, rs.getString(16), rs.getLong(17), rs.getLong(18)));
            }
            while (rs.next());
        }
        return routes;
    }
    
    /**
     * Fetches all passages ended in token of a given zone in a collection.
     *
     * @param cpfId    building
     * @param floorId  floor
     * @param zonId    the zone
     * @return         collection with passages
     * @throws SQLException
     */
    public Collection<Passage> getPassagesOfZone(long cpfId, long floorId, long zonId) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select i.KT_ID, i.KTI_ID, KTI_NAME,"
                + "        LKN_GEO_TYP, LKN_HOEHE, LKN_BREITE, LKN_WINKEL,"
                + "        tc1.TKN_ID, tc1.TKN_CPF_X/cu.UOR, tc1.TKN_CPF_Y/cu.UOR, tc1.TKN_CPF_Z/cu.UOR,"
                + "        tc2.TKN_ID, tc2.TKN_CPF_X/cu.UOR, tc2.TKN_CPF_Y/cu.UOR, tc2.TKN_CPF_Z/cu.UOR,"
                + "        d.NAME, d.FUNKTION f, d.EBENE e from "
                + " CPF_UOR cu, "
                + "INFOCABLE.KTI~ i,"
                + "       INFOCABLE.TKN_CPF~ tc2, INFOCABLE.LOCHKN~ l,"
                + " INFOCABLE.TKN_CPF~ tc1, INFOCABLE.DURCHGANG~ d, INFOCABLE.ZON_TKN~ zt where"
                + " zt.ZON_ID = ? and d.KTI_ID = i.KTI_ID and zt.TKN_ID in (tc1.TKN_ID, tc2.TKN_ID)"
                + " and tc1.TKN_ID=l.TKN_ID_1 and l.TKN_ID_2=tc2.TKN_ID"
                + " and l.KTI_ID=i.KTI_ID and tc1.CPF_ID=cu.CPF_ID";
        PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getPassageZone",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, zonId);
             try (ResultSet rs = ps.executeQuery()) {
                // The floor id is not used in this query's filter; it is only handed to the
                // created tokens.
                return createPassages(db, rs, cpfId, floorId);
             }
        }
    } // getPassagesOfZone
    
    /**
     * Gets the Passage object for a given opening. 
     * Only the extensions (name, classification, function) are available from database,
     * but not e.g. the routing only the Passage is returned.
     * 
     * @param opening the opening
     * @return the corresponding passage as an optional
     * @throws java.sql.SQLException if database reading fails
     */
    public Optional<Passage> getPassage(Opening opening) throws SQLException {
        IfcaDatabase db = getDatabase();
        PassageFactory passageFactory = PassageFactory.getFactory(db, PassageFactory.class);
        AttributeRecordMethods attributeRecordMethods = AttributeRecordMethods.getInstance(db);
        
        Optional<Passage> passage =  passageFactory.getPassage(opening);
        // The factory returns null when the opening was never looked up, and an empty Optional
        // when it is already known to have no passage; only null triggers a database read.
        if (passage == null) {
            String sql;
            sql = "select NAME, FUNKTION, EBENE  from INFOCABLE.DURCHGANG~ d where d.KTI_ID = ?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getPassage", sql);
            synchronized (ps) {
                ps.setLong(1, opening.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        passage = Optional.of(createPassage(passageFactory, attributeRecordMethods,
                                opening, rs.getString(1), rs.getLong(2), rs.getLong(3)));
                    }
                    else { // no passage found
                        // Remembers the absence so later calls for this opening return the empty
                        // result without another query.
                        passage = passageFactory.putNoPassage(opening.getId());
                    }
                }
            }
        }
        return passage;
    } // getPassage
    
    /**
     * Gets the Passage object for a given opening id. 
     * Only the extensions (name, classification, function) are available from database,
     * but not e.g. the routing only the Passage is returned.
     * 
     * @param ktiId id of the passage or opening
     * @return the corresponding passage as an optional
     * @throws java.sql.SQLException if database reading fails
     */
    public Optional<Passage> getPassage(long ktiId) throws SQLException {
        IfcaDatabase db = getDatabase();
        PassageFactory passageFactory = PassageFactory.getFactory(db, PassageFactory.class);
        Optional<Passage> passage =  passageFactory.getPassage(ktiId);
        if (passage == null) { // not in buffer
            // Falls back to loading the opening instance and then resolves the passage through it,
            // which fills the factory buffer for the next call.
            Opening opening = (Opening) InstanceMethods.getInstance(getDatabase()).getInstanceById(ktiId);
            passage = getPassage(opening);
        }
        return passage;
    } // getPassage

    /**
     * Creates a passage for given opening, or returns the one already known to the factory.
     * @param passageFactory factory holding and creating passages
     * @param attributeRecordMethods to get classification and functions
     * @param opening the opening
     * @param name name from infocable
     * @param classId class ID from DB
     * @param routingId routingID from DB
     * 
     * @return a passage 
     * @throws java.sql.SQLException if database reading fails
     */
     private Passage createPassage( PassageFactory passageFactory,
             AttributeRecordMethods attributeRecordMethods,
             Opening opening, String name, long classId, long routingId)
            throws SQLException {
        // The factory is checked again so that a passage already known is returned rather than
        // created a second time.
        Optional<Passage> opassage = passageFactory.getPassage(opening);
        if (opassage != null && opassage.isPresent()) {
            return opassage.get();
        }
        else { // create new passage
            // A classification of null becomes an empty Optional, while the routing function is
            // passed as returned.
            return passageFactory.createPassage(opening, name, 
                    Optional.ofNullable(attributeRecordMethods.getClassification(classId)),
                    attributeRecordMethods.getRoutingFunction(routingId));
        }
    } // createPassage
}
