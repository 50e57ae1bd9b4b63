// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Root of the kernel's class tree. */
public class OdRxObject implements IDeletable, Cloneable {

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdRxObject.class);
    }

    public static OdRxObject cast(Object object) {
        return object instanceof OdRxObject ? (OdRxObject) object : null;
    }

    public OdRxClass isA() {
        return OdRxClass.forClass(getClass());
    }

    public boolean isKindOf(OdRxClass rxClass) {
        return rxClass != null && rxClass.isInstance(this);
    }

    /** A copy of this object; database objects come back as non-database-resident copies. */
    @Override
    public OdRxObject clone() {
        try {
            return (OdRxObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new OdError("eNotApplicable: " + e.getMessage());
        }
    }

    /** Releases the native wrapper; Java objects have nothing to release. */
    @Override
    public void delete() {
        // garbage collected
    }
}
