/*
 * Renders a Locality by handing Floors, Buildings and Areas to their own renderers. Any other
 * locality gets the default text plus its name and a generic ID line.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;

public class LocalityInformation implements IfcaModelInformation<Locality> {

    private LocalityInformation(){}

    public static LocalityInformation getInstance(){
        return LocalityInformationHolder.INSTANCE;
    }

    private static class LocalityInformationHolder {
        private static final LocalityInformation INSTANCE = new LocalityInformation();
    }

    @Override
    public String getInfo(Locality locality) {
        // Floor is tested before Building, so a type that is both gets floor text, which already
        // includes its building.
        if (locality instanceof Floor){
            return FloorInformation.getInstance().getInfo((Floor) locality);
        }else if(locality instanceof Building){
            return BuildingInformation.getInstance().getInfo((Building) locality);
        } else if(locality instanceof Area){
            // An Area is shown only through its CompFile, so the area's own name and ID do not
            // appear.
            return CompFileInformation.getInstance().getInfo(((Area) locality).getCompFile());
        }
        // This generic fallback uses the plain "ID:" label because no type-specific label applies.
        return IfcaModelInformation.super.getInfo(locality) + getStringInfo("Name:", locality.getName())
                + getNumberInfo("ID:", locality.getId());
    }

}
