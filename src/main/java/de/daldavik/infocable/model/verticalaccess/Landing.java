package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * Landing (table TRITT) of a vertical access on one floor, lying in a zone, with the location of
 * its symbol (mm). Its neighbour landings and passages are loaded once; "haveBeenAdded" tells
 * whether that happened. Identity and hash rest on the id alone.
 */
public class Landing {

    private final long id;
    private final VerticalAccess verticalAccess;
    private final String name;
    private final Floor floor;
    private final Zone zone;
    private final Point3d location;

    /**
     * Null means not loaded; an empty list means loaded without neighbours. The same holds for the
     * passages below.
     */
    private List<NeighbourLanding> neighbourLandings = null;
    private List<NeighbourPassage> neighbourPassages = null;

    public Landing(long id, VerticalAccess verticalAccess, String name, Floor floor, Zone zone, Point3d location) {
        this.id = id;
        this.verticalAccess = verticalAccess;
        this.name = name;
        this.floor = floor;
        this.zone = zone;
        this.location = location;
    }

    public long getId() {
        return id;
    }

    public VerticalAccess getVerticaleAccess() {
        return verticalAccess;
    }

    public String getName() {
        return name;
    }

    public Floor getFloor() {
        return floor;
    }

    public Optional<Zone> getZone() {
        // The zone may be null.
        return Optional.ofNullable(zone);
    }

    public Point3d getLocation() {
        return location;
    }

    /* ******************************************************************************************
     * NEIGHBOUR LANDINGS
     ****************************************************************************************** */

    public boolean neighbourLandingsHaveBeenAdded() {
        return Objects.nonNull(neighbourLandings);
    }

    /**
     * Marks the neighbour landings as loaded; those already added are kept.
     */
    public void initNeighbourLandings() {
        // Safe to call repeatedly; an existing list is kept.
        if (neighbourLandings == null) {
            neighbourLandings = new ArrayList<>(2);
        }
    }

    /**
     * Drops all neighbour landings; the landing then counts as loaded without neighbours.
     */
    public void resetNeighbourLandings() {
        // Replaces the list even when it was null, so this also marks the landing as loaded.
        neighbourLandings = new ArrayList<>(2);
    }

    public void addNeighbourLanding(NeighbourLanding neighbourLanding) {
        initNeighbourLandings();
        // NeighbourLanding keeps Object.equals, so this only skips the very same link object; a
        // second object linking the same landings is added.
        if (!neighbourLandings.contains(neighbourLanding)) {
            neighbourLandings.add(neighbourLanding);
        }
    }

    /* ******************************************************************************************
     * NEIGHBOUR PASSAGES
     ****************************************************************************************** */

    public boolean neighbourPassagesHaveBeenAdded() {
        return Objects.nonNull(neighbourPassages);
    }

    /**
     * Marks the neighbour passages as loaded; those already added are kept.
     */
    public void initNeighbourPassages() {
        if (neighbourPassages == null) {
            neighbourPassages = new ArrayList<>(2);
        }
    }

    /**
     * Adds the link unless the landing already has one to the same passage.
     */
    public void addNeighbourPassage(NeighbourPassage neighbourPassage) {
        initNeighbourPassages();
        // Duplicates are judged by passage, i.e. by opening id, and distance is ignored: the first
        // link to a passage wins and a later one with another distance is dropped.
        if (neighbourPassages.stream().noneMatch(n -> Objects.equals(n.getPassage(), neighbourPassage.getPassage()))) {
            neighbourPassages.add(neighbourPassage);
        }
    }

    public void removeNeighbourPassage(NeighbourPassage neighbourPassage) {
        if (neighbourPassages != null) {
            // NeighbourPassage keeps Object.equals, so only this exact object is removed. Before
            // loading nothing happens and the landing stays unloaded.
            neighbourPassages.remove(neighbourPassage);
        }
    }

    /**
     * Streams a copy, so links may be added or removed while the stream is consumed.
     */
    public Stream<NeighbourPassage> streamNeighbourPassages() {
        return neighbourPassages == null ? Stream.empty() : new ArrayList<>(neighbourPassages).stream();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Name, floor, zone and location play no part in equality.
        return obj instanceof Landing && ((Landing) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Landing [id=" + id + ", name=" + name + "]";
    }
}
