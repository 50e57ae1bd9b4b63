/*
 * An installation type value, built directly or from a catalog attribute value whose parent
 * attribute is named INSTALLATIONSART, and sorted by its display name.
 */
package de.daldavik.infocable.model.instance.security;

import de.daldavik.infocable.model.catalog.AttributeValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Installationsart implements Comparable<Object> {
	/**
	 * A shared empty list that rejects modification.
	 */
	public static final List<Installationsart> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<Installationsart>(2));
	private long wert_id;
	private String name;
	private String wert;
	private String title;
	
	public Installationsart(long wert_id, String name, String wert, String title) {
		this.wert_id = wert_id;
		this.name = name;
		this.wert = wert;
		this.title = title;
	}
	
	public Installationsart(AttributeValue value) {
		// A missing parent, or one with any other name, throws with the value's text as the
		// message. Otherwise the label becomes the name and the parent's label becomes the title.
		if(value.getParent()==null || !value.getParent().getName().equals("INSTALLATIONSART")) throw new IllegalArgumentException(value.toString());
		this.wert_id = value.getId();
		this.name = value.getLabel();
		this.wert = value.getValue();
		this.title = value.getParent().getLabel();
	}
	
	public long getWert_id() {
		return wert_id;
	}
	public String getName() {
		return name;
	}
	public String getWert() {
		return wert;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public String toString() {
		return name!=null? name : super.toString();
	}
	
	/**
	 * Compares the toString results, so a null name falls back to Object's text; arguments that
	 * are not an Installationsart give 0.
	 */
	@Override
	public int compareTo(Object o) {
		int c = 0;
		if(o!=null && o instanceof Installationsart){
			c = this.toString().compareTo(((Installationsart)o).toString());
		}
		return c;
	}
	
}
