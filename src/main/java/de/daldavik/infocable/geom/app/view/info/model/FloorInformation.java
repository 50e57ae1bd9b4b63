/*
 * Renders a Floor as its name, ID, alias, Etg value and Z height in millimetres. It then appends
 * the full text of the floor's building from BuildingInformation, which in turn adds that
 * building's CompFile.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.infrastructure.Floor;

public class FloorInformation implements IfcaModelInformation<Floor> {

    private FloorInformation(){}

    public static FloorInformation getInstance(){
        return FloorInformationHolder.INSTANCE;
    }

    private static class FloorInformationHolder {
        private static final FloorInformation INSTANCE = new FloorInformation();
    }

    @Override
    public String getInfo(Floor floor) {
        // getBuilding() must return a building, because BuildingInformation reads its name and ID
        // without a null check.
        return IfcaModelInformation.super.getInfo(floor) + getStringInfo("Name:", floor.getName())
                + getNumberInfo("ETG_ID:", floor.getId())
                + getStringInfo("Alias:", floor.getAlias())
                + getNumberInfo("Etg:", floor.getEtgEtage())
                + getDoubleInfo("Z-Höhe[mm]:", floor.getZHeightMM())
                + BuildingInformation.getInstance().getInfo(floor.getBuilding());
    }



}
