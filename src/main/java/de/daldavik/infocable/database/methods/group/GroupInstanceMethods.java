/*
 * Loads, creates, updates and deletes groups of instances or ports in the INFOCABLE tables, and
 * keeps the shared GroupInstanceFactory in step with those tables. getGroupInstances reads the
 * top-level groups for each type. addInstances and addPortInstances then fill only the groups that
 * are still empty, sending their ids in batches through IdIterator into IN lists and attaching
 * each row by its GRP_ID. Inserts write the GRUPPE row first so the sequence-assigned id exists
 * before any member row refers to it. Updates rewrite the name and replace every member row.
 * Statements are cached on the database under string keys and locked while parameters are bound
 * and executed.
 */
package de.daldavik.infocable.database.methods.group;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.GroupInstanceFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.group.AbstractGroupInstance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class GroupInstanceMethods extends IfcaDatabaseMethods {

  private final GroupInstanceFactory groupInstanceFactory;

  /**
   * Private, so callers go through getInstance and reuse the object registered with the database
   * together with its factory.
   */
  private GroupInstanceMethods(Database database) {
    super(database);
    this.groupInstanceFactory = GroupInstanceFactory.getFactory(getDatabase(),GroupInstanceFactory.class);
  }

  /**
   * On the first call for a database it creates and registers an instance; later calls return that
   * registered instance.
   */
  public static GroupInstanceMethods getInstance(IfcaDatabase database){
    GroupInstanceMethods groupInstanceMethods = database.getDatabaseMethods(GroupInstanceMethods.class);
    if ( groupInstanceMethods==null) {
      groupInstanceMethods = new GroupInstanceMethods(database);
      database.addDatabaseMethods(groupInstanceMethods);
    }
    return groupInstanceMethods;
  }

  /**
   * Returns the top-level groups of each given type, grouped in the order of the array; an empty
   * array gives an empty list. Members are not loaded here, so the groups come back empty until
   * addInstances or addPortInstances run.
   */
  public List<GroupInstance> getGroupInstances(GroupType[] groupTypes) throws SQLException {
    List<GroupInstance> groupInstances = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    // only top-level groups, i.e. groups that are not a child of another group
    String sql =
        "select GRP_ID, GRP_BEZ, GRP_TYP from INFOCABLE.GRUPPE~ g where GRP_TYP=? and not exists " +
            "  (select GRP_ID_CH from INFOCABLE.GRP_GRP~ where g.GRP_ID=GRP_ID_CH)";
    for(GroupType groupType:groupTypes) {
      // The cache key includes the type name, so each type gets its own cached statement even
      // though the SQL text is identical.
      PreparedStatement ps = db.getPreparedStatement(GroupInstanceMethods.class + "#getGroupInstances."+ groupType.getDbTypeName(),
          db.prepareSql(sql)
      );
      // The statement is cached and shared, so the lock stops another thread from rebinding the
      // parameter between setString and executeQuery.
      synchronized (ps) {
        ps.setString(1,groupType.getDbTypeName());
        try ( ResultSet rs = ps.executeQuery() ) {
          while(rs.next()) {
            // The type is read back from GRP_TYP rather than taken from the loop variable.
            groupInstances.add(groupInstanceFactory.createGroupInstance(rs.getLong(1),rs.getString(2),GroupType.getGroupType(rs.getString(3))));
          }
        }
      }
    }
    return groupInstances;
  }

  /**
   * Fills only groups that are currently empty, so calling it twice does not add members twice.
   * Rows are sorted by GRP_ID and then RFOLGE, so each group receives its members in their stored
   * order. A group with no rows stays empty.
   */
  public void addInstances(List<GroupInstance> groupInstances) throws SQLException {

    IfcaDatabase db = getDatabase();
    String format = "select i.KTI_ID, i.KTI_NAME, i.KTI_BESCHR, i.KT_ID, gk.RFOLGE, " +
                    "       i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT, " +
                    "      i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART, gk.GRP_ID from INFOCABLE.KTI~ i, INFOCABLE.GRP_KTI~ gk " +
      "where gk.GRP_ID in (%s) and gk.KTI_ID=i.KTI_ID order by gk.GRP_ID, gk.RFOLGE";
    // Each call to nextIds supplies the text for one IN list, so a long list of groups runs as
    // several queries.
    IdIterator<Long> grpIds = new IdIterator(groupInstances.stream().filter(AbstractGroupInstance::isEmpty).map(AbstractNetObject::getId));
    InstanceFactory instanceFactory = IfcaFactory.getFactory(db,InstanceFactory.class);
    CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
    while(grpIds.hasNext()) {
      String sql = String.format(format,grpIds.nextIds());
      try(Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        GroupInstance groupInstance = null;
        while(rs.next()) {
          // A date that is NULL in the table stays 0.
          long grpId = rs.getLong("GRP_ID"),
              dateOfPurchase = 0L,
              installationDate = 0L,
              lastMaintenance = 0L;
          Timestamp ts;
          ts = rs.getTimestamp("KTI_KDATUM");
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
          // Column 4 is KT_ID, the catalog object id.
          CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(4));
          InstanceExtendedAttributes extended = new InstanceExtendedAttributes(
            rs.getString("KTI_ALIAS"),rs.getString("KTI_INVENTAR"),rs.getString("KTI_SERNO"),
            rs.getString("KTI_KST"),dateOfPurchase,rs.getString("KTI_GARANT"),installationDate,
            rs.getString("KTI_WARTZYKL"),lastMaintenance);
          Instance instance = instanceFactory.createInstance(
              rs.getLong(1),rs.getString(2),rs.getString(3),extended,catalogObject);
          // Because rows arrive sorted by GRP_ID, the list is searched only when the id changes.
          // For example, the ids 5, 5, 7 cause two searches.
          if ( groupInstance==null || groupInstance.getId()!= grpId ) {
            groupInstance = groupInstances.stream().filter(grp->grp.getId()==grpId).findFirst().orElse(null);
          }
          if ( Objects.nonNull(groupInstance) )  groupInstance.add(instance);
        }
      }
    }
  }

  /**
   * Follows the same batching and lookup pattern as addInstances, but reads port ids from GRP_POI
   * in RFOLGE order.
   */
  public void addPortInstances(List<GroupInstance> groupInstances) throws SQLException {

    IfcaDatabase db = getDatabase();
    String format = "select GRP_ID, POI_ID from INFOCABLE.GRP_POI~ " +
        "where GRP_ID in (%s) order by GRP_ID, RFOLGE";
    IdIterator<Long> grpIds = new IdIterator(groupInstances.stream().filter(AbstractGroupInstance::isEmpty).map(AbstractNetObject::getId));
    PortInstanceMethods portInstancteMethods = PortInstanceMethods.getInstance(db);
    while(grpIds.hasNext()) {
      String sql = String.format(format,grpIds.nextIds());
      try(Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
        GroupInstance groupInstance = null;
        while(rs.next()) {
          long grpId = rs.getLong(1);
          if ( groupInstance==null || groupInstance.getId()!= grpId ) {
            groupInstance = groupInstances.stream().filter(grp->grp.getId()==grpId).findFirst().orElse(null);
          }
          // Each port is loaded separately by its id.
          if(Objects.nonNull(groupInstance)) groupInstance.add(portInstancteMethods.getPortInstance(rs.getLong(2)));
        }
      }
    }
  }

  /**
   * The order matters: insertIntoGruppe sets the id that insertIntoGrpTable writes into every
   * member row, and only then is the group registered in the factory.
   */
  public void insertGroupInstances(GroupInstance... groupInstances) throws SQLException {
    for(GroupInstance groupInstance:groupInstances) {
      insertIntoGruppe(groupInstance);
      insertIntoGrpTable(groupInstance);
      groupInstanceFactory.putGroupInstance(groupInstance);
    }
  }

  /**
   * A PL/SQL block inserts the row using the next S_GRUPPE value and returns currval through out
   * parameter 4, which becomes the group's id. The row belongs to the database's current project.
   */
  public void insertIntoGruppe(GroupInstance groupInstance) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "begin "+
        " insert into INFOCABLE.GRUPPE~ (GRP_ID, GRP_TYP, GRP_BEZ, PRO_ID) " +
        " select S_GRUPPE.nextval, ?, ?, ? from dual; "+
        " ? := S_GRUPPE.currval;"+
        "end;";
    CallableStatement cs = db.prepareCall(GroupInstanceMethods.class + "#insertIntoGruppe",
        db.prepareSql(sql) );
    synchronized (cs) {
      cs.setString(1,groupInstance.getGroupType().getDbTypeName());
      cs.setString(2,groupInstance.getName());
      cs.setLong(3,db.getProject().getId());
      cs.registerOutParameter(4, Types.INTEGER);
      cs.execute();
      groupInstance.setId(cs.getLong(4));
    }
  }

  /**
   * Membership is replaced rather than merged: every member row is deleted and then rewritten from
   * the current list, so RFOLGE is renumbered from 0.
   */
  public void updateGroupInstances(GroupInstance... groupInstances) throws SQLException {
    for (GroupInstance groupInstance:groupInstances) {
      updateGrpBez(groupInstance);
      deleteGrpTable(groupInstance);
      insertIntoGrpTable(groupInstance);
    }
  }

  public void updateGrpBez(GroupInstance groupInstance) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "update INFOCABLE.GRUPPE~ set GRP_BEZ=? where ?=GRP_ID";
    PreparedStatement ps = db.getPreparedStatement(GroupInstanceMethods.class +"#updateGrpBez",
        db.prepareSql(sql));
    synchronized(ps) {
      ps.setString(1,groupInstance.getName());
      ps.setLong(2,groupInstance.getId());
      ps.execute();
    }
  }
  /**
   * The table name comes from the group type's member table name. %3s pads names shorter than
   * three characters with leading spaces.
   */
  public void deleteGrpTable(GroupInstance groupInstance) throws SQLException {
    IfcaDatabase db = getDatabase();
    GroupType groupType = groupInstance.getGroupType();
    String sql = String.format("delete INFOCABLE.GRP_%3s~ where GRP_ID=?",
        groupType.getMemberTableName());
    // The SQL differs for each member table, so the cache key includes the type.
    PreparedStatement ps = db.getPreparedStatement(GroupInstanceMethods.class +"#deleteGrpTable."+
            groupType.name(),
        db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1,groupInstance.getId());
      ps.execute();
    }
  }

  /**
   * The member table name fills both the table GRP_<name> and the column <name>_ID. Each member
   * gets one row whose RFOLGE is its list position, so three members get 0, 1 and 2. An empty
   * group executes nothing.
   */
  public void insertIntoGrpTable(GroupInstance groupInstance) throws SQLException {
    IfcaDatabase db = getDatabase();
    GroupType groupType = groupInstance.getGroupType();
    String format = "insert into INFOCABLE.GRP_%3s~ (GRP_ID, %3s_ID, RFOLGE) values (?, ?, ?)";
    String sql = String.format(format,groupType.getMemberTableName(),groupType.getMemberTableName());
    PreparedStatement ps = db.getPreparedStatement(GroupInstanceMethods.class +"#insertIntoGrpTable."+
            groupType.name(),
        db.prepareSql(sql));
    synchronized(ps) {
      ps.setLong(1,groupInstance.getId());
      for(int i=0;i<groupInstance.size();i++) {
        ps.setLong(2,groupInstance.get(i).getId());
        ps.setInt (3,i);
        ps.execute();
      }
    }
  }

  /**
   * Deletes each group's GRUPPE row one id at a time and drops the group from the factory right
   * after its delete.
   */
  public void deleteGroupInstances(GroupInstance... groupInstances) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "delete INFOCABLE.GRUPPE~ where ?=GRP_ID";
    PreparedStatement ps = db.getPreparedStatement(GroupInstanceMethods.class +"#deleteGroupInstances",
        db.prepareSql(sql));
    IdIterator<Long> grpIds = new IdIterator(Arrays.stream(groupInstances).map(AbstractNetObject::getId));
    synchronized(ps) {
      while(grpIds.hasNext()) {
        long grpId = grpIds.next();
        ps.setLong(1,grpId);
        ps.execute();
        groupInstanceFactory.removeGroupInstance(grpId);
      }
    }
  }

}
