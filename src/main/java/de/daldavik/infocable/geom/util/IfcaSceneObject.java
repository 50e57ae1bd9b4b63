/*
 * Classifies scene objects by the kind of model object behind them, so that each constant can
 * serve directly as a filter. The shared test unwraps objects that supply an instance and checks
 * that instance against the class given to the constant. The attachment constant ignores its class
 * and instead checks whether the scene object itself is a J2DDocument node.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Optional;
import java.util.function.Predicate;

public enum IfcaSceneObject implements Predicate<SceneObject> {
    OPENING(Opening.class),
    PATH_WAY(PathWay.class),
    INSTANCE(Instance.class),
    SLOT_INSTANCE(SlotInstance.class),
    PORT_INSTANCE(PortInstance.class),
    PIN(Pin.class),
    ZONE(Zone.class),
    PPV(Ppv.class),
    TKN(Tkn.class),
    ATTACHMENT(Attachment.class) {
        @Override
        public boolean test(SceneObject sceneObject) {
            return sceneObject instanceof J2DDocument;
        }
    };

    private final Class<?> instanceClass;

    private <T extends NetObject> IfcaSceneObject(final Class<T> classT) {
        this.instanceClass = classT;
    }

    @Override
    public boolean test(SceneObject sceneObject) {
        // A null scene object, an object that supplies no instance, or a null instance all give
        // false, because each step leaves the Optional empty.
        return Optional.ofNullable(sceneObject)
                .filter(InstanceSupplier.class::isInstance)
                .map(object -> ((InstanceSupplier) object).getInstance())
                .filter(instanceClass::isInstance)
                .isPresent();
    }
}
