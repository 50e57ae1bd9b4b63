/*
 * Contract for turning a patch-assistant port node into a text group, with the text-information
 * builder supplied through a setter.
 */
package de.daldavik.infocable.modules.patchassitent.ruletext;

import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformationBuilder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

public interface TextGroupBuilder {

    /**
     * A null result means no rule text; RuleTextCreator leaves such a node out of its map.
     */
    J2DTextGroup buildTextGroup(J2DServerPortNodePatchAssistent portNode);
    void setTextNodeInformationBuilder(TextNodeInformationBuilder textNodeInformationBuilder);

}
