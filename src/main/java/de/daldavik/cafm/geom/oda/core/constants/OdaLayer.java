package de.daldavik.cafm.geom.oda.core.constants;

import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The layers the program draws on. Each layer is created in the databases of the scene types it
 * belongs to; the layer name is the constant name.
 */
public enum OdaLayer {

    /**
     * The constant names are the layer names in the databases. Renaming a constant renames the
     * layer, and isOdaLayer no longer knows the old name. Declaration order is the order
     * getOdaLayers returns.
     */
    DefaultLayer(Scenes.ALL),
    HighlightLayer(Scenes.ALL),
    SelectionLayer(Scenes.ALL),
    ReferenceLayer(Scenes.NET),
    CatalogDocumentLayer(Scenes.ALL),
    InstanceDocumentLayer(Scenes.ALL),
    FreeTextLayer(Scenes.ALL),
    InstanceTextLayer(Scenes.ALL),
    RuleTextLayer(Scenes.ALL),
    PathWayLayer(Scenes.NET),
    PathWaySymbolLayer(Scenes.NET),
    PathWayTknLayer(Scenes.NET),
    VirtualPathWayLayer(Scenes.NET),
    WlanPathWayLayer(Scenes.NET),
    HierarchicalPathWaySystemLayer(Scenes.NET),
    HtrTrLayer(Scenes.NET),
    InventoryTknLayer(Scenes.NET),
    PropertyPointLayer(Scenes.NET),
    SupportNodeLayer(Scenes.NET),
    DoorLayer(Scenes.NET),
    WindowLayer(Scenes.NET),
    OpeningLayer(Scenes.NET),
    BulkheadLayer(Scenes.NET),
    AdapterLayer(Scenes.NET_AND_FRONT),
    ActiveComponentLayer(Scenes.NET_AND_FRONT),
    TerminalDeviceLayer(Scenes.NET_AND_FRONT),
    ConverterLayer(Scenes.NET_AND_FRONT),
    DistributorLayer(Scenes.NET_AND_FRONT),
    SurveillanceLayer(Scenes.NET_AND_FRONT),
    RackLayer(Scenes.NET_AND_FRONT),
    SlotLayer(Scenes.FRONT),
    PortLayer(Scenes.FRONT),
    PinLayer(Scenes.FRONT),
    PpvLayer(Scenes.FRONT),
    ZoneLayer(Scenes.NET),
    ZoneTextLayer(Scenes.NET),
    ZoneTknLayer(Scenes.NET),
    WlanAntennaLayer(Scenes.NET),
    WlanTestLayer(Scenes.NET),
    OpenStreetMapLayer(Scenes.NET);

    /** Line type of all layers. */
    private static final String LINE_TYPE_NAME = "CONTINUOUS";

    /**
     * This set is shared by all layers of the same Scenes constant and is not copied, so it must
     * not be changed.
     */
    private final Set<SceneType> sceneTypes;

    OdaLayer(Scenes scenes) {
        this.sceneTypes = scenes.sceneTypes;
    }

    public String getLineTypeName() {
        return LINE_TYPE_NAME;
    }

    /**
     * Switches this layer off or on in the given layer table; a table without the layer is left
     * as it is.
     */
    public void setIsOff(OdDbLayerTable odDbLayerTable, boolean isOff) {
        // The check comes first because a layer exists only in the databases of its scene types.
        // For example, ReferenceLayer is absent in a Rack database.
        if (odDbLayerTable.has(name())) {
            OdDbLayerTableRecord odDbLayerTableRecord =
                    OdDbLayerTableRecord.cast(odDbLayerTable.getAt(name()).safeOpenObject(OpenMode.kForWrite));
            // The record is changed only when its state differs, so setting an unchanged layer
            // leaves it as it was.
            if (odDbLayerTableRecord.isOff() != isOff) {
                odDbLayerTableRecord.setIsOff(isOff);
            }
        }
    }

    /**
     * @return the layers the databases of the scene type are created with
     */
    public static List<OdaLayer> getOdaLayers(SceneType sceneType) {
        // For example, Rack gets the 8 ALL layers, 7 NET_AND_FRONT layers and 4 FRONT layers, 19
        // in total. Net gets 8 + 21 + 7 = 36 of the 40. A scene type in no set gets only the 8 ALL
        // layers.
        return Arrays.stream(values()).filter(l -> l.sceneTypes.contains(sceneType)).collect(Collectors.toList());
    }

    /**
     * @return true if the layer record is one of the program's layers
     */
    public static boolean isOdaLayer(OdDbLayerTableRecord odDbLayerTableRecord) {
        String name = odDbLayerTableRecord.getName();
        // Names must match exactly, with case. A null record name matches no layer.
        return Arrays.stream(values()).anyMatch(l -> Objects.equals(l.name(), name));
    }

    private enum Scenes {
        /**
         * allOf is taken when the enum is loaded, so ALL always covers every SceneType constant.
         */
        ALL(EnumSet.allOf(SceneType.class)),
        NET(EnumSet.of(SceneType.Net)),
        FRONT(EnumSet.of(SceneType.Rack, SceneType.Schacht)),
        NET_AND_FRONT(EnumSet.of(SceneType.Net, SceneType.Rack, SceneType.Schacht));

        private final Set<SceneType> sceneTypes;

        Scenes(Set<SceneType> sceneTypes) {
            this.sceneTypes = sceneTypes;
        }
    }
}
