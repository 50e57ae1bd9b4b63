package de.daldavik.infocable.model.infrastructure;

import de.daldavik.infocable.model.core.AbstractNetObject;

import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import javax.vecmath.Point3d;

public class DrawingReference extends AbstractNetObject {

    /**
     * Property-Name für die Aktualisierung der Layer-Sichbarkeiten.
     */
    public static final String PROPERTY_VISIBLE_LAYER = DrawingReference.class + "#VISIBLE_LAYER";

    // Variablen, die für neu Anlagen ermittelt werden müssen
    // (aus externem Dokument)
    private String logName;
    // Betroffener Bereich (Gebäude, Etage, ...):	(id, type)
    private Locality locality;
    // Position des Objekts auf der Zeichnung:		(x, y, z rot scale)
    private Point3d origin = new Point3d();
    private double angle = 0d;
    /**
     * The scale stays 0 until a transform or setScale sets it.
     */
    private double scale = 0d;
    // Export-Ausgabedaten:
    private Object document;
    // Individuelle Ausgabedaten:
    private Properties properties;

    /**
     * Konstruktor.
     *
     * @param id Die ID.
     * @param name Der Name.
     * @param logName Der logische Name der Zeichnung.
     * @param locality Der Ort, in dem die Zeichnung verortet werden soll.
     */
    public DrawingReference(long id, String name, String logName, Locality locality) {
        super(id, name);
        this.locality = locality;
        this.logName = logName;
    }

    /**
     * Setzt die Werte für Dokument-Referenz-Objekt.
     *
     * @param x X-Wert des Ursprungs.
     * @param y Y-Wert des Ursprungs.
     * @param z Z-Wert des Ursprungs.
     * @param angle Winkel der Zeichnung.
     * @param scale Maßstab der Zeichnung.
     */
    public void setTransform(double x, double y, double z, double angle, double scale) {
        // Writes into the existing origin point, so a point handed to setOrigin earlier, or one
        // returned by getOrigin, is changed too.
        origin.set(x, y, z);
        this.angle = angle;
        this.scale = scale;
        // Invalidated once after all three values are set, not once per field.
        invalidate();
    }

    /**
     * Ermittelt den Ursprung.
     *
     * @return Der Ursprung.
     */
    public Point3d getOrigin() {
        // Returns the live point; callers that change it bypass invalidate().
        return origin;
    }

    /**
     * Setzt den Ursprung.
     *
     * @param origin Der Ursprung.
     */
    public void setOrigin(Point3d origin) {
        // Keeps the caller's point by reference, without copying it.
        this.origin = origin;
        invalidate();
    }

    /**
     * Ermittelt den Winkel.
     *
     * @return Der Winkel.
     */
    public double getAngle() {
        return angle;
    }

    /**
     * Setzt den Winkel.
     *
     * @param angle Der Winkel.
     */
    public void setAngle(double angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Ermittelt den Skalierung.
     *
     * @return Die Skalierung.
     */
    public double getScale() {
        return scale;
    }

    /**
     * Setzt die Skalierung.
     *
     * @param scale Die Skalierung.
     */
    public void setScale(double scale) {
        this.scale = scale;
        invalidate();
    }

    /**
     * Der logische Name des Dokuments.
     *
     * @return Der Name.
     */
    public String getLogName() {
        return logName;
    }

    /**
     * Setzt den logischen Name des Dokuments.
     *
     * @param logName Der Name.
     */
    public void setLogName(String logName) {
        // Unlike the transform setters, does not call invalidate().
        this.logName = logName;
    }

    /**
     * Ermittelt die Datenbank-ID des Netzes, indem sich dieses Dokument
     * Referenz Objekt befindet.
     *
     * @return Die ID.
     */
    public long getCpfId() {
        // 0 when no locality is set; a VirtualRoom locality throws UnsupportedOperationException
        // here, which also breaks toString.
        return Optional.ofNullable(getLocality()).map(Locality::getCpfId).orElse(0L);
    }

    /**
     * Gibt die ID des Geschosses zurück, in welches die Dokumentenreferenz
     * verortet wurde.
     *
     * @return Die ID.
     */
    public long getEtgId() {
        return Optional.ofNullable(getLocality()).map(Locality::getEtgId).orElse(0L);
    }

    /**
     * Die Area oder Floor, in denen das Dokument platziert werden soll.
     *
     * @return Die Locality.
     */
    public Locality getLocality() {
        return locality;
    }

    /**
     * Setzt die Area oder Floor, in denen das Dokument platziert werden soll.
     *
     * @param newLocality Die Locality.
     */
    public void setLocality(final Locality newLocality) {
        if (!Objects.equals(locality, newLocality)) {
            // Locality changes do not call invalidate().
            locality = newLocality;
        }
    }

    /**
     * Externes Dokument.
     *
     * @return Das Dokument.
     */
    public <T> T getDocument() {
        return (T) document;
    }

    /**
     * Setzt das Externes Dokument.
     *
     * @param document Das Dokument.
     */
    public void setDocument(Object document) {
        this.document = document;
    }

    // Zusatz-Daten (z.B. F³)
    /**
     * Ermittelt den zu dem Key zugehörigen Wert.
     *
     * @param key Der Key.
     * @return Der Wert.
     */
    public Object getProperty(String key) {
        // Returns null when nothing was ever stored or the key is absent.
        Object o = null;
        if (properties != null) {
            o = properties.get(key);
        }
        return o;
    }

    /**
     * Setzt ein Key/Val-Paar einer spezifischen Erweiterung.
     *
     * @param key Der Schlüssel.
     * @param value Der Wert.
     */
    public void putProperty(String key, Object value) {
        if (properties == null) {
            properties = new Properties();
        }
        // Properties is a Hashtable: a null key or value throws NullPointerException.
        properties.put(key, value);
    }

    @Override
    public String toString() {
        return getClass().getName() + "[name=" + getName() + "; logName=" + getLogName() + "; id=" + getId() + "; cpfId=" + getCpfId() + "; etgId=" + getEtgId() + "]";
    }

}
