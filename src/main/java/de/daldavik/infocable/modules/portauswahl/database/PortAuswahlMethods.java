/*
 * Finds the instances of a structure subtree that lie at a given locality. getInstances walks the
 * structure tree below the given structure with selectStIds, dropping ids from the
 * excepted-structure subtrees that ExceptedStructures loads. It collects instance ids per
 * sub-structure through the PortAuswahlFactory cache, then loads and filters the matching
 * instances in chunks with getLocalityInstances. getInstance keeps one object per database, so the
 * excepted ids and the per-structure cache are shared by every caller of that database.
 */
package de.daldavik.infocable.modules.portauswahl.database;

import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortAuswahlMethods extends IfcaDatabaseMethods implements ExceptedStructures {

    private final static Logger LOG = Logger.getLogger(PortAuswahlMethods.class.getName());
    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private final InstanceFactory instanceFactory;
    private final CatalogObjectMethods catalogObjectMethods;
    private final OrganisationMethods organisationMethods;
    private final PortAuswahlFactory portAuswahlFactory;

    /**
     * Ids of every structure in the excepted subtrees, since selectExceptedStIds walks down from
     * each excepted child name; null until a load succeeds.
     */
    private List<Long> exceptedStIds;

    /**
     * Private so that getInstance is the only way in; the helpers and factories come from the same
     * database, so their caches are shared with other users of that database.
     */
    private PortAuswahlMethods(IfcaDatabase db) {
        super(db);
        this.instanceFactory = InstanceFactory
                .getFactory(db, InstanceFactory.class);
        this.catalogObjectMethods = CatalogObjectMethods.getInstance(db);
        this.organisationMethods = OrganisationMethods.getInstance(db);
        this.portAuswahlFactory = PortAuswahlFactory
                .getFactory(db, PortAuswahlFactory.class);
        // excepted structure-ids are retrieved once
        try {
            // If this fails, exceptedStIds stays null and selectStIds retrieves the
            // ids again on its next call.
            this.exceptedStIds = this.selectExceptedStIds(db);
        } catch (SQLException ex) {
            // The failure is only logged so that construction still completes.
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Returns the object already registered on db if there is one, otherwise creates and registers
     * it, so repeated calls for one database reuse the same cache and excepted ids.
     */
    public static PortAuswahlMethods getInstance(IfcaDatabase db) {
        PortAuswahlMethods portAuswahlMethods = db
                .getDatabaseMethods(PortAuswahlMethods.class);
        if (Objects.isNull(portAuswahlMethods)) {
            portAuswahlMethods = new PortAuswahlMethods(db);
            db.addDatabaseMethods(portAuswahlMethods);
        }
        return portAuswahlMethods;
    }

    /**
     * Returns an empty list when structure or locality is null or the subtree has no instance ids;
     * otherwise only instances that pass the locality filter in getLocalityInstances are returned.
     */
    public List<Instance> getInstances(Structure structure, Locality locality)
            throws SQLException {
        if (Objects.nonNull(structure) && Objects.nonNull(locality)) {
            // ids of instances, that belong to the structure and its sub-structures
            List<Long> ktiIds = getKtiIdsByStructure(structure);
            // With no ids there is nothing to put in the IN list, so the database is not queried.
            if (ktiIds.size() > 0) {
                return getLocalityInstances(ktiIds, locality);
            }
        }
        return Collections.emptyList();
    }

    private List<Long> getKtiIdsByStructure(Structure structure)
            throws SQLException {
        if (Objects.nonNull(structure)) {
            return getKtiIdsByStId(structure.getId());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Concatenates the instance ids of the structure and every non-excepted sub-structure, in the
     * order selectStIds returns them; each sub-structure is queried at most once while its cache
     * entry exists.
     */
    private List<Long> getKtiIdsByStId(long stId) throws SQLException {
        List<Long> ktiIds = new ArrayList<>(2);
        // list of subordinate structures
        List<Long> stIds = this.selectStIds(stId);
        for (long childStIdId : stIds) {
            // ids of instances in fact
            List<Long> l = portAuswahlFactory.getKtiIds(childStIdId);
            // if instance ids for childStIdId are not yet retrieved
            if (Objects.isNull(l)) {
                // An empty result is stored too, so a structure without instances is not queried
                // again until the cache is cleared.
                l = selectKtiIdsByStId(childStIdId);
                portAuswahlFactory.putKtiIds(childStIdId, l);
            }
            // If the same id is found under two structures it is added twice.
            ktiIds.addAll(l);
        }
        return ktiIds;
    }

    /**
     * list of subordinate structures of the given structure-id
     * including its own
     * @throws java.sql.SQLException
    */
    private List<Long> selectStIds(long stId)
            throws SQLException {
        List<Long> stIds = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        // Retries the load that may have failed in the constructor; if it fails again the
        // SQLException reaches the caller.
        if (Objects.isNull(this.exceptedStIds)) {
            this.exceptedStIds = this.selectExceptedStIds(db);
        }
        // The hierarchical query starts at stId itself and follows CHILD to PARENT links downward,
        // so the given structure is part of the result.
        String sql = "select ST_ID "
                        + "from (select ST_ID "
                            + "from INFOCABLE.STRUKTUR      "
                            + "start with ST_ID=? "
                            + "connect by PRIOR CHILD=PARENT"
                        + ")";
        // The statement is kept by the database under this key and reused on later calls instead
        // of being prepared each time.
        PreparedStatement ps = db.getPreparedStatement(
                PortAuswahlMethods.class + "#getStIds",
                db.prepareSql(sql)
        );
        // synchronize ps, it might be used in other threads
        synchronized (ps) {
            ps.setLong(1, stId);
            try (ResultSet rs = ps.executeQuery()) {
                // excepted structures are skipped
                while (rs.next()) {
                    long id = rs.getLong(1);
                    // Any id in an excepted subtree is skipped, including stId itself; for
                    // example, if stId is excepted, only its non-excepted descendants are
                    // returned, and since every descendant of an excepted child is excepted too,
                    // none of those remain.
                    if (!this.exceptedStIds.contains(id)) {
                        stIds.add(id);
                    }
                }
            }
        }
        return stIds;
    }

    /**
     * list of instance-ids belonging to a catalog object defined by columns
     * KT_ID and ST_ID
     * @throws java.sql.SQLException
    */
    private List<Long> selectKtiIdsByStId(long stId)
            throws SQLException {
        // Joins instances to the structure through KT_ST on KT_ID and keeps only instances that
        // have at least one row in the POI table.
        List<Long> ktiIds = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        String sql = "select i.KTI_ID "
                + "from INFOCABLE.KTI~ i, INFOCABLE.KT_ST ks "
                + "where ST_ID=? and ks.KT_ID=i.KT_ID "
                + "and exists (select POI_ID from INFOCABLE.POI~ p where i.KTI_ID=p.KTI_ID)";
        PreparedStatement ps = db.getPreparedStatement(
                PortAuswahlMethods.class + "#selectInstances",
                db.prepareSql(sql)
        );
        // Setting the parameter and executing must not interleave with another thread using the
        // same shared statement.
        synchronized (ps) {
            ps.setLong(1, stId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ktiIds.add(rs.getLong(1));
                }
            }
        }
        return ktiIds;
    }

    /**
     * Loads the instances for ktiIds that the table function reports at the locality's CPF_ID and
     * ETG_ID for the current planning id; instances already held by instanceFactory are reused,
     * the rest are built from the row and created through it.
     */
    private List<Instance> getLocalityInstances(
            List<Long> ktiIds, Locality locality)
            throws SQLException {
        List<Instance> instances = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        String format = "select "
                + "KTI_ID, "
                + " KTI_NAME, "
                + " KTI_BESCHR, "
                + " KT_ID, "
                + " HE_ID, "
                + " LI_ID, "
                + "      KTI_ALIAS, "
                + " KTI_INVENTAR, "
                + " KTI_SERNO, "
                + " KTI_KST, "
                + " KTI_KDATUM, "
                + " KTI_GARANT, "
                + "      KTI_INSTALLDATUM, "
                + " KTI_WARTZYKL, "
                + " KTI_LETZTE_WART "
                + "from INFOCABLE.KTI~ i "
                + "where KTI_ID in (%s) "
                + "and exists (select CPF_ID from "
                    + "TABLE(INFOCABLE.p_kti.getCAD(i.KTI_ID, %d)) "
                    + " where %d=CPF_ID and %d=ETG_ID)";
        // partition list of instance ids to chunks of max. number of entries
        // and iterate over these chunks
        IdIterator<Long> idIterator = new IdIterator<>(ktiIds.stream());
        // IdIterator splits the ids into chunks of bounded size, so each query gets a limited IN
        // list; one query runs per chunk.
        while (idIterator.hasNext()) {
            // sql query to be executed
            String sql = String.format(format,
                    idIterator.nextIds(),
                    db.getPlanning().getPlvId(),
                    locality.getCpfId(),
                    locality.getEtgId()
            );
            // A plain Statement is used because the SQL text changes with every chunk and cannot
            // be prepared once.
            try (
                Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql));
            ) {
                while (rs.next()) {
                    // Column 1 is KTI_ID; a cached instance is added as it is, without reading the
                    // other columns.
                    Instance instance = instanceFactory
                            .getInstance(rs.getLong(1));
                    if (Objects.isNull(instance)) {
                        long heId = rs.getLong("HE_ID");
                        long liId = rs.getLong("LI_ID");
                        // id of catalog object of instance
                        CatalogObject catalogObject = this.catalogObjectMethods
                                .getCatalogObject(rs.getLong(4));

                        // A date that is NULL in the database stays 0.
                        long dateOfPurchase = 0;
                        long installationDate = 0;
                        long lastMaintenance = 0;
                        Timestamp ts = rs.getTimestamp("KTI_KDATUM");
                        // wasNull must be checked right after the getTimestamp call it refers to,
                        // before the next column is read.
                        if (!rs.wasNull()) {
                            dateOfPurchase = ts.getTime();
                        }
                        ts = rs.getTimestamp("KTI_INSTALLDATUM");
                        if (!rs.wasNull()) {
                            installationDate = ts.getTime();
                        }
                        ts = rs.getTimestamp("KTI_LETZTE_WART");
                        if (!rs.wasNull()) {
                            lastMaintenance = ts.getTime();
                        }
                        InstanceExtendedAttributes extended = new InstanceExtendedAttributes(
                                rs.getString("KTI_ALIAS"),
                                rs.getString("KTI_INVENTAR"),
                                rs.getString("KTI_SERNO"),
                                rs.getString("KTI_KST"),
                                dateOfPurchase,
                                rs.getString("KTI_GARANT"),
                                installationDate,
                                rs.getString("KTI_WARTZYKL"),
                                lastMaintenance
                        );
                        // now create instance
                        instance = instanceFactory.createInstance(
                                rs.getLong(1),
                                rs.getString(2),
                                rs.getString(3),
                                extended,
                                catalogObject
                        );
                        // now set manufacturer and supplier if necessary
                        if (heId != 1) {
                            // A manufacturer is set only when HE_ID is not 1; with HE_ID 1 it is
                            // left unset.
                            instance.setManufacturer(
                                    this.organisationMethods.getCompany(heId)
                            );
                        }
                        if (liId != 1) {
                            // Same rule as for the manufacturer, applied to LI_ID.
                            instance.setSupplier(
                                    this.organisationMethods.getCompany(liId)
                            );
                        }
                    }
                    // Results follow the order in which the database returns rows in each chunk,
                    // not the order of ktiIds.
                    instances.add(instance);
                }
            }
        }
        return instances;
    }

}
