/*
 * Models a cable-carrying path way as a start Tkn (held in the inherited Tkn slot), an end Tkn and
 * a lazily created collection of sections. The Tkn and section setters register this object via
 * addInvalidatable on the objects it points to and deregister it from the ones they replace.
 * Section order is not stored: getSortedPathWaySections hands the collection to
 * PathWaySectionUtil, which chains the sections from the start Tkn and sets their reverse flags.
 * The length is the sum of the section lengths, except in the NULLTRASSE case.
 */
package de.daldavik.infocable.model.instance.pathway;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Die Klasse <code>PathWay</code> (Trassen oder Leerrohre) stellt die mit Kabel belegbaren
 * Objekte im Leitungsnetz dar.<br>
 * <br>
 * Startpunkt und Endpunkt einer Trasse sind als Tkn-Objekte definiert. Die Abschnitte
 * einer Trasse werden über <code>PathWaySection</code>-Objekte beschrieben, deren
 * Übergangspunkte ebenfalls Tkns sind.
 *
 */
public class PathWay extends Instance {

    /**
     * Created on the first call of getPathWaySections; read it only through that getter so it is
     * never null.
     */
    private Collection<PathWaySection> pathWaySections;
    private String symbol;
    private Tkn endTkn;
    private boolean trassenEndsymbol;

    /**
     * Goes through the setters rather than assigning fields, so both Tkns get this path way
     * registered.
     */
    public PathWay(	long id,
                     String name,
                     String description,
                     Tkn startTkn,
                     Tkn endTkn,
                     CatalogObject catalogObject) {
        this(id, name, description, catalogObject);
        this.setStartTkn(startTkn);
        this.setEndTkn(endTkn);
    }

    public PathWay(	long id,
                     String name,
                     String description,
                     CatalogObject catalogObject) {
        super(id, name, description, catalogObject);
    }

    /**
     * Entspricht getTkn().
     *
     * @return Tkn
     */
    public Tkn getStartTkn() {
        return getTkn();
    }

    /**
     * Entspricht setTkn(...).
     *
     * @param newStartTkn <code>Tkn</code>
     */
    public void setStartTkn(Tkn newStartTkn) {
        setTkn(newStartTkn);
    }

    public Tkn getEndTkn() {
        return this.endTkn;
    }

    public void setEndTkn(Tkn newEndTkn) {
        // Skipping equal values avoids a redundant deregister and register on the same Tkn; null
        // on either side is allowed.
        if (!Objects.equals(this.endTkn, newEndTkn)) {
            Optional.ofNullable(this.endTkn).ifPresent(tkn -> tkn.removeInvalidatable(this));
            this.endTkn = newEndTkn;
            Optional.ofNullable(this.endTkn).ifPresent(tkn -> tkn.addInvalidatable(this));
        }
    }

    public boolean isTrassenEndsymbol() {
        return this.trassenEndsymbol;
    }

    public void setIsTrassenEndsymbol(boolean trassenEndsymbol) {
        this.trassenEndsymbol = trassenEndsymbol;
    }

    public long getStyId() {
        return getCatalogObject().getStyId();
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void resetPathWaySections() {
        getPathWaySections().clear();
    }

    /**
     * A section belongs to one path way: it is first removed from its previous owner's collection,
     * then given this back-reference and registered. Nothing happens if an equal section is
     * already held.
     */
    public void addPathWaySection(PathWaySection pathWaySection) {
        if (!getPathWaySections().contains(pathWaySection)) {
            Optional.ofNullable(pathWaySection.getPathWay()).ifPresent(pathWay -> pathWay.removePathWaySection(pathWaySection));
            pathWaySection.setPathWay(this);
            getPathWaySections().add(pathWaySection);
            pathWaySection.addInvalidatable(this);
        }
    }

    public boolean removePathWaySection(PathWaySection pathWaySection) {
        return getPathWaySections().remove(pathWaySection);
    }

    public List<PathWaySection> getSortedPathWaySections() {
        return PathWaySectionUtil.getSortedPathWaySections(this.getStartTkn(), this.getPathWaySections());
    }

    /**
     * Diese Methode liefert die Länge in MM des PathWay Objektes.
     * Trassen vom Typ NULLTRASSE haben die Länge 0.
     *
     * @return double (Einheit: mm)
     */
    public double getLengthMM() {
        // Example: sections of 1200 and 800 mm give 2000.0; with no sections, or when the
        // NULLTRASSE test holds, the result is 0.0.
        return hasPathWaySectionsAdded() && !StructureConstants.testInstance(this, "NULLTRASSE") ?
                getPathWaySections().stream().mapToDouble(PathWaySection::getLengthMM).sum() :
                0.0;
    }

    public boolean hasPathWaySectionsAdded() {
        return getPathWaySections().size() > 0;
    }

    /**
     * Liefert alle PathWaySections dieses PathWay Objektes.
     * Achtung: Die Liste ist nicht zwangsläufig sortiert!
     *
     * @return Collection
     */
    public Collection<PathWaySection> getPathWaySections() {
        // Returns the live collection, so clear, add and remove by callers change this object
        // directly.
        if (Objects.isNull(this.pathWaySections))
            this.pathWaySections = new ArrayList<>(2);

        return this.pathWaySections;
    }

    public boolean isLoop() {
        // Also true when both Tkns are null.
        return Objects.equals(getStartTkn(), getEndTkn());
    }

    @Override
    public String toString() {
        // Writes only the Tkn ids, not the Tkns themselves, and omits null parts.
        return getClass().getSimpleName() + " [id=" + getId() + ", "
                + (getName() != null ? "name=" + getName() + ", " : "")
                + (getStartTkn() != null ? "startTkn=" + getStartTkn().getId() + ", " : "")
                + (getEndTkn() != null ? "endTkn=" + getEndTkn().getId() : "") + "]";
    }

}
