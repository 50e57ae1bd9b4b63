/*
 * Caches the vertical access model of a building: vertical accesses, their landings, stairs and
 * neighbour links between landings, elevators and staircases. Each kind sits in its own lazily
 * created map, so getters and removers return null, or an empty collection, until the first put.
 * The create methods are get-or-create: they return the cached object for a key and construct and
 * store a new one only when it is missing. Stairs and neighbour links are stored under both
 * landing orderings, so a lookup works whichever landing comes first. Elevators and staircases are
 * keyed by the id of their VerticalAccess.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.Classification;
import de.daldavik.infocable.model.verticalaccess.Elevator;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.model.verticalaccess.NeighbourLanding;
import de.daldavik.infocable.model.verticalaccess.Stair;
import de.daldavik.infocable.model.verticalaccess.StairDirection;
import de.daldavik.infocable.model.verticalaccess.StairType;
import de.daldavik.infocable.model.verticalaccess.Staircase;
import de.daldavik.infocable.model.verticalaccess.UseState;
import de.daldavik.infocable.model.verticalaccess.VerticalAccess;
import de.daldavik.infocable.model.verticalaccess.VerticalAccessType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.vecmath.Point3d;

public class VerticalAccessFactory extends IfcaFactory {

    /**
     * Keyed by VerticalAccess id; null until the first putVerticalAccess.
     */
    private Map<Long, VerticalAccess> verticalAccesses;

    /**
     * Keyed by landing id; filled by putLanding and createLanding.
     */
    private Map<Long, Landing> landings;

    /// Treppenaufgang -> Treppenaufgang -> Treppe
    private Map<Long, Map<Long, Stair>> stairs;

    /// Treppenaufgang -> Treppenaufgang -> Nachbar
    private Map<Long, Map<Long, NeighbourLanding>> neighbours;

    /**
     * Keyed by getVerticalAccessId of each Elevator, so there is at most one elevator per vertical
     * access id.
     */
    private Map<Long, Elevator> elevators;

    /// VerticalAccessId -> Treppenhaus
    private Map<Long, Staircase> staircases;

    public VerticalAccessFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        // Each map may still be null if nothing of its kind was stored, hence the separate checks;
        // maps that are cleared stay allocated.
        super.clear();
        if (this.verticalAccesses != null) {
            this.verticalAccesses.clear();
        }
        if (this.landings != null) {
            this.landings.clear();
        }
        if (this.stairs != null) {
            this.stairs.clear();
        }
        if (this.neighbours != null) {
            this.neighbours.clear();
        }
        if (this.elevators != null) {
            this.elevators.clear();
        }
        if (this.staircases != null) {
            this.staircases.clear();
        }
    }

    /**
     * Treppenhaus
     */
    public Staircase getStaircase(long id) {
        // The id is a VerticalAccess id, the key putStaircase uses.
        return this.staircases != null
                ? this.staircases.get(id)
                : null;
    }

    public void putStaircase(Staircase s) {
        if (this.staircases == null) {
            this.staircases = new HashMap<>(2);
        }
        // The key comes from the staircase's vertical access id, so get and remove must be called
        // with that id.
        this.staircases.put(s.getVerticalAccessId(), s);
    }

    public Staircase removeStaircase(long id) {
        if (this.staircases == null) {
            return null;
        }
        return this.staircases.remove(id);
    }

    public Staircase createStaircase(VerticalAccess va) {
        // Keyed by the vertical access, so at most one Staircase is built per VerticalAccess id.
        Staircase s = this.getStaircase(va.getId());
        if (s == null) {
            s = new Staircase(va);
            this.putStaircase(s);
        }
        return s;
    }

    public Elevator createElevator(VerticalAccess va, Instance ei) {
        Elevator e = this.createElevator(va);
        // An elevator instance that is already set is kept; ei only fills an empty slot, so the
        // first call that sets one wins.
        if (e.getElevatorInstance() == null) {
            e.setElevatorInstance(ei);
        }
        return e;
    }

    public Elevator createElevator(VerticalAccess va) {
        Elevator e = this.getElevator(va.getId());
        if (e == null) {
            e = new Elevator(va);
            this.putElevator(e);
        }
        return e;
    }

    public Elevator getElevator(long verticalAccessId) {
        return this.elevators != null
                ? this.elevators.get(verticalAccessId)
                : null;
    }

    public void putElevator(Elevator e) {
        if (this.elevators == null) {
            this.elevators = new HashMap<>(2);
        }
        this.elevators.put(e.getVerticalAccessId(), e);
    }

    public Elevator removeElevator(long verticalAccessId) {
        if (this.elevators == null) {
            return null;
        }
        return this.elevators.remove(verticalAccessId);
    }

    public Stair createStair(String name, Landing lowerLanding, Landing upperLanding, StairType type,
                             StairDirection direction, Classification classification, UseState useState,
                             double width, double length) {
        // Because putStair stores both orderings, a stair already registered with these landings
        // swapped is found here too and returned unchanged; the remaining arguments are then
        // ignored.
        Stair s = this.getStair(lowerLanding.getId(), upperLanding.getId());
        if (s == null) {
            s = new Stair(name, lowerLanding, upperLanding, type, direction, classification, useState,
                    width, length);
            this.putStair(s);
        }
        return s;
    }

    /**
     * Treppe
     *
     * @param landingId1 Treppenaufgang
     * @param landingId2 Treppenaufgang
     */
    public Stair getStair(long landingId1, long landingId2) {
        // Two-level lookup with outer key landingId1 and inner key landingId2; a missing level
        // yields null.
        Stair s = null;
        if (this.stairs != null) {
            Map<Long, Stair> ls = this.stairs.get(landingId1);
            if (ls != null) {
                s = ls.get(landingId2);
            }
        }
        return s;
    }

    public void putStair(Stair s) {
        if (this.stairs == null) {
            this.stairs = new HashMap<>(2);
        }
        long lid1 = s.getLowerLanding().getId();
        long lid2 = s.getUpperLanding().getId();
        // Registering under both (lower, upper) and (upper, lower) lets getStair and removeStair
        // take the landings in either order. Example: lower 5 and upper 9 give stairs[5][9] and
        // stairs[9][5], both holding the same Stair.
        this.putStair(s, lid1, lid2);
        this.putStair(s, lid2, lid1);
    }

    // TODO prüfen auf Integritätsverletzung
    private void putStair(Stair s, long lid1, long lid2) {
        // Creates the inner map for lid1 on first use; an existing entry for lid2 is overwritten.
        Map<Long, Stair> ls = this.stairs.get(lid1);
        if (ls == null) {
            ls = new HashMap<>(2);
            this.stairs.put(lid1, ls);
        }
        ls.put(lid2, s);
    }

    public Stair removeStair(long landingId1, long landingId2) {
        Stair s = null;
        // Removes both orderings written by putStair, so neither direction keeps an entry; inner
        // maps left empty stay in place.
        if (this.stairs != null) {
            Map<Long, Stair> ls = this.stairs.get(landingId1);
            if (ls != null) {
                s = ls.remove(landingId2);
            }
            ls = this.stairs.get(landingId2);
            if (ls != null) {
                s = ls.remove(landingId1);
            }
        }
        return s;
    }

    /**
     * Treppenaufgang
     */
    public Landing getLanding(long id) {
        return this.landings != null
                ? this.landings.get(id)
                : null;
    }

    public void putLanding(Landing l) {
        if (this.landings == null) {
            this.landings = new HashMap<>(2);
        }
        this.landings.put(l.getId(), l);
    }

    public Landing removeLanding(long id) {
        if (this.landings == null) {
            return null;
        }
        return this.landings.remove(id);
    }

    public Landing createLanding(long id, VerticalAccess v, String name, Floor floor, Zone zone,
                                 Point3d symbolPoint3d) {
        // An existing landing is returned unchanged, whatever the other arguments are.
        Landing l = this.getLanding(id);
        if (l == null) {
            l = new Landing(id, v, name, floor, zone, symbolPoint3d);
            this.putLanding(l);
        }
        return l;
    }

    public NeighbourLanding createNeighbourLanding(Landing l1, Landing l2, double length) {
        NeighbourLanding n = this.getNeighbourLanding(l1.getId(), l2.getId());
        if (n == null) {
            // A negative length is stored as Double.POSITIVE_INFINITY, so -1 becomes infinity,
            // while 0 and positive values pass through. This applies only when the link is new.
            if (length < 0) {
                length = Double.POSITIVE_INFINITY;
            }
            n = new NeighbourLanding(l1, l2, length);
            this.putNeighbourLanding(n);
        }
        return n;
    }

    public NeighbourLanding getNeighbourLanding(long lid1, long lid2) {
        if (this.neighbours == null) {
            return null;
        } else {
            Map<Long, NeighbourLanding> lNeighbours = this.neighbours.get(lid1);
            return lNeighbours != null
                    ? lNeighbours.get(lid2)
                    : null;
        }
    }

    public void putNeighbourLanding(NeighbourLanding n) {
        if (this.neighbours == null) {
            this.neighbours = new HashMap<>(2);
        }
        long lid1 = n.getLanding().getId();
        long lid2 = n.getOtherLanding().getId();
        // Same double registration as putStair: the link is reachable from either landing, and
        // getNeighbourLandings lists it for both ids.
        this.putNeighbours(n, lid1, lid2);
        this.putNeighbours(n, lid2, lid1);
    }

    public Collection<NeighbourLanding> getNeighbourLandings(long landingId) {
        Collection<NeighbourLanding> neighbourList = null;
        if (this.neighbours != null) {
            Map<Long, NeighbourLanding> lNeighbours = this.neighbours.get(landingId);
            if (lNeighbours != null) {
                // Copies the values into a new LinkedList, so changes to the returned collection
                // do not touch the cache. A landing without neighbours gets
                // Collections.emptyList(), which cannot be modified.
                neighbourList = new LinkedList<>();
                neighbourList.addAll(lNeighbours.values());
            }
        }
        return neighbourList != null
                ? neighbourList
                : Collections.emptyList();
    }

    // TODO Konsistenz prüfen
    private void putNeighbours(NeighbourLanding n, long lid1, long lid2) {
        Map<Long, NeighbourLanding> lNeighbours = this.neighbours.get(lid1);
        if (lNeighbours == null) {
            lNeighbours = new HashMap<>(2);
            this.neighbours.put(lid1, lNeighbours);
        }
        lNeighbours.put(lid2, n);
    }

    public NeighbourLanding removeNeighbourLanding(long landingId1, long landingId2) {
        NeighbourLanding n = null;
        // Clears both directions written by putNeighbourLanding.
        if (this.neighbours != null) {
            Map<Long, NeighbourLanding> lN = this.neighbours.get(landingId1);
            if (lN != null) {
                n = lN.remove(landingId2);
            }
            lN = this.neighbours.get(landingId2);
            if (lN != null) {
                n = lN.remove(landingId1);
            }
        }
        return n;
    }

    public VerticalAccess getVerticalAccess(long id) {
        return this.verticalAccesses != null
                ? this.verticalAccesses.get(id)
                : null;
    }

    public void putVerticalAccess(VerticalAccess va) {
        if (this.verticalAccesses == null) {
            this.verticalAccesses = new HashMap<>(2);
        }
        this.verticalAccesses.put(va.getId(), va);
    }

    public VerticalAccess removeVerticalAccess(long id) {
        if (this.verticalAccesses != null) {
            return this.verticalAccesses.remove(id);
        } else {
            return null;
        }
    }

    public VerticalAccess createVerticalAccess(long id, String designation, UseState useState, VerticalAccessType type) {
        // An existing access is returned as is; designation, use state and type are not applied to
        // it.
        VerticalAccess va = this.getVerticalAccess(id);
        if (va == null) {
            va = new VerticalAccess(id, designation, useState, type);
            this.putVerticalAccess(va);
        }
        return va;
    }
}
