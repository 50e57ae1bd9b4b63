package de.daldavik.infocable.database.methods.instance.pathway;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.HtrTrFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.organisation.Contact;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Provides database interactions for {@link HtrTr} objects.
 *
 * @see IfcaDatabase
 * @see HtrTrFactory
 * @see CatalogObjectMethods
 * @see OrganisationMethods
 */
public class HtrTrMethods extends IfcaDatabaseMethods {

    /**
     * Creates the methods for the given database.
     *
     * @param database The database connection to use
     */
    private HtrTrMethods(Database database) {
        super(database);
    }

    /**
     * Returns the one instance registered with the database, creating and registering it on first
     * use. Two threads calling this at once can each create an instance, since check and add are
     * not synchronised here.
     */
    public static HtrTrMethods getInstance(Database database) {
        HtrTrMethods htrTrMethods = database.getDatabaseMethods(HtrTrMethods.class);
        if (Objects.isNull(htrTrMethods)) {
            htrTrMethods = new HtrTrMethods(database);
            database.addDatabaseMethods(htrTrMethods);
        }
        return htrTrMethods;
    }

    /**
     * Checks whether the given {@link PathWay} is referenced as one of the two ends of an entry in the database table
     * <code>INFOCABLE.HTR_TR~</code>.
     *
     * @param trassenEndSymbol The {@link PathWay} object to check
     * @return <ul>
     * <li><code>true</code>: if the given <code>trassenEndSymbol</code> is used as an end of a connection</li>
     * <li><code>false</code>: otherwise</li>
     * </ul>
     * @throws SQLException if any database error occurs
     */
    public boolean isConnected(PathWay trassenEndSymbol) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select count(KTI_ID_HTR) from INFOCABLE.HTR_TR~ where ? in (KTI_ID_TR_S1, KTI_ID_TR_S2)";
        // Prepared statements are cached by key and shared, so parameter setting and execution are
        // done while holding the statement's monitor.
        PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#isConnected", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, trassenEndSymbol.getId());
            try (ResultSet rs = ps.executeQuery()) {
                // A count query always returns one row; the rs.next() check only guards an empty
                // result.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /**
     * Selects all {@link HtrTr}s whose route runs between network nodes of the given instances (Schächte). Connections
     * already known to the {@link HtrTrFactory} are taken from there, the others are loaded from the database.
     *
     * @param schachtInstances The instances whose connections are selected
     * @return A list of {@link HtrTr}s establishing a connection between the given instances
     * @throws SQLException if any database error occurs
     */
    public List<HtrTr> selectSchachtVerbindungen(Instance... schachtInstances) throws SQLException {
        List<HtrTr> htrTrList = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String format = "select tr.KTI_ID_HTR, tr.KTI_ID_TR_S1, tr.KTI_ID_TR_S2 " +
                "from INFOCABLE.HTR_TR~ tr, INFOCABLE.HTR~ h, INFOCABLE.HTR_TKN~ ht,  " +
                "    INFOCABLE.NETZKN~ n2, INFOCABLE.NETZKN~ n1 " +
                "where n1.KTI_ID in (%s) and n2.KTI_ID in (%s) " +
                "and n1.TKN_ID=TKN_ID_1 and n2.TKN_ID=TKN_ID_2 and ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=tr.KTI_ID_HTR";
        // The same id list fills both placeholders, so only connections whose two ends both lie at
        // nodes of the given instances are found. With no instances the query is skipped and an
        // empty list is returned.
        IdIterator<Long> idIterator = new IdIterator<>(Arrays.stream(schachtInstances).map(AbstractNetObject::getId));
        if (idIterator.hasNext()) {
            String ids = idIterator.nextIds();
            String sql = String.format(format, ids, ids);
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                HtrTrFactory htrTrFactory = HtrTrFactory.getFactory(db, HtrTrFactory.class);
                while (rs.next()) {
                    // Column 1 is the route id; columns 2 and 3 are its two ends and are used only
                    // when the route is not yet in the factory.
                    HtrTr htrTr = htrTrFactory.getHtrTr(rs.getLong(1));
                    if (Objects.isNull(htrTr)) {
                        htrTr = selectSchachtVerbindung(rs.getLong(1), rs.getLong(2), rs.getLong(3));
                    }
                    // A route whose catalogue row is missing from TRASSEN yields null and is left
                    // out of the list.
                    Optional.ofNullable(htrTr).ifPresent(htrTrList::add);
                }
            }
        }
        return htrTrList;
    }

