package de.daldavik.cafm.geom.oda.view.picking;

/**
 * How objects are picked: by their geometry near the pick point, by geometry or, if none is hit,
 * by the area they enclose, or by lying inside a fence.
 */
public enum OdaPickType {
    /**
     * OdaGeometryPickModel does not read this type, so every type is picked there by the same box.
     */
    GEOMETRY,
    GEOMETRY_INTERIOR,
    FENCE
}
