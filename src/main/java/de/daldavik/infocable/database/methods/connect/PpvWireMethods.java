package de.daldavik.infocable.database.methods.connect;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

/**
 * Methods for managing PPV to wire relations.
 *
 */
public final class PpvWireMethods extends IfcaDatabaseMethods {

    private PpvWireMethods(Database db) {
        super(db);
    }

    public static PpvWireMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PpvWireMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PpvWireMethods(database)));
    }

    /**
     * Inserts a new entry into PPV_LTI for the given PPV and wire.
     *
     * @param ppv
     * @param wire
     * @throws SQLException
     */
    public void insertPpvWire(final Ppv ppv, final Wire wire) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // The not-exists guard makes the insert a no-op when the pair is already stored, so
        // calling it again does not add a duplicate row. The IDs are bound twice because each
        // placeholder takes one value.
        String sql = "insert into INFOCABLE.PPV_LTI~ (PPV_ID, LTI_ID) "
                + "select ?, ? from dual where not exists  "
                + "(select LTI_ID from INFOCABLE.PPV_LTI~ where PPV_ID=? and LTI_ID=?)";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".insertPpvWire", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ppv.getId());
            ps.setLong(2, wire.getId());
            ps.setLong(3, ppv.getId());
            ps.setLong(4, wire.getId());
            ps.execute();
        }
    }

    /**
     * Returns {@code true}, if the given {@code cable} is connected to a port via a patch panel.
     *
     * @param cable
     * @return
     * @throws SQLException
     */
    public boolean isMounted(final Instance cable) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // The cable is reached through its wires: AEI rows give the cable's KTI_ID, LTI_AEI links
        // them to wires, and PPV_LTI links wires to PPVs. rownum=1 is enough for an existence
        // check.
        String sql = "select PPV_ID from INFOCABLE.PPV_LTI~ pl, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a where a.KTI_ID=? and a.AEI_ID=la.AEI_ID and la.LTI_ID=pl.LTI_ID and rownum=1";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".isMounted", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, cable.getId());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Returns {@code true}, if the given {@code wire} is mounted at a patch panel.
     *
     * @param wire
     * @return
     * @throws SQLException
     */
    public boolean isMounted(final Wire wire) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // count(*) always returns exactly one row, so the false fallback only guards against an
        // empty result set.
        String sql = "select count(*) from INFOCABLE.PPV_LTI~ where ?=LTI_ID";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".isMountedWire", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, wire.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1) > 0;
                }
                return false;
            }
        }
    }

    /**
     * Returns the cable connected to the given {@code Ppv}.
     *
     * @param ppv
     * @return
     * @throws SQLException
     */
    public Instance getCableFromPpv(Ppv ppv) throws SQLException {
        return this.getCableFromPpvId(ppv.getId());
    }

    /**
     * Returns the cable connected to the PPV with the given ID.
     *
     * @param ppvId
     * @return
     * @throws SQLException
     */
    public Instance getCableFromPpvId(long ppvId) throws SQLException {
        Instance cableInstance = null;
        IfcaDatabase db = this.getDatabase();
        String sql = "select distinct KTI_ID from INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la, INFOCABLE.PPV_LTI~ l "
                + "where ?=PPV_ID and l.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getCableWithWiresFromPpvId", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ppvId);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first distinct KTI_ID is used, even if the PPV's wires belong to more
                // than one cable; no match gives null.
                if (rs.next()) {
                    cableInstance = InstanceMethods.getInstance(db).getInstanceById(rs.getLong(1));
                }
            }
        }
        return cableInstance;
    }

    /**
     * Returns a collection of the cables connected to the given {@code ppvIds}.
     *
     * @param ppvIds
     * @return
     * @throws SQLException
     */
    public Collection<Instance> getCablesFromPpvIds(final Collection<Long> ppvIds) throws SQLException {
        InstanceMethods instanceMethods = InstanceMethods.getInstance(this.getDatabase());
        Collection<Instance> cables = new ArrayList<>(2);
        for (Long cableInstanceId : this.getCableInstancIdsFromPpvIds(ppvIds)) {
            cables.add(instanceMethods.getInstanceById(cableInstanceId));
        }
        return cables;
    }

    /**
     * Returns a collection of cable instance IDs connected to the given {@code ppvIds}.
     *
     * @param ppvIds
     * @return
     * @throws SQLException
     */
    public Collection<Long> getCableInstancIdsFromPpvIds(final Collection<Long> ppvIds) throws SQLException {
        Collection<Long> cableIds = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        IdIterator<Long> idIterator = new IdIterator<>(ppvIds.stream());
        String sqlFormat = "select distinct a.KTI_ID from AEI~ a, LTI_AEI~ la, PPV_LTI~ pl "
                + "where PPV_ID in (%s) and pl.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID";
        // Each chunk runs its own query, so a cable that shows up in two chunks appears twice in
        // the result.
        while (idIterator.hasNext()) {
            String sql = String.format(sqlFormat, idIterator.nextIds());
            sql = db.prepareSql(sql);
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(sql)) {
                while (rs.next()) {
                    cableIds.add(rs.getLong(1));
                }
            }
        }
        return cableIds;
    }

}
