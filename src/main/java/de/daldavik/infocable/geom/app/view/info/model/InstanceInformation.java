/*
 * Renders an Instance in three stages: the common fields (name, ID, description, angle), then a
 * section for PathWay or Opening subtypes, and last the text of its CatalogObject, which includes
 * that object's Structure. A path way expands into its start and end Tkn and every section, each
 * carrying its own Tkn texts, so one instance can produce a long nested text. Like the other
 * renderers here, it is a single shared instance reached through getInstance.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.records.LknGeoTyp;

import java.awt.geom.Dimension2D;
import java.util.Objects;

import javax.vecmath.Point3d;

public class InstanceInformation implements IfcaModelInformation<Instance> {

    private InstanceInformation(){}

    public static InstanceInformation getInstance(){
        return InstanceInformationHolder.INSTANCE;
    }

    private static class InstanceInformationHolder {
        private static final InstanceInformation INSTANCE = new InstanceInformation();
    }

    @Override
    public String getInfo(Instance instance) {
        String info = IfcaModelInformation.super.getInfo(instance) + getStringInfo("Name:", instance.getName())
                + getNumberInfo("KTI_ID:", instance.getId())
                + getStringInfo("Beschreibung:",instance.getDescription())
                + getDoubleInfo("Winkel[°]:", instance.getAngle());
        // PathWay is tested before Opening. An instance of neither type gets no subtype section
        // but still gets its catalog part.
        if (instance instanceof PathWay){
            info = info + getPathWayInfo((PathWay) instance);
        }else if (instance instanceof Opening){
            info = info + getOpeningInfo((Opening) instance);
        }
        return info + CatalogObjectInformation.getInstance().getInfo(instance.getCatalogObject());
    }

    /**
     * Headings are right-aligned in a 20-character field, so "Start" gets 15 leading spaces.
     * Sections follow in the order getSortedPathWaySections returns them, with no separator
     * between them. An empty list adds nothing.
     */
    private String getPathWayInfo(PathWay pathWay){
        return String.format("\n%20s\n", "Start") + TknInformation.getInstance().getInfo(pathWay.getStartTkn())
             + String.format("\n%20s\n", "Ende") + TknInformation.getInstance().getInfo(pathWay.getEndTkn())
             + pathWay.getSortedPathWaySections().stream().map(PathWaySectionInformation.getInstance()::getInfo).reduce((t, u) -> t + u).orElse("");
    }

    private String getOpeningInfo(Opening opening){
        Dimension2D dimension = opening.getDimensionMM();
        // The depth is not stored on the opening. It is the straight-line distance between the two
        // Tkn locations: for example, (0,0,0) and (0,300,400) give 500 mm.
        Point3d p1 = opening.getTknLocation1().getLocation();
        Point3d p2 = opening.getTknLocation2().getLocation();
        return getOpeningTypeInfo(opening.getLknGeoType())
                + getDoubleInfo("Höhe[mm]:",dimension.getHeight())
                + getDoubleInfo("Breite[mm]:",dimension.getWidth())
                + getDoubleInfo("Tiefe[mm]:",p1.distance(p2))
                + getDoubleInfo("Winkel[°]:",opening.getAngle());
    }

    private String getOpeningTypeInfo(LknGeoTyp openingType){
        // An opening without a type adds no "Type:" line at all.
        if (Objects.isNull(openingType)){
            return "";
        }
        return getStringInfo("Type:",openingType.name());
    }

}
