/*
 * Draws an elevator stop at one landing. Its up and down indicators come from comparing this
 * landing's floor number with the floors of the elevator's landings, and it shows as barred when
 * the elevator's vertical access is barred. With landings on floors 0, 1 and 3, the stop on floor
 * 1 goes both ways and the stop on floor 3 only down.
 */
package de.daldavik.infocable.geom.j2d.model.verticalaccess;

import de.daldavik.infocable.geom.j2d.model.core.J2DElevatorStopLanding;
import de.daldavik.infocable.model.verticalaccess.Elevator;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.model.verticalaccess.UseState;

public class J2DElevatorPoint extends J2DElevatorStopLanding {

    Elevator elevator;

    public J2DElevatorPoint(Elevator elevator, Landing landing) {
        super(landing);
        this.elevator = elevator;
    }

    @Override
    protected boolean goesUp() {
        int myEtg = getEtg();
        return elevator.streamLandings().
                anyMatch(l -> l.getFloor().getEtgEtage() > myEtg);
    }

    @Override
    protected boolean goesDown() {
        int myEtg = getEtg();
        return elevator.streamLandings().
                anyMatch(l -> l.getFloor().getEtgEtage() < myEtg);
    }

    @Override
    protected boolean isBarred() {
        return elevator.getVerticalAccess().getState().equals(UseState.BARRED);
    }

    private int getEtg() {
        return getInstance().getFloor().getEtgEtage();
    }
}
