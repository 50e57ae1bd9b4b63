/*
 * Draws filled hatches inside an antenna's block definition wherever the antenna's range area
 * overlaps top-level zones. Zone areas are collected from the scene, and each is matched against
 * the antenna area: a fully covered zone uses its own outline, an antenna fully inside a zone uses
 * the antenna outline, and a partial overlap uses the true intersection. Each resulting outline
 * becomes one solid, semi-transparent hatch loop in the channel colour, at the antenna's height.
 * All hatches in the block are erased before redrawing, so repeated calls replace earlier results
 * instead of stacking them.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import com.opendesign.core.OdCmTransparency;
import com.opendesign.core.OdGeDoubleArray;
import com.opendesign.core.OdGePoint2dArray;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDb3dPolyline;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramHatchOption;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanAntenna;
import de.daldavik.infocable.geom.oda.model.object.zone.OdaZone;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Das Interface {@code OdaWlanZoneIntersections} dient zum Schraffieren der Schnittmenge
 * von Zone und WLAN-Reichweite, wenn die Zone entweder gänzlich von der WLAN-Reichweite
 * überdeckt wird oder sich beide nur schneiden.
 *
 */
public interface OdaWlanZoneIntersections extends OdDbBlockTableRecords, OdaConverter {

    /**
     * Transparency shared by every zone hatch so that the drawing underneath stays visible.
     */
    OdCmTransparency WLAN_HATCH_TRANSPARENCY = new OdCmTransparency(0.2);
    /**
     * Unmodifiable empty list returned when the scene has no zone category; callers must not add
     * to it.
     */
    List<Area> EMPTY_AREA_LIST = Collections.unmodifiableList(new ArrayList<>(2));

    /**
     * Takes only zones without a parent zone, so nested zones are covered by their top-level
     * zone's area.
     */
    default List<Area> getOdaZonesAreas(OdaSceneRoot odaSceneRoot) {
        return Optional.ofNullable(odaSceneRoot.getOdaSceneCategory(NetCategory.ZONES))
                .map(odaSceneCategory -> (List) odaSceneCategory.getOdaSceneSymbols().stream()
                        .filter(OdaZone.class::isInstance).map(OdaZone.class::cast)
                        .filter(odaZone -> Objects.isNull(odaZone.getInstance().getParentZone()))
                        .map(odaZone -> odaZone.createZoneArea())
                        .collect(Collectors.toList())).orElseGet(() -> EMPTY_AREA_LIST);
    }

    /**
     * Does nothing when the antenna has no block definition. Existing hatches are erased even when
     * the zone list is empty, so an empty list clears the zone overlay.
     */
    default void addZoneHatches(OdaWlanAntenna odaWlanAntenna, List<Area> zoneAreas) {
        OdDbBlockTableRecord antennaBlockTableRecord =
                odaWlanAntenna.getOdDbBlockTableRecord(OpenMode.kForWrite).orElse(null);
        if (Objects.nonNull(antennaBlockTableRecord)) {
            eraseZoneHatchEntities(antennaBlockTableRecord);
            if (zoneAreas.size() > 0) {
                List<OdGePoint2dArray> odGePoint2dArrays =
                        createOdGePoint2dArrays(odaWlanAntenna.createWlanAntennaArea(), zoneAreas);
                double zHeight = odaWlanAntenna.getTknLocationM().getZ();
                OdCmColor wpoChannelOdCmColor = odaWlanAntenna.getInstance().getWpoChannel()
                        .getOdCmColor();
                odGePoint2dArrays.forEach(odGePoint2dArray -> addOdDbHatch(odaWlanAntenna.getOdDbDatabase(),
                        antennaBlockTableRecord, odGePoint2dArray, zHeight, wpoChannelOdCmColor));
            }
        }
    }

    /**
     * Erases every hatch in the block definition, found by entity type, not only the ones created
     * by addOdDbHatch, and notifies the graphics model for each erased entity.
     */
    default void eraseZoneHatchEntities(OdDbBlockTableRecord odDbBlockTableRecord) {
        for (OdDbEntity odDbEntity : getZoneHatchEntities(odDbBlockTableRecord, OpenMode.kForWrite)) {
            odDbEntity.erase();
            OdGsModelNotification.onErased(odDbEntity, odDbBlockTableRecord);
        }
    }

