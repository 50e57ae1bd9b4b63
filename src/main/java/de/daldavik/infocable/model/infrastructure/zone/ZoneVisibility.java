package de.daldavik.infocable.model.infrastructure.zone;

import de.daldavik.infocable.model.infrastructure.Floor;

import java.util.Optional;

/**
 * Regelt anhand der Eigenschaften einer Zone und ihres Geschosses, ob die Zone sichtbar ist oder nicht.
 * Eigener Interface, damit die Logik in verschiedenen Klassen genutzt werden kann, ohne ihren Vorfahren zu beschweren.
 */
public interface ZoneVisibility {

    /**
     * Sagt ob die gegebene Zone sichtbar ist.
     * 
     * @param zone die gegebene Zone
     * @return false wenn das Geschoss oder die Zonenklasse der Zone nicht sichtbar sind.
     */

    default boolean getVisibility( Zone zone ) {
        // A zone without a class counts as visible; both the class and the floor must be visible
        // for the zone to show.
        return zone.getZoneClass( ).map( ZoneClass::isVisible ).orElse( Boolean.TRUE ) && getFloorVisibility( zone.getFloor( ) );
    }

    default boolean getFloorVisibility( Floor floor ) {
        // A null floor counts as visible.
        return Optional.ofNullable( floor ).map( Floor::isVisible ).orElse( Boolean.TRUE );
    }
}
