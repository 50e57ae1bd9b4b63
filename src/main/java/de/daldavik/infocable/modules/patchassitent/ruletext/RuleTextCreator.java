/*
 * Builds rule-text groups for patch-assistant port nodes. One TextGroupBuilder is chosen per call
 * from the component type, each node is passed to it, and every non-null group is stored under its
 * node; nodes that yield null are left out of the map.
 */
package de.daldavik.infocable.modules.patchassitent.ruletext;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class RuleTextCreator {

    public HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> createRuleTexts( List<J2DServerPortNodePatchAssistent> nodes,
                                                                    PatchAssistentInput.PatchAssistentComponentType componentType
    ) {
        // An unknown or null component type gives a null builder, which throws
        // NullPointerException at the first node; an empty node list returns an empty map.
        TextGroupBuilder textGroupBuilder = TextGroupBuilderFactory.create(componentType);
        HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> ruleGroups = new HashMap<>();
        for (J2DServerPortNodePatchAssistent portNode: nodes) {
            J2DTextGroup textAreaNodeGroup = textGroupBuilder.buildTextGroup(portNode);
            // show only rulestext isnt null
            if (Objects.isNull(textAreaNodeGroup)) continue;
            ruleGroups.put(portNode, textAreaNodeGroup);
        }
        return ruleGroups;
    }


}
