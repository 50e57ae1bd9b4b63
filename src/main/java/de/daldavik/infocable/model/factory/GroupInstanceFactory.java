/*
 * Caches GroupInstance objects by group id in a HashMap guarded by synchronizing on the map
 * itself. createGroupInstance either builds a new instance or refreshes a cached one that reports
 * itself as not valid.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GroupInstanceFactory extends IfcaFactory
{

  private final Map<Long, GroupInstance> groupInstances = new HashMap<>(2);

  public GroupInstanceFactory(IfcaDatabase database)
  {
    super(database);
  }

  @Override
  protected void clear()
  {
    super.clear();
    // Every access to the map synchronizes on it, because HashMap itself is not thread-safe.
    synchronized (groupInstances) {
      groupInstances.clear();
    }
  }

  public GroupInstance createGroupInstance(long grpId, String grpBez, GroupType groupType)
  {
    GroupInstance groupInstance = getGroupInstance(grpId); 
    if (Objects.isNull(groupInstance)) {
      groupInstance = new GroupInstance(grpId, grpBez, groupType);
      putGroupInstance(groupInstance);
    } else if (!groupInstance.istGueltig()) {
      groupInstance.setId(grpId);
      groupInstance.setName(grpBez);
      groupInstance.setGroupType(groupType);
    }
    return groupInstance;
  }
  
  public GroupInstance getGroupInstance(long grpId)
  {
    GroupInstance instance;
    synchronized (groupInstances) {
      instance = groupInstances.get(grpId);
    }
    return instance;
  }
  
  public GroupInstance putGroupInstance(GroupInstance groupInstance)
  {
    GroupInstance instance;
    synchronized (groupInstances) {
      // Returns the instance previously stored under the same id, or null.
      instance = groupInstances.put(groupInstance.getId(), groupInstance);
    }
    return instance;
  }
  
  public GroupInstance removeGroupInstance(long grpId)
  {
    GroupInstance instance;
    synchronized (groupInstances) {
      instance = groupInstances.remove(grpId);
    }
    return instance;
  }

}
