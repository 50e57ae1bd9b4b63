/*
 * A transform group that holds a group of labels and paints only its children. findLabelBounds
 * scans the children in order and returns the first one that is a J2DRectangle, or null when there
 * is none.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;

import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Iterator;

public class J2DLabelGroup extends J2DTransformGroup{
	
	public J2DLabelGroup(){
		super();
	}
	public J2DRectangle findLabelBounds(){
		Iterator<J2DNode> iterator = Arrays.asList(getSceneGraphChildren()).iterator();
		while(iterator.hasNext()){
			J2DNode modelNode = iterator.next();
			if (modelNode instanceof J2DRectangle)
			{
				return (J2DRectangle) modelNode;
			}
		}
		return null;
	}
	/** {@inheritDoc} */
	@Override
	public void paint(Graphics2D g) {
		  paintChildren(g);
	}
	}
