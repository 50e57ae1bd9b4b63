package de.daldavik.infocable.model.verticalaccess;

/**
 * What a {@link VerticalAccess} leads to: a {@link Staircase} or an {@link Elevator}.
 */
public interface VerticalAccessObject {

    VerticalAccess getVerticalAccess();

    /**
     * Throws NullPointerException if getVerticalAccess() returns null.
     */
    default long getVerticalAccessId() {
        return getVerticalAccess().getId();
    }
}
