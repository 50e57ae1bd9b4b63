/*
 * Supplies text and TextStyle pairs for the port label group. It gives single entries for two
 * texts read from ResourceBundlePath.RESOURCE, and one-entry lists for a work step's port name and
 * counterpart port name. Each style starts from createDefaultTextStyle and gets a height of 5 mm,
 * and row texts receive a leading space.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.modules.patchassitent.ResourceBundlePath;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;

import java.util.LinkedList;
import java.util.List;

public class TextNodeInformationBuilder {
    private boolean textIsVertical;

    public TextNodeInformationBuilder() {
    }


    /**
     * Text for the label built by createFromNode, styled like every resource text and not bold.
     */
    public TextNodeInformation createTextNodeInformationsForFrom() {
        String textVon = ResourceBundlePath.RESOURCE.getString("282a30d1-e2e6-4120-8664-d9b807861ba6");
        return createInformationForResource(textVon);
    }

    public TextNodeInformation createTextNodeInformationsForTo() {
        String textNach = ResourceBundlePath.RESOURCE.getString("40816212-4104-467f-9585-b6659e5637ba");
        return createInformationForResource(textNach);
    }

    /**
     * Requires a non-null work step, which buildTextGroup checks; the returned list holds exactly
     * one entry.
     */
    public List<TextNodeInformation> createTextNodeInformationsForFirstRow(J2DServerPortNodePatchAssistent portNode) {
        List<TextNodeInformation> information = new LinkedList<>();

        List<TextNodeInformation> informationFirstRow = createInformationForRow(portNode.getWorkStep().getPortName());

        information.addAll(informationFirstRow);

        return information;
    }

    /**
     * Same as the first row, but built from the counterpart port name.
     */
    public List<TextNodeInformation> createTextNodeInformationsForSecondRow(J2DServerPortNodePatchAssistent portNode) {
        List<TextNodeInformation> information = new LinkedList<>();


        List<TextNodeInformation> informationSecondRow = createInformationForRow(portNode.getWorkStep().getCounterPartPortName());

        information.addAll(informationSecondRow);

        return information;
    }


    /**
     * Resource texts get a height of 5 mm and are explicitly set to not bold.
     */
    private TextNodeInformation createInformationForResource(String text) {
        TextStyle textStyle = createDefaultTextStyle();
        if (isTextIsVertical()) {
            textStyle.setHeightMM(5);
        } else {
            textStyle.setHeightMM(5);
        }
        textStyle.setBold(false);
        return new TextNodeInformation(text, textStyle);
    }

    /**
     * Prefixes the name with one space, so "A1" becomes " A1", and a null name yields " null"
     * through string concatenation; returns a one-element list.
     */
    public List<TextNodeInformation> createInformationForRow(String portName) {
        List<TextNodeInformation> information = new LinkedList<>();

        TextStyle textStyle = createDefaultTextStyle();
        if (isTextIsVertical()) {
            textStyle.setHeightMM(5);
        } else {
            textStyle.setHeightMM(5);
        }
        TextNodeInformation info = new TextNodeInformation(" " + portName, textStyle);

        information.add(info);

        return information;

    }

    /**
     * Starts from the style of a RuleAttribute built with an empty string on each call, then sets
     * alignment 0 and StyleConstants.COLOR_FOR_PORT_TEXT.
     */
    private TextStyle createDefaultTextStyle() {
        RuleAttribute ruleAttribute = new RuleAttribute("");
        TextStyle defaultTextStyle = ruleAttribute.getTextStyle();
        defaultTextStyle.setAlignment(0);
        defaultTextStyle.setColor(StyleConstants.COLOR_FOR_PORT_TEXT);
        return defaultTextStyle;
    }


    public boolean isTextIsVertical() {
        return textIsVertical;
    }

    public void setTextIsVertical(boolean textIsVertical) {
        this.textIsVertical = textIsVertical;
    }
}
