/*
 * Caches FreeAttribute objects for one database in a ConcurrentHashMap keyed by id. Attributes can
 * be looked up by id or by knId, and createFreeAttribute returns an attribute already cached under
 * the id instead of building a new one.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.FreeAttribute;
import de.daldavik.infocable.model.records.FreeAttributeType;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class FreeAttributeFactory extends IfcaFactory
{

  private final Map<Long, FreeAttribute> freeAttributes = new ConcurrentHashMap<>(2);

  public FreeAttributeFactory(IfcaDatabase database)
  {
    super(database);
  }

  @Override
  protected void clear()
  {
    super.clear();
    freeAttributes.clear();
  }

  public FreeAttribute getFreeAttribute(long frId)
  {
    return freeAttributes.get(frId);
  }

  public FreeAttribute getFreeAttribute(String knId)
  {
    // Linear scan over all values. Objects.equals lets a null knId match an attribute whose knId
    // is null. When several attributes share a knId, the one returned depends on the map's
    // iteration order.
    return freeAttributes.values().stream()
            .filter(freeAttribute -> Objects.equals(freeAttribute.getKnId(), knId))
            .findFirst().orElse(null);
  }

  public void putFreeAttribute(FreeAttribute freeAttribute)
  {
    freeAttributes.put(freeAttribute.getId(), freeAttribute);
  }

  public FreeAttribute removeFreeAttribute(long frId)
  {
    return freeAttributes.remove(frId);
  }

  public Collection<FreeAttribute> getFreeAttributes(Predicate<? super FreeAttribute> predicate)
  {
    // A null predicate returns the map's live values view rather than a copy, so later puts and
    // removes show through it. A non-null predicate gives a new list.
    if (predicate == null) {
      return freeAttributes.values();
    }
    return freeAttributes.values().stream().filter(predicate)
            .collect(Collectors.toList());
  }

  public FreeAttribute createFreeAttribute(
          long frId, FreeAttributeType type, String label, String description, String knId)
  {
    FreeAttribute freeAttribute = getFreeAttribute(frId);
    if (Objects.isNull(freeAttribute)) {
      // Built only when no attribute is cached under frId; otherwise the passed type, label,
      // description and knId are ignored.
      freeAttribute = new FreeAttribute(frId, type, label, description, knId);
      putFreeAttribute(freeAttribute);
    }
    return freeAttribute;
  }

}
