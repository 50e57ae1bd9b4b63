/*
 * Builds the default set of label types offered for port instances.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;

public class LabelTypeFactory {

    /**
     * Returns a new set holding NONE, NAME and PORT_OCCUPY_BACK in that order, because the
     * underlying list appends each type.
     */
    public static PortInstanceTextTypes createDefault(){
        PortInstanceTextTypes labelTypes = new PortInstanceTextTypes();
        labelTypes.addPortInstanceTextType(PortInstanceTextType.NONE);
        labelTypes.addPortInstanceTextType(PortInstanceTextType.NAME);
        labelTypes.addPortInstanceTextType(PortInstanceTextType.PORT_OCCUPY_BACK);
        return labelTypes;
    }
}
