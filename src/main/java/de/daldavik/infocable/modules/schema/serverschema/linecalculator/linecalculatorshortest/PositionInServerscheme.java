package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

/**
 * Enum für die Position im Server-Schema.
 *
 */
public enum PositionInServerscheme {
    /**
     * The declaration order is not the processing order, so ordinal() must not be relied on for
     * sorting.
     */
    LEFT, RIGHT, ABOVE, BELOW
}
