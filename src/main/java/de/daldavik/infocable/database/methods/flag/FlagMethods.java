package de.daldavik.infocable.database.methods.flag;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.craft.CraftObject;
import de.daldavik.infocable.model.factory.FlagFactory;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.Reserve;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.IsType;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class implements some database methods concerning {@code Status} and
 * {@code Craft} objects.<p>
 *
 * @see
 * de.daldavik.infocable.model.core.IfcaDatabaseObject
 */
public class FlagMethods extends IfcaDatabaseMethods {

  /**
   * Returns an instance of {@code FlagMethods}.
   * @param database the database the methods belong to
   * @return the registered or a newly registered instance
   */
  public static FlagMethods getInstance(Database database) {
    // One instance is kept per database: an existing registered instance is reused, otherwise a
    // new one is registered.
    return Optional.ofNullable(
        database.getDatabaseMethods(FlagMethods.class))
        .orElseGet(() -> database.addDatabaseMethods(new FlagMethods(database)));
  }

  private FlagMethods(Database database) {
    super(database);
  }

  /**
   * Returns the status for a given user status id as a {@code Status} object.
   * @param usId the id of the user status
   * @return a user status
   * @throws SQLException
   */
  public Status getStatus(long usId) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory factory = FlagFactory.getFactory(ifcadb, FlagFactory.class);
    Status status = factory.getStatus(usId);
    // Statuses are looked up in the factory cache first; the database is queried only on a cache
    // miss, and null is returned when no row matches.
    if (status == null) {
      String sql = "select US_ID, IS_ZUORD, US_KURZNAME, US_NAME, US_BESCHR "
          + "from INFOCABLE.USTATUS "
          + "where ?=US_ID";
      PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getStatus.usId", sql);

      // Cached prepared statements are shared, so setting parameters and executing run under a
      // lock on the statement to keep concurrent callers apart.
      synchronized (ps) {
        ps.setObject(1, usId);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            status = factory.createStatus(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5));
          }
        }
      }
    }
    return status;
  }

  /**
   * Returns the default user status which belongs to the logged in user.
   * @return the selected user status
   * @throws SQLException
   */
  public Status getStatusFromProfile() throws SQLException {

    // The profile stores the id as text; to_number fails in the database if the stored value is
    // not numeric.
    Status status = null;

    IfcaDatabase ifcadb = getDatabase();
    String sql = "select to_number(PF_WERTCHAR) "
        + "from PROFILE "
        + "where PF_USER=lower(?) and PF_NAME='DEFAULT' and PF_VARIABLE='ng->actState'";

    PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getStatusFromProfile", sql);

    synchronized (ps) {
      ps.setObject(1, ifcadb.getUser());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          status = getStatus(rs.getLong(1));
        }
      }
    }
    // When no profile entry exists, or it names an unknown status, an empty Status is returned
    // instead of null.
    return Optional.ofNullable(status).orElseGet(() -> new Status(getDatabase()));
  }

  public String getBaseStatusName(BaseStatus baseStatus) throws SQLException {
    // The name is loaded once and cached on the base status. If no row matches, it stays null and
    // the query runs again on the next call.
    if (Objects.isNull(baseStatus.getName())) {
      IfcaDatabase db = getDatabase();
      String language = getLanguage();
      String sql = String.format("select IS_NAME_%s from INFOCABLE.ISTATUS where IS_ID=?", language);
      PreparedStatement ps = db.getPreparedStatement(FlagMethods.class+"#getBaseStatusName."+ language, sql);
      synchronized (ps) {
        ps.setLong(1, baseStatus.getIsId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            baseStatus.setName(rs.getString(1));
          }
        }
      }
    }
    return baseStatus.getName();
  }

  public String getBaseStatusBeschr(BaseStatus baseStatus) throws SQLException {
    if (Objects.isNull(baseStatus.getBeschr())) {
      IfcaDatabase db = getDatabase();
      String language = getLanguage();
      String sql = String.format("select IS_BESCHR_%s from INFOCABLE.ISTATUS where IS_ID=?", language);
      PreparedStatement ps = db.getPreparedStatement(FlagMethods.class+"#getBaseStatusBeschr."+ language, sql);
      synchronized (ps) {
        ps.setLong(1, baseStatus.getIsId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            baseStatus.setBeschr(rs.getString(1));
          }
        }
      }
    }
    return baseStatus.getBeschr();
  }

  /**
   * Returns the current language.
   *
   * @return {@code "GE"} for German language, otherwise the ISO 639 alpha-2 or alpha-3 language code or
   * an empty string.
   */
  private String getLanguage() {
    // Any default locale whose language is German maps to "GE". Anything else is used
    // directly as the column suffix of IS_NAME_/IS_BESCHR_, so a language without such a column
    // makes the query fail.
    if (Objects.equals(Locale.getDefault().getLanguage(), Locale.GERMAN.getLanguage())) {
      return "GE";
    } else {
      return Locale.getDefault().getLanguage();
    }
  }

  /**
   * Returns all existing status in a sorted list.
   * @return all status
   * @throws SQLException
   */
  public List<Status> getAllStatus() throws SQLException {
    List<Status> status = new ArrayList<>(2);

    IfcaDatabase db = getDatabase();
    String sql = "select US_ID, IS_ZUORD, US_KURZNAME, US_NAME, US_BESCHR from USTATUS "
        + "order by NLSSORT(US_KURZNAME, 'NLS_SORT=BINARY_CI'), NLSSORT(US_NAME, 'NLS_SORT=BINARY_CI')";
    try (Statement s = db.createStatement()) {
      try (ResultSet rs = s.executeQuery(sql)) {
        FlagFactory flagFactory = FlagFactory.getFactory(db, FlagFactory.class);
        while (rs.next()) {
          status.add(flagFactory.createStatus(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5)));
        }
      }
    }
    // The list is never null at this point, so an empty list is returned as is.
    return Optional.ofNullable(status).orElse(Collections.emptyList());
  }

  /**
   * Returns a sorted status sign list of a block or range,
   * only status suitable for merging will be selected.
   * @param plv a block or range
   * @return a status list
   * @throws SQLException
   */
  public List<Status> getStatus(Planning plv) throws SQLException {
    List<Status> status = null;

    IfcaDatabase ifcadb = getDatabase();
    // bitand(IS_ZUORD, IS_ID) is compared to 0 for BEZ plannings (status lacking the merge bit)
    // and to IS_ID otherwise (status carrying it). The two variants are distinct SQL, so the plv
    // type is part of the cache key.
    String sql
        = "select US_ID, IS_ZUORD, US_KURZNAME, US_NAME, US_BESCHR from USTATUS, ISTATUS where IS_TYPE=? and bitand(IS_ZUORD, IS_ID)";
    if (plv.getPlvTyp() == PlvTyp.BEZ) {
      sql += "=0";
    } else {
      sql += "=IS_ID";
    }
    sql += " order by NLSSORT(US_KURZNAME, 'NLS_SORT=BINARY_CI'), NLSSORT(US_NAME, 'NLS_SORT=BINARY_CI')";

    PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getMergeStatus." + plv.getPlvTyp(), sql);

    synchronized (ps) {
      ps.setObject(1, IsType.MERGE.getSign());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          FlagFactory factory = FlagFactory.getFactory(ifcadb, FlagFactory.class);
          status = new ArrayList<>(2);
          do {
            status.add(factory.createStatus(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5)));
          } while (rs.next());
        }
      }
    }
    return Optional.ofNullable(status).orElse(Collections.emptyList());
  }

  /**
   * Returns a status list of a block or range, which is sorted by its names,
   * only status suitable for merging will be selected.
   * @param plv a block or range
   * @return a status list
   * @throws SQLException
   */
  public List<Status> getStatusSortByUsName(Planning plv) throws SQLException {
    List<Status> status = null;

    IfcaDatabase db = getDatabase();
    String sql
        = "select US_ID, IS_ZUORD, US_KURZNAME, US_NAME, US_BESCHR from USTATUS, ISTATUS where IS_TYPE=? and bitand(IS_ZUORD, IS_ID)";

    if (plv.getPlvTyp() == PlvTyp.BEZ) {
      sql += "=0";
    } else {
      sql += "=IS_ID";
    }
    sql += " order by NLSSORT(US_NAME, 'NLS_SORT=BINARY_CI')";

    // The SQL differs from getStatus(Planning) in the ordering, so the cache key differs too.
    PreparedStatement ps = db.getPreparedStatement("FlagMethods.getMergeStatusSortByUsName." + plv.getPlvTyp(), sql);

    synchronized (ps) {
      ps.setObject(1, IsType.MERGE.getSign());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          FlagFactory factory = FlagFactory.getFactory(db, FlagFactory.class);
          status = new ArrayList<>(2);
          do {
            status.add(factory.createStatus(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4), rs.getString(5)));
          } while (rs.next());
        }
      }
    }
    return Optional.ofNullable(status).orElse(Collections.emptyList());
  }

  private Class<?> getAssignableClass(Class<?> clasz) {
    if (Instance.class.isAssignableFrom(clasz)) {
      return Instance.class;
    }
    return clasz;
  }

  /**
   * Returns the database mapping for user status of the given class {@code Class<T>}.
   * @param <T> a subclass of StatusObject
   * @param clasz a subclass of StatusObject
   * @return the database mapping
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject> FlagFactory.StatusConstraint getStatusConstraint(Class<T> clasz) throws SQLException {

    IfcaDatabase ifcadb = getDatabase();
    FlagFactory factory = FlagFactory.getFactory(ifcadb, FlagFactory.class);
    // Every Instance subclass is mapped to Instance, so all instances share one cached constraint.
    // That is why the GroupInstance branch below is tested before Instance.
    clasz = (Class<T>) getAssignableClass(clasz);
    FlagFactory.StatusConstraint constraint = factory.getStatusConstraint(clasz);

    // The order of these checks matters: the first assignable type wins, and a class that fits
    // none throws IllegalArgumentException.
    if (constraint == null) {
      if (GroupInstance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "GRUPPE", "GRP_ID", "GRP_ID", "GRP_US");
      } else if (Instance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "KTI", "KTI_ID", "KTI_ID", "KTI_US");
      } else if (Wire.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "LTI", "LTI_ID", "LTI_ID", "LTI_US");
      } else if (CoreInstance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "AEI", "AEI_ID", "AEI_ID", "AEI_US");
      } else if (PortInstance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "POI", "POI_ID", "POI_ID", "POI_US");
      } else if (Ppv.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "PPV", "PPV_ID", "PPV_ID", "PPV_US");
      } else if (SignalPath.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "SIGNALWEG", "SWG_ID", "SWG_ID", "SWG_US");
      } else if (SlotInstance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "SLI", "SLI_ID", "SLI_ID", "SLI_US");
      } else if (PhoneInstance.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "TELANSCHL", "TAS_ID", "TAS_ID", "TAS_US");
      } else if (Tkn.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "TRASSENKN", "TKN_ID", "TKN_ID", "TKN_US");
      } else if (Zone.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "ZONEN", "ZON_ID", "ZON_ID", "ZON_US");
      } else if (Reserve.class.isAssignableFrom(clasz)) {
        constraint = factory.createStatusConstraint(clasz,
            "RESERVE", "RES_ID", "RES_ID", "RES_US");
      } else {
        throw new IllegalArgumentException(clasz.toString());
      }
    }
    return constraint;
  }

  /**
   * Inserts a new user status in the database.
   * @param name the new user status name
   * @param shortname the new user status short name
   * @param description a description (maybe {@code null})
   * @return a new user status
   * @throws SQLException
   */
  public Status insertStatus(String name, String shortname, String description) throws SQLException {

    Status status = null;
    FlagFactory factory = FlagFactory.getFactory(getDatabase(), FlagFactory.class);
    long usId = getDatabase().getPrimaryKey("USTATUS");
    String knId = getDatabase().getKnId("USTATUS");

    String sql = "insert into INFOCABLE.USTATUS (US_ID, US_KURZNAME, US_NAME, US_BESCHR, KN_ID, KN_STATUS) "
        + " VALUES (?, ?, ?, ?, ?, ?)";
    PreparedStatement ps = getDatabase().getPreparedStatement(getClass().getSimpleName() + ".insertStatus", sql);

    synchronized (ps) {
      ps.setLong(1, usId);
      ps.setString(2, shortname);
      ps.setString(3, name);
      ps.setString(4, description);
      ps.setString(5, knId);
      // New statuses are created with IS_ZUORD 0, matching the value set on the returned object;
      // no base states are linked yet.
      ps.setString(6, "1000");
      // A status object is returned only if exactly one row was inserted; otherwise the result is
      // null.
      if (ps.executeUpdate() == 1) {
        status = factory.createStatus(usId, 0L, shortname, name, description);
      }
    }
    return status;
  }

  /**
   * Deletes the given {@code status} from user status.
   *
   * @param status the status to delete
   * @throws SQLException
   */
  void deleteStatus(Status status) throws SQLException {
    String sql = "delete INFOCABLE.USTATUS where us_id = ?";
    PreparedStatement ps = getDatabase().getPreparedStatement(getClass().getSimpleName() + ".deleteStatus", sql);

    synchronized (ps) {
      ps.setLong(1, status.getId());
      // The cached status is evicted only when a row was actually deleted.
      if (ps.executeUpdate() == 1) {
        FlagFactory.getFactory(getDatabase(), FlagFactory.class).removeStatus(status.getId());
      }
    }
  }

  /**
   * Updates the data of a given status.<p>
   *
   * @param status      the status to update
   * @param name        the new status name
   * @param shortname   the new short name
   * @param description the new description
   * @throws SQLException
   */
  public void updateStatus(Status status, String name, String shortname, String description) throws SQLException {

    String sql = "update INFOCABLE.USTATUS SET US_KURZNAME = ?, US_NAME = ?, US_BESCHR = ? where us_id = ?";
    PreparedStatement ps = getDatabase().getPreparedStatement(getClass().getSimpleName() + ".updateStatus", sql);

    synchronized (ps) {
      ps.setString(1, shortname);
      ps.setString(2, name);
      ps.setString(3, description);
      ps.setLong(4, status.getId());
      // The in-memory fields are changed only after the database update has hit exactly one row,
      // so the two stay consistent.
      if (ps.executeUpdate() == 1) {
        status.setShortName(shortname);
        status.setName(name);
        status.setDescription(description);
      }
    }
  }

  /**
   * Adds new base status to a target user status.
   *
   * @param userStatus    the target user status
   * @param baseStatus    new base status
   * @throws SQLException
   */
  public void addBaseStatus(Status userStatus, BaseStatus... baseStatus) throws SQLException {

    IfcaDatabase db = getDatabase();
    // Inserts the pair only when it is not already present, so repeating a base status or calling
    // this again adds no duplicate row. Parameters 1/3 and 2/4 carry the same values.
    String sql = "insert into INFOCABLE.US_IS "
        + "(select ?, ? from DUAL where not exists "
        + "(select null from INFOCABLE.US_IS where US_ID=? and IS_ID=?) )";

    PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".addBaseStatus.US_IS", sql);

    synchronized (ps) {
      ps.setLong(1, userStatus.getId());
      ps.setLong(3, userStatus.getId());
      // The user id parameters are set once outside the loop; only the base status id changes per
      // iteration. An empty varargs array inserts nothing, but IS_ZUORD is still recomputed below.
      for (BaseStatus base : baseStatus) {
        ps.setLong(2, base.getIsId());
        ps.setLong(4, base.getIsId());
        ps.executeUpdate();
        userStatus.addStatus(base);
      }
    }

    // IS_ZUORD is rebuilt as the sum of the distinct base status ids linked in US_IS. This acts as
    // a bit set only while each IS_ID is a distinct bit, which
    // getBaseStatusNameAndDescriptions(long) relies on when it masks the sum.
    sql = "update INFOCABLE.USTATUS u set u.IS_ZUORD=(select sum(distinct IS_ID) "
        + "from US_IS ui where u.US_ID=ui.US_ID) where u.US_ID=? ";

    ps = db.getPreparedStatement(getClass().getSimpleName() + ".addBaseStatus.IS_ZUORD", sql);

    synchronized (ps) {
      ps.setLong(1, userStatus.getId());
      ps.executeUpdate();
    }
  }

  /**
   * Returns a collection with status of a given status object.<p>
   *
   * The returned collection is restricted to the specified base status
   * (see {@link #addBaseStatus}, and {@link BaseStatus}).
   * @param netObject    must be or/and buildup of a subclass of {@code StatusObject}
   * @param baseStatus   the base states for which the result should be restricted
   * @return a status collection
   * @throws SQLException
   * @see StatusObject
   */
  public Collection<Status> getStatus(NetObject netObject, BaseStatus... baseStatus) throws SQLException {
    Stream<Status> status = null;
    if (netObject instanceof StatusObject) {
      StatusObject so = (StatusObject) netObject;
      // Status rows are loaded from the database only when the object does not report them as
      // present; otherwise the in-memory status is used as is.
      if (!so.isPresent()) {
        IfcaDatabase db = getDatabase();
        // "~" and INFOCABLE.%s are resolved by db.prepareSql. The object id is formatted as a
        // number literal rather than bound as a parameter.
        String sql = "select US_ID from INFOCABLE.%s~ where %d=%s";
        FlagFactory.StatusConstraint con = getStatusConstraint(so.getClass());
        sql = String.format(sql, con.getStatusTable(), netObject.getId(), con.getForeigenKey());

        try (Statement s = db.createStatement()) {
          try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            while (rs.next()) {
              so.addStatus(getStatus(rs.getLong(1)));
            }
          }
        }
      }
      status = so.getStatus();
    }
    // Only status having at least one of the given base states are kept, so calling this with no
    // base status returns an empty collection. Results are sorted by short name, case-sensitive.
    return Optional.ofNullable(status).orElse(Stream.empty())
        .filter(us -> Stream.of(baseStatus).anyMatch(is -> us.hasBaseStatus(is)))
        .sorted((s1, s2) -> s1.getShortName().compareTo(s2.getShortName()))
        .collect(Collectors.toList());
  }

  /**
   * Updates the status allocation of a given status object to the database.
   *
   * @param <T>         this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param t           a status object (subclass {@code StatusObject})
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void updateStatus(T t) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory.StatusConstraint con = getStatusConstraint(t.getClass());

    // PL/SQL block that syncs the object's status rows to exactly the ids held in memory: first
    // rows whose US_ID is not in usIds are deleted, then ids missing from the table are inserted,
    // then IS_ZUORD on the referenced row is recomputed. The %% keeps a literal % for SQL%ROWCOUNT
    // after String.format.
    String sql = "declare "
        + " id NUMBER(38) := ?;"
        + " usIds P_TYPE.typNumList := P_TYPE.typNumList(%s); "
        + "  tmp P_TYPE.typNumList; "
        + "begin "
        + " select US_ID BULK COLLECT into tmp "
        + " from INFOCABLE.%s~ where id=%s; "
        + " tmp := tmp MULTISET EXCEPT usIds; "
        + " if tmp.COUNT > 0 then "
        + "   forall i in tmp.first..tmp.last "
        + "     delete INFOCABLE.%s~ where id=%s and tmp(i)=US_ID; "
        + " end if; "
        + " select US_ID BULK COLLECT into tmp "
        + " from INFOCABLE.%s~ where id=%s; "
        + " tmp := usIds MULTISET EXCEPT tmp; "
        + " if tmp.COUNT > 0 then "
        + "   forall i in tmp.first..tmp.last "
        + "     insert into INFOCABLE.%s~ (%s, US_ID) values (id, tmp(i)); "
        + " end if; "
        + " if SQL%%ROWCOUNT > 0 then "
        + "   update INFOCABLE.%s~ set IS_ZUORD= "
        + "     (select sum(distinct i.IS_ID) "
        + "      from US_IS i, INFOCABLE.%s~ u "
        + "      where id=%s and u.US_ID=i.US_ID) "
        + "   where id=%s; "
        + " end if; "
        + "end;";

    // The id list is rendered through List.toString with the brackets stripped, e.g. [3, 7]
    // becomes "3, 7" and is spliced into typNumList(...). An object with no status yields an empty
    // constructor, so every existing row is deleted and nothing is inserted.
    String sIds = t.getStatus().map(Status::getId).collect(Collectors.toList()).toString();
    sql = String.format(
        sql,
        sIds.replaceAll("\\[|\\]", ""),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getRefTable(),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getRefKey());

    // The statement cache key includes the id list because the id list is part of the SQL text;
    // each distinct set of status ids therefore gets its own cached statement.
    PreparedStatement ps = ifcadb.getPreparedStatement(
        "FlagMethods.updateStatus." + (con.getStatusTable())+"."+sIds, 
        ifcadb.prepareSql(sql));
    synchronized (ps) {
      ps.setObject(1, t.getId());
      ps.execute();
    }
  }

  /**
   * Adds a list of crafts to a list of objects of the same type.<p>
   *
   * @param <T>          this type must implements the interfaces {@code CraftObject} and {@code NetObject}
   * @param list         a list of objects (subclass {@code CraftObject})
   * @param crafts       a list of crafts
   * @throws SQLException
   * @see CraftObject
   */
  public <T extends CraftObject & NetObject> void addCraft(List<T> list, Collection<Craft> crafts) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    CraftObject co = list.get(0);
    FlagFactory.CraftConstraint con = getCraftConstraint(co.getClass());

    String gwIds = getCraftIdsAsString(crafts);
    String ids = getItemIdsAsString(list);

    // forall inserts, for each craft id, one row per listed object that exists in the reference
    // table and does not already hold that craft, so repeated calls add no duplicates. The
    // constraint of the first element is used for the whole list, which is why all elements must
    // be of the same type.
    String sql = "declare  "
        + " gwIds P_TYPE.typNumList := P_TYPE.typNumList(%s); "
        + "begin  "
        + " forall i in gwIds.first..gwIds.last "
        + "   insert into INFOCABLE.%s~ (%s, GW_ID) "
        + "   select %s, gwIds(i) from INFOCABLE.%s~ x where %s in (%s) "
        + "      and not exists (select null from INFOCABLE.%s~ where %s=x.%s and GW_ID=gwIds(i));"
        + "end;";
    sql = String.format(
        sql,
        gwIds,
        con.getCraftTable(),
        con.getForeigenKey(),
        con.getForeigenKey(),
        con.getRefTable(),
        con.getForeigenKey(),
        ids,
        con.getCraftTable(),
        con.getForeigenKey(),
        con.getForeigenKey());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
  }

  /**
   * Adds a list of status to a list of objects of the same type.<p>
   *
   * @param <T>          this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param list         a list of objects (subclass {@code StatusObject})
   * @param states       a list of user status
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void addStatus(List<T> list, Collection<Status> states) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    StatusObject so = list.get(0);
    FlagFactory.StatusConstraint con = getStatusConstraint(so.getClass());

    // An empty states collection produces "typNumList()", so forall runs zero times and nothing is
    // inserted.
    String usIds = getStatusIdsAsString(states);
    String ids = getItemIdsAsString(list);

    String sql = "declare  "
        + " usIds P_TYPE.typNumList := P_TYPE.typNumList(%s); "
        + "begin  "
        + " forall i in usIds.first..usIds.last "
        + "   insert into INFOCABLE.%s~ (%s, US_ID) "
        + "   select %s, usIds(i) from INFOCABLE.%s~ x where %s in (%s) "
        + "      and not exists (select null from INFOCABLE.%s~ where %s=x.%s and US_ID=usIds(i));"
        + "end;";

    sql = String.format(
        sql,
        usIds,
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getForeigenKey(),
        con.getRefTable(),
        con.getForeigenKey(),
        ids,
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getForeigenKey());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }

    // IS_ZUORD of the objects is derived from their status rows, so it must be recomputed after
    // every change to those rows.
    updateAssignment(list);
  }

  /**
   * Removes all craft from a given object.
   *
   * @param <T> this type must implements the interfaces {@code CraftObject} and {@code NetObject}
   * @param craftObject a given object (subclass {@code CraftObject}
   * @throws SQLException
   * @see CraftObject
   */
  public <T extends CraftObject & NetObject> void removeCraftAll(T craftObject) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory.CraftConstraint con = getCraftConstraint(craftObject.getClass());

    String sql = "delete INFOCABLE.%s~ where %s=%d";
    sql = String.format(
        sql,
        con.getCraftTable(),
        con.getForeigenKey(),
        craftObject.getId());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
  }

  /**
   * Removes all status from a given object.
   *
   * @param <T> this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param statusObject a given object (subclass {@code StatusObject}
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void removeStatusAll(T statusObject) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory.StatusConstraint con = getStatusConstraint(statusObject.getClass());

    String sql = "delete INFOCABLE.%s~ where %s=%d";

    sql = String.format(
        sql,
        con.getStatusTable(),
        con.getForeigenKey(),
        statusObject.getId());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
    updateAssignment(Collections.singletonList(statusObject));
  }

  /**
   * Clones all craft entries from one craft object to another. The craft entries belonging to
   * the target object will be not overwritten.<p>
   *
   * @param <T>         this type must implements the interfaces {@code CraftObject} and {@code NetObject}
   * @param craftSource source object (subclass {@code CraftObject}
   * @param craftTarget the target object
   * @throws SQLException
   * @see CraftObject
   */
  public <T extends CraftObject & NetObject> void copyCraft(T craftSource, T craftTarget) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory.CraftConstraint con = getCraftConstraint(craftSource.getClass());

    String sql = "insert into INFOCABLE.%s~ (%s,GW_ID) "
        + "(select %d,GW_ID from INFOCABLE.%s~ where %s=%d and GW_ID not in "
        + "(select GW_ID from INFOCABLE.%s~ where %s=%d))";

    sql = String.format(
        sql,
        con.getCraftTable(),
        con.getForeigenKey(),
        craftTarget.getId(),
        con.getCraftTable(),
        con.getForeigenKey(),
        craftSource.getId(),
        con.getCraftTable(),
        con.getForeigenKey(),
        craftTarget.getId());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
  }

  /**
   * Clones all status entries from one status object to another. The status entries belonging
   * to the target object will be not overwritten.<p>
   *
   * @param <T>          this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param statusSource source object (subclass {@code StatusObject}
   * @param statusTarget the target object
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void copyStatus(T statusSource, T statusTarget) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory.StatusConstraint con = getStatusConstraint(statusSource.getClass());

    String sql = "insert into INFOCABLE.%s~ (%s,US_ID) "
        + "(select %d,US_ID from INFOCABLE.%s~ where %s=%d and US_ID not in "
        + "(select US_ID from INFOCABLE.%s~ where %s=%d))";

    sql = String.format(
        sql,
        con.getStatusTable(),
        con.getForeigenKey(),
        statusTarget.getId(),
        con.getStatusTable(),
        con.getForeigenKey(),
        statusSource.getId(),
        con.getStatusTable(),
        con.getForeigenKey(),
        statusTarget.getId());

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
    updateAssignment(Collections.singletonList(statusTarget));
  }

  /**
   * Removes a list of crafts from a list of objects of the same type.
   *
   * @param <T>          this type must implements the interfaces {@code CraftObject} and {@code NetObject}
   * @param list         a list of objects (subclass {@code CraftObject})
   * @param crafts       a list of crafts
   * @throws SQLException
   * @see CraftObject
   */
  public <T extends CraftObject & NetObject> void removeCraft(List<T> list, Collection<Craft> crafts) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    CraftObject co = list.get(0);
    FlagFactory.CraftConstraint con = getCraftConstraint(co.getClass());

    String gwIds = getCraftIdsAsString(crafts);
    String ids = getItemIdsAsString(list);

    // An empty crafts collection yields "in ()", which is not valid SQL, so callers should pass at
    // least one craft.
    String sql = "delete INFOCABLE.%s~ where GW_ID in (%s) and %s in (%s)";
    sql = String.format(
        sql,
        con.getCraftTable(),
        gwIds,
        con.getForeigenKey(),
        ids);

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
  }

  /**
   * Removes a list of status from a list of objects of the same type.<p>
   *
   * @param <T>          this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param list         a list of objects (subclass {@code StatusObject})
   * @param states       a list of user status
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void removeStatus(List<T> list, Collection<Status> states) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    StatusObject so = list.get(0);
    FlagFactory.StatusConstraint con = getStatusConstraint(so.getClass());

    String usIds = getStatusIdsAsString(states);
    String ids = getItemIdsAsString(list);

    String sql = "delete INFOCABLE.%s~ where US_ID in (%s) and %s in (%s)";
    sql = String.format(
        sql,
        con.getStatusTable(),
        usIds,
        con.getForeigenKey(),
        ids);

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }

    updateAssignment(list);
  }

  /**
   * Updates the allocation of base states (aka assignments) of
   * a list of status objects.
   * @param <T> this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param list a list of objects (subclass {@code StatusObject})
   * @throws SQLException
   * @see StatusObject
   */
  public <T extends StatusObject & NetObject> void updateAssignment(List<T> list) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    StatusObject so = list.get(0);
    FlagFactory.StatusConstraint con = getStatusConstraint(so.getClass());

    String ids = getItemIdsAsString(list);

    // For each listed object, the base-status sum is recomputed from all status rows linked to it
    // via US_IS.
    String sql = "update INFOCABLE.%s~ x set IS_ZUORD= "
        + "   (select sum(distinct i.IS_ID) "
        + "      from US_IS i, INFOCABLE.%s~ u "
        + "     where x.%s=%s and u.US_ID=i.US_ID) "
        + " where %s in (%s)";

    sql = String.format(
        sql,
        con.getRefTable(),
        con.getStatusTable(),
        con.getRefKey(),
        con.getForeigenKey(),
        con.getRefKey(),
        ids);

    try (Statement st = ifcadb.createStatement()) {
      st.execute(ifcadb.prepareSql(sql));
    }
  }

  /**
   * Updates the allocation of base states of a list of status objects,
   * one object at a time.
   * @param <T> this type must implements the interfaces {@code StatusObject} and {@code NetObject}
   * @param list a list of objects (subclass {@code StatusObject})
   * @throws SQLException
   */
  public <T extends StatusObject & NetObject> void updateAssignment2(List<T> list) throws SQLException {
    if (list == null || list.isEmpty()) {
      return;
    }

    IfcaDatabase ifcadb = getDatabase();
    StatusObject so = list.get(0);
    FlagFactory.StatusConstraint con = getStatusConstraint(so.getClass());

    // Runs the same recomputation as updateAssignment, but one object per execution with a bound
    // id, using a statement cached per status table.
    String sql = "declare \n"
        + " id NUMBER(38) := ?;"
        + "begin "
        + " update INFOCABLE.%s~ set IS_ZUORD= "
        + "   (select sum(distinct i.IS_ID) "
        + "      from US_IS i, INFOCABLE.%s~ u "
        + "     where id=%s and u.US_ID=i.US_ID) "
        + " where id=%s;"
        + "end;";

    sql = String.format(
        sql,
        con.getRefTable(),
        con.getStatusTable(),
        con.getForeigenKey(),
        con.getRefKey());

    PreparedStatement ps = ifcadb.getPreparedStatement(
        "FlagMethods.updateAssignment." + con.getStatusTable(), ifcadb.prepareSql(sql));

    synchronized (ps) {
      for (NetObject n : list) {
        ps.setObject(1, n.getId());
        ps.execute();
      }
    }
  }

  private <T extends NetObject> String getItemIdsAsString(List<T> list) {
    return list
        .stream()
        .map(IfcaDatabaseObject::getId)
        .collect(Collectors.toList())
        .toString()
        .replaceAll("\\[|\\]", "");
  }

  private String getStatusIdsAsString(Collection<Status> states) {
    return states
        .stream()
        .map(Status::getId)
        .collect(Collectors.toList())
        .toString()
        .replaceAll("\\[|\\]", "");
  }

  private String getCraftIdsAsString(Collection<Craft> craft) {
    return craft
        .stream()
        .map(Craft::getId)
        .collect(Collectors.toList())
        .toString()
        .replaceAll("\\[|\\]", "");
  }

  // ======== Craft ================

  /**
   * Returns the craft corresponding to the given craft id.
   * @param gwId the craft id
   * @return a craft
   * @throws SQLException
   */
  public Craft getCraft(long gwId) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory factory = FlagFactory.getFactory(ifcadb, FlagFactory.class);
    Craft craft = factory.getCraft(gwId);
    if (craft == null) {
      String sql = "select GW_ID, GW_KURZNAME, GW_NAME, GW_BESCHR "
          + "from GEWERKE "
          + "where ?=GW_ID";
      PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getCraft", sql);

      synchronized (ps) {
        ps.setObject(1, gwId);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            craft = factory.createCraft(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
          }
        }
      }
    }
    // An unknown id yields a placeholder craft with id 0 and empty names instead of null.
    return Optional.ofNullable(craft)
        .orElseGet(() -> new Craft(0, "", "", "", getDatabase()));
  }

  /**
   * Returns all crafts in a sorted list.
   * @return all crafts
   * @throws SQLException
   */
  public List<Craft> getAllCrafts() throws SQLException {
    List<Craft> crafts = new ArrayList<>(2);

    IfcaDatabase db = getDatabase();
    String sql = "select GW_ID, GW_KURZNAME, GW_NAME, GW_BESCHR from INFOCABLE.GEWERKE "
        + "order by NLSSORT(GW_KURZNAME, 'NLS_SORT=BINARY_CI'), NLSSORT(GW_NAME, 'NLS_SORT=BINARY_CI')";

    try (Statement s = db.createStatement()) {
      try (ResultSet rs = s.executeQuery(sql)) {
        FlagFactory flagFactory = FlagFactory.getFactory(db, FlagFactory.class);
        while (rs.next()) {
          Craft craft = flagFactory.createCraft(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4));
          crafts.add(craft);
        }
      }
    }
    return crafts;
  }

  /**
   * Returns a list of the allowed crafts of the logged in user for the given project,
   * sorted by short name and name, and stores it in the project.
   * @param project the project
   * @return the allowed crafts
   * @throws SQLException
   */
  public List<Craft> getProMitglGw(Project project) throws SQLException {
    List<Craft> crafts = new ArrayList<>(2);
    IfcaDatabase ifcadb = getDatabase();

    String sql = "select GW_ID from INFOCABLE.PRO_MITGL_GW where PRO_ID=? and upper(MITGL)=upper(?)";
    PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getCrafts", sql);

    synchronized (ps) {
      ps.setObject(1, project.getId());
      ps.setObject(2, ifcadb.getUser());
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          crafts.add(getCraft(rs.getLong(1)));
        }
        // Crafts are sorted in Java, first by short name and then by name, both ignoring case; the
        // result is also stored in the project.
        crafts = crafts
            .stream()
            .sorted((c1, c2) -> {
              int rc = c1.getShortName().compareToIgnoreCase(c2.getShortName());
              return (rc == 0 ? c1.getName().compareToIgnoreCase(c2.getName()) : rc);
            })
            .collect(Collectors.toList());
      }
    }
    project.setCrafts(crafts);
    return crafts;
  }

  /**
   * Returns the craft for the logged in user which is stored in the profile.<p>
   *
   * @return the craft for the logged in user (or an empty craft)
   * @throws SQLException
   */
  public Craft getCraftFromProfile() throws SQLException {

    Craft craft = null;

    IfcaDatabase ifcadb = getDatabase();
    String sql = "select to_number(PF_WERTCHAR) from PROFILE "
        + "where PF_VARIABLE='ng->actCraft' and PF_USER=lower(?) and PF_NAME='DEFAULT'";

    PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getCraftFromProfile", sql);

    synchronized (ps) {
      ps.setObject(1, ifcadb.getUser());
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          craft = getCraft(rs.getLong(1));
        }
      }
    }
    return Optional.ofNullable(craft)
        .orElseGet(() -> new Craft(0, "", "", "", getDatabase()));
  }

  /**
   * Returns the database mapping for crafts of the given implementation of an
   * object of type {@code CraftObject}.
   *
   * @param <T>          the implementation of a CraftObject
   * @param clasz        the implementation for object with crafts
   * @return the database mapping {@link FlagFactory.CraftConstraint}
   * @throws SQLException
   * @see CraftObject
   * @see
   * de.daldavik.infocable.model.factory.FlagFactory.CraftConstraint
   */
  public <T extends CraftObject> FlagFactory.CraftConstraint getCraftConstraint(Class<T> clasz) throws SQLException {
    IfcaDatabase ifcadb = getDatabase();
    FlagFactory factory = FlagFactory.getFactory(ifcadb, FlagFactory.class);
    clasz = (Class<T>) getAssignableClass(clasz);
    FlagFactory.CraftConstraint constraint = factory.getCraftConstraint(clasz);
    if (constraint == null) {
      String sql = "select REF_TABLE, REF_KEY, FOREIGN_KEY, FOREIGN_TABLE "
          + "from V_PLVDEF_GW_CONSTRAINTS "
          + "where ?=REF_TABLE";
      PreparedStatement ps = ifcadb.getPreparedStatement("FlagMethods.getCraftConstraint", sql);

      synchronized (ps) {
        // Only Instance types and SignalPath have a craft mapping; for any other class an
        // exception is thrown before the query runs. If the view has no row, null is returned.
        if (Instance.class.isAssignableFrom(clasz)) {
          ps.setObject(1, "KTI");
        } else if (SignalPath.class.isAssignableFrom(clasz)) {
          ps.setObject(1, "SIGNALWEG");
        } else {
          throw new IllegalArgumentException(clasz.toString());
        }
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            constraint = factory.createCraftConstraint(clasz, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
          }
        }
      }
    }
    return constraint;
  }

  /**
   * Returns a collection with all craft entries of a given object.
   * @param netObject either an object of {@code CraftObject} or no
   * @return a craft collection
   * @throws SQLException
   */
  public Collection<Craft> getCraft(NetObject netObject) throws SQLException {
    Stream<Craft> craft = null;
    if (netObject instanceof CraftObject) {

      CraftObject co = (CraftObject) netObject;

      if (!co.isCraftPresent()) {
        IfcaDatabase ifcadb = getDatabase();
        String sql = "select GW_ID from INFOCABLE.%s~ where ?=%s";
        FlagFactory.CraftConstraint constraint = getCraftConstraint(co.getClass());

        sql = String.format(sql, constraint.getCraftTable(), constraint.getForeigenKey());

        PreparedStatement ps
            = ifcadb.getPreparedStatement("FlagMethods.getCraft." + constraint.getCraftTable(),
                ifcadb.prepareSql(sql));
        synchronized (ps) {
          ps.setObject(1, netObject.getId());
          try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
              co.addCraft(getCraft(rs.getLong(1)));
            }
          }
        }
      }

      craft = co.streamCrafts();

    }

    return Optional.ofNullable(craft)
        .orElse(Stream.empty())
        .sorted((c1, c2) -> c1.getShortName().compareTo(c2.getShortName()))
        .collect(Collectors.toList());
  }

  /**
   * Returns the crafts of the given object which are not crafts of the current project.
   * @param netObject any object
   * @return the unsupported crafts
   * @throws SQLException
   */
  public Collection<Craft> getUnsupportedCrafts(NetObject netObject) throws SQLException {
    Collection<Craft> crafts = getCraft(netObject);
    // The project's craft list is fetched again for every element during filtering.
    return crafts.stream()
        .filter(c -> !getDatabase().getProject().getCrafts().contains(c))
        .collect(Collectors.toList());
  }

  /**
   * Returns a collection with all base status (name, description)
   * for a given base status sum.
   * @param isZuord the base status sum
   * @return a collection with base status entries
   * @throws SQLException
   */
  public Collection<Map.Entry<String, String>> getBaseStatusNameAndDescriptions(long isZuord) throws SQLException {
    Collection<Map.Entry<String, String>> nameAndDescriptions = new ArrayList<>(2);
    for (BaseStatus baseStates
        : Arrays.stream(BaseStatus.values())
            .filter(bs -> (bs.getIsId() & isZuord) == bs.getIsId())
            .collect(Collectors.toList())) {
      getBaseStatusNameAndDescriptions(baseStates).ifPresent(nameAndDescriptions::add);
    }
    return nameAndDescriptions;
  }

  public Optional<Map.Entry<String, String>> getBaseStatusNameAndDescriptions(BaseStatus baseStatus) throws SQLException {

    IfcaDatabase db = getDatabase();
    FlagFactory factory = FlagFactory.getFactory(db, FlagFactory.class);

    Optional<Map.Entry<String, String>> optNameAndDesc = factory.getBaseStatusNameAndDescription(baseStatus);
    if (!optNameAndDesc.isPresent()) {
      // Unlike getLanguage(), this always picks "GE" or "EN", so the column name stays valid for
      // any default locale; the cache key includes the code so each language keeps its own
      // statement.
      String countryCode = Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()) ? "GE" : "EN";
      String sql = String.format("select IS_NAME_%s, IS_BESCHR_%s from INFOCABLE.ISTATUS where IS_ID=?",
          countryCode, countryCode);
      PreparedStatement ps = db.getPreparedStatement("getBaseStatusNameAndDescriptions." + countryCode, sql);

      synchronized (ps) {
        ps.setLong(1, baseStatus.getIsId());
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            optNameAndDesc = Optional.of(
                new AbstractMap.SimpleEntry<>(rs.getString(1), rs.getString(2)));
            factory.putBaseStatusNameAndDescription(baseStatus, optNameAndDesc.get());
          }
        }
      }
    }
    return optNameAndDesc;
  }

  /**
   * Returns {@code true} if the object is checked out by user.
   * @param netObject any object
   * @return {@code true} if checked out, otherwise {@code false}
   */
  public boolean isCheckedOut(NetObject netObject) {
    boolean blocked = false;
    if (netObject instanceof StatusObject) {
      blocked = ((StatusObject) netObject).isset(BaseStatus.LOCK_CHECKED_OUT);
    }
    return blocked;
  }

  /**
   * Returns {@code true} if the object is craft blocked.
   * @param netObject any netObject
   * @return {@code true} if craft blocked, otherwise {@code false}
   */
  public boolean isCraftBlocked(NetObject netObject) {
    boolean blocked = false;
    if (netObject instanceof CraftObject) {
      Collection<Craft> userCrafts = getDatabase().getProject().getCrafts();
      // An object is blocked when it shares no craft with the current project's crafts.
      blocked = !((CraftObject) netObject).isCraftOf(userCrafts.toArray(new Craft[userCrafts.size()]));
    }
    return blocked;
  }

}
