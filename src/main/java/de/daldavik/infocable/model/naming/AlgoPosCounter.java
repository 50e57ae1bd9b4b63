package de.daldavik.infocable.model.naming;

/**
 * Counter of a counting position of a naming algorithm: it starts at its start value, advances by
 * its step and wraps when it reaches its end. A start of -1000 marks a counter without a fixed
 * start value.
 */
public class AlgoPosCounter {

    private final long start;
    private final long end;
    private final long step;

    /**
     * Stores the three values unchecked; the -1000 start marker passes through like any other
     * value.
     */
    public AlgoPosCounter(long start, long end, long step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getStep() {
        return step;
    }

    @Override
    public String toString() {
        return "AlgoPosCounter [start=" + start + ", end=" + end + ", step=" + step + "]";
    }
}
