/*
 * Renders a CompFile as its name and ID. BuildingInformation appends it to a building's text, and
 * LocalityInformation uses it for Area localities.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.infrastructure.CompFile;

public class CompFileInformation implements IfcaModelInformation<CompFile> {

    private CompFileInformation(){}

    public static CompFileInformation getInstance(){
        return CompFileInformationHolder.INSTANCE;
    }

    private static class CompFileInformationHolder {
        private static final CompFileInformation INSTANCE = new CompFileInformation();
    }

    @Override
    public String getInfo(CompFile compFile) {
        // compFile must be non-null; BuildingInformation checks for null before it calls this
        // method.
        return IfcaModelInformation.super.getInfo(compFile) + getStringInfo("Gelände:", compFile.getName())
                + getNumberInfo("CPF_ID:", compFile.getId());
    }

}
