/*
 * A network node with an art (TknArt), a visibility rule, an end-node flag, scene positions for
 * several files and a set of statuses. Positions live in tknLocations, at most one per cpfId,
 * which addTknLocation keeps unique. Each added location gets this node registered as one of its
 * invalidatables. Changes to the art and to the end-node flag call invalidate() only when the
 * value actually changes. Status queries are delegated to a StatusObjectSupport owned by this
 * node.
 */
package de.daldavik.infocable.model.instance.tkn;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class Tkn extends AbstractNetObject implements StatusObject {
    private String propertyPointName = null;
    private TknArt tknArt = TknArt.N;

    /**
     * Insertion order matters here: getTknLocation and the deprecated getters read the first
     * entry.
     */
    private final List<TknLocation> tknLocations = new ArrayList<>(2);
    private boolean endNode = true;
    
    private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

    /**
     * A null art is replaced by TknArt.N. Since the field already starts as N, that case triggers
     * no invalidate().
     */
    public Tkn(long tknId, String tknName, TknArt tknArt) {
        super(tknId, tknName);
        setTknArt( Optional.ofNullable(tknArt).orElse(TknArt.N) );
    }

    public String getPropertyPointName() {
        return propertyPointName;
    }

    public void setPropertyPointName(String multiTknName) {
        this.propertyPointName = multiTknName;
    }

    /**
     * Calls setVisible(false) when the art becomes LOCHKN. Switching to another art later leaves
     * the visible flag as it is.
     */
    public void setTknArt(TknArt newTknArt) {
        if (!Objects.equals(tknArt, newTknArt) ) {
            tknArt = newTknArt;
            if (tknArt == TknArt.LOCHKN) {
                setVisible(false);
            }
            invalidate();
        }
    }

    @Override
    public boolean isVisible() {
        // Visible only when the node's own flag is set and the art allows it; a null art counts as
        // visible.
        return isTknNetObjectVisible()
               &&
               Optional.ofNullable(tknArt).map(TknArt::isVisible).orElse(true);
    }
    public boolean isTknNetObjectVisible() {
        return super.isVisible();
    }
    
    public TknArt getTknArt() {
        return tknArt;
    }
    
    public boolean isEndNode() {
        return endNode;
    }

    public void setIsEndNode(boolean b) {
        if (endNode != b) {
            endNode = b;
            invalidate();
        }
    }

    @Deprecated
    public Point3d getLocation() {
        // Returns the first location's point object itself, not a copy, or a new origin point when
        // there is no location.
        return getTknLocations().stream().findFirst().map(l -> l.getLocation()).orElse(new Point3d());
    }

    public TknLocation getTknLocation() {
        if (tknLocations.isEmpty()) {
            return null;
        }
        // Returns null, not an exception, when there is no location.
        return tknLocations.get(0);
    }

    public Collection<Long> getCpfIds() {
        return getTknLocations().stream()
                                .map(TknLocation::getCpfId)
                                .collect(Collectors.toList());
    }
    public Collection<TknLocation> getTknLocations() {
        // Returns a new list, so callers can change it without touching this node's locations.
        return predicateTknLocations(l -> true);

    }
    public Optional<TknLocation> getCompFileLocation(long cpfId) {
        return predicateTknLocations(tknLocation -> tknLocation.getCpfId() == cpfId).stream()
                                                                                    .findFirst();
    }

    public Collection<TknLocation> predicateTknLocations(Predicate<TknLocation> predicate) {
       // A null predicate selects every location.
       return tknLocations.stream()
                          .filter( Optional.ofNullable(predicate).orElse((l) -> true))
                          .collect(Collectors.toList());
    }

    @Deprecated
    public Point2D getLocation2D() {
        // Drops z, so a location of (1200, 300, 50) gives (1200, 300).
        Point3d p = getLocation();
        return new Point2D.Double(p.getX(), p.getY());
    }

    /**
     * Adds the location, if none with the same cpfId exists yet; otherwise only takes over a non-zero etgId.
     */
    public void addTknLocation(TknLocation newTknLocation) {
        TknLocation tknLocation = tknLocations.stream()
                                       .filter(location -> location.getCpfId() == newTknLocation.getCpfId())
                                       .findFirst()
                                       .orElse(null);
        if (Objects.isNull(tknLocation)) {
           // Registers this node among the location's invalidatables; removeTknLocation
           // deregisters it.
           tknLocations.add(newTknLocation);
           newTknLocation.addInvalidatable(this);
        } else {
            // The passed object is discarded and its point ignored. For example, adding a location
            // with cpfId 4 and etgId 0 where cpfId 4 already exists changes nothing, while etgId 9
            // would replace the stored etgId.
            if (newTknLocation.getEtgId() != 0) {
                tknLocation.setEtgId(newTknLocation.getEtgId());
            }
        }
    }

    public void removeTknLocation(TknLocation tknLocation) {
        if(Objects.nonNull(tknLocation)) {
            tknLocation.removeInvalidatable(this);
            // List.remove matches by TknLocation.equals, that is by cpfId, etgId and point value.
            tknLocations.remove(tknLocation);
        }
    }

    @Override
    public String toString() {
        String str = getClass().getSimpleName() + "[";

        String tknName = getName();
        if (tknName != null && tknName.length() > 0) {
            str += "Name=" + tknName + "; ";
        }
        // tknLocations is final and never null, so the location list is always appended.
        str += "Art=" + tknArt + "; TKN_ID="
               + getId() + (tknLocations != null ? ", location="
                                                   + tknLocations : "");
        str += "]";

        return str;
    }

    @Override
    public void addStatus(Status... status) {
        // Status handling is passed through unchanged to statusObjectSupport.
        statusObjectSupport.addStatus(status);
    }

    @Override
    public void removeStatus(Status... status) {
        statusObjectSupport.removeStatus(status);
    }

    @Override
    public Stream<Status> getStatus() {
        return statusObjectSupport.getStatus();
    }

    @Override
    public boolean isPresent() {
        return statusObjectSupport.isPresent();
    }

    @Override
    public boolean isset(BaseStatus basisStatus) {
        return statusObjectSupport.isset(basisStatus);
    }

    @Override
    public long getUnion() {
        return statusObjectSupport.getUnion();
    }
}
