/*
 * Holds the result of splitting one J2DInstance: an optional Vorderansicht part and an optional
 * Rueckansicht part. Either field may stay null, and the has methods report whether it was set;
 * InputSplitter checks them before reading a part.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;

import java.util.Objects;

public class J2DInstanceHolder{
    private J2DInstance j2dinstanceVorderansicht;
    private J2DInstance j2dinstanceRueckansicht;

    /**
     * Both parts start as null, so both has methods return false until the matching setter is
     * called with a non-null value.
     */
    public J2DInstanceHolder() {
        
    }
    
    public boolean hasVorderansicht() {
        if (Objects.isNull(j2dinstanceVorderansicht)) {
            return false;
        }
        return true;
    }
    
    public boolean hasRueckansicht() {
        if (Objects.isNull(j2dinstanceRueckansicht)) {
            return false;
        }
        return true;
    }

    public J2DInstance getJ2dinstanceVorderansicht() {
        return j2dinstanceVorderansicht;
    }

    public void setJ2dinstanceVorderansicht(J2DInstance j2dinstanceVorderansicht) {
        this.j2dinstanceVorderansicht = j2dinstanceVorderansicht;
    }

    public J2DInstance getJ2dinstanceRueckansicht() {
        return j2dinstanceRueckansicht;
    }

    public void setJ2dinstanceRueckansicht(J2DInstance j2dinstanceRueckansicht) {
        this.j2dinstanceRueckansicht = j2dinstanceRueckansicht;
    }
    
}
