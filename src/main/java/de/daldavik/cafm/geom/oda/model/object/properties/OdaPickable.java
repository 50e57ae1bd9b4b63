package de.daldavik.cafm.geom.oda.model.object.properties;

import com.opendesign.core.OdDbHandle;

/**
 * A scene object that is picked by the handle of its database entity.
 */
public interface OdaPickable {

    /**
     * @return the handle of the entity that shows the object, {@code null} while it has none
     */
    OdDbHandle getOdDbHandle();
}
