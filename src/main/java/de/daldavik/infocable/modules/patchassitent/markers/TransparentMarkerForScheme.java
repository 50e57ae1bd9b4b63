/*
 * Owns a mutable list of transparent marker rectangles. Each instance starts with an empty
 * LinkedList.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;

import java.util.LinkedList;

public class TransparentMarkerForScheme {

    private LinkedList<J2DRectangle> allMarkers = new LinkedList<>();

    public LinkedList<J2DRectangle> getAllMarkers() {
        return allMarkers;
    }

    /**
     * Replaces the list. A list a caller fetched earlier no longer affects this holder, and a null
     * argument leaves no list at all.
     */
    public void setAllMarkers(LinkedList<J2DRectangle> allMarkers) {
        this.allMarkers = allMarkers;
    }
}
