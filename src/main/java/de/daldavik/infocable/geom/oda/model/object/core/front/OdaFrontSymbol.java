/*
 * Defines the tree contract for front view nodes and derives root lookup, indexed child access and
 * parent-relative placement from it. getPathToRoot walks parent links upward, and getRoot takes
 * the top of that path. getChildAt and removeChildAt check the index against getChildCount before
 * touching the list. setPosition and setAngle treat their arguments as relative to the parent: the
 * point is mapped by the parent's block transform and the parent's angle is added before the
 * OdaNode default stores the result.
 */
package de.daldavik.infocable.geom.oda.model.object.core.front;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.oda.model.object.core.OdaNode;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Front view node. Provides methods intended for any child
 *    front node added to this front node.
 **/
public interface OdaFrontSymbol<T extends IfcaDatabaseObject> extends OdaNode<T> {
	
	/**
	 * Each node representing a child front view provides it's root front node on method call. 
	 **/
	default OdaFrontSymbol<?> getRoot() {
		// The path is ordered from the top down, so its first element is the root; a node without
		// a parent is its own root.
		return getPathToRoot().get(0);
	}
	
	default List<OdaFrontSymbol<?>> getPathToRoot() {
		List<OdaFrontSymbol<?>> pathToRoot = new ArrayList<>(2); 
		pathToRoot.add(this);
		// Each parent is inserted at index 0, so a chain C under B under A ends as [A, B, C].
		// Parent links must not form a cycle, or this loop does not end.
		while(Objects.nonNull(pathToRoot.get(0).getParent())) {
			pathToRoot.add(0, pathToRoot.get(0).getParent());
		}
		return pathToRoot;
	}
	
	void setParent(OdaFrontSymbol<?> parentFrontSymbol);
	
	OdaFrontSymbol<?> getParent();
	
	void addChild(OdaFrontSymbol<?> childFrontSymbol); 
	
	void removeChild(OdaFrontSymbol<?> childFrontSymbol);
	
	default OdaFrontSymbol<?> getChildAt(int index) {
		// Valid indices run from 0 to getChildCount() - 1; with two children, index 2 throws.
		if(index < 0 || index >= this.getChildCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		} 
		return this.getChildren().get(index);
	}
	
	default OdaFrontSymbol<?> removeChildAt(int index) {
		if(index < 0 || index >= this.getChildCount()) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		OdaFrontSymbol<?> childFrontSymbol = this.getChildren().get(index);
		// Removal goes through removeChild, so the child's parent link is cleared as well.
		this.removeChild(childFrontSymbol);
		return childFrontSymbol;
	}
	
	int getChildCount(); 
	
	List<OdaFrontSymbol<?>> getChildren();
	
	@Override
	default boolean setPosition(OdGePoint3d newPosition) {
		OdaFrontSymbol<?> parentSymbol = this.getParent();
		if(Objects.nonNull(parentSymbol)) {
			// The given point is taken as local to the parent and mapped by the parent's block
			// transform; a symbol without a parent uses it unchanged.
			newPosition = newPosition.transformBy(parentSymbol.blocktransform());
		}
		return OdaNode.super.setPosition(newPosition);
	}
	
	@Override
	default boolean setAngle(double newRadians) {
		OdaFrontSymbol<?> parentSymbol = this.getParent();
		if(Objects.nonNull(parentSymbol)) {
			// Angles add up: a child set to 0.5 rad under a parent at 1.0 rad is stored as 1.5
			// rad.
			newRadians = newRadians + parentSymbol.getAngle();
		}
		return OdaNode.super.setAngle(newRadians);
	}
	
}
