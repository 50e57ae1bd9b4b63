package de.daldavik.cafm.geom.oda.view.event.transform.reference;

import java.util.Optional;

/**
 * Holds the factory of drawing references the application registered.
 */
public final class CafmDrawingReferenceFactory {

    private static final CafmDrawingReferenceFactory INSTANCE = new CafmDrawingReferenceFactory();

    /**
     * volatile, so a factory set on one thread is seen by readers on other threads; setting null
     * clears it.
     */
    private volatile ReferenceFactoryObject factoryObject;

    private CafmDrawingReferenceFactory() {
    }

    public static CafmDrawingReferenceFactory getInstance() {
        return INSTANCE;
    }

    public void setFactoryObject(ReferenceFactoryObject factoryObject) {
        this.factoryObject = factoryObject;
    }

    /**
     * @return the registered factory, empty before one is registered
     */
    public Optional<ReferenceFactoryObject> getFactoryObject() {
        return Optional.ofNullable(factoryObject);
    }
}
