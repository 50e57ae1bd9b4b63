package de.daldavik.cafm.geom.oda.view.event.transform.reference;

/**
 * A factory of the drawing references of an application, made known to the ODA views through
 * {@link CafmDrawingReferenceFactory}.
 */
public abstract class ReferenceFactoryObject {
}
