/*
 * Builds hover text for a scene-graph node by walking from the node up through its scene-graph
 * parents. It takes the first non-null text that one of four node kinds yields: a DXF reference
 * node's instance name, a schema tooltip's own text, an instance-supplier tooltip backed by the
 * database supplier, or a document's attachment text. Line breaks in that text become HTML breaks.
 * For shapes that carry an abstract DXF entity, the reference tooltip comes from the DXF tooltip
 * singleton instead of the interface default.
 */
package de.daldavik.infocable.geom.j2d.view.tooltip;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.SchemaTooltip;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.DXFShape;
import de.daldavik.dxf.core.section.entities.model.AbstractDXFEntity;
import de.daldavik.dxf.core.tooltip.DXFTooltip;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.view.tooltip.InstanceSupplierTooltip;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.reference.J2DDXFReferenceNode;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class J2DNodeTooltip implements Tooltip<J2DNode> {

    /**
     * Handed unchanged to every InstanceSupplierTooltip this class creates, so the database is
     * only fetched when such a tooltip asks for it.
     */
    private final Supplier<IfcaDatabase> databaseSupplier;

    public J2DNodeTooltip(final Supplier<IfcaDatabase> dbSupplier) {
        this.databaseSupplier = dbSupplier;
    }

    @Override
    public String getTooltipText(final J2DNode node) {
        String toolTipText = null;
        // The walk ends at the first ancestor that yields non-null text, or when the parent chain
        // runs out. Nodes of other kinds are skipped. A node matching several of the types takes
        // the first matching branch, so the order of the checks decides which text wins.
        for (J2DNode j2DNode= node ; Objects.nonNull(j2DNode); j2DNode= j2DNode.getSceneGraphParent() ) {
            if (j2DNode instanceof J2DDXFReferenceNode) {
                toolTipText = ((J2DDXFReferenceNode) j2DNode).getInstance().getName();
            } else if (j2DNode instanceof SchemaTooltip) {
                toolTipText = (((SchemaTooltip) j2DNode).getTooltipText(j2DNode));
            } else if (j2DNode instanceof InstanceSupplier) {
                toolTipText = getInstanceSupplierTooltip((InstanceSupplier) j2DNode, getSymbolNameSupplier(j2DNode));
            } else if (j2DNode instanceof J2DDocument) {
                toolTipText = ((J2DDocument) j2DNode).getAttachmentText();
            }
            if (Objects.nonNull(toolTipText)) {
                break;
            }
        }
        // Returns null when no node on the chain gave text; for example "a\nb" becomes "a<br/>b".
        return Optional.ofNullable(toolTipText).map((tt) -> tt.replace("\n", "<br/>")).orElse(null);
    }

    /**
     * Only symbol nodes get a real name supplier; any other node gets one that returns null. The
     * lambda reads the document name when it is called, not when it is created.
     */
    private Supplier<String> getSymbolNameSupplier(final J2DNode node) {
        Supplier<String> result
                = () -> null;
        if (node instanceof J2DIfcaSymbol) {
            result = () -> Optional.ofNullable(((J2DIfcaSymbol) node).getJ2DDXFDocument()).map(J2DDXFDocument::getName).orElse(null);
        }
        return result;
    }

    private String getInstanceSupplierTooltip(InstanceSupplier<?> instanceSupplier, final Supplier<String> symbolNameSupplier) {
        final InstanceSupplierTooltip instanceSupplierTooltip = new InstanceSupplierTooltip(this.databaseSupplier, symbolNameSupplier);
        // A pin whose parent is a port instance is described by that port instance. A pin with any
        // other parent is described by itself.
        if (instanceSupplier instanceof J2DPin) {
            final J2DNode j2DNode = ((J2DPin) instanceSupplier).getSceneGraphParent();
            if (j2DNode instanceof J2DPortInstance) {
                instanceSupplier = (J2DPortInstance) j2DNode;
            }
        }
        return instanceSupplierTooltip.getTooltipText(instanceSupplier);
    }

    @Override
    public String getReferenceTooltipText(Shape shape) {
        // Only DXF shapes whose entity is an AbstractDXFEntity are handled here; everything else
        // falls back to the interface default.
        if (shape instanceof DXFShape) {
            DXFEntity entity = ((DXFShape) shape).getDXFEntity();
            if (entity instanceof AbstractDXFEntity) {
                return DXFTooltip.getInstance().getTooltipText(((AbstractDXFEntity) entity));
            }
        }
        return Tooltip.super.getReferenceTooltipText(shape);
    }

}
