/*
 * Lists the editing modes offered on the drawing surface or in tools such as the label tool. Each
 * constant passes a resource key and two flags to the constructor and supplies its own icon. The
 * stored values are exposed through the Editing interface methods, and getText and getTooltipText
 * resolve the key through TypeOfEditingResourceUtil. Many icons are built by combining a base icon
 * with a smaller marker icon in a LayeredIcon. Tickets and every warehouse, symbol-tool and
 * patch-assistant constant override isFavorite to return false.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.core.ui.image.ColorIcon;
import de.daldavik.core.ui.image.LayeredIcon;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.geom.app.selection.res.TypeOfEditingResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.infocable.ui.util.icon.LabelIcon;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;

/**
 * Mögliche Arbeitsmodi im Canvas oder z.B. mit dem Labeltool.
 */
public enum TypeOfEditing implements Editing {

    //Addition von Inhalten auf der Zeichenfläche

    Add("23e88174-1f3a-4f47-aad8-4edd730345f5", true, true) {
        // Builds the add-mode icon from two layers: the instance icon at the requested size first,
        // then the NEW marker at half the requested width and height. Both halves are rounded down
        // by integer division, so a 24x24 request gives a 12x12 marker and a 15x15 request gives
        // 7x7. The int array holds one value per icon, in the same order as the icon array.
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon icon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon(IconName.INSTANCE, imgSize), icon}, new int[] {1, 10});

        }
    },

    /**
     * Uses the same two-layer pattern as Add, with the TRASSENKNOTEN icon as the base layer. Like
     * Zwischenknoten, it is painted on the canvas and is flagged as a geopin type.
     */
    Trassenknoten("8ec0c620-45e9-4ba1-8967-22dcc3f38bb6", true, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon newIcon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon(IconName.TRASSENKNOTEN, imgSize), newIcon}, new int[] {1, 10});
        }
    },

    Zwischenknoten("a09adb04-ceb0-4572-9f19-29235939b630", true, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon newIcon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon(IconName.ZWISCHENKNOTEN, imgSize), newIcon}, new int[] {1, 10});
        }
    },

    /**
     * From here through AddLock, the base layer is loaded from a catalog SVG path instead of an
     * IconName. These modes are painted on the canvas but are not geopin types.
     */
    AddOpening("81bef4d1-c205-4b57-a45f-a3e834c9a5c4", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon newIcon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon("catalog/oeffnung.svg", imgSize), newIcon}, new int[] {1, 10});
        }
    },

    AddDoWi("50d331d2-a8bf-4d51-a57a-82c7c1ae32a7", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon newIcon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon("catalog/tuefen.svg", imgSize), newIcon}, new int[] {1, 10});
        }
    },

    AddLock("3f61507b-ac84-4ae2-8ade-a8db7194e8b5", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon newIcon = IfcaImg.getIcon(IconName.NEW, new Dimension(imgSize.getSize().width / 2, imgSize.getSize().height / 2), null);
            return new LayeredIcon(new Icon[] {IfcaImg.getIcon("catalog/schloss.svg", imgSize), newIcon}, new int[] {1, 10});
        }
    },

    //Aktionen auf der Zeichenfläche

    Move("687ddeea-57de-4597-95e3-4fa668da4d13", true, true) {
        // Move and MoveZ both paint on the canvas and count as geopin types. Copy and Rotate also
        // paint on the canvas but are not geopin types.
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.MOVE, imgSize);
        }
    },

    MoveZ("85a018f7-416c-44c2-b23d-ba7755b3f1ae", true, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.MOVE_Z, imgSize);
        }
    },

    /**
     * SetParent and Exchange are the only modes in this group with both flags false.
     */
    SetParent("b5b319d6-aa7b-4b77-8a68-60c152eba591", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.SET_PARENT, imgSize);
        }
    },

    Copy("09cb2a85-b671-4462-9668-ab5fe2a96ab7", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.COPY, imgSize);
        }
    },

    Rotate("6f1e777f-7c47-40ae-a797-c2efb8f357f1", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.ROTATE, imgSize);
        }
    },

    Exchange("294406bb-741d-4cea-b8a4-498978b203f5", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.EXCHANGE, imgSize);
        }
    },

    /**
     * Both delete icons are looked up by IfcaIconType rather than IconName, through a separate
     * getIcon overload.
     */
    Delete("a666e957-5e6f-4d38-8270-36271d3392d5", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IfcaIconType.DELETE, imgSize);
        }
    },

    DeleteComplex("2fdf6b19-d3e3-44d7-be86-d0256f85d0ea", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IfcaIconType.DELETE_COMPLEX, imgSize);
        }
    },

    Name("4aad5249-6bea-4c68-ad7e-a86942656b37", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.NAME, imgSize);
        }
    },

    CableCoupler("c585ab45-0e6f-4f35-8a59-580b60c453e4", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.COUPLER, imgSize);
        }
    },

    /**
     * InstanceEdit, Status and Craft pass IfcaIconType.EDIT as a third argument. The other
     * single-icon modes in this group use the two-argument lookup.
     */
    InstanceEdit("116d732f-c842-485d-9453-eb9f9757f1c9", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.INSTANCE_DATA, imgSize, IfcaIconType.EDIT);
        }
    },

    Status("f3a44234-3b9d-4799-87a7-6a4369dabce6", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.STATUS, imgSize, IfcaIconType.EDIT);
        }
    },

    CableRoute("b144ecd3-c58b-4baa-a6ce-e9c882180663", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.CHANGEROUTE, imgSize);
        }
    },

    CableAssignment("ead21ae4-9d25-48ba-a157-de38d2598f8f", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.CABLEASSIGNMENT, imgSize);
        }
    },

    Craft("3630f16a-7d2f-4bd8-8a40-93848bc60d36", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.CRAFT, imgSize, IfcaIconType.EDIT);
        }
    },

    Documents("5f2e51d7-6c20-450b-96dc-552fc065bfd0", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.ATTACHED_DOCS, imgSize);
        }
    },

    /**
     * Tickets takes its icon from LabelIcon rather than IfcaImg. It is the only constant in this
     * group that overrides isFavorite.
     */
    Tickets("04654f65-a527-4544-b8c6-881f97d2bcc2", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.Ticket.getIcon(imgSize);
        }

        // Returns false for this mode on every call, independent of whatever the Editing interface
        // would otherwise supply.
        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    RuleText("ee4b81aa-dc24-46c1-bbc9-5c5d21db566c", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.RuleText.getIcon(imgSize);
        }
    },

    RuleTextDefinition("2b08d96d-0ebd-4dc7-a95e-93bb5d5690ea", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.RuleTextDefinition.getIcon(imgSize);
        }
    },

    //Aktion auf Labels und Text

    DeleteText("cc5daa6c-20b4-498e-ae69-627fc0fbf19a", false, true) {
        // The text modes build their icons from a LabelIcon base combined with an IfcaIconType
        // marker. Only MoveText among them is painted on the canvas, and all five are geopin
        // types.
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.Rule.getLayeredIcon(imgSize, IfcaIconType.DELETE);
        }
    },

    MoveText("d2c3b739-971b-4322-804d-3e5a1746a5a4", true, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.Rule.getLayeredIcon(imgSize, IfcaIconType.MOVE);
        }
    },

    AddFreeText("560b7d83-bdd4-4ad0-883f-54666832f4ec", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.FreeText.getLayeredIcon(imgSize, IfcaIconType.NEW);
        }
    },

    EditFreeText("4cedb8ae-2361-4a02-bfff-88f17d136ab9", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.FreeText.getLayeredIcon(imgSize, IfcaIconType.EDIT);
        }
    },

    TextStyle("b6faf507-356e-4f43-b581-6c0f3205c884", false, true) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return LabelIcon.TextStyle.getLayeredIcon(imgSize, IfcaIconType.EDIT);
        }
    },

    //Warenlager

    Warehouse("6861eea3-7b0f-4f84-81ca-88ff7829144a", false, false) {
        // The three warehouse modes have both flags false and each overrides isFavorite to return
        // false.
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.WAREHOUSE, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    WarehouseTransfer("7ca121fe-d0bb-4641-9b9f-8e53dda61f88", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.TRANSFER_STOCK, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    WarehouseStore("ec5b63d5-88c7-4d9e-8a39-742037c1c20f", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.STORE_STOCK, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    //Symbole

    SymbolToolPlaceHeightNodes("dc47a7a3-7a3d-4135-81cc-d636553101cc", true, false) {
        // Every symbol-tool mode from here on paints on the canvas, is not a geopin type and
        // returns false from isFavorite.
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.HEIGHT, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolPlaceSymbols("284b3e06-69d0-49f2-b562-c9bc6101c3f9", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.PORT, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolDeleteSymbols("4ebd99d6-4123-4108-b1cb-f7c99b0b25c9", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            // Loads the symbol base at the requested size and passes it to IfcaImg.getLayeredIcon
            // together with SUB. The assign, generate and translate modes follow the same pattern
            // with ADD, NEW and MOVE.
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            return IfcaImg.getLayeredIcon(symb, IfcaIconType.SUB);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolAssignSymbols("03839556-7710-4b92-a381-ffac81df8217", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            return IfcaImg.getLayeredIcon(symb, IfcaIconType.ADD);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolEditSymbol("56db2015-f856-4006-932e-95578b53f4e8", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            // Ignores the requested imgSize, because every layer is sized by the fixed LARGE and
            // SMALL constants. The first layer uses Color(0, 0, 0, 0), whose alpha is zero, so it
            // paints nothing visible but still has the LARGE dimensions.
            Icon dummy = new ColorIcon(new Color(0, 0, 0, 0), ImgSize.LARGE.getSize());
            Icon symbolSmall = ImgUtil.createIcon("symbol.svg", ImgSize.SMALL.getSize());
            Icon symbolModifiedSmall = ImgUtil.createIcon("symbol_variant.svg", ImgSize.SMALL.getSize());
            // Three icons are matched by position with three int values. Adding a layer therefore
            // means extending both arrays together.
            return new LayeredIcon(new Icon[] {dummy, symbolSmall, symbolModifiedSmall}, new int[] {16, 18, 12});
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolGenerateSymbols("35fa4ca2-b811-4ded-aff2-f4bd366afb64", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            return IfcaImg.getLayeredIcon(symb, IfcaIconType.NEW);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolTranslateGeometry("e6972ad6-cf63-45ed-9b17-9c41f961cca5", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            return IfcaImg.getLayeredIcon(symb, IfcaIconType.MOVE);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolDeleteEinbau("f766d0cf-9ce9-486c-9ecc-1f7ef5838dc1", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            // The delete marker is always fetched at ImgSize.SMALL, while the symbol base follows
            // the requested size.
            Icon delete = IfcaImg.getIcon(IfcaIconType.DELETE, ImgSize.SMALL);
            return new LayeredIcon(new Icon[] { symb, delete }, new int[] {1, 8});
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    SymbolToolSelectEinbau("a24fddcb-2395-4c18-9b23-72ef07da80c6", true, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            Icon symb = ImgUtil.createIcon("symbol.svg", imgSize.getSize());
            // The pointer icon is created through the overload that takes no size argument, so its
            // size does not follow imgSize.
            Icon pointer = ImgUtil.createIcon("mouse-pointer.svg");

            return new LayeredIcon(new Icon[] {symb, pointer}, new int[] {1, 12});
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    /**
     * Both patch-assistant modes return the same PATCH_ASSISTENT icon and differ only in resource
     * key. Their text and tooltip are therefore the only things that tell them apart.
     */
    PatchAssistentExchange("ca1bf249-51a4-4c35-8943-e1cb161c9b38", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.PATCH_ASSISTENT, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    },

    PatchAssistentInstall("94f21d0c-6379-447b-b890-57f33ff6aa97", false, false) {
        @Override
        public Icon getIcon(ImgSize imgSize) {
            return IfcaImg.getIcon(IconName.PATCH_ASSISTENT, imgSize);
        }

        @Override
        public boolean isFavorite() {
            return false;
        }
    };

    /**
     * Used as the lookup key for both display strings: as it stands for the text, and with ".TT"
     * appended for the tooltip.
     */
    private final String resourceKey;
    /**
     * Taken from the second constructor argument and returned unchanged by isPaintOnCanvas.
     */
    private final boolean paintOnCanvas;
    /**
     * Taken from the third constructor argument and returned unchanged by isGeopinType.
     */
    private final boolean geopinType;

    /**
     * Each constant above passes its arguments in this order: resource key, paint-on-canvas flag,
     * geopin flag. The values are stored without any checks.
     */
    private TypeOfEditing(String key, boolean paintOnCanvas, boolean geopin) {
        this.resourceKey = key;
        this.paintOnCanvas = paintOnCanvas;
        geopinType = geopin;
    }

    @Override
    public String getText() {
        // Resolves the text on every call without caching it here, so the result reflects whatever
        // TypeOfEditingResourceUtil returns at that moment.
        return TypeOfEditingResourceUtil.getString(this.resourceKey);
    }

    @Override
    public String getTooltipText() {
        // Builds the tooltip key by appending ".TT" to the resource key, so a key K is looked up
        // as K.TT.
        return TypeOfEditingResourceUtil.getString(this.resourceKey + ".TT");
    }

    @Override
    public String getResourceKey() {
        return resourceKey;
    }

    /**
     * Wird für diesen Modus auf der Zeichenfläche gezeichnet?
     *
     * @return true, wenn auf der Zeichenfläche gezeichnet wird
     */
    @Override
    public boolean isPaintOnCanvas() {
        return paintOnCanvas;
    }

    /**
     * Gehört dieser Modus zu den Geopin-Typen?
     *
     * @return true, wenn es ein Geopin-Typ ist
     */
    @Override
    public boolean isGeopinType() {
        return this.geopinType;
    }
}
