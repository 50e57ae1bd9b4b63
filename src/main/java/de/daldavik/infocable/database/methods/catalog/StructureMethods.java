/*
 * Loads catalog structures by id, name, type, parent or catalog object and keeps them in the
 * CatalogFactory cache. The core is getStructure(long): on a cache miss it walks the STRUKTUR
 * hierarchy from the requested row up to its root with CONNECT BY. Each uncached structure is
 * built after its parent, so its parent link already exists, and it is then cached. Most other
 * lookups collect ST_IDs by query and resolve each one through getStructure(long), so shared
 * ancestors are built once. Name and type lookups load all structures and filter in memory, and
 * several methods log an SQLException instead of throwing it.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.records.Storable;
import de.daldavik.infocable.model.records.StructureState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class StructureMethods extends IfcaDatabaseMethods {
	
    public StructureMethods(Database database) {
        super(database);
    }
    
    public static StructureMethods getInstance(Database db) {
        StructureMethods structureMethods = db.getDatabaseMethods(StructureMethods.class);
        if (structureMethods == null) {
        	structureMethods = new StructureMethods(db);
            db.addDatabaseMethods(structureMethods);
        }
        return structureMethods;
    }

    /**
     * Needs at least one value: e.g. (1, 0) builds 'where AKTIV in (1, 0, ' and dropping the last
     * two characters gives 'where AKTIV in (1, 0)'. With no values the cut leaves 'where AKTIV
     * in)' and the query fails with an SQLException.
     */
    public List<Structure> getStructures(int... active) throws SQLException {
        String sql = "select ST_ID from STRUKTUR ";
        String where = "where AKTIV in (" ;
        for (int a : active) {
            where += a + ", ";
        }
        where = where.substring(0, where.length() - 2) + ")";
        return getStructuresFromDb(sql + where);
    }
    
    public List<Structure> getStructures() throws SQLException {
        return getStructuresFromDb("select ST_ID from STRUKTUR");
    }

    
    /**
     * Each row of the query is resolved through the factory cache; the returned list holds the
     * structures of these rows, sorted by order.
     */
    private List<Structure> getStructuresFromDb(String sql) throws SQLException {
        List<Structure> children = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        CatalogFactory catalogFactory= IfcaFactory.getFactory(db,CatalogFactory.class);
        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(sql);) {
            while (rs.next()) {
                // Ids whose lookup returns null are skipped.
                Structure structure = getStructure(rs.getLong(1));
                if (structure != null) {
                    children.add(structure);
                }
            }
        }
        // Ascending by order: orders 5 and 2 give a positive difference, so the structure with
        // order 2 comes first.
        Collections.sort(children, (Structure s1,Structure s2)-> s1.getOrder() - s2.getOrder());
        return children;
    }
    
    /**
     * Returns the cached structure when the factory has one; otherwise builds and caches the
     * requested structure and every uncached ancestor, returning the requested one, or null when
     * the id has no row.
     */
    public Structure getStructure(long stId) throws SQLException {
    	IfcaDatabase db = this.getDatabase();
        CatalogFactory catalogFactory= IfcaFactory.getFactory(db,CatalogFactory.class);
        Structure structure = catalogFactory.getStructure(stId);
        Structure s;
        if (Objects.isNull(structure)) {
            // The tree query starts at the requested row and climbs upward, since a row's PARENT
            // equals its parent's CHILD; order by LEVEL desc puts the root first and the requested
            // row (LEVEL 1) last. E.g. a structure two levels below the root comes back as root,
            // its parent, itself. AKTIV is not filtered here.
            String sql = "select s.ST_ID, s.CHILD, s.LABEL_ID, l.DE, l.EN, s.RFOLGE, s.AKTIV, s.LAGERBAR "
                    + "from LABEL l, STRUKTUR s "
                    + "where s.LABEL_ID=l.LABEL_ID "
                    + "start with s.ST_ID=? connect by prior s.PARENT=s.CHILD order by LEVEL desc ";
            PreparedStatement ps = db.getPreparedStatement(StructureMethods.class.getSimpleName() + ".getStructureByStId", sql);
            synchronized (ps) {
                ps.setLong(1, stId);
                try (ResultSet rs = ps.executeQuery()) {
                    Structure parent=null;
                    s = null;
                    // Column 4 (DE) is read for a German default locale, column 5 (EN) for any
                    // other.
                    int l = Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage()) ? 4 : 5;
                    while (rs.next()) {
                        stId = rs.getLong(1);
                        // Each row becomes the parent of the next; an ancestor already in the
                        // cache is reused, so only missing ones are built.
                        s=catalogFactory.getStructure(stId);
                        if (s == null) {
                            s = new Structure(stId, rs.getString(2), parent);
                            s.setLblId(rs.getLong(3));
                            s.setLabel(rs.getString(l));
                            s.setOrder(rs.getInt(6));
                            s.setStructureState(StructureState.get(rs.getInt(7)));
                            s.setStorable(Storable.get(rs.getInt(8)));
                            catalogFactory.putStructure(s);
                        }
                        parent=s;
                    }
                    // After the loop s holds the last row, which is the requested structure.
                    return s;
                }
            }
      }
      return structure;
    }
    
    /**
     * Returns the first structure whose name equals type; a database failure is logged and yields
     * null, the same result as an unknown name.
     */
    public Structure getStructure(String type) {
        try {
            return getStructures().
                    stream().
                    filter(st -> Objects.equals(st.getName(), type)).
                    findFirst().
                    orElse(null);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getSimpleName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;   
    }
    
    /**
     * Children are matched by the parent's name, limited to active rows in RFOLGE order and
     * resolved through getStructure(long). On an SQLException the error is logged and the children
     * read so far are returned.
     */
    public List<Structure> getChildren(Structure parentStructure) {
        List<Structure> childStructures = new ArrayList<>(2);
        Database db = this.getDatabase();
        String sql = "select * from INFOCABLE.STRUKTUR where PARENT=? and AKTIV=1 order by RFOLGE";
        try {
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getChildren.", sql);
            synchronized (ps){
                ps.setString(1, parentStructure.getName());
                try(ResultSet rs = ps.executeQuery()){
                    while (rs.next()){
                        childStructures.add(this.getStructure(rs.getLong("ST_ID")));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return childStructures;
    }
    
    /**
     * Unlike the ArrayList returned on success, the empty list returned after a logged
     * SQLException is immutable.
     */
    public Collection<Structure> getStructuresOfType(String type) {
        try {
            return getStructures().
                    stream().
                    filter(st -> st.isType(type)).
                    collect(Collectors.toCollection(ArrayList::new));
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getSimpleName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return Collections.emptyList();
    }
    
    /**
     * Only the first KT_ST row for the catalog object is used; null when there is none.
     */
    public Structure getStructureFromCatalogObjectId(long catalogObjectId) throws SQLException {
        IfcaDatabase db= this.getDatabase();
        String sql = "select ST_ID from INFOCABLE.KT_ST where KT_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getStructureFromCatalogObjectId", sql);
        synchronized (ps){
            ps.setLong(1, catalogObjectId);
            try(ResultSet rs = ps.executeQuery()){
                if (!rs.next()){
                    return null;
                }
                return getStructure(rs.getLong(1));
            }
        }
    }
    
    public Collection<Long> getCatalogObjectIds(long stId) throws SQLException {
        Collection<Long> catalogIds = new ArrayList<>(2);
        IfcaDatabase db= this.getDatabase();
        String sql = "select KT_ID from INFOCABLE.KT_ST where ST_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getCatalogObjectIds", sql);
        synchronized (ps) {
            ps.setLong(1, stId);
            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    catalogIds.add(rs.getLong(1));                   
                }
            }
        }
        return catalogIds;
    }
    
    /**
     * Returns how many levels the deepest structure of this structure's type lies below it: a path
     * length of 2 and a deepest path of 4 give 2. If the lookup throws an SQLException both depths
     * stay 0 and the result is 0; if no structure of the type is found, get() throws
     * NoSuchElementException, which is not caught.
     */
    public int getLeafDepth(long stId) {
        int pathDepth = 0;
        int maxPathDepth = 0;
        try {
            Structure inputStructure = getStructure(stId);
            pathDepth = inputStructure.getPath().length;
            maxPathDepth = getStructuresOfType(inputStructure.getName())
            .stream()
            .map(structure -> structure.getPath().length)
            .max(Integer::compare).get();
        } catch (SQLException ex) {
            Logger.getLogger(StructureMethods.class.getName())
            .log(Level.SEVERE, null, ex);
        }
        return maxPathDepth - pathDepth;
    }
   
}
