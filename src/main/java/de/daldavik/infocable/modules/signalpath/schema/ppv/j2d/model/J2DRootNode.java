/*
 * Draws the box behind a PPV root group: semi-transparent white with no outline. It exposes the
 * group's instance as its net object. A boundary shape can be attached through setBoundaryShape,
 * which stores it and adds it to the drawn shapes.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.infocable.geom.app.model.node.NetObjectSupplier;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class J2DRootNode extends J2DBoxNode implements NetObjectSupplier
{

	private GridGroups.Root root;

    private Shape boundShape;

	public J2DRootNode(GridGroups.Root root, Rectangle2D rect)
	{
		super(rect, 100.0);
		rectBox.setLineStyle(null);
		// Alpha 60 of 255 keeps the box mostly see-through over the layout behind it.
		rectBox.setPaint(new Color(255, 255, 255, 60));
		rectBox.setFill(true);
		this.root = root;
	}

	@Override
	public NetObject getInstance()
	{
		// Can be null, since a root may carry only a location and no instance.
		return root.getInst();
	}
	
    /**
     * Adds a boundary shape to the Root node.
     * 
     * @param box       Box to draw.
     * @param gp        Shape to add.
     */
    protected void setBoundaryShape(FillShape box, Shape gp) {
        this.boundShape = gp;
        super.addShape(box, gp);
    }
    
    public GridGroups.Root getRoot() {
        return root;
    }

}
