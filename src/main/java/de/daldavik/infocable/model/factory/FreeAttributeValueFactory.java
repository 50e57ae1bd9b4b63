/*
 * Caches FreeAttributeValue objects in two levels, first by ktiId and then by the free attribute's
 * id, creating the outer map and each inner map on first use. Lookups return null when either
 * level is missing. The create method reuses a cached value for the same pair.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.FreeAttribute;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class FreeAttributeValueFactory extends IfcaFactory
{

  /**
   * Outer key is ktiId; inner key is the id of the value's FreeAttribute.
   */
  private Map<Long, Map<Long, FreeAttributeValue>> freeAttributes = null;

  public FreeAttributeValueFactory(IfcaDatabase database)
  {
    super(database);
  }

  @Override
  protected void clear()
  {
    super.clear();
    if (freeAttributes != null) {
      // Inner maps are emptied first, then the outer map.
      freeAttributes.values().forEach(m -> m.clear());
      freeAttributes.clear();
    }
  }

  /**
   * Parameters come in the order frId, ktiId, which is the reverse of removeFreeAttributeValue.
   */
  public FreeAttributeValue getFreeAttributeValue(long frId, long ktiId)
  {
    FreeAttributeValue freeAttribute = null;
    if (freeAttributes != null && freeAttributes.get(ktiId) != null) {
      freeAttribute = freeAttributes.get(ktiId).get(frId);
    }
    return freeAttribute;
  }

  public void putFreeAttributeValue(FreeAttributeValue freeAttributeValue)
  {
    if (freeAttributes == null) {
      freeAttributes = new HashMap<>();
    }
    if (freeAttributes.get(freeAttributeValue.getKtiId()) == null) {
      Map<Long, FreeAttributeValue> m = new HashMap<>();
      freeAttributes.put(freeAttributeValue.getKtiId(), m);
    }
    // The inner key is taken from getFreeAttribute().getId(), and a value already stored for the
    // same ktiId and attribute id is replaced.
    freeAttributes.get(freeAttributeValue.getKtiId())
            .put(freeAttributeValue.getFreeAttribute().getId(), freeAttributeValue);
  }

  public FreeAttributeValue removeFreeAttributeValue(long ktiId, long frId)
  {
    FreeAttributeValue freeAttribute = null;
    if (freeAttributes != null && freeAttributes.get(ktiId) != null) {
      freeAttribute = freeAttributes.get(ktiId).remove(frId);
    }
    return freeAttribute;
  }

  /**
   * Always returns a new list, empty when nothing is stored. A null predicate includes every value
   * from every inner map.
   */
  public Collection<FreeAttributeValue> getFreeAttributes(Predicate<? super FreeAttributeValue> predicate)
  {
    Collection<FreeAttributeValue> collection = new ArrayList<>(2);
    if (freeAttributes != null) {
      if (predicate == null) {
        freeAttributes.values().forEach(m -> collection.addAll(m.values()));
      } else {
        freeAttributes.values().forEach(m -> collection.addAll(m.values().stream()
                .filter(predicate).collect(Collectors.toList())));
      }
    }
    return collection;
  }

  public FreeAttributeValue createFreeAttributeValue(long ktiId, FreeAttribute freeAttribute, Object value)
  {
    // Arguments are passed as attribute id, then ktiId, to match getFreeAttributeValue. An
    // existing value is kept, and the value argument is then ignored.
    FreeAttributeValue freeAttributeValue = getFreeAttributeValue(freeAttribute.getId(), ktiId);
    if (freeAttributeValue == null) {
      freeAttributeValue = new FreeAttributeValue(ktiId, freeAttribute, value);
      putFreeAttributeValue(freeAttributeValue);
    }
    return freeAttributeValue;
  }

}
