/*
 * Names the pivot, start and end points of a rotation, each holding a resource key that getStatus
 * turns into text through DxfReferencesResourceUtil at each call.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model;

import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

public enum RotatePoint {

    Pivot("5671ce51-9f86-4ad6-a8ee-49b9082442e1"), Start("c3f4761b-3410-497c-b799-e13ad30958d4"), End("9549064a-2f39-4cbc-9ba3-5cf1a0a25d00"),
    
    ;
    
    private final String statusKey;

	private RotatePoint(String statusKey) {
	    this.statusKey = statusKey;
    }
	
	public String getStatus() {
	    return DxfReferencesResourceUtil.getString(statusKey);
	}
}
