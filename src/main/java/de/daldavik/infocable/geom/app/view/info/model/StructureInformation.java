/*
 * Renders a Structure as its name, ID and label. CatalogObjectInformation appends it to every
 * catalog object, and InstanceSupplierInformation uses it for supplied structures.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.catalog.Structure;

import java.util.Optional;

public class StructureInformation implements IfcaModelInformation<Structure> {

    private StructureInformation(){}

    public static StructureInformation getInstance(){
        return StructureInformationHolder.INSTANCE;
    }

    private static class StructureInformationHolder {
        private static final StructureInformation INSTANCE = new StructureInformation();
    }

    @Override
    public String getInfo(Structure structure) {
        return IfcaModelInformation.super.getInfo(structure) + getStringInfo("Name:", structure.getName())
                + getNumberInfo("ST_ID:", structure.getId())
                + getStringInfo("Label:", Optional.ofNullable(structure.getLabel()).orElse(""));
    }

}
