package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The labels of a text area ("from", "to" and the port names), kept in the order they were added;
 * the text group builders read them back by that index. Each label is also a child of the group,
 * so the translation of the group moves all of them.
 */
public class J2DTextGroup extends J2DTransformGroup {

    private final List<J2DAbstractTextSceneSymbol> instanceLabels = new ArrayList<>();

    public J2DTextGroup() {
        super();
    }

    public void addInstanceLabel(J2DAbstractTextSceneSymbol instanceLabel) {
        // Both steps are needed. The list keeps the order the builders read by index, and the
        // child lets the group's translation move the label.
        instanceLabels.add(instanceLabel);
        addChild(instanceLabel);
    }

    public List<J2DAbstractTextSceneSymbol> getInstanceLabels() {
        // A read-only view, so callers cannot change the order the builders rely on.
        return Collections.unmodifiableList(instanceLabels);
    }
}
