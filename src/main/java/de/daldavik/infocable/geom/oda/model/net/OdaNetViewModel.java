/*
 * Scene model of a net view for one Locality. It registers as SceneType.Net over the drawing and
 * infocable databases and keeps the locality as its instance. It also builds the net-specific
 * selection model and scene root, each constructed around this model.
 */
package de.daldavik.infocable.geom.oda.model.net;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.OdaIfcaViewModel;
import de.daldavik.infocable.model.infrastructure.Locality;

public class OdaNetViewModel  extends OdaIfcaViewModel<OdaNetViewRoot> implements InstanceSupplier<Locality> {

    /**
     * Set once in the constructor; getInstance returns it, and OdaNetViewRoot reads it as its root
     * instance.
     */
    private final Locality locality;

    public OdaNetViewModel(OdDbDatabase odDbDatabase,
                           IfcaDatabase ifcaDatabase,
                           Locality locality) {
        super(SceneType.Net,
                odDbDatabase,
                ifcaDatabase);
        this.locality = locality;
    }

    @Override
    protected OdaNetViewSelectionModel createOdaSelectionModel() {
        return new OdaNetViewSelectionModel(this);
    }

    @Override
    protected OdaNetViewRoot createOdaSceneRoot() {
        return new OdaNetViewRoot(this);
    }

    @Override
    public Locality getInstance() {
        return locality;
    }

}
