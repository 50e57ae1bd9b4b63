/*
 * Builds the SVG scene node for an attachment bracket symbol. Both SVG resources are looked up
 * once when the class loads. The attachment type picks the resource, the scale sets the size, and
 * the node is placed at the origin.
 */
package de.daldavik.infocable.geom.j2d.view.documents;

import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.net.URL;

import javax.vecmath.Point3d;

public class AttachmentSymbolFactory {

    private static final URL INSTANCE_URL;
    private static final URL CATALOG_URL;

    static {
        // The lookup goes through the IfcaImg class, and getResource returns null when the
        // resource is not found on the classpath.
        INSTANCE_URL = IfcaImg.class.getResource("/de/daldavik/infocable/ressources/documents_bracket_instance.svg");
        CATALOG_URL = IfcaImg.class.getResource("/de/daldavik/infocable/ressources/documents_bracket_catalogobject.svg");
    }

    private AttachmentSymbolFactory() {
    }

    /**
     * Only CATALOG selects the catalog symbol; any other type falls through to the instance
     * symbol. The scale must not be null because its dimension is read.
     */
    public static J2DSVGNode getAttachmentSymbol(AttachmentSymbolScale scale, AttachmentType attachmentType) {
        if (attachmentType == AttachmentType.CATALOG) {
            return new J2DSVGNode(CATALOG_URL, scale.getAttachmentSymbolDimension(), new Point3d());
        } else {
            return new J2DSVGNode(INSTANCE_URL, scale.getAttachmentSymbolDimension(), new Point3d());
        }
    }
}
