/*
 * Maps each label-editor constant to an image resource name and turns it into a Swing Icon at a
 * requested size. The static block passes the label resource folder to ImgUtil.addURL once, when
 * the enum class initializes. getIcon hands the stored name and the numeric size to IfcaImg.
 * getLayeredIcon builds that same icon first and then passes it to IfcaImg with an IconType
 * overlay.
 */
package de.daldavik.infocable.ui.util.icon;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;

import javax.swing.Icon;

public enum LabelIcon {
    Positioning("texts_positioning.svg"), CharSpacing("textstyle_char_spacing.svg"), EditTextstyle("textstyle_edit.svg"),
    TextStyle("textstyle.svg"), Bold("textstyle_bold.svg"), Italic("textstyle_italic.svg"),
    LineSpace("textstyle_linespace.svg"), Overline("textstyle_overline.svg"),
    /**
     * The constant ImgSize has the same name as the imported ImgSize type. In the parameter
     * declarations below, Java still reads the name as the type, because it appears in a type
     * context.
     */
    ImgSize("textstyle_size.svg"), Underline("textstyle_underline.svg"), WordSpacing("textstyle_word_spacing.svg"),
    AddSection("ticket_section_add.svg"), DeleteSection("ticket_section_delete.svg"),
    StructurePick("structure_pick.svg"), StructureClass("structure_class.svg"),
    StructureSubclass("structure_subclass.svg"), StructureObject("structure_object.svg"),
    Pipette("Pipette.svg"),
    ObenLinks("basis_ol"), ObenMitte("basis_om"), ObenRechts("basis_or"), MitteLinks("basis_ml"),
    Zentrum("basis_mm"), MitteRechts("basis_mr"), UntenLinks("basis_ul"), UntenMitte("basis_um"), UntenRechts("basis_ur"),
    Ticket("label_ticket.svg"), RuleText("label_rule.svg"), FreeText("label_free.svg"),
    FreeTextEdit("label_free_edit.svg"),
    RuleTextDefinition("label_rule_definition.svg"), Rule("rule.svg"), RuleSet("ruleset.svg"),
    Kabel("CABL_128x128.svg"), Gewerk("GEWERK_128x128.svg"), InstanzKatalog("INST_128x128.svg"),
    Leer("leer_128x128.svg"), Numerierung("NUMBR_128x128.svg"), Mitarbeiter("PERS_128x128.svg"),
    StatusPort("PORTSTATUS_128x128.svg"), PortNameTyp("PORT_RED_128x128.svg"),
    PortBelegung("PORT_GREEN_128x128.svg"), PPV("PPV_128x128.svg"), SensorValue("SENSORVALUE_128x128.svg"),
    Status( "STAT_42x40.svg"),
    FesteZeichenkette("STRG_128x128.svg"), Signalweg("SWG_128x128.svg"), TeilnehmerNr("TAS_128x128.svg"),
    SQLAttribut("SQL_Q_for_Query_128x128.svg"),
    AbLetztemTrennzeichen("STRG_SEPARATOR_128x128.svg"), FreieHE("FREEHE_128x128.svg"), PortSchwarz("PORT_BLACK_128x128.svg"),
    PortRot("PORT_128x128.svg");

    static {
        // This runs once, during class initialization, so no constant can return an icon before
        // the folder has been handed to ImgUtil. getResource yields null if the folder is not on
        // the classpath.
        ImgUtil.addURL(LabelIcon.class.getResource("/de/daldavik/infocable/ressources/label"));
    }
    /**
     * The name is passed to IfcaImg.getIconByObject unchanged on every getIcon call.
     */
    private final String svgName;

    private LabelIcon(String svgName) {
        this.svgName = svgName;
    }

    public Icon getIcon(ImgSize imgSize) {
        return IfcaImg.getIconByObject(svgName, imgSize.getSize());
    }

    /**
     * Builds the plain icon at the requested size first, then lets IfcaImg combine it with the
     * overlay chosen by iconType.
     */
    public Icon getLayeredIcon(ImgSize imgSize, IconType iconType) {
        return IfcaImg.getLayeredIcon(getIcon(imgSize), iconType);
    }
}
