package de.daldavik.infocable.model.instance.pathway;

import de.daldavik.infocable.model.catalog.CatalogObject;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Die Klasse <code>HtrTr</code> (Hilfstrasse) ist als ein Objekt zu betrachten, das einer
 * Trasse untergeordnet ist oder mit einer Trasse über Tkn-Punkte verbunden ist.
 */
public class HtrTr extends PathWay {

    /**
     * cableEntry1 and cableEntry2 both start as null; each setter keeps this object registered as
     * invalidatable on the current entry only.
     */
    private PathWay cableEntry1 = null, cableEntry2;

    public HtrTr(long id, String name, String description, CatalogObject catalogObject) {
        super(id, name, description, catalogObject);
    }

    public PathWay getCableEntry1() {
        return this.cableEntry1;
    }

    public void setCableEntry1(PathWay cableEntry1) {
        // Setting the same entry again does nothing, so the listener is not registered twice.
        if (!Objects.equals(this.cableEntry1, cableEntry1)) {
            if (Objects.nonNull(this.cableEntry1))
                this.cableEntry1.removeInvalidatable(this);
            this.cableEntry1 = cableEntry1;
            if (Objects.nonNull(this.cableEntry1)) {
                this.cableEntry1.addInvalidatable(this);
            }
        }
    }

    public PathWay getCableEntry2() {
        return this.cableEntry2;
    }

    public void setCableEntry2(PathWay cableEntry2) {
        if (!Objects.equals(this.cableEntry2, cableEntry2)) {
            if (Objects.nonNull(this.cableEntry2))
                this.cableEntry2.removeInvalidatable(this);
            this.cableEntry2 = cableEntry2;
            if (Objects.nonNull(this.cableEntry2)) {
                this.cableEntry2.addInvalidatable(this);
            }
        }
    }

    @Override
    public String toString() {
        // The stream always contains this object's own text, so get() never fails; null entries
        // are skipped and the texts are joined by newlines.
        return Stream.of(super.toString(), this.cableEntry1, this.cableEntry2).filter(Objects::nonNull).map(Object::toString).reduce((s1, s2) -> s1+"\n"+s2).get();
    }

}
