/*
 * Prepares DXF-backed symbols for export by switching their header and entity attributes to export
 * settings, while recording the previous values with the Export taken from the Graphics2D
 * rendering hints. substitute acts only on J2DDXFDocumentWrapper paintables. It derives one stroke
 * width from the view zoom and the area or floor symbol scale, then passes the document to
 * handleDocument. handleDocument walks the entities and recurses through insert blocks and
 * referenced documents via handleAbstractEntity, and every substituted leaf entity gets that same
 * stroke width.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.export.PrintExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.model.AbstractDXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.j2d.model.core.J2DDXFDocumentWrapper;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfcaSymbol;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.stream.StreamSupport;

public class SymbolExport extends NodeExport {
	
	public void substitute(Graphics2DPaintable substitutionGraphics2DPaintable, Graphics2D substitutionGraphics2D) {
		if (substitutionGraphics2DPaintable instanceof J2DDXFDocumentWrapper) {
			Object object = substitutionGraphics2D.getRenderingHint(J2DView.KEY_GRAPHICS_EXPORTTYPE);
			Export export = object instanceof Export ? (Export) object : null;
			J2DIfcaSymbol symbol = ((J2DDXFDocumentWrapper) substitutionGraphics2DPaintable).getJ2DSymbol();
			// Ports and pins keep colour switched off; any other symbol may use the DXF colours.
			boolean mayUseColor = (! (symbol instanceof J2DPortInstance) && ! (symbol instanceof J2DPin));
			// Fallback zoom, used when the view supplies no Double zoom hint.
			double zoom = 10000.0;
			double factor = 1.0;
			Object zoomObject = substitutionGraphics2D.getRenderingHint(J2DView.KEY_J2DVIEW_ZOOM); 
			if (zoomObject instanceof Double) {
				zoom = ((Double) zoomObject).doubleValue();
			}
			// The user data of the scene root selects the symbol scale: an Area or Floor root uses
			// its configured scale, and any other root keeps factor 1.
			Object sceneRoot =  ((J2DDXFDocumentWrapper)substitutionGraphics2DPaintable).getJ2DSymbol().getSceneModel().getSceneRoot().getUserData();
			if (sceneRoot instanceof Area) {
				factor = AreaComponentSymbolScale.getInstance().getScale();
			} else if (sceneRoot instanceof Floor) {
				factor = FloorComponentSymbolScale.getInstance().getScale();
			}
			zoom *= factor;
			// The width shrinks as the effective zoom grows: zoom 10000 with factor 2 gives 0.5 /
			// 20000 = 0.000025.
			float strokeWidth = (float) (0.5 / zoom);
			DXFDocument document = ((J2DDXFDocumentWrapper) substitutionGraphics2DPaintable).getDXFDocument();
			if (document != null) {
				J2DUtil.setUseAttributes(substitutionGraphics2D, true);
				// For a print export the top-level header is recorded and switched here, while
				// handleDocument does this for every other export type. As a result, referenced
				// documents nested under a print export keep their headers unchanged.
				if (export instanceof PrintExport) {
					export.addObject(document.getHeader(), new Export.UseAttributes(document.getHeader().isShowLineType(), document.getHeader().isUseColor()));
					document.getHeader().substituteIsShowLineStyle(true);
					document.getHeader().substituteIsUseColor(mayUseColor);
				}
				handleDocument(export, document, strokeWidth, mayUseColor);
			}
		}
	}
	
	/**
	 * Records and switches the header unless the export is a print export, then processes each
	 * AbstractDXFEntity of the document and skips other entity types.
	 */
	private void handleDocument(Export export, DXFDocument document, float strokeWidth, boolean mayUse) {
		if (! (export instanceof PrintExport)) {
			export.addObject(document.getHeader(), new Export.UseAttributes(document.getHeader().isShowLineType(), document.getHeader().isUseColor()));
			document.getHeader().substituteIsShowLineStyle(true);
			document.getHeader().substituteIsUseColor(mayUse);
		}
		document.getDXFEntities().stream()
		.filter(AbstractDXFEntity.class::isInstance)
		.forEach(dxfEntity -> handleAbstractEntity(export, (AbstractDXFEntity) dxfEntity, strokeWidth, mayUse));
	}

	private void handleAbstractEntity(Export export, AbstractDXFEntity abstractDXFEntity, float strokeWidth, boolean mayUse) {
		if (abstractDXFEntity instanceof DXFInsertEntity) {
			DXFInsertEntity dxfInsertEntity = (DXFInsertEntity) abstractDXFEntity;
			DXFBlockEntry block = dxfInsertEntity.getDXFBlockEntry();
			if (block != null) {
				// A block either points to a whole DXF document, which is handled like the
				// top-level one, or holds its own entities. Those entities are walked recursively,
				// so nested inserts are flattened down to their leaf entities.
				if (block.isDXFDocumentReference()) {
					handleDocument(export, block.getDXFDocumentReference(), strokeWidth, mayUse);
				} else {
					Iterable<DXFEntity> iterable = () -> block.iterator();
					StreamSupport
					.stream(iterable.spliterator(), false)
					.filter(AbstractDXFEntity.class::isInstance)
					.forEach(dxfEntity -> handleAbstractEntity(export, (AbstractDXFEntity) dxfEntity, strokeWidth, mayUse));
				}
			}
		} else {
			Color color = abstractDXFEntity.getColor();
			// White entities are registered with their original paint and drawn black instead;
			// other colours stay as they are.
			if (Color.WHITE.equals(color)) {
				export.addPaint(abstractDXFEntity, color);
				abstractDXFEntity.substituteColor(Color.BLACK);
			}
			// Each leaf entity is registered with the export before its stroke width is replaced.
			export.addObject(abstractDXFEntity, -1.0F);
			abstractDXFEntity.substituteStrokeWidth(strokeWidth);
		}
	}
	
	/**
	 * Left empty so that no default stroke is set for symbols; their entities carry the
	 * substituted width instead.
	 */
	@Override
	protected void setDefaultStroke(Graphics2D substitutionGraphics2D) {
	}
	
}
