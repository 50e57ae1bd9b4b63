package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

/**
 * The centre and the size of an area along the axis a port group is moved on.
 */
public class SizesForBestMove {

    private final double center;
    private final double size;

    /**
     * Immutable: centre and size are fixed here and only read afterwards.
     */
    public SizesForBestMove(double center, double size) {
        this.center = center;
        this.size = size;
    }

    public double getCenter() {
        return center;
    }

    public double getSize() {
        return size;
    }
}
