/*
 * Renders a NetObject by dispatching Tkn, Instance and Zone objects to their renderers. Other net
 * objects get the default text with name and a plain ID. InstanceSupplierInformation reaches this
 * class for supplied NetObjects.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;

public class NetObjectInformation implements IfcaModelInformation<NetObject> {

    private NetObjectInformation(){}

    public static NetObjectInformation getInstance(){
        return NetObjectInformationHolder.INSTANCE;
    }

    private static class NetObjectInformationHolder {
        private static final NetObjectInformation INSTANCE = new NetObjectInformation();
    }

    @Override
    public String getInfo(NetObject netObject) {
        // For a type matching several branches, the first match decides the output, checked in the
        // order Tkn, Instance, Zone.
        if (netObject instanceof Tkn){
            return TknInformation.getInstance().getInfo((Tkn) netObject);
        } else if (netObject instanceof Instance){
            return InstanceInformation.getInstance().getInfo((Instance) netObject);
        } else if (netObject instanceof Zone){
            return ZoneInformation.getInstance().getInfo((Zone) netObject);
        }
        // Only net objects outside the three handled subtypes reach this default rendering.
        return IfcaModelInformation.super.getInfo(netObject)
                + getStringInfo("Name:", netObject.getName())
                + getNumberInfo("ID:", netObject.getId());
    }
}
