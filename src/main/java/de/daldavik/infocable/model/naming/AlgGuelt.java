/*
 * Holds a set of AlgGueltType kinds packed into one int, with one decimal digit per kind, and
 * tests objects against that set. isValid maps an object to a kind and then checks that kind's
 * digit. An AlgGueltType is taken as it is, a NetObject is mapped by its runtime class, and any
 * Number maps to NUMBER. The static getters do the same mapping without a value and return null
 * where no kind fits. getAlgGueltTypes and toString list the kinds whose digit is set.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AlgGuelt {
    
    private final int value;
    
    public AlgGuelt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
    
    public boolean isValid(Object object) {
        boolean valid = false;
        if (object instanceof AlgGueltType) {
            valid = isValidAlgGueltType((AlgGueltType)object);
        }
        else if (object instanceof NetObject) {
            // PortInstance is tested before Instance, so an object that is both is classified as
            // PORT.
            if (object instanceof PortInstance) {
                valid = isValidAlgGueltType(AlgGueltType.PORT);
            }
            else if (object instanceof Instance) {
                // An Instance counts as a cable when its catalog structure has type KABEL or
                // KKABEL; every other instance counts as INSTANCE.
                final Structure st = ((Instance) object).getCatalogObject().getStructure();
                final boolean isCable = st.isType("KABEL") || st.isType("KKABEL");
                if (isCable) {
                    valid = isValidAlgGueltType(AlgGueltType.CABLE);
                }
                else {
                    valid = isValidAlgGueltType(AlgGueltType.INSTANCE);
                }
            }
            else if (object instanceof Wire) {
                valid = isValidAlgGueltType(AlgGueltType.WIRE);              
            }
            else if (object instanceof CoreInstance) {
                valid = isValidAlgGueltType(AlgGueltType.CORE);            
            }            
            else if (object instanceof Zone) {
                valid = isValidAlgGueltType(AlgGueltType.ZONE);
            }
        }
        else if (object instanceof Number) {
            valid = isValidAlgGueltType(AlgGueltType.NUMBER);
        }
        // Stays false for any object that matches none of the branches, including a NetObject of
        // another class.
        return valid;
    }
    
    public List<AlgGueltType> getAlgGueltTypes() {
        return Arrays.stream(AlgGueltType.values())
                .filter(this::isValidAlgGueltType)
                .collect(Collectors.toList());
    }
    
    /**
     * Isolates the decimal digit at the kind's position and accepts only a digit of exactly 1. For
     * value 110 and INSTANCE (10), dividend is 11 and test is 110/100*10 = 10, so the difference
     * is 1 and the result is true. For PORT (1), dividend is 110 and test is 110/10*10 = 110, so
     * the difference is 0 and the result is false. A digit of 2, or a negative value such as -10,
     * does not count as set.
     */
    private boolean isValidAlgGueltType(AlgGueltType algGueltType) {
        int dividend = value / algGueltType.getAlgGuelt();
        int test = value / (algGueltType.getAlgGuelt() * 10) * 10;
        return dividend - test == 1;
    }
    
    /**
     * Returns null for anything that is neither a NetObject nor a Number, including an
     * AlgGueltType itself, which isValid does accept.
     */
    public static AlgGueltType getAlgGueltType(Object object) {
        if (object instanceof NetObject) {
            return getNetObjectAlgGueltType((NetObject) object);
        }
        else if (object instanceof Number) {
            return AlgGueltType.NUMBER;
        }            
        return null;
    }
    
    /**
     * Checks classes in the same order as isValid and returns null when the NetObject is none of
     * the five handled kinds.
     */
    public static AlgGueltType getNetObjectAlgGueltType(NetObject netObject) {
        if (netObject instanceof PortInstance) {
            return AlgGueltType.PORT;
        }
        else if (netObject instanceof Instance) {
            return getCatalogObjectAlgGueltType(((Instance)netObject).getCatalogObject());
        }
        else if (netObject instanceof Wire) {
            return AlgGueltType.WIRE;            
        }
        else if (netObject instanceof CoreInstance) {
            return AlgGueltType.CORE;            
        }        
        else if (netObject instanceof Zone) {
            return AlgGueltType.ZONE;
        }
        return null;
    }
    
    public static AlgGueltType getCatalogObjectAlgGueltType(CatalogObject catalogObject) {
        return getStructureAlgGueltType(catalogObject.getStructure());
    }
    
    /**
     * Any structure other than KABEL or KKABEL yields INSTANCE, so this method never returns null.
     */
    public static AlgGueltType getStructureAlgGueltType(Structure structure) {
        if (StructureConstants.testStructure(structure, "KABEL", "KKABEL")) {
            return AlgGueltType.CABLE;
        }
        else {
            return AlgGueltType.INSTANCE;
        }
    }

    @Override
    public String toString() {
        // With no digit set, for example value 0, the reduce yields nothing and the raw number is
        // printed, as in "AlgGuelt [value=0]". Value 11 prints "AlgGuelt [value=PORT, INSTANCE]",
        // in enum order.
        return getClass().getSimpleName()+
               " [value=" +
               getAlgGueltTypes().stream()
                .map(Enum::name)
                .reduce((n1, n2) -> n1+", "+n2)
                .orElseGet(() -> Objects.toString(value))+
               "]";               
    }
    
}
