/*
 * Root scene object of a net view, wrapping the model's locality. Its name is the locality's name,
 * and getSceneModel narrows the model type to OdaNetViewModel.
 */
package de.daldavik.infocable.geom.oda.model.net;

import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.infrastructure.Locality;

public class OdaNetViewRoot extends OdaIfcaSceneRootObject<Locality> {

    public OdaNetViewRoot(OdaNetViewModel odaNetModel) {
        super(odaNetModel,
                odaNetModel.getInstance());
    }

    @Override
    public String getName() {
        return getInstance().getName();
    }

    @Override
    public OdaNetViewModel getSceneModel() {
        // The cast holds because the constructor accepts only an OdaNetViewModel.
        return (OdaNetViewModel) super.getSceneModel();
    }

}
