package de.daldavik.infocable.model.infrastructure;

import de.daldavik.cafm.geom.scene.properties.Visibility;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Tuple2d;

public class Floor implements Locality, Visibility {

    /**
     * Class.toString adds a "class " prefix to this name.
     */
    public static final String PROPERTY_VISIBILITY = Floor.class + "#VISIBILITY";

    private long id = 0L;
    private long buildingId = 0L;
    private int etgEtage = 0;
    private String name = null;
    private Building building = null;
    private String alias = null;
    private double zHeightMM = 0d;

    private Tuple2d virtualNull;

    private boolean hideWhileMoving = true;

    /**
     * Events report this floor as their source.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean visible = true;

    public Floor(long id, long buildingId, int etg, String name, Building building, String alias, double zHeight) {
        // Setters are called from the constructor; overriding them in a subclass runs before the
        // subclass is initialized.
        setId(id);
        setBuildingId(buildingId);
        setEtgEtage(etg);
        setName(name);
        setBuilding(building);
        setAlias(alias);
        setZHeightMM(zHeight);
    }

    @Override
    public long getCpfId() {
        // 0 when the floor has no building.
        return Optional.ofNullable(getBuilding()).map(Building::getCpfId).orElse(0L);
    }

    @Override
    public long getEtgId() {
        // A floor is its own floor, so its ETG id is its id.
        return getId();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Setzt die Sichtbarkeit und informiert die PropertyChangeListener.
     *
     * @param visible {@code true}, sollte die Etage im Viewer sichtbar sein;
     * andernfalls {@code false}.
     */
    @Override
    public void setVisible(boolean visible) {
        // Fires only on a real change, so old and new in the event always differ.
        if (this.visible != visible) {
            this.visible = visible;
            // The field is already updated, so the old value is rebuilt as its negation.
            propertyChangeSupport.firePropertyChange(PROPERTY_VISIBILITY, !this.visible, this.visible);
        }
    }

    /**
     * Fügt den PropertyChangeListener der Liste der PropertyChangeListener.
     *
     * @param propertyName Der Property-Name, auf welches der angegebene
     * PropertyChangeListener registriert wird.
     * @param listener Der PropertyChangeListener, welcher der Liste
     * hinzugefügt werden soll.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        synchronized (propertyChangeSupport) {
            // Compares by identity, unlike AbstractGeometryObject which uses equals; the lock
            // makes the check and the add atomic.
            if (Arrays.stream(propertyChangeSupport.getPropertyChangeListeners(propertyName)).noneMatch(l -> l == listener)) {
                propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    /**
     * Entfernt den PropertyChangeListener aus der Liste der
     * PropertyChangeListener;
     *
     * @param propertyName Der Property-Name, auf welches der angegebene
     * PropertyChangeListener registriert wurde.
     * @param listener Der PropertyChangeListener, welcher aus der Liste
     * entfernt werden soll.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        synchronized (propertyChangeSupport) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Gibt zurück, ob die Etage sicht- oder unsichtbar ist.
     *
     * @return {@code true}, sollte die Etage im Viewer sichtbar sein;
     * andernfalls {@code false}.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * @see Locality#hideWhileMoving()
     */
    @Override
    public boolean hideWhileMoving() {
        return hideWhileMoving;
    }

    /**
     * @see Locality#setHideWhileMoving(boolean)
     */
    @Override
    public void setHideWhileMoving(boolean hide) {
        hideWhileMoving = hide;
    }

    /**
     * Setzt die virtuelle Nullpunkt der DWG-Datei, sollte für das DWG-Dokument
     * die Zeichnungsimportliste angelegt, und für diese DWG-Datei nachträglich
     * importiert worden sein, ansonsten bleibt der Nullpunkt (0, 0) als Ursprung
     * vom gesamten Modell.
     *
     * <p>
     * Es warde sinnvoll sein, sollte der Nullpunkt für die DWG-Zeichnung nicht
     * minus der entsprechenden UOR-Größe der CompFile, sondern entsprechend der
     * DWG-Daten gesetzt werden, damit die DWG-Daten nicht neu interpretiert
     * werden müssen. Dennoch muss bei der Abfrage der 3DIOcable-Datenbank nach
     * Geometrien brücksichtigt werden, dass alle Koordinaten den korrespondeirenden
     * virtuellen Nullpunkt einberechnen müssen.
     * </p>
     *
     * @param newVirtualNull Der neue vitrtuelle Nullpunkt, oder {@code null},
     * sollte die Zeichnungsimportliste nicht gegeben sein, bzw. der
     * Nullpunkt negiert werden.
     */
    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
        if (!Objects.equals(virtualNull, newVirtualNull)) {
            // Stored by reference; a later change to the caller's tuple moves the zero point
            // without a new call.
            this.virtualNull = newVirtualNull;
        }
    }

    /**
     * Gibt den virtuelle Nullpunkt zurück, mit dem die Koordinaten vom System
     * korrigiert werden.
     *
     * @return Der virtuelle Nullpunkt, oder der 0-Punkt, sollte die
     * Zeichnungsimportliste nicht gegeben sei.
     */
    @Override
    public Optional<Tuple2d> getOdaVirtualNull() {
        return Optional.ofNullable(virtualNull);
    }

    /**
     * @return the buildingId
     */
    public long getBuildingId() {
        return buildingId;
    }

    /**
     * @param buildingId the buildingId to set
     */
    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * @return the etgEtage
     */
    public int getEtgEtage() {
        return etgEtage;
    }

    /**
     * @param etg the etgEtage to set
     */
    public void setEtgEtage(int etg) {
        this.etgEtage = etg;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the building
     */
    public Building getBuilding() {
        return building;
    }

    /**
     * @param building the building to set
     */
    public void setBuilding(Building building) {
        this.building = building;
    }

    /**
     * @return the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @param alias the alias to set
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return the zHeight
     */
    public double getZHeightMM() {
        return zHeightMM;
    }

    /**
     * @param milliMeter the zHeight to set
     */
    public void setZHeightMM(double milliMeter) {
        this.zHeightMM = milliMeter;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes the high and low 32 bits of the id, matching equals, which compares only the id.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Floor other = (Floor) obj;
        // Floors are equal by id alone; name, building and height do not matter.
        if (id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The building's own toString is included, so output may get long.
        return "Floor [id=" + id + ", " + (name != null ? "name=" + name + ", " : "") + (alias != null ? "alias=" + alias + ", " : "") + "etg=" + etgEtage + ", zHeight=" + zHeightMM + ", "
               + (building != null ? "building=" + building : "") + "]";
    }

}
