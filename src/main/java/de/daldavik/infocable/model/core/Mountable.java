package de.daldavik.infocable.model.core;

import javax.vecmath.Point3d;

/**
 * Objects fixed at a point in the scene.
 */
public interface Mountable {

    /**
     * Liefert den Punkt, an dem das Objekt angebracht ist.
     * 
     * @return Der Anbringungspunkt in der Szene.
     */
    public Point3d getMountingPoint();

}
