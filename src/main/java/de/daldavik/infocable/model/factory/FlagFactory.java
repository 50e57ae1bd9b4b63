/*
 * Keeps one database's Status and Craft objects by id, plus per-class constraint descriptors and a
 * name/description pair for each BaseStatus. Every map is created lazily on its first put, so the
 * getters return null or an empty Optional until something has been stored. The create methods
 * look up the id first and build and store a new object only when none is cached. A repeated
 * create with the same id therefore returns the first object and ignores the new arguments. clear
 * empties the status, craft, status-constraint and name maps but keeps them allocated.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.craft.CraftObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class FlagFactory extends IfcaFactory
{

  private Map<Long, Status> status = null;
  private Map<Long, Craft> crafts = null;
  private Map<Class<?>, StatusConstraint> usConstraints = null;
  private Map<Class<?>, CraftConstraint> gwConstraints = null;
  private Map<BaseStatus, Map.Entry<String, String>> baseStatusNameDesc;

  public FlagFactory(IfcaDatabase database)
  {
    super(database);
  }

  @Override
  protected void clear()
  {
    super.clear();
    // Arrays.asList accepts the null entries of maps never created, and the filter skips them
    // before Map::clear is called.
    Arrays.asList(status, crafts, usConstraints, baseStatusNameDesc)
            .stream().filter(t -> t != null).forEach(Map::clear);
  }

  public Status getStatus(long id)
  {
    // Yields null both when no status has been stored yet and when the id is unknown.
    return Optional.ofNullable(status).map(s -> s.get(id)).orElse(null);
  }

  public void putStatus(Status us)
  {
    if (status == null) {
      status = new HashMap();
    }
    // A status with an id already present replaces the earlier one.
    status.put(us.getId(), us);
  }

  public Status removeStatus(long id)
  {
    return Optional.ofNullable(status).map(s -> s.remove(id)).orElse(null);
  }

  public Status createStatus(long id, long union, String shortName, String name, String description)
  {
    // Example: createStatus(5, …, "A", …) followed by createStatus(5, …, "B", …) returns the same
    // object, still named "A".
    return Optional.ofNullable(getStatus(id)).orElseGet(() -> {
      Status us = new Status(id, shortName, name, description, union, getDatabase());
      putStatus(us);
      return us;
    });
  }

  public Craft getCraft(long id)
  {
    return Optional.ofNullable(crafts).map(s -> s.get(id)).orElse(null);
  }

  public void putCraft(Craft gw)
  {
    if (crafts == null) {
      crafts = new HashMap();
    }
    crafts.put(gw.getId(), gw);
  }

  public Craft removeCraft(long id)
  {
    return Optional.ofNullable(crafts).map(s -> s.remove(id)).orElse(null);
  }

  public Craft createCraft(long id, String shortName, String name, String description)
  {
    // Same lookup-then-create rule as createStatus; an existing craft is returned unchanged.
    return Optional.ofNullable(getCraft(id)).orElseGet(() -> {
      Craft gw = new Craft(id, shortName, name, description, getDatabase());
      putCraft(gw);
      return gw;
    });
  }

  public <T extends StatusObject> StatusConstraint getStatusConstraint(Class<T> clasz)
  {
    return Optional.ofNullable(usConstraints).map(m -> m.get(clasz)).orElse(null);
  }

  public <T extends StatusObject> StatusConstraint createStatusConstraint(
          Class<T> clasz, String refTable, String refKey, String foreignKey, String statusTable)
  {
    if (usConstraints == null) {
      usConstraints = new HashMap();
    }
    // Any earlier constraint registered for the same class is replaced, and the fresh one is
    // returned.
    usConstraints.put(clasz, new StatusConstraint(refTable, refKey, foreignKey, statusTable));
    return usConstraints.get(clasz);
  }

  public <T extends CraftObject> CraftConstraint getCraftConstraint(Class<T> clasz)
  {
    return Optional.ofNullable(gwConstraints).map(m -> m.get(clasz)).orElse(null);
  }

  public <T extends CraftObject> CraftConstraint createCraftConstraint(
          Class<T> clasz, String refTable, String refKey, String foreignKey, String craftTable)
  {
    if (gwConstraints == null) {
      gwConstraints = new HashMap();
    }
    // The constraint built here carries a null status table and keeps the craft table in its own
    // field.
    gwConstraints.put(clasz, new CraftConstraint(refTable, refKey, foreignKey, craftTable));
    return gwConstraints.get(clasz);
  }

  public Optional<Map.Entry<String, String>> getBaseStatusNameAndDescription(BaseStatus baseStatus)
  {
    // Empty when the name map has not been created or holds no entry for this base status.
    return Optional.ofNullable(baseStatusNameDesc).map(map -> map.get(baseStatus));
  }



  public void putBaseStatusNameAndDescription(BaseStatus baseStatus, Map.Entry<String, String> nameAndDesc)
  {
    if (Objects.isNull(baseStatusNameDesc)) {
      baseStatusNameDesc = new HashMap<>();
    }
    baseStatusNameDesc.put(baseStatus, nameAndDesc);
  }
  
  /**
   * Collects the pairs of each BaseStatus whose getIsId bits are all set in isZuord, in
   * BaseStatus.values() order, and skips statuses without a stored pair. Example: getIsId 4 with
   * isZuord 6 gives 4 & 6 = 4, so it is included. getIsId 1 gives 1 & 6 = 0, so it is excluded.
   */
  public Collection<Map.Entry<String, String>> getBaseStatusNameAndDescriptions(long isZuord)
  {
    Collection<Map.Entry<String, String>> nameAndDescriptions = new ArrayList<>(2);
    Arrays.stream(BaseStatus.values())
            .filter(bs -> (bs.getIsId() & isZuord) == bs.getIsId())
            .collect(Collectors.toList())
            .forEach(baseStatus -> {
              getBaseStatusNameAndDescription(baseStatus)
                      .ifPresent(nameAndDescriptions::add);
            });
    return nameAndDescriptions;
  }

  /**
   * An inner, non-static class whose constructor is private, so only this factory builds
   * instances. All four names are final once set.
   */
  public class StatusConstraint
  {

    private final String refTable;
    private final String refKey;
    private final String foreigenKey;
    private final String statusTable;

    private StatusConstraint(String refTable, String refKey, String foreigenKey, String statusTable)
    {
      this.refTable = refTable;
      this.refKey = refKey;
      this.foreigenKey = foreigenKey;
      this.statusTable = statusTable;
    }

    public String getRefTable()
    {
      return refTable;
    }

    public String getRefKey()
    {
      return refKey;
    }

    public String getForeigenKey()
    {
      return foreigenKey;
    }

    public String getStatusTable()
    {
      return statusTable;
    }

  }

  /**
   * Reuses the reference table and key fields of StatusConstraint and adds the craft table name.
   */
  public class CraftConstraint extends StatusConstraint
  {

    private final String craftTable;

    private CraftConstraint(String refTable, String refKey, String foreigenKey, String craftTable)
    {
      super(refTable, refKey, foreigenKey, null);
      this.craftTable = craftTable;
    }

    public String getCraftTable()
    {
      return craftTable;
    }

  }

}
