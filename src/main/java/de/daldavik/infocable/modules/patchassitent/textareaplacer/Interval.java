package de.daldavik.infocable.modules.patchassitent.textareaplacer;

/**
 * A stretch along one axis of the component, from start to end, taken by a group of text areas.
 */
public class Interval {

    private final double start;
    private final double end;

    public Interval(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // Prints, for example, "[2.0, 5.5]".
        return "[" + start + ", " + end + "]";
    }
}
