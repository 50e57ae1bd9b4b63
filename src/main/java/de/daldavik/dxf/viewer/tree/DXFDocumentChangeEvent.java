package de.daldavik.dxf.viewer.tree;

import de.daldavik.dxf.core.DXFObject;

import java.util.EventObject;

/**
 * A change a user made to a document in a {@link DXFDocumentTree}, e.g. the visibility of a layer
 * or of an external reference ({@link #PROPERTY_VISIBILITY}).
 */
public class DXFDocumentChangeEvent extends EventObject {

    private static final long serialVersionUID = 2787044331702287513L;

    public static final String PROPERTY_VISIBILITY = "DXF.visibility";

    /**
     * The object and the old and new values are transient: after deserialization they are null,
     * and only the property and the adjusting flag remain.
     */
    private final transient DXFObject dxfObject;

    private final String property;

    private final transient Object oldValue;

    private final transient Object newValue;

    private final boolean adjusting;

    public DXFDocumentChangeEvent(Object source, DXFObject dxfObject, String property, Object oldValue,
            Object newValue, boolean adjusting) {
        super(source);
        this.dxfObject = dxfObject;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.adjusting = adjusting;
    }

    /**
     * @return the changed layer entry or insert
     */
    public DXFObject getDxfObject() {
        return dxfObject;
    }

    public String getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    /**
     * @return true while more changes of the same action follow
     */
    public boolean isAdjusting() {
        return adjusting;
    }
}
