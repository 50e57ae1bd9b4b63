/*
 * Keeps an elevator's installation instance and the landings of its vertical access. The landing
 * list is created on the first addLanding, so haveLandingsBeenAdded turns true only once a landing
 * was added.
 */
package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Elevator of a vertical access: the elevator installation (AUFZ_KTI) and the landings it stops
 * at; landings are loaded once.
 */
public class Elevator implements VerticalAccessObject {

    private final VerticalAccess verticalAccess;
    private Instance elevatorInstance = null;
    /**
     * Stays null until the first addLanding; streamLandings then yields an empty stream, and with
     * no init method an elevator without landings keeps reporting them as not loaded.
     */
    private List<Landing> landings = null;

    public Elevator(VerticalAccess verticalAccess) {
        this.verticalAccess = verticalAccess;
    }

    @Override
    public VerticalAccess getVerticalAccess() {
        return verticalAccess;
    }

    public Instance getElevatorInstance() {
        return elevatorInstance;
    }

    public void setElevatorInstance(Instance elevatorInstance) {
        this.elevatorInstance = elevatorInstance;
    }

    public boolean haveLandingsBeenAdded() {
        return Objects.nonNull(landings);
    }

    public void addLanding(Landing landing) {
        if (landings == null) {
            landings = new ArrayList<>(2);
        }
        // The duplicate test uses Landing.equals, i.e. the landing id, so another object with the
        // same id is not added twice.
        if (!landings.contains(landing)) {
            landings.add(landing);
        }
    }

    public Stream<Landing> streamLandings() {
        // Streams the live list, not a copy, so adding a landing while the stream is consumed can
        // throw a ConcurrentModificationException.
        return landings == null ? Stream.empty() : landings.stream();
    }

    @Override
    public String toString() {
        return "Elevator [" + verticalAccess + "]";
    }
}
