package de.daldavik.infocable.model.catalog;

/**
 * Represents extended data for entities belonging to Antenne-table.
 */
// Tantenne: AT_DESC (VC 80) - Beschreibung AT_TYP (VC 20) - Antennentyp
// AtRangein (APPROX 38) - Frequenzbereich eingehend (DUMMY WERT)
// AtRangeout (APPROX 38) - Frequenzbereich ausgehend AtBeamangleh (APPROX 38)
// - Öffnungswinkel Horizontal AtBeamanglev (APPROX 38) - Öffnungswinkel
// Vertikal AtGain (FLOAT) - Antennen Gain AtBandwidth (VC 40) - Bandbreite
// (DUMMY WERT)
public class Antenne extends CatalogObject {

    /**
     * Antennen description.
     */
    private String atDesc;
    /**
     * Antennen type.
     */
    private String atTyp;
    /**
     * Incoming frequency range.
     */
    private double atRangein;
    /**
     * Outcoming frequency range.
     */
    private double atRangeout;
    /**
     * Open horizontal angle.
     */
    private double atBeamangleh;
    /**
     * Open vertical angle.
     */
    private double atBeamanglev;
    /**
     * Gain.
     */
    private double atGain;
    /**
     * Bandwidth.
     */
    private String atBandwidth;

    /**
     * Creates a new instance with the given initial member values.
     */
    public Antenne(long id, String name, String description, Structure structure) {
        // The last argument to the superclass constructor is always 0 here. All antenna-specific
        // fields keep their defaults (null or 0.0) until set.
        super(id, name, description, structure, 0L);
    }

    /**
     * Returns field {@link #atDesc}.
     */
    public String getAtDesc() {
        return atDesc;
    }

    /**
     * Sets field {@link #atDesc} to the given new value.
     */
    public void setAtDesc(String atDesc) {
        this.atDesc = atDesc;
    }

    /**
     * Returns field {@link #atTyp}.
     */
    public String getAtTyp() {
        return atTyp;
    }

    /**
     * Sets field {@link #atTyp} to the given new value.
     */
    public void setAtTyp(String atTyp) {
        this.atTyp = atTyp;
    }

    /**
     * Returns field {@link #atRangein}.
     */
    public double getAtRangein() {
        // The value is a single double, not a pair of bounds.
        return atRangein;
    }

    /**
     * Sets field {@link #atRangein} to the given new value.
     */
    public void setAtRangein(double atRangein) {
        this.atRangein = atRangein;
    }

    /**
     * Returns field {@link #atRangeout}.
     */
    public double getAtRangeout() {
        return atRangeout;
    }

    /**
     * Sets field {@link #atRangeout} to the given new value.
     */
    public void setAtRangeout(double atRangeout) {
        this.atRangeout = atRangeout;
    }

    /**
     * Returns field {@link #atBeamangleh}.
     */
    public double getAtBeamangleh() {
        return atBeamangleh;
    }

    /**
     * Sets field {@link #atBeamangleh} to the given new value.
     */
    public void setAtBeamangleh(double atBeamangleh) {
        this.atBeamangleh = atBeamangleh;
    }

    /**
     * Returns field {@link #atBeamanglev}.
     */
    public double getAtBeamanglev() {
        return atBeamanglev;
    }

    /**
     * Sets field {@link #atBeamanglev} to the given new value.
     */
    public void setAtBeamanglev(double atBeamanglev) {
        this.atBeamanglev = atBeamanglev;
    }

    /**
     * Returns field {@link #atGain}.
     */
    public double getAtGain() {
        return atGain;
    }

    /**
     * Sets field {@link #atGain} to the given new value.
     */
    public void setAtGain(double atGain) {
        this.atGain = atGain;
    }

    /**
     * Returns field {@link #atBandwidth}.
     */
    public String getAtBandwidth() {
        return atBandwidth;
    }

    /**
     * Sets field {@link #atBandwidth} to the given new value.
     */
    public void setAtBandwidth(String atBandwidth) {
        this.atBandwidth = atBandwidth;
    }

}
