/*
 * Turns each port instance into a port instance text object with a fixed text height and a fixed
 * text per label type, returning them in input order.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.List;
import java.util.stream.Collectors;

public class PortInstanceTextElementFactory {

    private PortInstanceTextElementFactory(){};

    public static List<PortInstanceTextDbObject> createPortInstanceTextElements(Database database, List<PortInstance> portInstances) {
        return portInstances.stream()
                .map(p -> createInstanceTextElement(p))
                .collect(Collectors.toList());
    }

    private static PortInstanceTextDbObject createInstanceTextElement(PortInstance portInstance) {
        // The anonymous subclass pins getTxtHeight at 12 for every object built here.
        PortInstanceTextDbObject portInstanceTextElement = new PortInstanceTextDbObject(SceneType.Default, portInstance){
            @Override
            public double getTxtHeight() {
                return 12d;
            }
        };

        // The text values array is indexed by the label type's ordinal, so it must be long enough
        // for every ordinal written below. NAME gets the port id (id 42 gives PortId 42), and the
        // other types get fixed short texts.
        portInstanceTextElement.getTextValues()[PortInstanceTextType.NAME.ordinal()] = "PortId " + portInstance.getId();
        portInstanceTextElement.getTextValues()[PortInstanceTextType.NONE.ordinal()] = "NONE";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.PORT_OCCUPY_BACK.ordinal()] = "A. BACK";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.PORT_OCCUPY_FRONT.ordinal()] = "A. FRONT";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.SIGNALPATH_FRONT.ordinal()] = "S. FRONT";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.SIGNALPATH_BACK.ordinal()] = "S. BACK";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.CABLE_FRONT.ordinal()] = "C. FRONT";
        portInstanceTextElement.getTextValues()[PortInstanceTextType.CABLE_BACK.ordinal()] = "C. BACK";

        return portInstanceTextElement;
    }
}
