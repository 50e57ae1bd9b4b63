/*
 * Lists the ways a transform can be defined, each with a resource key for its display name. The
 * two static helpers return subsets for rotating and scaling, sharing ThreePoints. Because
 * toString delegates to getName, any component that shows a value through toString displays the
 * resolved text.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model;

import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

public enum TransformMethod {

    PointAngle("dd1fa743-961a-483a-9f07-35efa02b768f"),
    PointScale("e3d61e1d-dbc1-4bfa-99b9-e70c89e2ec43"),
    ThreePoints("3263c11d-248c-4950-b54d-4764d5b49059")
    
    ;
    
    private final String key;

	private TransformMethod(String key) {
	    this.key = key;
    }
	
	public String getName() {
	    return DxfReferencesResourceUtil.getString(key);
	}

	/**
	 * Builds a new array on each call, so callers may alter it without affecting later results.
	 */
	public static TransformMethod[] getRotateValues() {
	    return new TransformMethod[] { PointAngle, ThreePoints };
    }
	
	public static TransformMethod[] getScaleValues() {
	    return new TransformMethod[] { PointScale, ThreePoints };
    }

	@Override
    public String toString() {
		return getName();
    }
}
