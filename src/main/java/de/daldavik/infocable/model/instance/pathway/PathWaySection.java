/*
 * Describes one segment of a path way between two Tkns, tkn1 and tkn2, with a reverse flag that
 * swaps which of them counts as start and end. The flag is normally set by PathWaySectionUtil
 * while chaining sections from a path way's start Tkn, so start and end follow walking order only
 * after such sorting. The Tkn setters register this section via addInvalidatable on the new Tkn
 * and remove it from the old one. The length is measured between positions of the two Tkns that
 * share a CpfId.
 */
package de.daldavik.infocable.model.instance.pathway;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Die Klasse <code>PathWaySection</code> dient der Beschreibung von Abschnitten einer Trasse (PathWay).
 * Ein Abschnitt hat ein Anfang und ein Ende definiert durch zwei Tkn-Objekte.
 * Die Richtung wird durch die Variable <code>reverse</code> gesteuert.
 *
 */
public class PathWaySection extends AbstractNetObject {

    private Tkn tkn1 = null;
    private Tkn tkn2 = null;
    private PathWay pathWay = null;
    private boolean reverse = false;

    /**
     * Setting the path way here only stores the back-reference; the section enters the path way's
     * collection only through PathWay.addPathWaySection.
     */
    public PathWaySection(long id, PathWay pathWay, Tkn tkn1, Tkn tkn2) {
        super(id, null);
        this.setPathWay(pathWay);
        this.setTkn1(tkn1);
        this.setTkn2(tkn2);
    }

    /**
     * Liefert die Trasse zu der dieser Abschnitt gehört.
     *
     * @return PathWay
     */
    public PathWay getPathWay() {
        return this.pathWay;
    }

    public void setPathWay(PathWay newPathWay) {
        this.pathWay = newPathWay;
    }

    public Tkn getTkn1() {
        return this.tkn1;
    }

    public void setTkn1(Tkn newTkn1) {
        if (!Objects.equals(this.tkn1, newTkn1)) {
            Optional.ofNullable(this.tkn1).ifPresent(tkn -> tkn.removeInvalidatable(this));
            this.tkn1 = newTkn1;
            Optional.ofNullable(this.tkn1).ifPresent(tkn -> tkn.addInvalidatable(this));
        }
    }

    public Tkn getTkn2() {
        return this.tkn2;
    }

    public void setTkn2(Tkn newTkn2) {
        if (!Objects.equals(this.tkn2, newTkn2)) {
            Optional.ofNullable(this.tkn2).ifPresent(tkn -> tkn.removeInvalidatable(this));
            this.tkn2 = newTkn2;
            Optional.ofNullable(this.tkn2).ifPresent(tkn -> tkn.addInvalidatable(this));
        }
    }

    public Stream<Tkn> streamTkn() {
        // Yields start then end, so the order follows the reverse flag.
        return Stream.of(getStartTkn(), getEndTkn());
    }

    public Tkn getStartTkn() {
        return isReverse() ? getTkn2() : getTkn1();
    }

    public Tkn getEndTkn() {
        return  isReverse() ? getTkn1() : getTkn2();
    }

    /**
     * Sections are never pickable; the setter ignores its argument.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public void setPickable(boolean pickable) {

    }

    public boolean isReverse() {
        return this.reverse;
    }

    public void setReverse(boolean reverse) {
        if (this.reverse != reverse)
            this.reverse = reverse;
    }

    /**
     * Compares against the stored tkn1 and tkn2, independent of the reverse flag.
     */
    public boolean contains(Tkn tkn) {
        return tkn1.equals(tkn) || tkn2.equals(tkn);
    }

    /**
     * Liefert die Länge des Wegabschnitts in Millimetern, gemessen zwischen
     * Positionen beider Tkns mit gleicher CpfId; ohne solche Positionen 0.
     *
     * @return Länge in Millimetern
     */
    public double getLengthMM() {
        // Picks the first tkn1 position whose CpfId also occurs among tkn2's positions, then the
        // first tkn2 position with that CpfId. Example: tkn1 has CpfIds 3 and 5 and tkn2 has only
        // 5, so the two positions with CpfId 5 are used and their Euclidean distance is returned.
        Optional<TknLocation> tl1 = tkn1.predicateTknLocations(l1 -> tkn2.predicateTknLocations(l2 -> l1.getCpfId() == l2.getCpfId()).size() > 0).stream().findFirst();
        Optional<TknLocation> tl2 = Optional.empty();
        if (tl1.isPresent()) {
            tl2 = tkn2.predicateTknLocations(l2 -> tl1.get().getCpfId() == l2.getCpfId()).stream().findFirst();
        }

        if (tl2.isPresent()) {
            return tl1.get().getLocation().distance(tl2.get().getLocation());
        }

        return 0.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + getId() + ", "
                + (getName() != null ? "name=" + getName() + ", " : "")
                + (tkn1 != null ? "tkn_id_1=" + tkn1.getId() + ", " : "")
                + (tkn2 != null ? "tkn_id_2=" + tkn2.getId() + ", " : "")
                + (pathWay != null ? "pathWay=" + pathWay : "") + "]";
    }
}
