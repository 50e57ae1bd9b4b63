/*
 * Turns the object held by an InstanceSupplier into info text. It dispatches on the object's
 * runtime type to the Locality, NetObject or Structure renderer, and shows any other object only
 * by its simple class name. AbstractInformationPlugin calls it for plugin targets that supply an
 * instance.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;

public class InstanceSupplierInformation implements IfcaModelInformation<InstanceSupplier<?>> {


    private InstanceSupplierInformation(){}

    public static InstanceSupplierInformation getInstance(){
        return InstanceSupplierInformationHolder.INSTANCE;
    }

    private static class InstanceSupplierInformationHolder {
        private static final InstanceSupplierInformation INSTANCE = new InstanceSupplierInformation();
    }


    @Override
    public String getInfo(InstanceSupplier<?> instanceSupplier) {
        Object objectInstance = instanceSupplier.getInstance();
        // The checks run in order, so an object that is both a Locality and a NetObject is
        // rendered as a Locality.
        if (objectInstance instanceof Locality){
            return LocalityInformation.getInstance().getInfo((Locality) objectInstance);
        } else if(objectInstance instanceof NetObject){
            return NetObjectInformation.getInstance().getInfo((NetObject) objectInstance);
        } else if(objectInstance instanceof Structure){
            return StructureInformation.getInstance().getInfo((Structure) objectInstance);
        } else {
            // getInstance() must not return null on this path, because the fallback reads the
            // object's class.
            return getStringInfo("Instance:", objectInstance.getClass().getSimpleName());
        }

    }
}
