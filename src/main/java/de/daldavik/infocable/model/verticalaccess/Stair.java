/*
 * Holds one stair between a lower and an upper landing, with values fixed at construction.
 * Staircase picks a landing's stairs by matching these landings, and StairDirection's isUp and
 * isDown tell which way each stair may be walked.
 */
package de.daldavik.infocable.model.verticalaccess;

import de.daldavik.infocable.model.records.Classification;

/**
 * Stair (table TREPPE) between a lower and an upper landing of a staircase, with kind, usable
 * direction, classification and use state, path width and length.
 */
public class Stair {

    private final String name;
    /**
     * Staircase.streamUpStairs and streamDownStairs match these landings with Landing.equals, i.e.
     * by id, so a landing loaded as another object still finds this stair.
     */
    private final Landing lowerLanding;
    private final Landing upperLanding;
    private final StairType type;
    /**
     * Read from lowerLanding: UP allows lower to upper only, so going down needs isDown, i.e. DOWN
     * or BOTH.
     */
    private final StairDirection direction;
    private final Classification classification;
    /**
     * A stair carries its own use state, kept apart from the state of its VerticalAccess.
     */
    private final UseState state;
    private final double width;
    private final double length;

    public Stair(String name, Landing lowerLanding, Landing upperLanding, StairType type, StairDirection direction,
            Classification classification, UseState state, double width, double length) {
        this.name = name;
        this.lowerLanding = lowerLanding;
        this.upperLanding = upperLanding;
        this.type = type;
        this.direction = direction;
        this.classification = classification;
        this.state = state;
        this.width = width;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public Landing getLowerLanding() {
        return lowerLanding;
    }

    public Landing getUpperLanding() {
        return upperLanding;
    }

    public StairType getType() {
        return type;
    }

    public StairDirection getDirection() {
        return direction;
    }

    public UseState getState() {
        return state;
    }

    @Override
    public String toString() {
        // Calls getId on both landings, so a null landing throws a NullPointerException here.
        return "Stair [name=" + name + ", " + lowerLanding.getId() + " -> " + upperLanding.getId() + ", type=" + type
                + ", direction=" + direction + ", state=" + state + "]";
    }
}
