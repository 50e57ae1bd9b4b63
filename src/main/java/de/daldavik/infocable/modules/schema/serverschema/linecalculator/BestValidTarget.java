package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

/**
 * Determines, which bound of the textarea is to prefer
 * Shortest = cloasest target, left or right, to the middlePoint of the portNode
 * Invalid bewcause not enough space to left or right (constraint space between areas)
 * NONE is returned, when both textareas are invalid (interrupted by other textAreas)
 */
public enum BestValidTarget {
    /**
     * NONE is returned when neither side passes its checks, so callers must handle it separately
     * from LEFT and RIGHT.
     */
    LEFT,RIGHT,NONE
}
