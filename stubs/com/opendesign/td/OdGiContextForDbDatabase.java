// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxObject;

/** The drawing context of a device: which database it shows and how. */
public class OdGiContextForDbDatabase extends OdRxObject {

    private OdDbDatabase database;
    private boolean gsModelEnabled = true;
    private boolean plotGeneration;

    public static OdGiContextForDbDatabase createObject() {
        return new OdGiContextForDbDatabase();
    }

    public OdDbDatabase getDatabase() {
        return database;
    }

    public void setDatabase(OdDbDatabase database) {
        this.database = database;
    }

    public boolean isGsModelEnabled() {
        return gsModelEnabled;
    }

    public void enableGsModel(boolean enable) {
        this.gsModelEnabled = enable;
    }

    public boolean isPlotGeneration() {
        return plotGeneration;
    }

    public void setPlotGeneration(boolean plotGeneration) {
        this.plotGeneration = plotGeneration;
    }
}
