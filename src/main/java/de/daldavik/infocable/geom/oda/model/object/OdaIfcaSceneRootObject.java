/*
 * Base for root scene objects whose scene model is an OdaIfcaViewModel. The constructor casts that
 * model to OdaSceneModel for the superclass, and getSceneModel narrows it back for callers.
 */
package de.daldavik.infocable.geom.oda.model.object;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaRootObject;
import de.daldavik.infocable.geom.oda.model.OdaIfcaViewModel;

public abstract class OdaIfcaSceneRootObject<T> extends AbstractOdaRootObject<T>{

    public OdaIfcaSceneRootObject(OdaIfcaViewModel<?> odaIfcaViewModel, T model) {
        super((OdaSceneModel) odaIfcaViewModel, model);
    }

    @Override
    public OdaIfcaViewModel<?> getSceneModel() {
        return (OdaIfcaViewModel<?>) super.getSceneModel();
    }
    
}
