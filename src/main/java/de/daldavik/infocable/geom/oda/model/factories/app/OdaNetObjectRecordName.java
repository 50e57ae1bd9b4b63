/*
 * Builds block table record names from a net object's simple class name, a "#" separator and its
 * id, for example "PathWay#42", the same name OdDbLineSymbolFactory builds for that object.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import de.daldavik.infocable.model.core.NetObject;

public interface OdaNetObjectRecordName<T extends NetObject> {

  String CLASS_SEPARATOR = "#";
  
  public default String getBlockTableRecordName(T t) {
    return getClassPrefix(t) + String.valueOf(t.getId());
  }

  public default String getClassPrefix(Object object) {
    return createClassPrefix(object.getClass());
  }
  
  public static String createClassPrefix(Class<?> classX) {
    return classX.getSimpleName() + CLASS_SEPARATOR;
  }

	

}