    /**
     * Loads one route with its catalogue object, extended attributes and companies, creates it
     * through the factory and sets both cable entries. Returns null if no KTI row joins to
     * TRASSEN.
     */
    private HtrTr selectSchachtVerbindung(long ktiIdHtr, long ktiIdTrS1, long ktiIdTrS2) throws SQLException {
        HtrTr htrTr = null;
        IfcaDatabase db = getDatabase();
        HtrTrFactory htrTrFactory = HtrTrFactory.getFactory(db, HtrTrFactory.class);
        String sql = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, i.HE_ID, i.LI_ID,     i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT, " +
                "    i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART, t.STY_ID " +
                "from INFOCABLE.TRASSEN t, INFOCABLE.KTI~ i where KTI_ID=? and i.KT_ID=t.KT_ID";
        PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#selectHtrTr", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ktiIdHtr);
            try (ResultSet rs = ps.executeQuery()) {
                CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
                OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);
                if (rs.next()) {
                    long heId = rs.getLong("HE_ID");
                    long liId = rs.getLong("LI_ID");
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
                    long dateOfPurchase = 0L;
                    long installationDate = 0L;
                    long lastMaintenance = 0L;
                    Timestamp ts = rs.getTimestamp("KTI_KDATUM");
                    // wasNull is checked right after each getTimestamp so a missing date stays 0
                    // instead of calling getTime on null.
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
                    InstanceExtendedAttributes instanceExtendedAttributes =
                            new InstanceExtendedAttributes(
                                    rs.getString("KTI_ALIAS"), rs.getString("KTI_INVENTAR"), rs.getString("KTI_SERNO"),
                                    rs.getString("KTI_KST"), dateOfPurchase, rs.getString("KTI_GARANT"),
                                    installationDate, rs.getString("KTI_WARTZYKL"), lastMaintenance
                            );
                    htrTr = htrTrFactory.createHtrTr(rs.getLong(1), rs.getString(2), rs.getString(3),
                            instanceExtendedAttributes, catalogObject, rs.getLong("STY_ID"));
                    // HE_ID and LI_ID of 1 mean no company, so manufacturer and supplier stay
                    // unset in that case.
                    if (heId != 1) {
                        htrTr.setManufacturer(organisationMethods.getCompany(heId));
                    }
                    if (liId != 1) {
                        htrTr.setSupplier(organisationMethods.getCompany(liId));
                    }
                }
            }
        }
        // The ends are resolved only after the statement lock is released, so loading other
        // instances does not run while this shared statement is held.
        if (Objects.nonNull(htrTr)) {
            InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
            Optional.ofNullable((PathWay) instanceMethods.getInstanceById(ktiIdTrS1)).ifPresent(htrTr::setCableEntry1);
            Optional.ofNullable((PathWay) instanceMethods.getInstanceById(ktiIdTrS2)).ifPresent(htrTr::setCableEntry2);
        }
        return htrTr;
    }

    /**
     * Selects the {@link PathWay} whose network nodes in <code>INFOCABLE.HTR_TKN~</code> are the nodes of the two given
     * instances, in either order.
     *
     * @param schachtwand1 One end, a manhole wall (Schachtwand)
     * @param schachtwand2 The other end, a manhole wall (Schachtwand)
     * @return The {@link PathWay} between the two ends, if such exists, otherwise null
     * @throws SQLException if any database error occurs
     */
    public PathWay selectNetzTrasse(Instance schachtwand1, Instance schachtwand2) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select ht.KTI_ID_HTR from INFOCABLE.HTR_TKN~ ht, INFOCABLE.NETZKN~ n2, INFOCABLE.NETZKN~ n1 " +
                "where n1.KTI_ID=? and n2.KTI_ID=? " +
                "and (n1.TKN_ID, n2.TKN_ID) in ((ht.TKN_ID_1, ht.TKN_ID_2), (ht.TKN_ID_2, ht.TKN_ID_1))";
        PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#selectManholeConnection", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, schachtwand1.getId());
            ps.setLong(2, schachtwand2.getId());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used when several pathways link the same two
                // nodes.
                if (!rs.next()) {
                    return null;
                }
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                return (PathWay) instanceMethods.getInstanceById(rs.getLong(1));
            }
        }
    }

    /**
     * Selects the manhole instances (Schachtwände) located at the network nodes of the given pathway, ordered by their
     * coordinates.
     *
     * @param netzTrasse The {@link PathWay} whose ends are read
     * @return A list of the manhole instances found, possibly empty
     * @throws SQLException if any database error occurs
     */
    public List<Instance> selectSchachtwaende(PathWay netzTrasse) throws SQLException {
        List<Instance> manholes = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select i.KTI_ID from INFOCABLE.TKN_CPF~ tc, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i, " +
                "     INFOCABLE.NETZKN~ n, INFOCABLE.HTR_TKN~ ht " +
                "where ht.KTI_ID_HTR=? and n.TKN_ID in (ht.TKN_ID_1, ht.TKN_ID_2) " +
                "and n.KTI_ID=i.KTI_ID and i.KT_ID=ks.KT_ID and ks.ST_ID=? " +
                "and n.TKN_ID=tc.TKN_ID order by tc.TKN_CPF_X, tc.TKN_CPF_Y";
        PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#selectManholes", db.prepareSql(sql));
        synchronized (ps) {
            InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
            ps.setLong(1, netzTrasse.getId());
            // Only instances whose catalogue type has ST_ID 150 are selected; istSchachtverbindung
            // uses the same value and both must stay in step.
            ps.setLong(2, StructureConstants.ST_ID_SCHACHT);
            try (ResultSet rs = ps.executeQuery()) {
                // Rows follow the node coordinates, X first and then Y, so the order of the two
                // ends is stable between calls.
                while (rs.next()) {
                    manholes.add(instanceMethods.getInstanceById(rs.getLong(1)));
                }
            }
        }
        return manholes;
    }

    /**
     * Checks whether exactly two manhole instances are located at the network nodes of the given pathway.
     *
     * @param netzTrasse The {@link PathWay} to test
     * @return <ul>
     * <li><code>true</code> : The pathway connects two manholes (Schachtwände)</li>
     * <li><code>false</code> : otherwise</li>
     * </ul>
     * @throws SQLException if any database error occurs
     */
    public boolean istSchachtverbindung(PathWay netzTrasse) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select count(i.KTI_ID) from INFOCABLE.TKN_CPF~ tc, " +
                "     INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i, " +
                "     INFOCABLE.NETZKN~ n, INFOCABLE.HTR_TKN~ ht " +
                "where ht.KTI_ID_HTR=? and n.TKN_ID in (ht.TKN_ID_1, ht.TKN_ID_2) " +
                "and n.KTI_ID=i.KTI_ID and i.KT_ID=ks.KT_ID " +
                "and ks.ST_ID=? and n.TKN_ID=tc.TKN_ID";
        // A single count row is returned, so no ordering is applied.
        PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#connectsCableManholes", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, netzTrasse.getId());
            ps.setLong(2, StructureConstants.ST_ID_SCHACHT);
            try (ResultSet rs = ps.executeQuery()) {
                // Exactly two matches are required; a pathway with one or more than two such
                // instances at its nodes does not count as a connection.
                return rs.next() && rs.getInt(1) == 2;
            }
        }
    }

    /**
     * Inserts the data of the given {@link HtrTr} into the database and registers it in the {@link HtrTrFactory}.
     *
     * @param htrTr       The {@link HtrTr} to create
     * @param pathWayRoot The root pathway the new route is inserted into
     * @throws SQLException if any database error occurs
     */
    public void insertIntoHtrTr(HtrTr htrTr, PathWay pathWayRoot) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "declare  " +
                "ktiIdRoot NUMBER := ?;  " +
                "ktiIdTrS1 NUMBER := ?;  " +
                "ktiIdTrS2 NUMBER := ?;  " +
                "ktId NUMBER := ?;  " +
                "ktiIdHtr NUMBER := p_kti.makeKTI(kt_id=>ktId, kti_name=>?, plvId=>?, he_id=>?, li_id=>?, ap_id=>?);  " +
                "aussen FLOAT;" +
                "begin " +
                "  insert into INFOCABLE.HTR~ (KTI_ID_HTR, KTI_ID_ROOT, HTR_FUELL, HTR_LEVEL, HTR_ZEILE, HTR_SPALTE)" +
                "  values (ktiIdHtr, ktiIdRoot, 0, 1, -1, -1);  " +
                "insert into INFOCABLE.KTI_KTI~ (KTI_ID, KTI_ID_CH, KTI_KTI_EINBAU) values (ktiIdRoot, ktiIdHtr, 'n');  " +
                // add the outer size of the new route to the fill level of the root
                "for u in (select KTI_ID_HTR from INFOCABLE.HTR~ where KTI_ID_HTR=ktiIdRoot FOR UPDATE NOWAIT ) loop    " +
                "select p_htr.aussen(KT_ID, TR_TYP) into aussen from INFOCABLE.TRASSEN where ktId=KT_ID;    " +
                "update INFOCABLE.HTR~ set HTR_FUELL=HTR_FUELL+aussen where KTI_ID_HTR=u.KTI_ID_HTR;  " +
                "end loop; " +
                "insert into INFOCABLE.HTR_TR~ (KTI_ID_HTR, KTI_ID_TR_S1, KTI_ID_TR_S2) values(ktiIdHtr, ktiIdTrS1, ktiIdTrS2); " +
                "? := ktiIdHtr;" +
                "end;";
        // The block creates the KTI row, the HTR row under the root, the parent link, adds the new
        // route's outer size to the root's fill level and writes both ends to HTR_TR~; parameter
        // 10 receives the new id. FOR UPDATE NOWAIT makes the block fail at once instead of
        // waiting when another session holds the root row.
        CallableStatement callableStatement = db.prepareCall(HtrTrMethods.class + "#createInstance", db.prepareSql(sql));
        synchronized (callableStatement) {
            CatalogObject catalogObject = htrTr.getCatalogObject();
            Company manufacturer = htrTr.getManufacturer();
            Company supplier = htrTr.getSupplier();
            Contact contact = htrTr.getContact();
            callableStatement.setLong(1, pathWayRoot.getId());
            callableStatement.setLong(2, htrTr.getCableEntry1().getId());
            callableStatement.setLong(3, htrTr.getCableEntry2().getId());
            callableStatement.setLong(4, catalogObject.getId());
            callableStatement.setString(5, htrTr.getName());
            callableStatement.setLong(6, db.getPlanning().getPlvId());
            // 1 is passed when no manufacturer is set, matching the read side, which treats HE_ID
            // 1 as "no company".
            callableStatement.setLong(7, Optional.ofNullable(manufacturer).map(Company::getId).orElseGet(() -> 1L));
            callableStatement.setLong(8, Optional.ofNullable(supplier).map(Company::getId).orElseGet(() -> 1L));
            // A missing contact is written as 0, unlike manufacturer and supplier, which fall back
            // to 1.
            callableStatement.setLong(9, Optional.ofNullable(contact).map(Contact::getId).orElse(0L));
            callableStatement.registerOutParameter(10, Types.INTEGER);
            callableStatement.execute();
            // The id is only known after execute, so the status, craft, factory entry and KTI_NZ
            // rows must follow this line.
            htrTr.setId(callableStatement.getLong(10));
            Optional.ofNullable(db.getActiveState()).ifPresent(status -> htrTr.addStatus(status));
            Optional.ofNullable(db.getActiveCraft()).ifPresent(craft -> htrTr.addCraft(craft));
            // Registering the route lets selectSchachtVerbindungen take it from the factory
            // instead of loading it again.
            HtrTrFactory.getFactory(db, HtrTrFactory.class).putHtrTr(htrTr);
            insertKtiNz(htrTr);
        }
    }

    private void insertKtiNz(HtrTr htrTr) throws SQLException {
        Collection<Use> usage = htrTr.getUsage();
        // Nothing is written when the route has no usage, so an empty or null collection is fine.
        if (Objects.nonNull(usage) && usage.size() > 0) {
            IfcaDatabase db = getDatabase();
            String sql = "insert into INFOCABLE.KTI_NZ~ (KTI_ID, NZ_ID) values (?, ?)";
            PreparedStatement ps = db.getPreparedStatement(HtrTrMethods.class + "#insertKtiNz", db.prepareSql(sql));
            for (Use use : usage) {
                // The lock is taken per row, so other threads may use this statement between two
                // inserts of the same route.
                synchronized (ps) {
                    ps.setLong(1, htrTr.getId());
                    ps.setLong(2, use.getId());
                    ps.execute();
                }
            }
        }
    }
}
