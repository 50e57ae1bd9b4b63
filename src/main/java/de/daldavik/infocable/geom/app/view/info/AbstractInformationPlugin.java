/*
 * Builds a scene object's info text from three parts in order: the interface's default text, the
 * subclass part from getGeneralInfo, and, for InstanceSupplier objects only, the text
 * InstanceSupplierInformation derives from the supplied instance.
 */
package de.daldavik.infocable.geom.app.view.info;

import de.daldavik.cafm.geom.scene.model.info.InformationPlugin;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.geom.app.view.info.model.InstanceSupplierInformation;

public abstract class AbstractInformationPlugin<T> implements InformationPlugin<T> {

    protected AbstractInformationPlugin(){}

    @Override
    public String getInfo(T t) {
        String info = InformationPlugin.super.getInfo(t) + getGeneralInfo(t);
        if (t instanceof InstanceSupplier){
            info = info + InstanceSupplierInformation.getInstance().getInfo((InstanceSupplier<?>) t);
        }
        return info;
    }

    /**
     * Subclasses return only their type-specific part; getInfo adds the surrounding text.
     */
    protected abstract String getGeneralInfo(T t);

}
