/*
 * Renders a PathWaySection as its name and ID, followed by a "Start" block and an "Ende" block.
 * These blocks hold the full TknInformation text of the section's first and second Tkn.
 * InstanceInformation calls this once per section of a PathWay.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;

public class PathWaySectionInformation implements IfcaModelInformation<PathWaySection> {

    private PathWaySectionInformation(){};

    public static PathWaySectionInformation getInstance(){
        return PathWaySectionInformationHolder.INSTANCE;
    }

    private static class PathWaySectionInformationHolder {
        private static final PathWaySectionInformation INSTANCE = new PathWaySectionInformation();
    }

    @Override
    public String getInfo(PathWaySection pathWaySection) {
        return IfcaModelInformation.super.getInfo(pathWaySection) + getStringInfo("Name:",pathWaySection.getName())
                + getNumberInfo("TRA_ID:",pathWaySection.getId())
                + String.format("\n%20s\n", "Start") + TknInformation.getInstance().getInfo(pathWaySection.getTkn1())
                + String.format("\n%20s\n", "Ende") + TknInformation.getInstance().getInfo(pathWaySection.getTkn2());
    }
}
