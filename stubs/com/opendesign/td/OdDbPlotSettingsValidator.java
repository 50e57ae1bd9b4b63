// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdRxObject;

/** Changes plot settings after checking the values. */
public class OdDbPlotSettingsValidator extends OdRxObject {

    OdDbPlotSettingsValidator() {
    }

    public void setPlotWindowArea(OdDbPlotSettings settings, double xmin, double ymin, double xmax, double ymax) {
        settings.setPlotWindowArea(Math.min(xmin, xmax), Math.min(ymin, ymax), Math.max(xmin, xmax), Math.max(ymin, ymax));
    }

    /**
     * Any non-empty name is taken here, unlike the library, which also rejects a name the current
     * plot device does not list.
     */
    public void setCanonicalMediaName(OdDbPlotSettings settings, String mediaName) {
        if (mediaName == null || mediaName.isEmpty()) {
            throw new OdError("eInvalidInput: no media name");
        }
        settings.setCanonicalMediaName(mediaName);
    }

    public void setPlotType(OdDbPlotSettings settings, OdDbPlotSettings.PlotType plotType) {
        double[] window = settings.getPlotWindowArea();
        if (plotType == OdDbPlotSettings.PlotType.kWindow && window[0] == window[2] && window[1] == window[3]) {
            throw new OdError("eInvalidInput: no plot window set");
        }
        settings.setPlotType(plotType);
    }

    public void setPlotCentered(OdDbPlotSettings settings, boolean centered) {
        settings.setPlotCentered(centered);
    }

    public void setStdScaleType(OdDbPlotSettings settings, OdDbPlotSettings.StdScaleType scaleType) {
        settings.setStdScaleType(scaleType);
    }
}
