/*
 * Maps each constant to a relative icon path string, set once through the private constructor and
 * read with getIconName. A slash in a path marks subfolders, as in modules/, catalog/,
 * infrastructure/ and organisation/. Some constants share one path, so the path cannot be mapped
 * back to a single constant.
 */
package de.daldavik.infocable.ui.util.icon;

/**
 * values() and ordinal() follow declaration order, so inserting a constant mid-list shifts the
 * ordinals of all later ones. Renaming a constant breaks any valueOf lookup by that name.
 */
public enum IconName {

    INFO_CABLE("modules/info_cable"),
    INFO_AREA("modules/info_area"),
    INFO_SECURITY("modules/info_security"),
    /**
     * Several constants have a _BG twin. The twin's path adds "-bg" or "_bg" for CATALOGUE, SEARCH
     * and HISTORY, but for PREFERENCES it is a different name, so twin paths cannot be derived
     * from the base path.
     */
    CATALOGUE("katalog"),
    CATALOGUE_BG("katalog-bg"),
    SYMBOLS("symbols"),
    ADMIN("al_admin"),
    ALGORITHM("al_algorithmus"),
    FR_ATTRIBUTE("al_freieattribute"),
    STATUS("al_status"),
    CRAFT("gewerke"),
    BASEPATH("al_basepath"),
    AKTEURE("al_akteure"),
    PLV("applications-accessories"),
    BEZ("cabinet"),
    PREFERENCES("preferences-system"),
    PREFERENCES_BG("al-preferences"),
    SEARCH("search"),
    SEARCH_BG("search-bg"),
    COMPLEX_SEARCH("complex-search"),
    CROSSHAIRS("crosshairs"),
    FILTER("filter"),
    FOLDER("folder"),
    ATTENTION("attention"),
    APPLY("apply"),
    ENTER("edit-enter"),
    SAVE("gnome-media-floppy"),
    UNDO("edit-undo"),
    UNDO_ALL("edit-undo-all"),
    SHIFT_LEFT("editing/shift_left"),
    SHIFT_RIGHT("editing/shift_right"),
    SHIFT_LEFT_PLUS("editing/shift_left_plus"),
    SHIFT_RIGHT_PLUS("editing/shift_right_plus"),
    /**
     * INAKTIV declares the same path, so both constants resolve to one string.
     */
    MINUS_RED("editing/minus_red"),
    PLUS("editing/plus"),
    MOUSE("mouse-pointer-2"),
    NEW("edit-new"),
    DIALOG("dialog"),
    MOVE("edit-move"),
    MOVE_Z("edit-move-z"),
    SET_PARENT("edit-set-parent"),
    COPY("edit-copy"),
    ROTATE("edit-rotate"),
    EXCHANGE("edit-exchange"),
    EDIT_FIND_REPLACE("edit-find-replace"),
    SCALE("edit-scale"),
    NAME("edit-name"),
    CLIPBOARD("edit-paste"),
    DOCUMENTS("documents_bracket_instance"),
    DOCUMENTS_CATALOG("documents_bracket_catalogobject"),
    DOCUMENTS_COMBI("documents_bracket_combi"),
    ATTACHED_DOCS("ribbon_documents_bracket"),
    ADD_DOC("document_add"),
    REMOVE_DOC("document_remove"),
    REMOVE_ALL_DOCS("document_remove_all"),
    CATALOG_DOC("katalog_documents"),
    ALL("all"),
    ALL_CATEGORIES("all_categories"),
    LOCATED("located"),
    SYMBOLLOCATED("modules/symbol/edit-symbol"),
    VIRTUAL_WAREHOUSE("catalog/virtualWarehouse"),
    DISASSEMBLE("modules/warehouse/disassemble"),
    DISASSEMBLEALL("modules/warehouse/disassembleAll"),
    PRINT("gnome-document-print"),
    EXIT("system-log-out"),
    CLOSE("system-log-out-2"),
    DATABASE("database"),
    TREE("tree"),
    SUBTREE("subtree"),
    HISTORY("history"),
    HISTORY_BG("history_bg"),
    COMPFILE("compfile"),
    /**
     * OSM_REMOVE further down also points into infrastructure/.
     */
    INFRASTRUCTURE("infrastructure/earth"),
    BUILDINGS("infrastructure/buildings"),
    FLOOR("infrastructure/floor"),
    BE_NONE("infrastructure/be-none"),
    BE_UNI("infrastructure/be-uni"),
    BE_BI("infrastructure/be-bi"),
    GROUPS("gruppen"),
    DOCUMENT("document"),
    REPORT("report"),
    INFORMATION("information"),
    INSTANCE_DATA("instance-data"),
    PHONE("phone"),
    WIRELESS("wireless-port"),
    ACCESSPOINT("catalog/accesspoint"),
    TESTSERIES("catalog/testseries"),
    WTEST("catalog/wtest"),
    STATION("catalog/station"),
    LKI("lki"),
    SIGNALPATH("connect/signalpath"),  // signal path
    SIGNALPATH_V("connect/signalpath-virt"), // virtual signal path
    PPV("connect/ppv"), // poi - poi connection
    SCHEMA("modules/signalpath/layout"),
    TRASSENKNOTEN("catalog/sondersymb"),
    ZWISCHENKNOTEN("catalog/sondersymb2"),
    NUMMERNBAND("catalog/nummernband"),
    INSTANCE("kti"), // Instance
    SLOT("instance/sli"),
    WAREHOUSE("catalog/lager"),
    WIRE("instance/wire"),
    CORE("instance/core"),
    /**
     * KKABEL and KABEL match the structure type strings tested in TreeTableUtil.isCableInstance.
     */
    KKABEL("catalog/kkabel"),
    KABEL("catalog/kabel"),
    PATHWAY("catalog/trassen"),
    PATHWAYLZ("checked"),
    ZONELZ("style/zonestyle"),
    INAKTIV("editing/minus_red"),
    KANAL("catalog/kanal"),
    FREELINE("catalog/freietrasse"),
    PORT("catalog/poi"),
    INSTALLATION("catalog/installation"),
    ZONES("infrastructure/zones"),
    PORTS("instance/pois.svg"),
    HEIGHT("node/height"),
    STORE_STOCK("modules/warehouse/store"),
    RELEASE_STOCK("modules/warehouse/release"),
    TRANSFER_STOCK("modules/warehouse/transfer"),
    PATCH("modules/connection/patch"),
    CONNECTCHANGE("modules/connection/connect_change"),
    PATCHDIALOG("modules/connection/patch_dialog"),
    PATCHSIMPLE("modules/connection/patch_simple"),
    DISCONNECT("modules/connection/disconnect"),
    CONNECTDEVICE("modules/connection/connect_device"),
    CONNECTWLANDEVICE("modules/connection/connect_wlan_device"),
    GAUSWAHL("modules/connection/gebaeudeauswahl"),
    SP_ROUTE("modules/connection/sp_route"),
    SP_EXTEND("modules/connection/sp_extend"),
    MUXPATCH("mux"),
    KABELAUFLEGEN("kabelauflegen"),
    WARNING("dialog-warning"),
    CHANGEROUTE("change_route"),
    CABLEASSIGNMENT("cable_assign"),
    ROUTE("route"),
    PASTE("clipboard_paste"),
    ZERO("zero"),
    OSM_REMOVE("infrastructure/earth_off"),
    /**
     * ODA, the last constant, also lies under organisation/.
     */
    MANUFACTURER("organisation/hersteller"),
    SUPPLIER("organisation/lieferanten"),
    CONTACT("organisation/mitarbeiter"),  // Mitarbeiter
    APARTNER("organisation/apartner"),
    STAIRCASE("modules/routing/staircase"),
    ELEVATOR("modules/routing/elevator"),
    STAIR("modules/routing/step"),
    RAMP("modules/routing/ramp"),
    MOVING_STAIRS("modules/routing/moving-step"),
    MOVING_RAMP("modules/routing/moving-ramp"),
    PATCH_ASSISTENT("modules/wizards/pa_order"),
    PINGROUPS("setup/pingroup/pingroups"),
    PINASSIGNMENT("setup/pinassignment/pinassignment"),
    REARLIKEFRONT("setup/pingroup/rear_like_front"),
    CABLESETUP("setup/cable/cable_setup"),
    CABLELENGTH("setup/cable/cable_length"),
    CABLESTRUCTURE("setup/cable/cable_structure"),
    PORTMULTITABS("setup/port/multitabs"),
    COUPLER("couple/cable_coupler"),
    GEOPIN("node/geopin"),
    /**
     * RISER and TKN_O return the identical path "node/tkn_o".
     */
    RISER("node/tkn_o"),
    TKN_O("node/tkn_o"),
    TKN_U("node/tkn_u"),
    TKN_OU("node/tkn_ou"),
    TKN_HT("node/tkn_ht"),
    ROUTING("node/routing"),
    SUPPORT_NODE("node/nodest"),
    PROPERTY_POINT("node/property_point"),
    SCHACHT("catalog/schacht"),
    SCHACHTWAND("catalog/schachtwand"),
    BLUE_DOT("blue_dot"),
    /**
     * The semicolon ends the constant list, so new constants go before it.
     */
    ODA("organisation/oda");
    
    /**
     * Never null for the constants declared here, since each passes a string literal.
     */
    private final String iconName;
    
    private IconName(final String iconName) {
        this.iconName = iconName;
    }
    
    public String getIconName() {
        // Returns the path exactly as declared, with nothing prefixed or appended.
        return this.iconName;
    }
    
}