    /**
     * Joins the outlines from all zones into one list and drops empty outlines, because a hatch
     * loop with no points is of no use.
     */
    default List<OdGePoint2dArray> createOdGePoint2dArrays(Area antennaArea, List<Area> zoneAreas) {
        return zoneAreas.stream()
                .flatMap(zoneArea -> getIntersectionPaths2D(antennaArea, zoneArea).stream())
                .filter(intersectionPath2D -> intersectionPath2D.size() > 0)
                .map(intersectionPath2D -> createOdGePoint2dArray(intersectionPath2D))
                .collect(Collectors.toList());
    }

    /**
     * The containment tests compare an area with the other's bounding rectangle. Bounding boxes
     * may overlap while the shapes do not; then the intersection is empty and getPaths returns no
     * outlines.
     */
    default List<List<Point2D>> getIntersectionPaths2D(Area antennaArea, Area zoneArea) {
        if (antennaArea.contains(zoneArea.getBounds2D())) {
            return PathCreator2D.getPaths(zoneArea); // vollständig überdeckt: Zone ist ganz Fläche
        } else if (zoneArea.contains(antennaArea.getBounds2D())) {
            return PathCreator2D.getPaths(antennaArea); // Antenne vollständig in Zone: Reichweite ist ganz Fläche
        } else if (antennaArea.intersects(zoneArea.getBounds2D())) {
            Area intersectionArea = new Area(antennaArea);
            intersectionArea.intersect(zoneArea);
            return PathCreator2D.getPaths(intersectionArea);
        } else {
            return Collections.emptyList();
        }
    }

    default OdGePoint2dArray createOdGePoint2dArray(List<Point2D> intersectionPath2D) {
        // The Iterable converts each point lazily through cnvToOdGePoint2d when the array is
        // built.
        return new OdGePoint2dArray(() -> intersectionPath2D.stream()
                .map(this::cnvToOdGePoint2d).iterator());
    }

    /**
     * isKindOf also matches subclasses of OdDbHatch. The result is a copied list, so callers can
     * erase entities while looping over it.
     */
    default Iterable<OdDbEntity> getZoneHatchEntities(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode) {
        Predicate<OdDbEntity> predicateHatchEntity
                = odDbEntity -> odDbEntity.isKindOf(OdDbHatch.desc());
        return (Iterable) getOdDbEntities(odDbBlockTableRecord, openMode).stream()
                .filter(predicateHatchEntity).collect(Collectors.toList());
    }

    default void addOdDbHatch(OdDbDatabase odDbdatabase, OdDbBlockTableRecord antennaBlockTableRecord,
            OdGePoint2dArray odGePoint2dArray, double zHeight, OdCmColor wpoChannelOdCmColor) {
        OdDbHatch odDbHatch = OdDbHatch.createObject();
        odDbHatch.setDatabaseDefaults(odDbdatabase);
        // The hatch is added to the block definition before its pattern and loop are set.
        antennaBlockTableRecord.appendOdDbEntity(odDbHatch);
        odDbHatch.setAssociative(false);
        odDbHatch.setPattern(OdDbHatch.HatchPatternType.kPreDefined, "SOLID");
        odDbHatch.setHatchStyle(OdDbHatch.HatchStyle.kNormal);
        odDbHatch.setColor(wpoChannelOdCmColor, true);
        odDbHatch.setTransparency(WLAN_HATCH_TRANSPARENCY);
        // The bulge array is empty, so the loop is made of straight segments between the points
        // only.
        odDbHatch.appendLoop(OdDbHatch.HatchLoopType.kPolyline.swigValue(),
                odGePoint2dArray, new OdGeDoubleArray());
        odDbHatch.setElevation(zHeight);
        // Visibility comes from the hatch diagram option, separate from the layer switch used for
        // the antenna reference.
        odDbHatch.setVisibility(DiagramHatchOption.getInstance().getVisibility());
        OdGsModelNotification.onAdded(odDbdatabase, odDbHatch, antennaBlockTableRecord);
    }

    /**
     * Wraps a single polyline id in an id array, the form used for object-based hatch loops.
     */
    default OdDbObjectIdArray getLoopObjectIdArray(OdDb3dPolyline odDb3dPolyline) {
        OdDbObjectIdArray loopObjectIdArray = new OdDbObjectIdArray();
        loopObjectIdArray.add(odDb3dPolyline.objectId());
        return loopObjectIdArray;
    }
}
