/*
 * Builds the scene object for a port instance by overriding the hooks of the abstract front-symbol
 * factory: the mounting point in metres, the scene category, the layer and the block reference
 * that draws the symbol. The symbol block comes from one of two helper factories, chosen by
 * whether the port instance is a pin group. Each helper is created on first use and then kept for
 * the life of this factory, so its cache of block names to handles is reused for later port
 * instances.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.port;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.factories.front.AbstractOdaFrontSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaPortInstanceFactory extends AbstractOdaFrontSymbolFactory<PortInstance, OdaPortInstance> {

    /**
     * Null until the first pin-group port instance is handled; getPinGroupSymbolFactory creates it
     * then.
     */
    private PinGroupSymbolFactory pinGroupSymbolFactory;

    /**
     * Null until the first non-pin-group port instance is handled; getPortTypeSymbolFactory
     * creates it then.
     */
    private PortTypeSymbolFactory portTypeSymbolFactory;

    public OdaPortInstanceFactory(OdaMemoryTransaction odaMemoryTransaction, OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        super(odaMemoryTransaction, odaIfcaSceneRootObject);
    }

    @Override
    protected OdaPortInstance create(OdaSceneCategory category, OdDbHandle handle, PortInstance portInstance) {
        return new OdaPortInstance(category, handle, portInstance);
    }

    @Override
    protected double getAnrad(PortInstance portInstance) {
        return portInstance.getAnrad();
    }

    @Override
    protected Point3d getPositionM(PortInstance portInstance) {
        // This is the metre-based mounting point; the pin-group builder instead offsets pins from
        // the instance's unconverted getMountingPoint value.
        return portInstance.getMountingPointM();
    }

    @Override
    protected OdDbBlockReference addSymbolReference(PortInstance portInstance, Object... params) throws SQLException, IOException {
        // A null symbol record gives a null reference rather than an exception, so
        // createSymbolBlockReference is only ever called with a non-null record; the extra params
        // are ignored.
        return Optional.ofNullable(getSymbolBlockTableRecord(portInstance))
                .map(this::createSymbolBlockReference)
                .orElse(null);
    }

    /**
     * Pin groups get a block assembled from their pins' symbols. Any other instance uses the
     * symbol of its catalog port for its occupancy, which sets the colour of the symbol's
     * entities.
     */
    private OdDbBlockTableRecord getSymbolBlockTableRecord(PortInstance portInstance) throws SQLException, IOException {
        if (portInstance.isPinGroup()) {
            return getPinGroupSymbolFactory().getPinGroupSymbolRecord(getOdaMemoryTransaction(), portInstance);
        }

        return getPortTypeSymbolFactory().getPortSymbolBlockTableRecord(getOdaMemoryTransaction(), portInstance.getPort(), portInstance.getPortOccupy());
    }

    private PinGroupSymbolFactory getPinGroupSymbolFactory() {
        if (Objects.isNull(pinGroupSymbolFactory)) {
            pinGroupSymbolFactory = new PinGroupSymbolFactory(getDatabase(), getOdDbDatabase());
        }

        return pinGroupSymbolFactory;
    }

    private PortTypeSymbolFactory getPortTypeSymbolFactory() {
        if (Objects.isNull(portTypeSymbolFactory)) {
            portTypeSymbolFactory = new PortTypeSymbolFactory(getDatabase(), getOdDbDatabase());
        }

        return portTypeSymbolFactory;
    }

    @Override
    protected OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, PortInstance element) {
        // Rack and Schacht scenes both resolve to the port category with the same flag; any other
        // scene type throws, with the type's name as the message.
        if (odaIfcaSceneRootObject.getSceneType() == SceneType.Rack) {
            return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject, FrontCategory.PortCategory, true);
        } else if (odaIfcaSceneRootObject.getSceneType() == SceneType.Schacht) {
            return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaSceneRootObject, FrontCategory.PortCategory, true);
        }

        throw new IllegalArgumentException(odaIfcaSceneRootObject.getSceneType().toString());
    }

    @Override
    public OdaLayer getOdaLayer(PortInstance portInstance) {
        // Matches the layer that both symbol builders put their entities on.
        return OdaLayer.PortLayer;
    }

}
