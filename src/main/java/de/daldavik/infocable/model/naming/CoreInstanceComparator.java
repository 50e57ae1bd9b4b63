/*
 * Orders core instances for naming according to a CoreInstanceNamingType: either by instance name
 * alone, or by bunch name and then by core name or instance name. One shared instance is created
 * lazily through a holder class. Its type can be changed, so setComparatorType changes the
 * ordering for every caller of getInstance.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.catalog.Bunch;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.instance.CoreInstance;

import java.util.Comparator;
import java.util.Objects;

public class CoreInstanceComparator
        implements Comparator<CoreInstance> {
    
    private static class CoreInstanceComparatorHolder {
        private static final CoreInstanceComparator INSTANCE;

        static {
            INSTANCE = new CoreInstanceComparator();
        }
    }

    private CoreInstanceNamingType comparatorType;
    
    public CoreInstanceComparator() {
        comparatorType = CoreInstanceNamingType.BU_AE;
    }
    
    public static CoreInstanceComparator getInstance() {
        return CoreInstanceComparatorHolder.INSTANCE;
    }
    
    public void setComparatorType(CoreInstanceNamingType coreInstanceComparatorType) {
        this.comparatorType = coreInstanceComparatorType;
    }
    
    @Override
    public int compare(CoreInstance o1, CoreInstance o2) {
        // Evaluated in every mode, so both instance names must be non-null even in BU_AE mode.
        final int rcAei = o1.getName().compareTo(o2.getName());
        if (comparatorType.equals(CoreInstanceNamingType.AEI)) {
            return rcAei;
        }
        final Core c1 = o1.getCore();
        final Core c2 = o2.getCore();
        // If either instance has no core, the pair is treated as equal. Bunch names only decide
        // when both cores have a bunch; otherwise the mode-specific tie-break below decides.
        if (Objects.nonNull(c1) && Objects.nonNull(c2)) {
            
            int rc = 0;
            final Bunch b1 = c1.getBunch();
            final Bunch b2 = c2.getBunch();
            if (Objects.nonNull(b1) && Objects.nonNull(b2)) {
                rc = b1.getName().compareTo(b2.getName());        
            }
            if (rc == 0) {
                switch (comparatorType) {
                    case BU_AE:
                        rc = c1.getName().compareTo(c2.getName());
                        break;
                    case BU_AEI:
                        rc = rcAei;
                        break;
                    default:
                        break;
                }
            }
            return rc;
        }
        return 0;
    }
    
}
