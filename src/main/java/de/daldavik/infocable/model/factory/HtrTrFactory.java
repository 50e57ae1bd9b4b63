/*
 * Caches HtrTr objects by id in a HashMap, synchronizing on the map for each access. createHtrTr
 * builds and stores one only when the id is not yet cached.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.pathway.HtrTr;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HtrTrFactory extends IfcaFactory
{

  private final Map<Long, HtrTr> htrTrMap = new HashMap<>(2);

  public HtrTrFactory(IfcaDatabase database)
  {
    super(database);
  }

  @Override
  protected void clear()
  {
    synchronized (htrTrMap) {
      htrTrMap.clear();
    }
  }

  public HtrTr createHtrTr(
          long id,
          String name,
          String description,
          InstanceExtendedAttributes instanceExtendedAttributes,
          CatalogObject catalogObject,
          long styId)
  {
    HtrTr htrTr = getHtrTr(id);
    if (Objects.isNull(htrTr)) {
      htrTr = new HtrTr(id, name, description, catalogObject);
      // Extended attributes are attached only to a newly built object; a cached one keeps its own.
      htrTr.setExtendedAttributes(instanceExtendedAttributes);
      putHtrTr(htrTr);
    }
    return htrTr;
  }

  public void putHtrTr(HtrTr htrTr)
  {
    synchronized (htrTrMap) {
      // Unlike the other factories, the first object stored under an id wins, and a later put with
      // the same id is ignored.
      if (!htrTrMap.containsKey(htrTr.getId())) {
        htrTrMap.put(htrTr.getId(), htrTr);
      }
    }
  }

  public HtrTr removeHtrTr(long pathWayId)
  {
    HtrTr tr;
    synchronized (htrTrMap) {
      tr = htrTrMap.remove(pathWayId);
    }
    return tr;
  }

  public HtrTr getHtrTr(long pathWayId)
  {
    HtrTr tr;
    synchronized (htrTrMap) {
      tr = htrTrMap.get(pathWayId);
    }
    return tr;
  }

}
