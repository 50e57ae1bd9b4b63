/*
 * Keeps a parent link and a lazily created child list for a front view symbol, so that symbols
 * form a tree. addChild detaches the child from any earlier parent, appends it here and points it
 * back to this symbol. removeChild drops it and clears its parent. setParent alone only stores the
 * link and touches neither child list, so both sides stay consistent only when callers go through
 * addChild and removeChild.
 */
package de.daldavik.infocable.geom.oda.model.object.core.front;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public abstract class AbstractOdaFrontViewSymbol<T extends NetObject> extends AbstractOdaNetObject<T>
		implements OdaFrontSymbol<T> {
	
	private OdaFrontSymbol<?> parentFrontSymbol;
	private List<OdaFrontSymbol<?>> children;
	
	protected AbstractOdaFrontViewSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
		super(odaSceneCategory, odDbHandle, netObject);
	}
	
	@Override
	public void setParent(OdaFrontSymbol<?> parentFrontSymbol) {
		if(!Objects.equals(this.parentFrontSymbol, parentFrontSymbol)) {
			this.parentFrontSymbol = parentFrontSymbol;
		}
	}
	
	@Override
	public OdaFrontSymbol<?> getParent() {
		return this.parentFrontSymbol;
	}
	
	@Override
	public void addChild(OdaFrontSymbol<?> childFrontSymbol) {
		// Null children and children already in the list are ignored, so addChild never adds the
		// same symbol twice.
		if(Objects.nonNull(childFrontSymbol) && !this.getChildren().contains(childFrontSymbol)) {
			// The child is taken out of its previous parent's list first, so it is not listed
			// under two parents at once.
			Optional.ofNullable(childFrontSymbol.getParent()).ifPresent(oldParentSymbol -> {
				oldParentSymbol.removeChild(childFrontSymbol);
			});
			this.getChildren().add(childFrontSymbol);
			childFrontSymbol.setParent(this);
		}
	}
	
	@Override
	public void removeChild(OdaFrontSymbol<?> childFrontSymbol) {
		if(this.getChildren().remove(childFrontSymbol)) {
			childFrontSymbol.setParent(null);
		}
	}
	
	@Override
	public int getChildCount() {
		// Reads the field rather than calling getChildren so that counting does not create the
		// list; a symbol that never had children reports 0.
		return Optional.ofNullable(this.children).map(List::size).orElse(0);
	}
	
	@Override
	public List<OdaFrontSymbol<?>> getChildren() {
		if(Objects.isNull(this.children)) {
			// Created on first access with room for two entries, and wrapped so that each single
			// list call is synchronized.
			this.children = Collections.synchronizedList(new ArrayList<>(2));
		}
		return this.children;
	}
	
}
