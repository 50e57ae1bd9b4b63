/*
 * Renders a Zone as a long text. It starts with the zone's own fields, its area formatted by
 * ZoneTextUtil and the minus-zone flag. Optional sections follow for zone type, Raumnutzungsart,
 * floor (with that floor's building and CompFile), parent zone, every Tkn in the zone's list, and
 * child zones. Each optional part goes through a helper that returns an empty string for null, so
 * missing data only shortens the text. Child zones are rendered with getInfo itself, so the output
 * recurses down through the zones returned by getAllChildZones.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.ui.util.text.ZoneTextUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class ZoneInformation implements IfcaModelInformation<Zone> {

    private ZoneInformation(){}

    public static ZoneInformation getInstance(){
        return ZoneInformationHolder.INSTANCE;
    }

    private static class ZoneInformationHolder {
        private static final ZoneInformation INSTANCE = new ZoneInformation();
    }

    @Override
    public String getInfo(Zone zone) {
        return IfcaModelInformation.super.getInfo(zone)
                + getStringInfo("Name:", zone.getName())
                + getNumberInfo("ZON_ID:", zone.getId())
                + getStringInfo("Fläche[m²]:", ZoneTextUtil.getFormatedZoneArea(zone))
                + getStringInfo("Beschreibung:", zone.getDescription())
                + getStringInfo("Alias:", zone.getAlias())
                + getBooleanInfo("Minuszone:", zone.isMinusZone())
                + getInfoZoneType(zone.getZoneType())
                + getInfoRna(zone.getRaumNutzungsArt())
                + getInfoFloor(zone.getFloor())
                + getInfoParentZone(zone.getParentZone())
                + getInfoZoneNodes(zone.getTknList())
                + getInfoMinusZones(zone.getAllChildZones());
    }

    /**
     * A zone without a type omits both the type name and the ZOT_ID line.
     */
    private String getInfoZoneType(ZoneType zoneType){
        if (Objects.isNull(zoneType)){
            return "";
        }else {
            return getStringInfo("Zonentyp:", zoneType.getZotTypname()) + getNumberInfo("ZOT_ID:", zoneType.getZotId());
        }
    }

    /**
     * Both Raumnutzungsart lines are present together or absent together.
     */
    private String getInfoRna(Raumnutzungsart rna){
        if (Objects.isNull(rna)){
            return "";
        }else {
            return getStringInfo("Raumnutzungsart:", rna.getRnNutzart()) + getStringInfo("RNA:", rna.getRnNr());
        }
    }

    /**
     * The floor is rendered in full through FloorInformation, which also appends its building's
     * text.
     */
    private String getInfoFloor(Floor floor){
        if (Objects.isNull(floor)){
            return "";
        }else {
            return FloorInformation.getInstance().getInfo(floor);
        }
    }

    /**
     * Only the parent's name and ID are written, so this section never recurses upward; only
     * getInfoMinusZones recurses, and only downward.
     */
    private String getInfoParentZone(Zone parentZone){
        if (Objects.isNull(parentZone)){
            return "";
        }else {
            return getStringInfo("Elternzone:", parentZone.getName()) + getNumberInfo("ZON_ID:", parentZone.getId());
        }
    }

    private String getInfoZoneNodes(List<Tkn> zoneNodes){
        if (Objects.isNull(zoneNodes)){
            return "";
        }else {
            // Tkn texts are joined with no separator, unlike TknInformation, which joins its own
            // locations with newlines. An empty list yields an empty string.
            return zoneNodes.stream().map(TknInformation.getInstance()::getInfo).reduce((t, u) -> t + u).orElse("");
        }
    }

    private String getInfoMinusZones(Collection<Zone> minusZones){
        // Null and empty collections both skip the "Minuszonen" heading, so it appears only when
        // there is at least one child zone.
        if (Objects.isNull(minusZones) || minusZones.isEmpty()){
            return "";
        }else {
            // Each child goes through getInfo, so a child with children of its own adds a nested
            // "Minuszonen" block. The recursion stops at zones whose child collection is null or
            // empty.
            return "Minuszonen\n" + minusZones.stream().map(this::getInfo).reduce((t, u) -> t + u).orElse("");
        }
    }
}
