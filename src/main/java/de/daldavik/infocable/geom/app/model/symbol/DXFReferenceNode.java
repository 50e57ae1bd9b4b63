package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

/**
 * Interface definition for objects that supply bounding boxes as well as a {@link DXFDocument}.
 * @see {@link BoundsSupplier}.
 */
public interface DXFReferenceNode extends SceneGraphNode, InstanceSupplier<DrawingReference>, BoundsSupplier, Visibility, Invalidatable  {
	
	/**
	 * Returns the {@link DXFDocument} of this {@link SceneGraphNode}.
	 * @return The {@link DXFDocument} of this {@link SceneGraphNode}.
	 */
	DXFDocument getDXFDocument();
	

}
