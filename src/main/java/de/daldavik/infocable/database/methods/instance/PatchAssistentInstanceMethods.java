/*
 * Database queries for the patch assistant workspace: finding installations that carry a patch
 * assistant status, and resolving an order id to its name. getInstancesOfPatchAssistent combines a
 * hierarchical SQL query with the instance factory cache, instance loading and flag status
 * reading, then filters the result in memory. getAuftragsName is a single-row lookup. Both lock
 * the shared named prepared statement while using it.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.status.BaseStatus;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

public class PatchAssistentInstanceMethods extends IfcaDatabaseMethods {

    public PatchAssistentInstanceMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered with this database, creating and registering it on first
     * use.
     */
    public static PatchAssistentInstanceMethods getInstance(final IfcaDatabase database) {
        PatchAssistentInstanceMethods instanceMethods = database.getDatabaseMethods(PatchAssistentInstanceMethods.class);
        if (Objects.isNull(instanceMethods)) {
            instanceMethods = new PatchAssistentInstanceMethods(database);
            database.addDatabaseMethods(instanceMethods);
        }
        return instanceMethods;
    }

    /**
     * Selektiert alle Installationen der Struktur AKKOMP, denen im PA-Arbeitsplatz ein Patch-Assistent-Status
     * zugeordnet wurde.
     *
     * @return Die Instanzen im PA-Arbeitsplatz
     */
    public Collection<Instance> getInstancesOfPatchAssistent() throws SQLException {
        Collection<Instance> instances = new HashSet<>(2);

        final IfcaDatabase db = getDatabase();

        final Structure structure = StructureMethods.getInstance(db).getStructure("AKKOMP");
        InstanceMethods im = InstanceMethods.getInstance(db);
        FlagMethods fm = FlagMethods.getInstance(db);
        InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);

        // The inner query walks the structure tree from the AKKOMP structure down through child
        // links, so instances of any structure below it match. The two not-exists clauses drop an
        // instance whose parent instance, or whose slot's owning instance, has the same user
        // status, so only the topmost holder of a status is returned.
        String sql = "select i.KTI_ID, KTI_NAME from INFOCABLE.KTI~ i, INFOCABLE.KTI_US~ u, USTATUS us, KT_ST ks, (select st_id, level l from struktur start with st_id=? connect by PRIOR child=parent) sr where us.is_ZUORD=1532 and u.US_ID=us.US_ID and u.KTI_ID=i.KTI_ID and i.KT_ID=ks.KT_ID and ks.ST_ID=sr.ST_ID " +
                "and not exists (select null from INFOCABLE.KTI_KTI~ ii, INFOCABLE.KTI_US~ u1 where ii.KTI_ID_CH=i.KTI_ID and ii.KTI_ID=u1.KTI_ID and u1.US_ID=u.US_ID)" +
                "and not exists (select null from INFOCABLE.SLI_KTI~ ii, INFOCABLE.SLI~ sli, INFOCABLE.KTI_US~ u1 where ii.KTI_ID_SLOBJ=i.KTI_ID and ii.SLI_ID=sli.SLI_ID and sli.KTI_ID=u1.KTI_ID and u1.US_ID=u.US_ID)" +
                "order by NLSSORT(KTI_NAME, 'NLS_SORT=BINARY_CI'), KTI_ID";

        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getInstancesOfPatchAssistent", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, structure.getId());

            try (final ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The factory's existing object is preferred; the instance is loaded by id
                    // only when the factory has none.
                    Instance instance = instanceFactory.getInstance(rs.getLong(1));
                    if (Objects.isNull(instance)) {
                        instance = im.getInstanceById(rs.getLong(1));
                    }
                    // Statuses are read for all BaseStatus values, so the filter below can test
                    // them.
                    fm.getStatus(instance, BaseStatus.values());
                    instances.add(instance);
                }
            }
        }

        // The query selects by status assignment, but only instances with at least one patch
        // assistant status are kept; with none found, an empty set is returned.
        instances.removeIf(instance -> instance.getStatus().noneMatch(status -> status.isPatchAssistentStatus()));

        return instances;
    }

    /**
     * liefert den Auftragsnamen zu einem Auftragsschlüssel.
     *
     * @return
     */
    public String getAuftragsName(final Integer auftragsId) throws SQLException {
        // An empty string is returned when no order matches the id.
        String auftragsName = "";

        final IfcaDatabase db = getDatabase();

        String sql = "select AUF_NAME from INFOCABLE.K_AUFTRAG where AUF_ID=?";

        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getAuftragsName", db.prepareSql(sql));
        synchronized (ps) {
            // The Integer is unboxed here, so a null id throws a NullPointerException.
            ps.setLong(1, auftragsId);

            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    auftragsName = rs.getString(1);
                }
            }
        }
        return auftragsName;
    }
}
