// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdRxClass;

/** Plot settings: plot area, paper, centring and scale. Changed through OdDbPlotSettingsValidator. */
public class OdDbPlotSettings extends OdDbObject {

    /** What is plotted. */
    public enum PlotType {
        kDisplay, kExtents, kLimits, kView, kWindow, kLayout
    }

    /** Standard plot scales. */
    public enum StdScaleType {
        /**
         * Only a subset of the kernel's scales, so these ordinals differ from the kernel's enum.
         */
        kScaleToFit, k1_1, k1_2, k1_4, k1_10, k1_20, k1_50, k1_100
    }

    private PlotType plotType = PlotType.kLayout;
    private StdScaleType stdScaleType = StdScaleType.k1_1;
    private String canonicalMediaName = "";
    private boolean plotCentered;
    private double[] plotWindowArea = new double[4];

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbPlotSettings.class);
    }

    public PlotType plotType() {
        return plotType;
    }

    public StdScaleType stdScaleType() {
        return stdScaleType;
    }

    public String getCanonicalMediaName() {
        return canonicalMediaName;
    }

    public boolean plotCentered() {
        return plotCentered;
    }

    /** xmin, ymin, xmax, ymax of the plot window. */
    public double[] getPlotWindowArea() {
        return plotWindowArea.clone();
    }

    void setPlotType(PlotType plotType) {
        this.plotType = plotType;
    }

    void setStdScaleType(StdScaleType stdScaleType) {
        this.stdScaleType = stdScaleType;
    }

    void setCanonicalMediaName(String canonicalMediaName) {
        this.canonicalMediaName = canonicalMediaName;
    }

    void setPlotCentered(boolean plotCentered) {
        this.plotCentered = plotCentered;
    }

    void setPlotWindowArea(double xmin, double ymin, double xmax, double ymax) {
        plotWindowArea = new double[] { xmin, ymin, xmax, ymax };
    }

    @Override
    void copyFields() {
        plotWindowArea = plotWindowArea.clone();
    }
}
