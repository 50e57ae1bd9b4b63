/*
 * Reads cores and bunches from ADERN and BUENDEL and builds them through the database's
 * CatalogFactory, so an id the factory already holds is not queried again. getCore resolves the
 * core's catalog object through CatalogObjectMethods, attaches that object's whole bunch tree, and
 * links the core to its own bunch. getBunch builds a bunch's parent chain recursively before the
 * bunch itself. addCoresToCatalogObjects is the batch entry point: it lists the core ids of
 * catalog objects whose cores are not yet added and attaches each core through getCore.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Bunch;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.records.MaType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Objects;

public final class CoreMethods extends IfcaDatabaseMethods {
    
    /**
     * The constructor is private, so instances come only from getInstance, which registers one per
     * database.
     */
    private CoreMethods(Database database) {
        super(database);
    }
    
    public static CoreMethods getInstance(Database database) {
        
        CoreMethods coreInstanceMethods = database.
                getDatabaseMethods(CoreMethods.class);
        
        if (Objects.isNull(coreInstanceMethods)) {
            coreInstanceMethods = new CoreMethods(database);
            database.addDatabaseMethods(coreInstanceMethods);
        }
        
        return coreInstanceMethods;
    }

    /**
     * The hierarchical query starts at root bunches (BU_ID_VG=0) and follows BU_ID down to each
     * child's BU_ID_VG. Oracle applies the kt_id condition to the walked rows, so parents are
     * returned before their children. Each id is resolved through getBunch, so bunches the factory
     * already holds are not queried again.
     */
    private void addBunchesToCatalogObject(CatalogObject catalogObject) throws SQLException {
        
        IfcaDatabase ifcadb = getDatabase();
        
        String sql = "select BU_ID from INFOCABLE.BUENDEL where kt_id=%d " +
                "start with BU_ID_VG=0 " +
                "connect by prior BU_ID=BU_ID_VG";
        
        sql = String.format(sql, catalogObject.getId());
        
        try (Statement st = ifcadb.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            
            while (rs.next()) {
                
                Bunch bunch = getBunch(rs.getLong(1));
                
                catalogObject.addBunch(bunch);
            }
        }
    }

    /**
     * Returns the factory's bunch or loads the row, building the parent first when BU_ID_VG is
     * above 0. A root, whose BU_ID_VG is 0 or null (read as 0), gets a null parent. Returns null
     * if no row matches.
     */
    private Bunch getBunch(long id) throws SQLException {
        
        IfcaDatabase ifcadb = getDatabase();
        
        CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);
        
        Bunch bunch = factory.getBunch(id);
        
        if (Objects.isNull(bunch)) {
            
            String sql = "select BU_ID, BU_NAME, STRUKTUR, KT_ID, MA_TYP, MA_ID, BU_ID_VG " +
                    "from INFOCABLE.BUENDEL where BU_ID=?";
            
            PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getBunch", sql);
            
            synchronized (ps) {
                
                ps.setLong(1, id);
                
                try (ResultSet rs = ps.executeQuery()) {
                    
                    if (rs.next()) {
                        
                        // All columns are read into locals before the recursive getBunch call,
                        // because that call re-executes this same shared statement. Under JDBC,
                        // re-executing a statement closes the result set it had open. The monitor
                        // is reentrant, so the nested synchronized block does not block.
                        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(ifcadb);
                        CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
                        // Enum.valueOf throws for a type name that MaType does not define, and for
                        // a null name.
                        Material material = new Material(MaType.valueOf(rs.getString(5)));
                        long buIdVg = rs.getLong(7);
                        long buId = rs.getLong(1);
                        String buName = rs.getString(2);
                        String struktur = rs.getString(3);
                        
                        Bunch parent = null;
                        
                        if (buIdVg > 0l)
                            parent = getBunch(buIdVg);
                        
                        bunch = factory.createBunch(buId, buName, struktur,
                                material, catalogObject, parent);
                    }
                }
            }
        }
        
        return bunch;
    }

    /**
     * Returns the factory's core or loads it from ADERN. The nested calls use different statements
     * from this one, so rs stays open and columns 1 to 3 can still be read after them.
     */
    public Core getCore(long id) throws SQLException {
        
        IfcaDatabase ifcadb = getDatabase();

        CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);

        Core core = factory.getCore(id);
        
        if (core == null) {
            
            String sql = "select AE_ID, AE_NAME, AE_FARBE, KT_ID, MA_TYP, MA_ID, BU_ID " +
                    "from INFOCABLE.ADERN where AE_ID=?";
            
            PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getCore", sql);
            
            synchronized(ps) {
                
                ps.setLong(1, id);
                
                try (ResultSet rs = ps.executeQuery()) {
                    
                    if (rs.next()) {
                        
                        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(ifcadb);
                        CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
                        Material material = new Material(MaType.valueOf(rs.getString(5)));
                        
                        // Every core built here attaches its catalog object's bunches again
                        // through addBunchesToCatalogObject.
                        addBunchesToCatalogObject(catalogObject);
                        
                        // A null BU_ID is read by getLong as 0 and passed on as 0.
                        Bunch bunch = getBunch(rs.getLong(7));
                        
                        core = factory.createCore(rs.getLong(1), rs.getString(2), rs.getString(3),
                                material, catalogObject, bunch);
                    }
                }
            }
        }
        
        return core;
    }

    /**
     * Only objects whose cores are not yet added are queried, in batches from IdIterator. Rows are
     * ordered by KT_ID and then AE_ID, so each object receives its cores in ascending core id
     * order.
     */
    public void addCoresToCatalogObjects(Collection<CatalogObject> catalogObjects) throws SQLException {
        
        IfcaDatabase db = getDatabase();
        
        IdIterator<Long> ktIds = new IdIterator<>(catalogObjects.stream()
                .filter(kt -> !kt.isCoresAdded())
                .map(CatalogObject::getId));
        
        String format = "select AE_ID, KT_ID from INFOCABLE.ADERN where KT_ID in (%s) order by KT_ID, AE_ID";
        
        while (ktIds.hasNext()) {
            
            String sql = String.format(format, ktIds.nextIds());
            
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
                
                while (rs.next()) {
                    
                    long ktId = rs.getLong(2);
                    
                    // A linear search finds the owning object. The get cannot fail, because every
                    // queried id was taken from this same collection.
                    CatalogObject catalogObject = catalogObjects.stream()
                            .filter(kt -> kt.getId() == ktId).findFirst().get();
                    
                    Core core = getCore(rs.getLong(1));
                    
                    catalogObject.addCore(core);
                }
                
            }
        }
    }
}
