/*
 * Binds an ODA scene model to the IfcaDatabase it belongs to. Subclasses pass a scene type and
 * drawing database up to OdaSceneModel, and the IfcaDatabase is exposed through the
 * IfcaDatabaseCompound interface.
 */
package de.daldavik.infocable.geom.oda.model;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;

/**
 *
 * @param <T> the type of {@link OdaSceneRoot}
 */
public abstract class OdaIfcaViewModel<T extends OdaSceneRoot>
extends OdaSceneModel<T> implements IfcaDatabaseCompound {

    private final IfcaDatabase ifcaDatabase;

    public OdaIfcaViewModel(final SceneType sceneType, final OdDbDatabase odDbDatabase, final IfcaDatabase ifcaDatabase) {
        super(sceneType, odDbDatabase);
        this.ifcaDatabase = ifcaDatabase;
    }

    @Override
    public IfcaDatabase getDatabase() {
        // Returns the instance given to the constructor; the field is final and never reassigned.
        return ifcaDatabase;
    }
}
