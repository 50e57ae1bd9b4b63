/*
 * Immutable pairing of a MaType with a core count, used as a value object through equals and
 * hashCode.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.MaType;

import java.util.Objects;

/**
 * Class for objects containing a definite material type and possibly a number of cores.
 * 
 */
public final class Material {
    private final MaType maType;
    private final int coreCount;
    
    public Material(MaType type) {
        // A material given without a count records zero cores.
        this(type, 0);
    }
    
    public Material(MaType type, int count) {
        maType = type;
        coreCount = count;
    }

   public MaType getMaType() {
        return maType;
    }

    public int getCoreCount() {
        return coreCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Material) {
            // Type equality is delegated to MaType.test rather than equals, and the core counts
            // must match exactly.
            return maType.test(((Material)obj).getMaType()) && coreCount == ((Material)obj).coreCount;
        }
        return false;
    }

    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.maType);
        hash = 31 * hash + this.coreCount;
        return hash;
    }

    

}
