package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;

/**
 * LabelGroup is the parent element of a group of labels.
 */
public class LabelGroup extends J2DTransformGroup{
	
	/**
	 * Empty subclass. It only marks a transform group as the parent of a set of labels.
	 */
	public LabelGroup(){
		super();
	}
}
