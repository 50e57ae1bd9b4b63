package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * This class is responsible for the visual representation and behaviour of a pin in the scene graph.
 */
public class J2DPin extends J2DIfcaSymbol<Pin> {

    /**
     * the installation of the pin
     */
    private final PinInstallation pinInstallation;
    /**
     * Array containing the shape of the pin with the transform applied
     */
    private Shape[] shapes;


    /**
     * Creates the scene graph node of a pin.
     *
     * @param instance       Pin instance represented by this object.
     * @param pinMounting    the installation to use, positions the pin at its mounting point
     * @param j2DDXFDocument The 2d Document of the symbol.
     */
    public J2DPin(Pin instance, PinInstallation pinMounting, final J2DDXFDocument j2DDXFDocument) {
        // The mounting point is scaled by 100 into scene units, and the angle is given in degrees.
        super(j2DDXFDocument);
        this.setInstance(Objects.requireNonNull(instance));
        pinInstallation = Objects.requireNonNull(pinMounting);

        initJ2DPin();
    }

    /**
     * Transform the pin according to its position and angle inside the schematic view
     */
    private void initJ2DPin() {
        Point3d mountingPoint3d = new Point3d(getPinInstallation().getMountingPoint());
        mountingPoint3d.scale(100);
        setTranslation(mountingPoint3d);
        setAngle(Math.toRadians(getPinInstallation().getMountingAngle()));
    }

    @Override
    public void invalidate() {
        shapes = null;
        super.invalidate();
    }

    public PinInstallation getPinInstallation() {
        return pinInstallation;
    }


    /**
     * @return the transformed shape of this object as {@link Shape} array.
     */
    @Override
    public Shape[] getShapes() {
        // The cached array is built once until invalidate; without a document, an empty array is
        // cached.
        if (Objects.isNull(shapes)) {
            shapes = Optional.ofNullable(getJ2DDXFDocument())
                    .map(doc -> getAffineTransform().createTransformedShape(doc.getShape()))
                    .map(transformedShape -> new Shape[] { transformedShape })
                    .orElse(new Shape[0]);
        }

        return shapes;
    }

    @Override
    protected Color getSymbolColor() {
        Color color = null;
        // The colour is inherited from the parent port instance; any other parent gives null.
        final J2DNode parent = getSceneGraphParent();
        if (parent instanceof J2DPortInstance) {
            color = ((J2DPortInstance) parent).getSymbolColor();
        }
        return color;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
