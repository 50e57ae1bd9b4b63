/*
 * Renders a Building as its name and ID, followed by the text of its CompFile when one is set. The
 * class is a single shared instance reached through getInstance.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.infrastructure.Building;

import java.util.Optional;

public class BuildingInformation implements IfcaModelInformation<Building> {

    private BuildingInformation(){}

    public static BuildingInformation getInstance(){
        return BuildingInformationHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily without explicit locking.
     */
    private static class BuildingInformationHolder {
        private static final BuildingInformation INSTANCE = new BuildingInformation();
    }

    @Override
    public String getInfo(Building building) {
        // A null CompFile adds an empty string instead of a CompFile section.
        return IfcaModelInformation.super.getInfo(building) + getStringInfo("Gebäude:", building.getName())
                + getNumberInfo("GEB_ID:", building.getId())
                + Optional.ofNullable(building.getCompFile()).map(CompFileInformation.getInstance()::getInfo).orElse("");
    }

}
