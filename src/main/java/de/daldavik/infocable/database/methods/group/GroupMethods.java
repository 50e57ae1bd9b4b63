package de.daldavik.infocable.database.methods.group;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.PingroupPreselection;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.GroupInstanceFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.PortOccupy;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class GroupMethods extends IfcaDatabaseMethods {

    private final GroupInstanceFactory groupInstanceFactory;

    /**
     * Constructs a GroupMethods instance with the given database connection.
     *
     * @param database the database connection
     */
    public GroupMethods(Database database) {
        super(database);
        // The group factory is bound to this database so cached group objects are shared per
        // connection.
        groupInstanceFactory =GroupInstanceFactory.getFactory(this.getDatabase(), GroupInstanceFactory.class);
    }

    /**
     * Retrieves the GroupMethods instance associated with the given database connection.
     *
     * @param database the database connection
     * @return the GroupMethods instance
     */
    public static GroupMethods getInstance(IfcaDatabase database) {
        // One GroupMethods is kept per database; the first caller creates and registers it.
        GroupMethods groupMethods = database.getDatabaseMethods(GroupMethods.class);
        if(groupMethods == null) {
            groupMethods = new GroupMethods(database);
            database.addDatabaseMethods(groupMethods);
        }
        return groupMethods;
    }

    /**
     * Retrieves all group instances related to the given planning variant.
     *
     * @param planning the planning variant
     * @return a collection of group instances
     * @throws SQLException if a database access error occurs
     */
    public Collection<GroupInstance> getPlvGroupInstances(Planning planning) throws SQLException {
        Collection<GroupInstance> groups =new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql ="select GRP_ID from INFOCABLE.GRUPPE~ where PLV_ID=?";
        PreparedStatement ps =db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupsByPlanning",db.prepareSql(sql));
        // The prepared statement is shared through the database cache, so parameter setting and
        // execution are kept under its lock to stop another thread changing the parameters in
        // between.
        synchronized (ps){
            ps.setLong(1, planning.getPlvId());
            try(ResultSet rs=ps.executeQuery()){
                while (rs.next()){
                    // Each id is resolved through the factory cache, so an already known group is
                    // returned as the same object.
                    groups.add(
                            getGroupInstanceById(rs.getLong(1))
                    );
                }
            }
        }
        return groups;
    }

    /**
     * Retrieves all group instances associated with the given project.
     *
     * @param project the {@link Project} for which to retrieve the group instances.
     * @return a {@link Collection} containing the group instances associated with the project.
     * @throws SQLException if an SQL exception occurs while accessing the database.
     */
    public Collection<GroupInstance> getProjectGroupInstances(Project project) throws SQLException{
        Collection<GroupInstance> groups =new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql =
                "select GRP_ID from INFOCABLE.GRUPPE~ "+
                        "where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
        PreparedStatement ps =db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupsByProject",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1, project.getId());
            try(ResultSet rs=ps.executeQuery()){
                while (rs.next()){
                    groups.add(
                            getGroupInstanceById(rs.getLong(1))
                    );
                }
            }
        }
        return groups;
    }

    /**
     * Retrieves a collection of child group instances associated with the provided parent group instance.
     *
     * @param parentGroupInstance The parent group instance.
     * @return A collection of child group instances.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<GroupInstance> getChildGroupInstances(GroupInstance parentGroupInstance) throws SQLException {
        Collection<GroupInstance> groups =new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql ="select g.GRP_ID from GRUPPE~ g, GRP_GRP~ gg "+
                "where gg.GRP_ID=? and gg.GRP_ID_CH=g.GRP_ID";
        PreparedStatement ps =db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupsByGroup",db.prepareSql(sql)) ;
        synchronized (ps){
            ps.setLong(1, parentGroupInstance.getId());
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()){
                    groups.add(
                            getGroupInstanceById(rs.getLong(1))
                    );
                }
            }
        }
        return groups;
    }

    /**
     * Retrieves a list of parent group instances associated with the given child group instance.
     *
     * @param childGroupInstance The child group instance for which to find parent groups.
     * @return A list containing the parent group instances.
     * @throws SQLException If a database access error occurs.
     */
    public List<GroupInstance> getParentGroupInstances(GroupInstance childGroupInstance) throws SQLException {
        List<GroupInstance> parents=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        // Hierarchical query: starts at the rows where the given group is a child and follows the
        // parent link upward, so the result holds the direct parent first and then its ancestors
        // in walk order.
        String sql="select g.GRP_ID from GRUPPE~ g, GRP_GRP~ gg " +
                " where g.GRP_ID=gg.GRP_ID " +
                " start with gg.GRP_ID_CH=? " +
                " connect by prior gg.GRP_ID=gg.GRP_ID_CH ";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getParentGroups",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1,childGroupInstance.getId());
            try(ResultSet rs=ps.executeQuery()){
                while (rs.next()){
                    parents.add(getGroupInstanceById(rs.getLong(1)));
                }
            }
        }
        return parents;
    }

    /**
     * Retrieves group instances by their group type.
     *
     * @param groupType The group type used for filtering the group instances.
     * @return A collection of group instances matching the specified group type.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<GroupInstance> getGroupInstancesByGroupType(GroupType groupType) throws SQLException {
        Collection<GroupInstance> groups=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        // The not-exists clause keeps only groups that are never a child in GRP_GRP, so only
        // top-level groups of the type are returned.
        String sql="select GRP_ID, GRP_BEZ, GRP_TYP from INFOCABLE.GRUPPE~ g where GRP_TYP=? "
                +"and not exists "+
                "  (select GRP_ID_CH from INFOCABLE.GRP_GRP~ where g.GRP_ID=GRP_ID_CH)";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupsByGroupType",db.prepareSql(sql));
        synchronized (ps){
            ps.setString(1, groupType.getDbTypeName());
            try(ResultSet rs=ps.executeQuery()){
                while (rs.next()){
                    // Unlike the other lookups this builds a new group object from the row rather
                    // than going through getGroupInstanceById, so the factory's cached object for
                    // the same id is not consulted here.
                    groups.add(
                            groupInstanceFactory.createGroupInstance(rs.getLong(1),
                                    rs.getString(2),
                                    GroupType.getGroupType(rs.getString(3)))
                    );
                }
            }
        }
        return groups;
    }

    /**
     * Inserts a new group instance into the database.
     *
     * @param name The name of the group.
     * @param type The type of the group.
     * @return The created group instance.
     */
    public GroupInstance insertGroup(String name, GroupType type) {
        GroupInstance groupInstance=null;
        try {
            IfcaDatabase db=getDatabase();
            // The key is taken before the insert; if the insert fails the key is not reused and
            // null is returned after the error is logged.
            long grpId=db.getPrimaryKey("GRUPPE");
            String sql="insert into GRUPPE~(GRP_ID, GRP_BEZ, GRP_TYP, PRO_ID) values(?, ?, ?, ?)";
            sql=db.prepareSql(sql);
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertGroup",sql);
            synchronized (ps){
                ps.setLong(1, grpId);
                ps.setString(2, name);
                ps.setString(3, type.getDbTypeName());
                // The group is stored under the project currently set on the database, not a
                // project passed in.
                ps.setLong(4, db.getProject().getId());
                ps.executeUpdate();
                groupInstance=groupInstanceFactory.createGroupInstance(grpId, name, type);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return groupInstance;
    }

    /**
     * Deletes a group instance from the database.
     *
     * @param groupInstance The group instance to be deleted.
     */
    public void deleteGroup(GroupInstance groupInstance) {
        try {
            IfcaDatabase db=getDatabase();
            String sql="delete from GRUPPE~ where GRP_ID=?";
            sql=db.prepareSql(sql);
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#deleteGroup",sql);
            synchronized (ps){
                ps.setLong(1, groupInstance.getId());
                ps.executeUpdate();
                // The cached object is dropped only after the delete statement ran without error.
                groupInstanceFactory.removeGroupInstance(groupInstance.getId());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Renames a group instance in the database.
     *
     * @param groupInstance The group instance to be renamed.
     * @param newName The new name for the group.
     * @return {@code true} if the group was successfully renamed, {@code false} otherwise.
     */
    public boolean renameGroup(GroupInstance groupInstance, String newName) {
        boolean b=true;
        // Renaming to the current name touches no row and reports true; a null newName throws
        // here.
        if(!newName.equals(groupInstance.getName())) {
            try {
                IfcaDatabase db=getDatabase();
                String sql="update GRUPPE~ set GRP_BEZ=? where GRP_ID=?";
                sql=db.prepareSql(sql);
                PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#renameGroup",sql);
                synchronized (ps){
                    ps.setString(1, newName);
                    ps.setLong(2, groupInstance.getId());
                    ps.executeUpdate();
                    // The in-memory name changes only after the update succeeded, so on failure
                    // the object keeps its old name and false is returned.
                    groupInstance.setName(newName);
                }
            } catch (SQLException ex) {
                b=false;
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return b;
    }

    /**
     * Retrieves the number of instances assigned to the given group.
     *
     * @param groupInstance The group instance whose members are counted.
     * @return The count of instances in the group.
     * @throws SQLException If a database access error occurs.
     */
    public int getGroupInstanceCount(GroupInstance groupInstance) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="select count(KTI_ID) from INFOCABLE.GRP_KTI~ where GRP_ID=?";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupInstanceCount",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1, groupInstance.getId());
            try(ResultSet rs=ps.executeQuery()){
                // count always yields one row, so the else branch returns 0 only if no row came
                // back at all.
                if(rs.next()) {
                    return rs.getInt(1);
                }
                else return 0;
            }
        }
    }

    /**
     * Retrieves a collection of port instances associated with the provided group instance.
     *
     * @param groupInstance The group instance for which port instances are retrieved.
     * @return A collection of {@link NetObject} instances representing the port instances associated with the group instance.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<NetObject> getPortInstances(GroupInstance groupInstance) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="select p.POI_ID from INFOCABLE.POI~ p, INFOCABLE.GRP_POI~ gk where gk.GRP_ID=? and gk.POI_ID=p.POI_ID order by gk.RFOLGE";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getPortInstances",db.prepareSql(sql));
        // The group object itself is refilled and returned, so any members it held before are
        // dropped and replaced by the rows in RFOLGE order.
        if (groupInstance.size()>0) groupInstance.clear();
        synchronized (ps){
            ps.setLong(1, groupInstance.getId());
            try(ResultSet rs=ps.executeQuery()){
                while (rs.next()){
                    long poiId=rs.getLong(1);
                    PortInstanceMethods portInstancteMethods=PortInstanceMethods.getInstance(db);
                    PortInstance portInstance=portInstancteMethods.getPortInstance(poiId);
                    groupInstance.add(portInstance);
                }
            }
        }
        return groupInstance;
    }

    /**
     * Retrieves the instances that are members of the provided group instance.
     *
     * @param groupInstance The group instance for which net objects are retrieved.
     * @return A collection of {@link NetObject} instances associated with the given group instance.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<NetObject> getNetObjects(GroupInstance groupInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql =
                "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, gk.RFOLGE, " +
                        "       i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT," +
                        "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART " +
                        "from INFOCABLE.KTI~ i, INFOCABLE.GRP_KTI~ gk " +
                        "where gk.GRP_ID=? " +
                        " and gk.KTI_ID=i.KTI_ID " +
                        "order by gk.RFOLGE";
        PreparedStatement ps =
                db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupObjects",db.prepareSql(sql));
        // The group is cleared and reloaded from GRP_KTI in RFOLGE order, and the same group
        // object is returned as the collection.
        if (groupInstance.size()>0) groupInstance.clear();
        synchronized (ps) {
            ps.setLong(1, groupInstance.getId());
            try(ResultSet rs=ps.executeQuery()){
                InstanceFactory instanceFactory =IfcaFactory.getFactory(db, InstanceFactory.class);
                CatalogObjectMethods catalogObjectMethods =CatalogObjectMethods.getInstance(db);
                while (rs.next()){
                    // Date columns stay 0 when NULL; wasNull is checked after each getTimestamp
                    // because getTime on a null Timestamp would throw.
                    long dateOfPurchase =0,
                            installationDate=0,
                            lastMaintenance=0;
                    Timestamp ts =rs.getTimestamp("KTI_KDATUM");
                    if(!rs.wasNull()) dateOfPurchase =ts.getTime();
                    ts =rs.getTimestamp("KTI_INSTALLDATUM");
                    if(!rs.wasNull()) installationDate=ts.getTime();
                    ts =rs.getTimestamp("KTI_LETZTE_WART");
                    if(!rs.wasNull()) lastMaintenance =ts.getTime();
                    long ktId=rs.getLong(4);
                    CatalogObject catalogObject=catalogObjectMethods.getCatalogObject(ktId);
                    InstanceExtendedAttributes extended =new InstanceExtendedAttributes(
                            rs.getString("KTI_ALIAS"),
                            rs.getString("KTI_INVENTAR"),
                            rs.getString("KTI_SERNO"),
                            rs.getString("KTI_KST"),
                            dateOfPurchase,
                            rs.getString("KTI_GARANT"),
                            installationDate,
                            rs.getString("KTI_WARTZYKL"),
                            lastMaintenance);
                    Instance instance =instanceFactory.createInstance(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            extended, catalogObject);
                    // Instances that are warehouses are also registered with TknMethods so that
                    // component keeps track of them.
                    if (instance instanceof Warehouse) TknMethods.getInstance(db).addTknInstance(instance);
                    groupInstance.add(instance);
                }
            }
        }
        return groupInstance;
    }

    /**
     * Retrieves the group instances the provided instance belongs to.
     *
     * @param instance The instance for which group instances are retrieved.
     * @return A collection of {@link GroupInstance} objects.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<GroupInstance> getInstanceGroupInstance(Instance instance) throws SQLException{
        Collection<GroupInstance> groupInstances =new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql="select g.GRP_ID from GRUPPE~ g, GRP_KTI~ gk where gk.KTI_ID=? and gk.GRP_ID=g.GRP_ID";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupsByInstances",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1, instance.getId());
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()){
                    groupInstances.add(
                            getGroupInstanceById(rs.getLong(1))
                    );
                }
            }
        }
        return groupInstances;
    }

    /**
     * Retrieves a collection of instances that are part of the group associated with the provided instance and
     * that satisfy the given group type condition.
     *
     * @param instance          The instance for which associated group instances are retrieved.
     * @param groupTypePredicate A predicate representing the condition that group instances must satisfy.
     * @return A collection of {@link Instance} objects that meet the group type condition.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<Instance> getGroupedInstancesByInstance(Instance instance, Predicate<GroupInstance> groupTypePredicate) throws SQLException {
        Collection<Instance> instances =new ArrayList<>(2);
        // The starting instance is always the first element, even when it belongs to no matching
        // group; contains() below keeps each instance at most once.
        instances.add(instance);
        Collection<GroupInstance> groups = getInstanceGroupInstance(instance).stream()
                .filter(groupTypePredicate)
                .collect(Collectors.toList());
        for(GroupInstance groupInstance: groups) {
            // getNetObjects reloads and overwrites the group's member list as a side effect.
            Collection<NetObject> groupedInstances = getNetObjects(groupInstance);
            groupedInstances.stream()
                    .filter(Instance.class::isInstance)
                    .map(Instance.class::cast)
                    .filter(gi -> !instances.contains(gi))
                    .forEach(gi -> instances.add(gi));
        }
        return instances;
    }

    /**
     * Retrieves a group instance by its ID from the factory or, if not known there, loads it from the database.
     *
     * @param grpId The ID of the group to retrieve.
     * @return The group instance, or {@code null} if no such group exists.
     * @throws SQLException If a database access error occurs.
     */
    private GroupInstance getGroupInstanceById(long grpId) throws SQLException {
        IfcaDatabase db=getDatabase();
        // The factory cache is checked first; the database is queried only on a miss, and null is
        // returned if the id has no row.
        GroupInstance groupInstance=groupInstanceFactory.getGroupInstance(grpId);
        if(groupInstance==null){
            String sql= "select GRP_ID, GRP_TYP, GRP_BEZ from INFOCABLE.GRUPPE~ where GRP_ID=?";
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getGroupById",db.prepareSql(sql));
            synchronized (ps){
                ps.setLong(1, grpId);
                try(ResultSet rs=ps.executeQuery()){
                    if(rs.next()){
                        groupInstance=groupInstanceFactory.createGroupInstance(
                                rs.getLong(1),
                                rs.getString(3),
                                GroupType.getGroupType(rs.getString(2)));
                    }
                }
            }
        }
        return groupInstance;
    }

    /**
     * Retrieves a collection of grouped instances related to the specified catalog objects. Each instance is
     * mapped to the groups of its root parent instance.
     *
     * @param catalogObjects The catalog objects to filter the instances.
     * @return A collection of entry pairs, each containing an instance and a group of its root parent instance.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<Map.Entry<Instance, GroupInstance>> getGroupedInstances(CatalogObject... catalogObjects) throws SQLException {
        Collection<Map.Entry<Instance,GroupInstance>> instances=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        // The inner union walks both instance nesting (KTI_KTI) and slot membership (SLI_KTI),
        // starting from every instance that is a direct group member and descending through its
        // children; the second branch adds the direct members themselves.
        String sql="select KTI_ID_CH, KT_ID, KTI_NAME "+
                "  from (select kk.KTI_ID_CH, kk.KTI_ID, k.KT_ID, k.KTI_NAME from KTI_KTI~ kk, KTI~ k "+
                "         where kk.KTI_ID_CH=k.KTI_ID "+
                "        union all "+
                "        select si.KTI_ID_SLOBJ KTI_ID_CH, s.KTI_ID, k.KT_ID, k.KTI_NAME from SLI_KTI~ si, SLI~ s, KTI~ k "+
                "         where s.SLI_ID=si.SLI_ID "+
                "           and si.KTI_ID_SLOBJ=k.KTI_ID) "+
                " %s "+
                " start with KTI_ID in (select KTI_ID from GRP_KTI~) "+
                " connect by prior KTI_ID_CH=KTI_ID "+
                "union all select k.KTI_ID, k.KT_ID, k.KTI_NAME from GRP_KTI~ l, KTI~ k "+
                " where l.KTI_ID=k.KTI_ID "+
                "   %s ";
        // The catalog ids are joined by taking List.toString() and stripping the brackets, e.g.
        // [12, 47] becomes "12, 47" and the filter reads KT_ID in(12, 47); the same filter text is
        // placed once after the inner union as a where clause and once in the outer branch as an
        // and clause.
        if(catalogObjects.length>0) {
            String in =Stream.of(catalogObjects).map(CatalogObject::getId).collect(Collectors.toList()).toString().replaceAll("\\[|\\]","");
            in =String.format("KT_ID in(%s)",in);
            sql =String.format(sql,"where "+in,"and "+in);
        }else
            sql=String.format(sql,"","","");
        sql =db.prepareSql(sql);
        // A plain Statement is used rather than a cached PreparedStatement because the SQL text
        // changes with the number of catalog ids passed in.
        try(Statement s =db.createStatement()){
            try(ResultSet rs=s.executeQuery(sql)){
                while(rs.next()){
                    long ktiId=rs.getLong(1);
                    InstanceMethods im =InstanceMethods.getInstance(db);
                    Instance instance=im.getInstanceById(ktiId);
                    // Only the first entry of the parent list is taken as the root; instances
                    // without any parent are skipped, so an instance listed directly in GRP_KTI
                    // with no parent yields no entry here.
                    List<Instance> parentInstances=im.getParentInstances(instance);
                    if(parentInstances.size()>0){
                        Instance rootInstance=parentInstances.get(0);
                        // One entry is added per group of the root, so an instance whose root sits
                        // in three groups appears three times.
                        getInstanceGroupInstance(rootInstance).stream().forEach((g) -> {
                            instances.add(new AbstractMap.SimpleEntry<>(instance, g));
                        });
                    }
                }
            }
        }
        return instances;
    }

    /**
     * Removals run first so that the later positions are written against the reduced member list;
     * each remaining object's index in newGroupObjects becomes its RFOLGE, e.g. the third entry
     * gets 2.
     */
    public void updateGroupInstance(GroupInstance groupInstance, List<NetObject> newGroupObjects, Collection<NetObject> removedGroupObjects) throws SQLException {
        for(var netObject:removedGroupObjects) removeGroupObject(groupInstance, netObject);
        for(int i=0; i<newGroupObjects.size(); i++) {
            var netObject = newGroupObjects.get(i);
            // Membership is decided from the in-memory group, so the group must have been loaded
            // before this call or every object is treated as new.
            var added = !groupInstance.contains(netObject);
            if(added) addGroupObject(groupInstance, netObject, i);
            else updateRFolge(groupInstance, netObject, i);
        }
    }

    /**
     * Updates the rfolge of a group object within a group instance.
     * @param groupInstance The group instance.
     * @param groupObject The group object whose rfolge needs to be updated.
     * @param rfolge The new rfolge value.
     * @throws SQLException If a database access error occurs.
     */
    public void updateRFolge(GroupInstance groupInstance, NetObject groupObject, int rfolge) throws SQLException{
        IfcaDatabase db=getDatabase();
        String table="GRP_KTI";
        String id="KTI_ID";
        // Port groups keep their members in GRP_POI keyed by POI_ID; all other group types use
        // GRP_KTI keyed by KTI_ID.
        if(groupInstance.getGroupType()==GroupType.PORT){
            table="GRP_POI";
            id="POI_ID";
        }
        // The cache key contains the table name because the SQL differs for port groups and other
        // groups.
        String key=GroupMethods.class.toString()+"#update."+table;
        // The RFOLGE<>? condition makes the update a no-op when the position is unchanged, so the
        // in-memory list is only reordered when a row actually changed.
        String sql ="update %1$s~ set RFOLGE=? where GRP_ID=? and %2$s=? and RFOLGE<>?";
        sql=String.format(sql,table,id);

        PreparedStatement ps=db.getPreparedStatement(key,db.prepareSql(sql));
        synchronized (ps){
            ps.setInt(1,rfolge);
            ps.setLong(2, groupInstance.getId());
            ps.setLong(3, groupObject.getId());
            ps.setLong(4, rfolge);
            if(ps.executeUpdate()>0){
                groupInstance.remove(groupObject);
                // The object is moved to index rfolge in memory, which requires rfolge to be no
                // larger than the list size after removal.
                groupInstance.add(rfolge,groupObject);
            }
        }
    }

    /**
     * Adds a group object to the provided group instance.
     *
     * @param groupInstance The group instance to which the group object will be added.
     * @param groupObject The group object to be added.
     * @param rfolge The position of the group object within the group.
     * @throws SQLException If a database access error occurs.
     */
    public void addGroupObject(GroupInstance groupInstance, NetObject groupObject, int rfolge) throws SQLException{
        IfcaDatabase db =getDatabase();
        String table="GRP_KTI";
        String id="KTI_ID";
        if(groupInstance.getGroupType()==GroupType.PORT){
            table="GRP_POI";
            id="POI_ID";
        }
        String sql="insert into %1$s~(GRP_ID, %2$s, RFOLGE) values(?, ?, ?)";
        sql=String.format(sql,table, id);
        // The cache key contains the table name because the SQL differs by group type.
        PreparedStatement ps =db.getPreparedStatement(GroupMethods.class.toString()+"#add."+table,db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1,groupInstance.getId());
            ps.setLong(2,groupObject.getId());
            ps.setLong(3, rfolge);
            ps.executeUpdate();
            // The in-memory insert runs only after executeUpdate succeeds, so a failed insert
            // leaves the list unchanged.
            groupInstance.add(rfolge, groupObject);
        }
    }

    /**
     * Removes a group object from the provided group instance.
     *
     * @param groupInstance The group instance from which the group object will be removed.
     * @param groupObject The group object to be removed.
     * @throws SQLException If a database access error occurs.
     */
    public void removeGroupObject(GroupInstance groupInstance, NetObject groupObject) throws SQLException{
        IfcaDatabase db =getDatabase();
        String table="GRP_KTI";
        String id="KTI_ID";
        if(groupInstance.getGroupType()==GroupType.PORT){
            table="GRP_POI";
            id="POI_ID";
        }
        String sql="delete from %1$s~ where GRP_ID=? and %2$s=?";
        sql=String.format(sql,table, id);
        // The cache key contains the table name so the GRP_KTI and GRP_POI variants stay apart.
        PreparedStatement ps =db.getPreparedStatement(GroupMethods.class.toString()+"#remove."+table,db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1,groupInstance.getId());
            ps.setLong(2,groupObject.getId());
            ps.executeUpdate();
            groupInstance.remove(groupObject);
        }
    }

    /**
     * Retrieves a collection of pingroup preselections associated with the given catalog object.
     *
     * @param catalogObject The catalog object to filter pingroup preselections.
     * @return A collection of pingroup preselections.
     * @throws SQLException If a database access error occurs.
     */
    public Collection<PingroupPreselection> getPingroupPreselections(CatalogObject catalogObject) throws SQLException {
        Collection<PingroupPreselection> pgPreselections=new ArrayList<>(2);
        IfcaDatabase db=getDatabase();
        String sql="select distinct VPKT_ID, VPKT_NAME, KT_ID from V_VORBELEG_PG order by VPKT_NAME";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#getPingroupPreselections",sql);
        synchronized (ps){
            CatalogObjectMethods com =CatalogObjectMethods.getInstance(db);
            try(ResultSet rs=ps.executeQuery()){
                while(rs.next()){
                    long kt_id=rs.getLong(3);
                    // With a null catalog object every preselection is returned; otherwise rows
                    // for other catalog objects are skipped in Java rather than in SQL.
                    if(!Objects.isNull(catalogObject)) {
                        if(catalogObject.getId()!=kt_id) continue;
                    }
                    CatalogObject co=com.getCatalogObject(kt_id);
                    PingroupPreselection pgp=new PingroupPreselection(rs.getLong(1), rs.getString(2),co);
                    pgPreselections.add(pgp);
                }
            }
        }
        return pgPreselections;
    }

    /**
     * Groups an instance by a pingroup preselection.
     *
     * @param instance The instance to be grouped.
     * @param pgp The pingroup preselection used for grouping.
     * @throws SQLException If a database access error occurs.
     */
    public void groupByPingroupPreselection(Instance instance, PingroupPreselection pgp) throws SQLException {
        IfcaDatabase db=getDatabase();
        // Anonymous PL/SQL block that calls the stored procedure with the instance id and the
        // preselection id in that order.
        String sql="begin "+
                " p_pin.gruppierePinsVoreinst(?, ?);"+
                "end;";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#groupByPingroupPreselection",sql);
        synchronized (ps){
            ps.setLong(1, instance.getId());
            ps.setLong(2, pgp.getId());
            ps.execute();
        }
    }

    /**
     * Groups a port instance by inserting it together with its installation and pin group entries into the database.
     *
     * @param portInstance The port instance to be grouped.
     * @param pinType The type of pin used for grouping.
     * @throws SQLException If a database access error occurs.
     */
    public void groupByPortInstance(PortInstance portInstance, PinType pinType) throws SQLException {
        InstanceFactory f=InstanceFactory.getFactory(getDatabase(),InstanceFactory.class);
        Pin pin0=insertPortInstance(portInstance);
        // Installation and pin group rows are written only if a first pin existed and the port
        // received a positive id from the insert.
        if(Objects.nonNull(pin0) && portInstance.getId()>0){
            PinInstallation installation=pin0.getInstallation(pinType);
            if(Objects.nonNull(installation)){
                insertPoiEinbau(portInstance, installation);
            }
            for (Pin pin:portInstance.getPins())
                insertPingruppe(portInstance, pin);
            // The port is registered in the instance factory only after all its rows were written.
            f.putPortInstance(portInstance);
        }
    }

    /**
     * Inserts a new port instance into the database.
     *
     * @param portInstance The port instance to be inserted.
     * @return The first pin of the port instance, or {@code null} if it has no pins.
     * @throws SQLException If a database access error occurs.
     */
    private Pin insertPortInstance(PortInstance portInstance) throws SQLException {
        // The first pin decides location, visibility and occupancy of the new port; a port with no
        // pins is not inserted and null is returned.
        Pin pin=StreamSupport.stream(portInstance.getPins().spliterator(), false)
                .findFirst().orElse(null);
        if(Objects.nonNull(pin)){
            IfcaDatabase db=getDatabase();
            PortMethods pm =PortMethods.getInstance(db);
            String sql="insert into INFOCABLE.POI~ (POI_ID, KTI_ID, POI_EINBAU, POI_BELEGT, POI_LAGE, POI_NAME, POI_MAXBELEGT) " +
                    "values (?, ?, ?, ?, ?, ?, 1)";
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertPortInstance",db.prepareSql(sql));
            synchronized (ps){
                // A new primary key is assigned to the port object before the insert, so its id
                // changes even if the insert later fails.
                portInstance.setId(db.getPrimaryKey("POI"));
                portInstance.setLocation(pin.getLocation());
                portInstance.setInstallationVisibility(InstallationVisibility.getVisibility(pin.isVisible()));
                portInstance.setPortOccupy(PortOccupy.FREE_FREE);
                // A visible pin with no transit pin gives FREE_CONN; every other case stays
                // FREE_FREE.
                if(pin.isVisible()){
                    if(Objects.isNull(pm.getTransitPin(pin)))
                        portInstance.setPortOccupy(PortOccupy.FREE_CONN);
                }
                ps.setLong(1, portInstance.getId());
                ps.setLong(2, portInstance.getParentInstance().getId());
                // Visibility is stored as "j" or "n".
                ps.setString(3, portInstance.isVisible()?"j":"n");
                ps.setString(4, String.valueOf(portInstance.getPortOccupy().getSymbol()));
                ps.setString(5, String.valueOf(portInstance.getLocation().getSymbol()));
                ps.setString(6, portInstance.getName());
                ps.execute();
            }
        }
        return pin;
    }

    /**
     * Inserts port installation details into the database.
     *
     * @param portInstance The port instance for which installation details are inserted.
     * @param installation The installation details of the pin.
     * @throws SQLException If a database access error occurs.
     */
    private void insertPoiEinbau(PortInstance portInstance, PinInstallation installation) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="insert into INFOCABLE.POI_EINBAU~ " +
                "(POI_ID, PIE_DIFFHOE, PIE_DIFFBREI, PIE_WINKEL) " +
                "values (?, ?, ?, ?)";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertPoiEinbau",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1, portInstance.getId());
            ps.setDouble(2,installation.getMountingPoint().getX());
            ps.setDouble(3, installation.getMountingPoint().getY());
            ps.setDouble(4, installation.getMountingAngle());
            ps.execute();
        }
    }

    /**
     * Inserts a pin into the database and associates it with a port instance.
     *
     * @param portInstance The port instance to associate with the pin.
     * @param pin The pin to insert.
     * @throws SQLException If a database access error occurs.
     */
    private void insertPingruppe(PortInstance portInstance, Pin pin) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="insert into INFOCABLE.PINGRUPPE~ (POI_ID, PN_ID, KTI_ID) values (?, ?, ?)";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertPingruppe",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1,portInstance.getId());
            ps.setLong(2, pin.getId());
            ps.setLong(3,portInstance.getParentInstance().getId());
            ps.execute();
        }
    }

    /**
     * Removes a port instance from the database if it is part of a pin group.
     *
     * @param portInstance The port instance to remove.
     * @throws SQLException If a database access error occurs.
     */
    public void ungroupPortInstance(PortInstance portInstance) throws SQLException {
        IfcaDatabase db=getDatabase();
        // Only ports listed in PINGRUPPE are deleted, so a port not created by pin grouping is
        // left in place.
        String sql="delete INFOCABLE.POI~ where POI_ID=? "+
                "and POI_ID in (select POI_ID from INFOCABLE.PINGRUPPE~)";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#ungroupPortInstance",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1, portInstance.getId());
            ps.execute();
        }
    }

    /**
     * Inserts a pingroup preselection into the database.
     *
     * @param instance The instance to which the pingroup preselection belongs.
     * @param name The name of the pingroup preselection.
     * @return The PingroupPreselection object representing the inserted preselection.
     * @throws SQLException If a database access error occurs.
     */
    public PingroupPreselection insertPingroupPreselection(Instance instance, String name) throws SQLException{
        PingroupPreselection pgp=null;
        IfcaDatabase db=getDatabase();
        String table="VP_KATALOGOBJEKT";
        String knId=db.getKnId(table);
        // Nothing is inserted and null is returned when no KN_ID is known for the table; in that
        // case no preselection groups are written either.
        if(Objects.nonNull(knId)){
            long vpkt_id=db.getPrimaryKey(table);
            String sql=String.format("insert into %s (VPKT_ID, VPKT_NAME, KT_ID, KN_ID) values (?, ?, ?, ?)", table);
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertPingroupPreselection",sql);
            synchronized (ps){
                ps.setLong(1, vpkt_id);
                ps.setString(2, name);
                ps.setLong(3, instance.getCatalogObject().getId());
                ps.setString(4, knId);
                ps.execute();
                pgp=new PingroupPreselection(vpkt_id,name,instance.getCatalogObject());
            }
        }
        if(Objects.nonNull(pgp))
            insertPingroupPreselectionGroups(pgp, instance);
        return pgp;
    }

    /**
     * Inserts pingroup preselection groups into the database based on the pin groups of an instance.
     *
     * @param pgp The PingroupPreselection object representing the preselection.
     * @param instance The instance for which preselection groups are inserted.
     * @throws SQLException If a database access error occurs.
     */
    private void insertPingroupPreselectionGroups(PingroupPreselection pgp, Instance instance) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="select P.POI_ID, POI_NAME, PN_ID from INFOCABLE.KTI~ k, INFOCABLE.POI~ p, INFOCABLE.PINGRUPPE~ pg "+
                "where pg.POI_ID=p.POI_ID and pg.KTI_ID=k.KTI_ID and k.KTI_ID=? " +
                "order by p.POI_ID, PN_ID";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertPingroupPreselectionGroups",db.prepareSql(sql));
        synchronized (ps){
            ps.setLong(1,instance.getId());
            try(ResultSet rs=ps.executeQuery()){
                // Rows are ordered by port, so a new VP_PORT row is written whenever the port id
                // changes, and each pin of that port is then linked to it; e.g. ports 5,5,7 give
                // two VP_PORT rows and three pin links.
                long poi_id,
                        poiIdLast=0,
                        pn_id,
                        vppo_id=0;
                String poi_name;
                while (rs.next()){
                    poi_id=rs.getLong(1);
                    poi_name=rs.getString(2);
                    pn_id=rs.getLong(3);
                    if(poi_id !=poiIdLast)
                        vppo_id=insertVpPort(pgp.getId(), poi_id, poi_name);
                    poiIdLast=poi_id;
                    // A VP_PORT id of 0 means no KN_ID was found, and then the pin links for that
                    // port are skipped.
                    if(vppo_id>0)
                        insertVpPoPn(vppo_id, pn_id);
                }
            }
        }
    }

    /**
     * Inserts a pigroup preselection entry for a specific port into the database.
     *
     * @param vpkt_id The ID of the VP_KATALOGOBJEKT entry.
     * @param poi_id The ID of the POI (port) entry.
     * @param poi_name The name of the POI (port) entry.
     * @return The VPPO_ID of the inserted entry.
     * @throws SQLException If a database access error occurs.
     */
    private long insertVpPort(long vpkt_id, long poi_id, String poi_name) throws SQLException {
        long vppo_id=0;
        IfcaDatabase db=getDatabase();
        String table="VP_PORT";
        String knId=db.getKnId(table);
        // Returns 0 without inserting when the table has no KN_ID; callers treat 0 as not
        // inserted.
        if(Objects.nonNull(knId)){
            vppo_id=db.getPrimaryKey(table);
            // The poi_id argument is not written to VP_PORT; only the name links the entry to the
            // port.
            String sql=String.format("insert into %s (VPKT_ID, VPPO_ID, VPPO_NAME, KN_ID) values (?, ?, ?, ?)", table);
            PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertVpPort",sql);
            synchronized (ps){
                ps.setLong(1, vpkt_id);
                ps.setLong(2, vppo_id);
                ps.setString(3, poi_name);
                ps.setString(4, knId);
                ps.execute();
            }
        }
        return vppo_id;
    }

    /**
     * Inserts a pigroup preselection entry for a specific port-pin combination into the database.
     *
     * @param vppo_id The ID of the VP_PORT entry.
     * @param pn_id The ID of the PIN (pin) entry.
     * @throws SQLException If a database access error occurs.
     */
    private void insertVpPoPn(long vppo_id, long pn_id) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="insert into VPPO_PN (VPPO_ID, PN_ID) values (?, ?)";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#insertVpPoPn",sql);
        synchronized (ps){
            ps.setLong(1, vppo_id);
            ps.setLong(2, pn_id);
            ps.execute();
        }
    }

    /**
     * Deletes a pigroup preselection from the database.
     *
     * @param pgp The PingroupPreselection object to be deleted.
     * @throws SQLException If a database access error occurs.
     */
    public void deletePingroupPreselection(PingroupPreselection pgp) throws SQLException {
        IfcaDatabase db=getDatabase();
        String sql="delete VP_KATALOGOBJEKT where VPKT_ID=?";
        PreparedStatement ps=db.getPreparedStatement(GroupMethods.class.toString()+"#deletePingroupPreselection",sql);
        synchronized (ps){
            ps.setLong(1, pgp.getId());
            ps.execute();
        }
    }
}
