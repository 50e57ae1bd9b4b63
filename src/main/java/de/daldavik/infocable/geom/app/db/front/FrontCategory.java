/*
 * Enumerates the front scene categories, each flagged as a net-object category, a text category
 * or, for DocumentCategory, neither; the static stream methods select constants by flag, in
 * declaration order.
 */
package de.daldavik.infocable.geom.app.db.front;

import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;

import java.util.Arrays;
import java.util.stream.Stream;

public enum FrontCategory implements SceneCategory {
	RootInstanceCategory(true, false),
	InstallationCategory(true, false),
	PathWayCategory(true, false),
	HtrTrCategory(true, false),
	PortCategory(true, false),
	PinCategory(true, false),
	SlotCategory(true, false),
	PpvCategory(true, false),
	
	InstanceTextCategory(false, true),
	FreeTextCategory(false, true),
	RuleTextCategory(false, true),
	DocumentCategory(false, false);
	
	private final boolean netObjectCategory;
	private final boolean textCategory;
	
	/**
	 * No constant sets both flags, so the two stream methods never return the same constant.
	 */
	private FrontCategory(boolean isNetObjectCategory, boolean isTextCategory) {
		this.netObjectCategory = isNetObjectCategory;
		this.textCategory = isTextCategory;
	}

	public static Stream<FrontCategory> streamNetObjectCategories() {
		return Arrays.stream(values())
				.filter(value -> value.isNetObjectCategory());
	}

	public boolean isNetObjectCategory() {
		return netObjectCategory;
	}
	
	public static Stream<FrontCategory> streamTextCategories() {
		return Arrays.stream(values())
				.filter(value -> value.isTextCategory());
	}	

	public boolean isTextCategory() {
		return textCategory;
	}
	
	@Override
	public String identifier() {
		return name();
	}

	/**
	 * The order is the declaration position, so RootInstanceCategory is 0 and DocumentCategory is
	 * 11; inserting or reordering constants shifts every later value.
	 */
	public int order() {
		return ordinal();
	}	
}
