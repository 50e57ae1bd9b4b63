/*
 * Supplies the zone-specific parts of a line-symbol loader: which objects to load, on which layer,
 * in which scene category and with which line style. It loads the zones of the task's instance
 * from the database, and the base task draws them. It puts them on the zone layer, which it
 * switches off unless the zone license is checked out and the zone visualization option is
 * selected. Line styles are computed by the base class once per zone-type style id and then served
 * from a per-task cache. The constructor also marks a `Floor` instance visible before any loading
 * starts.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.SelectZoneMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.database.net.ZoneLicense;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class OdaZoneLoaderTask extends AbstractOdaLineSymboLoaderTask {
    
    static final String IDENTIFIER                          =       OdaZoneLoaderTask.class.getSimpleName();
    /**
     * Cache from zone-type style id to its line style, filled lazily by `getLineStyle` and living
     * only as long as this task.
     */
    private final Map<Long, LineStyle> styIdLineStyleMap    =       new HashMap<>(2);

    
    public OdaZoneLoaderTask(IfcaDatabase ifcaDatabase, OdaNetViewRoot odaNetViewRoot) {
        super(IDENTIFIER, ifcaDatabase, odaNetViewRoot);
        // Only a non-null `Floor` instance is touched; a null instance or any other locality type
        // passes through unchanged.
        Optional.ofNullable(getInstance()).filter(Floor.class::isInstance).ifPresent(f -> ((Floor)f).setVisible(true));
    }

    
    @Override
    Collection<NetObject> getNetObjects() throws Throwable {
        Collection<NetObject> netObjects                =   new ArrayList<>(2);
        SelectZoneMethods           selectZoneMethods   =   SelectZoneMethods.getInstance(getDatabase());
        // Each row handed to the callback is cast to `Zone`, so the selector must deliver only
        // zones; the callback's second argument is ignored.
        selectZoneMethods.selectNetZones((t,u) -> netObjects.add((Zone)t), TmpTknCpfTable.TMP_TKNCPF_3D, getInstance(), true);
        return netObjects;
    }

    
    /**
     * This is read once, while the task is being constructed, so a license checked out later does
     * not affect a task that already exists.
     */
    private final boolean isZoneLicenseCheckedOut            =   ZoneLicense.getInstance().isZoneLicenseCheckedOut();
    @Override
    protected OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase) {
        // The zone layer is created on first use and reused afterwards, then opened for write so
        // its on/off state can be changed.
        OdDbObjectId odDbObjectId       =   OdaLayerUtil.createLayerIdIfNeeded(odaNetDatabase,OdaLayer.ZoneLayer.name());
        OdDbObject odDbObjectForWrite   =   odDbObjectId.safeOpenObject(OpenMode.kForWrite);
        // For example, with the license checked out but the zone option deselected, `visible` is
        // false and the layer is switched off.
        boolean visible =   isZoneLicenseCheckedOut && VisualizeNetOptions.Zones.isSelected();
        // Only the off state is ever set here; a layer that is already off is not switched back on
        // when `visible` is true.
        if (!visible) {
            ((OdDbLayerTableRecord)OdDbLayerTableRecord.cast(odDbObjectForWrite)).setIsOff(true);
        }
        return odDbObjectId;
    }


    @Override
    OdaSceneCategory getNetObjectCategory(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
        return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.ZONES, true);
    }

    
    @Override
    LineStyle getLineStyle(NetObject netObject) {
        // Zones whose types share a style id share one style: for two zones with style id 7,
        // `super.getLineStyle` runs for the first zone only.
        long styId              =   ((Zone)netObject).getZoneType().getSty_id();
        LineStyle lineStyle     =   styIdLineStyleMap.get(styId);
        // If the base class returns null, the null is stored, so the lookup misses again and the
        // style is recomputed on every call for that id.
        if (Objects.isNull(lineStyle)) {
            lineStyle           =   super.getLineStyle(netObject);
            styIdLineStyleMap.put(styId, lineStyle);
        }
        return lineStyle;
    }

    
}
