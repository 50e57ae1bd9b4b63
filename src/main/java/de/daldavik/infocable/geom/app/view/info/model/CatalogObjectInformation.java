/*
 * Renders a CatalogObject as its name and ID, followed by the text of its Structure, which the
 * StructureInformation singleton produces.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.catalog.CatalogObject;

public class CatalogObjectInformation implements IfcaModelInformation<CatalogObject> {

    private CatalogObjectInformation(){}

    public static CatalogObjectInformation getInstance(){
        return CatalogObjectInfoHolder.INSTANCE;
    }

    private static class CatalogObjectInfoHolder {
        private static final CatalogObjectInformation INSTANCE = new CatalogObjectInformation();
    }

    @Override
    public String getInfo(CatalogObject catalogObject) {
        // getStructure() must return a structure, because StructureInformation reads its name, ID
        // and label directly.
        return IfcaModelInformation.super.getInfo(catalogObject) + getStringInfo("Name:", catalogObject.getName())
                + getNumberInfo("KT_ID:", catalogObject.getId())
                + StructureInformation.getInstance().getInfo(catalogObject.getStructure());
    }
}
