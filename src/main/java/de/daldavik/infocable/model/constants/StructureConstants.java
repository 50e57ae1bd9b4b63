/*
 * Resolves the Structure behind scene objects, net objects, instances and catalog objects, tests
 * it against type strings, and holds the ids and string keys for those types. Lookups run along
 * one chain: a scene object yields an Instance through SceneObjectWizard, a net object counts only
 * if it is an Instance, an Instance yields its CatalogObject, and that yields the Structure. Each
 * step goes through Optional, so a null anywhere gives an empty result and each test returns
 * false. Implementing types also inherit the AttwertConstants and AttributeConstants members.
 */
package de.daldavik.infocable.model.constants;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public interface StructureConstants extends AttwertConstants, AttributeConstants {
    /**
     * True only if the scene object maps to an Instance whose structure matches one of the types;
     * a null scene object, or a null Instance from SceneObjectWizard, gives false.
     */
    static boolean testSceneObject(SceneObject sceneObject, String... types) {
        return Optional.ofNullable(sceneObject)
                .map(SceneObjectWizard::getInstance)
                .filter(instance -> testInstance(instance, types))
                .isPresent();
    }

    static boolean testNetObject(NetObject netObject, String... types) {
        return getNetObjectStructure(netObject)
                .filter(structure -> testStructure(structure, types))
                .isPresent();
    }

    static boolean testInstance(Instance instance, String... types) {
        return getInstanceStructure(instance)
                .filter(structure -> testStructure(structure, types))
                .isPresent();
    }

    static boolean testCatalogObject(CatalogObject catalogObject, String... types) {
        return getCatalogObjectStructure(catalogObject)
                .filter(structure -> testStructure(structure, types))
                .isPresent();
    }

    /**
     * Net objects that are not Instance subtypes give empty; orElse(Optional.empty()) unwraps the
     * nested Optional that mapping to getInstanceStructure produces.
     */
    static Optional<Structure> getNetObjectStructure(NetObject netObject) {
        return Optional.ofNullable(netObject)
                .filter(Instance.class::isInstance)
                .map(Instance.class::cast)
                .map(StructureConstants::getInstanceStructure)
                .orElse(Optional.empty());
    }

    /**
     * An Instance without a catalog object gives empty, the same as a null instance.
     */
    static Optional<Structure> getInstanceStructure(Instance instance) {
        return Optional.ofNullable(instance)
                .map(Instance::getCatalogObject)
                .map(StructureConstants::getCatalogObjectStructure)
                .orElse(Optional.empty());
    }

    /**
     * A null from getStructure also gives empty, since Optional.map turns null into empty.
     */
    static Optional<Structure> getCatalogObjectStructure(CatalogObject catalogObject) {
        return Optional.ofNullable(catalogObject)
                .map(CatalogObject::getStructure);
    }

    /**
     * True when the structure is non-null and isType accepts at least one non-null entry of types.
     * Null entries are skipped, and an empty types array gives false because anyMatch on an empty
     * stream is false. Example: testStructure(s, null, ST_CABLE) checks only ST_CABLE.
     */
    static boolean testStructure(Structure structure, String... types) {
        return Optional.ofNullable(structure)
                .filter(st -> Arrays.stream(types)
                        .filter(Objects::nonNull)
                        .anyMatch(st::isType))
                .isPresent();
    }

    /**
     * Numeric structure ids, mixed int and long; the test methods above take String keys, so these
     * ids cannot be passed to them.
     */
    int ST_ID_GESTELL = 90;
    int ST_ID_SCHRANK = 91;
    int ST_ID_SCHOTT = 30;
    long ST_ID_TRASSEN_DOPPELBODEN = 94L;
    long ST_ID_TRASSEN_KANAL = 95L;
    long ST_ID_TRASSEN_ROHR = 96L;
    long ST_ID_TRASSEN_VTRASSE = 110L;
    long ST_ID_HTRSYSTEME = 22L;
    long ST_ID_SCHACHT = 150L;
    long ST_ID_SCHACHTWAND = 151L;
    long ST_ID_ANTENNE = 102L;

    /**
     * String type keys for the String... parameters of the test methods.
     */
    String ST_GEOPIN = "GEOPIN";
    String ST_ROUTING = "ROUTING";
    String ST_RISER = "STEIGKNOTEN";
    String ST_PROPERTY_POINT = "UEBERGABEKNOTEN";
    String ST_SUPPORT_NODE = "STUETZKNOTEN";
    String ST_SONDERSYMB = "SONDERSYMB";
    String ST_CATALOG_OBJECT = "KATALOGOBJEKT";

    // Netzwerk
    String ST_NETWORK = "NETZWERK";
    // Öffnungen
    String ST_OPENING = "OEFFNUNG";
    String ST_DO_WI = "TUEFEN";

    String ST_DOOR = "TUER";
    String ST_WINDOW = "FENSTER";

    String ST_SCHOTT = "SCHOTT";

    // Gebäudetechnik

    // Zutrittskontrollsystem
    String ST_ACCESS_CONTROL_SYSTEM = "ZKS";
    // Schloß
    String ST_LOCK = "SCHLOSS";
    // Schlüssel
    String ST_KEY = "SCHLUESSEL";

    // Bauelement
    String ST_BUILDING_ELEMENTS = "BAUELEMENT";
    String ST_HTRSYSTEME = "HTRSYSTEME";
    String ST_SCHACHT = "SCHACHT";
    String ST_SCHACHTWAND = "SCHACHTWAND";

    String ST_BUILDING_STRUCTURE = "BAUWERK";

    String ST_WAND = "WAND";
    String ST_STUETZE = "STUETZE";
    String ST_KASTENEINBAU = "KASTENEINBAU";

    String ST_FIRE_ALARM_TELEPHONE = "BRANDMELDETEL";

    String ST_CCTV = "CCTV";
    String ST_SENSOR = "SENSOR";

    // Inventar
    String ST_INVENTORY = "INVENTAR";
    // Ausstattung
    String ST_INTERIOR_STRUCTURE = "AUSSTATTUNG";

    /**
     * ST_RESCUE holds the same value as ST_RETTUNG, and ST_ACCESS_CONTROL_SYSTEM the same as
     * ST_ZKS, so tests with either name of a pair match alike.
     */
    String ST_RESCUE = "RETTUNG";

    // Kabel
    String ST_CABLE = "KABEL";
    String ST_PATCH_CABLE = "KKABEL";
    String ST_CAMERA = "KAMERA";
    String ST_MOTION_DETECTOR = "BEWEGUNGSMELDER";

    // Schranktypen
    String ST_CABINETS_RACKS = "SCHRANKTYP";
    String ST_CABINET = "SCHRANK";
    String ST_RACK = "GESTELL";

    String ST_SPEAKER = "LAUTSPRECHER";
    String ST_ELEVATOR = "AUFZUGSANLAGE";
    String ST_WAREHOUSE = "LAGER";
    String ST_PATH_WAY = "TRASSEN";
    String ST_HOLLOW_FLOOR_PATH_WAY = "DOPPELBODEN";
    String ST_CHANNEL_PATH_WAY = "KANAL";
    String ST_DUCT_PATH_WAY = "ROHR";
    String ST_FREE_PATH_WAY = "FREIETRASSE";
    String ST_VIRTUAL_PATH_WAY = "VTRASSE";
    String ST_RADIO_PATH_WAY = "RADIOTRASSE";
    String ST_NULL_PATH_WAY = "NULLTRASSE";
    String ST_ADAPTER = "ADAPTER";
    String ST_ACTIVE_COMPONENTS = "AKKOMP";
    String ST_TERMINAL = "ENDGERAET";
    String ST_CONVERTER = "UMSETZER";
    String ST_DISTRIBUTOR = "VERTEILER";
    // Dose
    String ST_SOCKET = "DOSE";
    String ST_BMA = "BMA";
    String ST_RETTUNG = "RETTUNG";
    String ST_ZKS = "ZKS";
    String ST_ANTENNE = "ANTENNE";

    String ST_LINKED_DOCUMENT = "LINKED_DOCUMENT";
}
