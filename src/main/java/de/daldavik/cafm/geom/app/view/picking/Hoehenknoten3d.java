package de.daldavik.cafm.geom.app.view.picking;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * A height node of a rack symbol: the position of a node block, named NODEG or NODEO.
 */
public class Hoehenknoten3d extends Point3d {

    private static final long serialVersionUID = 1L;

    public static final String NODEG = "NODEG";
    public static final String NODEO = "NODEO";

    private final String name;

    /**
     * @param name the name of the node block
     * @param position a {@link Tuple3d}; anything else gives the origin
     */
    public Hoehenknoten3d(String name, Object position) {
        // Anything other than a Tuple3d, including null, gives the origin (0, 0, 0). The
        // position's coordinates are copied into this point.
        super(position instanceof Tuple3d ? (Tuple3d) position : new Point3d());
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isNodeg() {
        // An exact, case-sensitive match. A null name is neither NODEG nor NODEO.
        return NODEG.equals(name);
    }

    public boolean isNodeo() {
        return NODEO.equals(name);
    }
}
