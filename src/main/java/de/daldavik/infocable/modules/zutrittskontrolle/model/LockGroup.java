/*
 * Named net object with a lazily created, mutable collection of long values that callers fill
 * through getWertList.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

import de.daldavik.infocable.model.core.AbstractNetObject;

import java.util.ArrayList;
import java.util.Collection;

public class LockGroup extends AbstractNetObject{

	private Collection<Long> wertList;

	public LockGroup(long id, String name) {
		super(id, name);

	}
	
	public Collection<Long> getWertList(){
		if(wertList==null){
			wertList= new ArrayList<Long>(2);
		}
		return wertList;
	}

}
