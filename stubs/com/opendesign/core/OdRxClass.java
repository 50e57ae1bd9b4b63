// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Run-time class description: one instance per Java class, used by desc() and isKindOf(). */
public class OdRxClass extends OdRxObject {

    private static final Map<Class<?>, OdRxClass> CLASSES = new ConcurrentHashMap<>();

    private final Class<?> type;

    private OdRxClass(Class<?> type) {
        this.type = type;
    }

    public static OdRxClass forClass(Class<?> type) {
        return CLASSES.computeIfAbsent(type, OdRxClass::new);
    }

    public static OdRxClass desc() {
        return forClass(OdRxClass.class);
    }

    public String name() {
        return type.getSimpleName();
    }

    public boolean isDerivedFrom(OdRxClass other) {
        return other.type.isAssignableFrom(type);
    }

    /** Whether objects of the given Java class are of this class or a class derived from it. */
    public boolean isInstance(Object object) {
        return type.isInstance(object);
    }

    @Override
    public String toString() {
        return name();
    }
}
