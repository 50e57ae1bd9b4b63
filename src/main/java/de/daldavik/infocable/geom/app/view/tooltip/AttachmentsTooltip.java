/*
 * Builds an HTML tooltip for an Attachments object: an owner heading chosen by the attachment
 * type, a bold document heading, then the names of the attached objects, one per line. The three
 * bold headings are formatted once from resource strings when the class loads.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.view.res.TooltipResourceUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.instance.Instance;

import java.util.function.Supplier;

public class AttachmentsTooltip extends AbstractTooltip<Attachments> {

    protected static final String DOCUMENT
            = String.format("<b>%s</b>", TooltipResourceUtil.getString("dac89a3d-ef22-4e8a-bc85-7b010b8c410b"));
    protected static final String CATALOG
            = String.format("<b>%s</b>", TooltipResourceUtil.getString("86f6021d-5c18-4f27-af55-d02daa89c1cb"));
    protected static final String INSTANCE
            = String.format("<b>%s</b>", TooltipResourceUtil.getString("f46954ba-afcc-46ef-b58b-0a202eaf1333"));

    public AttachmentsTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Attachments attachments) {
        return HTML_START + getOwner(attachments) + LINE_BREAK + DOCUMENT + LINE_BREAK
                + getAttachments(attachments) + HTML_END;
    }

    private String getOwner(Attachments attachments) {
        // CATALOG and INSTANCE owners get a bold heading plus a name read after a cast to
        // CatalogObject or Instance. Any other type shows only the owner's toString(), with no
        // heading.
        if (attachments.getAttachmentType() == AttachmentType.CATALOG) {
            return getCatalogOwner(attachments);
        } else if (attachments.getAttachmentType() == AttachmentType.INSTANCE) {
            return getInstanceOwner(attachments);
        } else {
            return attachments.getInstance().toString();
        }
    }

    private String getCatalogOwner(Attachments attachments) {
        return CATALOG + LINE_BREAK + ((CatalogObject) attachments.getInstance()).getName();
    }

    private String getAttachments(Attachments attachments) {
        // Names are joined with <br> between them and none after the last, e.g. X and Y give
        // "X<br>Y". With no attachments the result is an empty string.
        return attachments.getAttachments().stream().map(AbstractNetObject::getName)
                .reduce((n1, n2) -> n1 + LINE_BREAK + n2).orElse("");
    }

    private String getInstanceOwner(Attachments attachments) {
        return INSTANCE + LINE_BREAK + ((Instance) attachments.getInstance()).getName();
    }

}
