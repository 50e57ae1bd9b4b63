/*
 * Chooses a TextGroupBuilder for a patch-assistant component type. Horizontal and vertical schemes
 * get the scheme-module builders, and unsystematic ones get a patch-assistant builder. Each call
 * creates a new builder with its own new TextNodeInformationBuilder, so separate calls share no
 * builder state. The vertical-text flag is set to true only for horizontal schemes.
 */
package de.daldavik.infocable.modules.patchassitent.ruletext;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic.TextGroupBuilderForUnsystematicSchemes;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextGroupBuilderForHorizontalSchemes;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextGroupBuilderForVerticalSchemes;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.TextNodeInformationBuilder;

public class TextGroupBuilderFactory {

    /**
     * Returns null for any other value, including a null type; enum constants are compared by
     * identity, which is exact for enums.
     */
    protected static TextGroupBuilder create(PatchAssistentInput.PatchAssistentComponentType componentType) {
        if (componentType == PatchAssistentInput.PatchAssistentComponentType.HORIZONTAL) {
            return TextGroupBuilderFactory.createTextGroupBuilderForHorizontal();
        } else if (componentType == PatchAssistentInput.PatchAssistentComponentType.VERTICAL) {
            return TextGroupBuilderFactory.createTextGroupBuilderForVertical();
        } else if (componentType == PatchAssistentInput.PatchAssistentComponentType.UNSYSTEMATIC) {
            return TextGroupBuilderFactory.createTextGroupBuilderForUnsystematic();
        }
        return null;
    }

    private static TextGroupBuilder createTextGroupBuilderForHorizontal() {
        TextGroupBuilderForHorizontalSchemes textGroupBuilder = new TextGroupBuilderForHorizontalSchemes ();
        TextNodeInformationBuilder textNodeInformationBuilder = new TextNodeInformationBuilder();
        // The information builder is attached before its flag is set; the flag is set on the same
        // object reference that was handed to the text group builder.
        textGroupBuilder.setTextNodeInformationBuilder(textNodeInformationBuilder);
        // FIXME : hardcoded!! textInfoBuilder should inform, if the text is vertical or not
        textNodeInformationBuilder.setTextIsVertical(true);
        return textGroupBuilder;
    }

    private static TextGroupBuilder createTextGroupBuilderForVertical() {
        TextGroupBuilderForVerticalSchemes textGroupBuilder = new TextGroupBuilderForVerticalSchemes ();
        TextNodeInformationBuilder textNodeInformationBuilder = new TextNodeInformationBuilder();
        textGroupBuilder.setTextNodeInformationBuilder(textNodeInformationBuilder);
        // FIXME : hardcoded!! textInfoBuilder should inform, if the text is vertical or not
        textNodeInformationBuilder.setTextIsVertical(false);
        return textGroupBuilder;
    }

    private static TextGroupBuilder createTextGroupBuilderForUnsystematic() {
        TextGroupBuilderForUnsystematicSchemes textGroupBuilder = new TextGroupBuilderForUnsystematicSchemes();
        TextNodeInformationBuilder textNodeInformationBuilder = new TextNodeInformationBuilder();
        textGroupBuilder.setTextNodeInformationBuilder(textNodeInformationBuilder);
        // FIXME : hardcoded!! textInfoBuilder should inform, if the text is vertical or not
        textNodeInformationBuilder.setTextIsVertical(false);
        return textGroupBuilder;
    }
}
