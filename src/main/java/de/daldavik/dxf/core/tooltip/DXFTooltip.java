/*
 * Builds the HTML tooltip of an entity through one shared instance. It starts with the entity type
 * in bold. For a text entity it adds the text with line breaks turned into <br>, and for an insert
 * whose block entry is set it adds the block name. It then adds the layer name and, when the
 * entity has a document, that document's string form. Every value goes through escape, so markup
 * characters in names or text appear as written instead of being read as HTML.
 */
package de.daldavik.dxf.core.tooltip;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.entities.model.AbstractDXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.entities.model.DXFTextEntity;

import java.util.Objects;
import java.util.Optional;

/**
 * Tooltip of a DXF entity: its type, layer and drawing, with the text of a text entity and the
 * block of an insert.
 */
public final class DXFTooltip {

    private static final DXFTooltip INSTANCE = new DXFTooltip();

    private DXFTooltip() {
    }

    public static DXFTooltip getInstance() {
        return INSTANCE;
    }

    public String getTooltipText(AbstractDXFEntity dxfEntity) {
        StringBuilder sb = new StringBuilder("<html><b>").append(escape(dxfEntity.getType())).append("</b>");
        if (dxfEntity instanceof DXFTextEntity) {
            // Escaping runs before the newline replacement, so the <br> tags added here stay
            // markup.
            sb.append(" ").append(escape(((DXFTextEntity) dxfEntity).getText()).replace("\n", "<br>"));
        } else if (dxfEntity instanceof DXFInsertEntity) {
            Optional.ofNullable(((DXFInsertEntity) dxfEntity).getDXFBlockEntry())
                    .ifPresent(block -> sb.append(" ").append(escape(block.getName())));
        }
        sb.append("<br>").append(escape(dxfEntity.getLayerName()));
        DXFDocument dxfDocument = dxfEntity.getDXFDocument();
        if (Objects.nonNull(dxfDocument)) {
            sb.append("<br>").append(escape(dxfDocument.toString()));
        }
        return sb.append("</html>").toString();
    }

    private static String escape(String text) {
        // A null value becomes an empty string. The ampersand is replaced first so that the
        // entities produced by the later replacements are not escaped a second time.
        return Objects.toString(text, "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
