/*
 * Maps a model object to a type code string. getIfcaObjType tries the ObjectType entries in
 * declaration order and returns the first non-null code, or an empty string when none applies. For
 * Instance objects, that entry in turn tries the PreDefined entries, which test the structure, and
 * falls back to KNOTENINSTANZ. Each enum entry returns null to mean "not mine", and the streams
 * filter those out.
 */
package de.daldavik.infocable.model.constants;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class IfcaObjType {
  
  public static final String OBJ_TYPE_TRASSE = "TRASSE";
  public static final String OBJ_TYPE_TRASSENABSCHNITT = "TRASSENABSCHNITT";
  public static final String OBJ_TYPE_KABELINSTANZ = "KABELINSTANZ";
  public static final String OBJ_TYPE_KKABELINSTANZ = "KKABELINSTANZ";
  public static final String OBJ_TYPE_POI = "POI";
  public static final String OBJ_TYPE_TRASSENKN = "TRASSENKN";
  public static final String OBJ_TYPE_KNOTENINSTANZ = "KNOTENINSTANZ";
  
  /**
   * Each constant returns its code when the instance has the matching structure and null
   * otherwise; VTRASSE returns its own literal and not one of the OBJ_TYPE constants.
   */
  private static enum PreDefined implements Function<Instance, String> {

    VTRASSE {
      /**
       * Instanz der Struktur VTRASSE
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Instance t) {
        return StructureConstants.testInstance(t, "VTRASSE") ? "VTRASSE" : null;
      }
    },
    TRASSEN {
      /**
       * Instanz der Struktur TRASSEN
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Instance t) {
        return StructureConstants.testInstance(t, "TRASSEN") ? OBJ_TYPE_TRASSE : null;
      }
    },
    KABEL {
      /**
       * Instanz der Struktur KABEL
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Instance t) {
        return StructureConstants.testInstance(t, "KABEL") ? OBJ_TYPE_KABELINSTANZ : null;
      }
    },
    KKABEL {
      /**
       * Instanz der Struktur KKABEL
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Instance t) {
        return StructureConstants.testInstance(t, "KKABEL") ? OBJ_TYPE_KKABELINSTANZ : null;
      }
    }
    ;
    
    private static Optional<String> getObjectType(Instance instance) {
      // Declaration order decides ties: an instance that matches several structures gets the code
      // of the earliest constant, in the order VTRASSE, TRASSEN, KABEL, KKABEL.
      return Arrays.stream(PreDefined.values())
            .map(value -> value.apply(instance)) // null wenn nicht verwendet
            .filter(Objects::nonNull)
            .findFirst()
            ;
    } // method getObjectType
    
  } // enum PreDefined
  
  /**
   * Takes Object and not Instance so that PortInstance and Tkn can be tested as well; the checks
   * use instanceof, so subclasses match too.
   */
  private static enum ObjectType implements Function<Object, String> {

    PortInstance {
      /**
       * PortInstance
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Object t) {
        return (t instanceof de.daldavik.infocable.model.instance.port.PortInstance) ? OBJ_TYPE_POI : null;
      }
    },
    Tkn {
      /**
       * Transportknoten
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Object t) {
        return (t instanceof de.daldavik.infocable.model.instance.tkn.Tkn) ? OBJ_TYPE_TRASSENKN : null;
      }
    },
    Instance {
      /**
       * Instanz aus der Instanzverwaltung
       *
       * @param t
       * @return
       */
      @Override
      public String apply(Object t) {
        // Every Instance gets a code: a matching structure gives its predefined code, and any
        // other instance gets KNOTENINSTANZ.
        return (t instanceof Instance)
          ? PreDefined.getObjectType((Instance) t).orElse(OBJ_TYPE_KNOTENINSTANZ)
          : null;
      }
    };
    
  } // enum ObjectType
  
  /**
   * Private, so the class is used only through its static members.
   */
  private IfcaObjType() {
  } // constructor
  
  public static String getIfcaObjType(NetObject netObject) {
    // A null argument passes no instanceof test and gives "". PortInstance and Tkn are checked
    // before Instance, so their codes win for an object that is both.
    return Arrays.stream(ObjectType.values())
            .map(value -> value.apply(netObject)) // null wenn nicht verwendet
            .filter(Objects::nonNull)
            .findFirst()
            .orElse("")
            ;
  } // method getIfcaObjType

} // class IfcaObjType
