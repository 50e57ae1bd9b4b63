/*
 * Maps each supported model class to its maximum name length and a parameterised SQL update that
 * renames it. Lookups try the exact class first, then climb the superclass chain.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Arrays;

public enum UpdateNameSupport {

  /**
   * Parameters of each statement: first the new name, then the row id.
   */
  AEI_NAME(CoreInstance.class, 20, "update INFOCABLE.AEI~ set AEI_NAME=? where AEI_ID=?"),
  LTI_NAME(Wire.class, 20, "update INFOCABLE.LTI~ set LTI_NAME=? where LTI_ID=?"),
  KTI_NAME(Instance.class, 100, "update INFOCABLE.KTI~ set KTI_NAME=? where KTI_ID=?"),
  POI_NAME(PortInstance.class, 100, "update INFOCABLE.POI~ set POI_NAME=? where POI_ID=?"),
  SWG_BEZ(SignalPath.class, 100, "update INFOCABLE.SIGNALWEG~ set SWG_BEZ=? where SWG_ID=?"),
  ZON_NAME(Zone.class, 20, "update INFOCABLE.ZONEN~ set ZON_NAME=? where ZON_ID=?");

  private final Class<?> clazz;
  private final int maxSize;
  private final String sql;

  UpdateNameSupport(Class<?> clazz, int maxSize, String sql) {
    this.clazz = clazz;
    this.maxSize = maxSize;
    this.sql = sql;
  }

  public static int getMaxSize(Class<?> clazz) {
    if (clazz == null) {
      return 0;
    }
    // Without an exact match it recurses on the superclass, e.g. a subclass of Wire with no own
    // entry yields 20; past Object it returns 0.
    return Arrays.stream(UpdateNameSupport.values())
            .filter(value -> value.clazz.equals(clazz))
            .map(value -> value.maxSize)
            .findFirst()
            .orElseGet(() -> getMaxSize(clazz.getSuperclass()));
  }

  public static String getStatement(Class<?> clazz) {
    if (clazz == null) {
      return null;
    }
    // Same climb as getMaxSize, ending in null when no class in the chain has an entry.
    return Arrays.stream(UpdateNameSupport.values())
            .filter(value -> value.clazz.equals(clazz))
            .findFirst()
            .map(value -> value.sql)
            .orElseGet(() -> getStatement(clazz.getSuperclass()));
  }

  public static boolean supports(Object object) {
    // Matches subclasses and implementations of any listed type via isAssignableFrom.
    return Arrays.stream(UpdateNameSupport.values()).anyMatch(value -> value.clazz.isAssignableFrom(object.getClass()));
  }
}
