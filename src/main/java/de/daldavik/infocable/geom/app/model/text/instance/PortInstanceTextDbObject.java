/*
 * Text for a port instance in a single scene type, right-centered and 4.5 high. It keeps an array
 * of text values indexed by PortInstanceTextType ordinals, refreshes the NAME slot on invalidate,
 * and registers itself with the port as an invalidatable.
 */
package de.daldavik.infocable.geom.app.model.text.instance;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Objects;

public class PortInstanceTextDbObject extends AbstractInstanceTextDbObject implements PortTextDbObject {

    private String[] textValues;

    public PortInstanceTextDbObject(SceneType type, PortInstance portInstance) {
        super(portInstance, type);
        // Runs before registration so the NAME slot is filled as soon as construction finishes.
        invalidate();
        portInstance.addInvalidatable(this);
    }

    @Override
    public void invalidate() {
        // Goes through getTextValues rather than the field so the array exists on the first call
        // from the constructor. Other slots stay null unless set elsewhere.
        getTextValues()[PortInstanceTextType.NAME.ordinal()] = getTextNetObject().getName();
        super.invalidate();
    }

    @Override
    public String[] getTextValues() {
        // Allocated lazily, with one slot per PortInstanceTextType constant.
        if (Objects.isNull(textValues)) {
            textValues = new String[PortInstanceTextType.values().length];
        }
        return textValues;
    }

    @Override
    public double getTxtHeight() {
        return 4.5d;
    }

    @Override
    public int getAlignment() {
        return TextAlignment.RightCenter.getMdlConstant();
    }

}
