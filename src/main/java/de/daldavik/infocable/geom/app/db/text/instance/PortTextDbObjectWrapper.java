package de.daldavik.infocable.geom.app.db.text.instance;

import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;

/**
 * Wraps a {@link PortTextDbObject} with a POI ID.
 * <p>
 * A PortTextDbObject is created for every Port instance, but the text is drawn on a neighboured
 * POI. This is the POI that is set in poiId. If not set (0) the text is drawn on the Port instance
 * as usual.
 */
class PortTextDbObjectWrapper {

    private final PortTextDbObject portTextDbObject;
    private long poiId = 0L;

    PortTextDbObjectWrapper(PortTextDbObject portTextDbObject) {
        this.portTextDbObject = portTextDbObject;
    }

    long getPoiId() {
        // A poiId of 0 means no neighbouring POI was set, so the port instance's own id is used as
        // the POI id for queries and lookups.
        if (poiId == 0) return portTextDbObject.getTextNetObject().getId();

        return poiId;
    }

    void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    PortTextDbObject getPortTextDbObject() {
        return portTextDbObject;
    }

}
