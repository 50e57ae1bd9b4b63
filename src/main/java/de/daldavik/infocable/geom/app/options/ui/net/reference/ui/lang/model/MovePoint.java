/*
 * Names the two points picked during a move, each holding a resource key that getStatus resolves
 * through DxfReferencesResourceUtil on every call instead of caching the text.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model;

import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

public enum MovePoint {

    First("1cfd0427-b26e-4407-9545-ab753ce4cc84"), Second("06945d3b-1837-4af4-9e4c-8fd02f7c2255"),
    
    ;
    
    private final String statusKey;

	private MovePoint(String statusKey) {
	    this.statusKey = statusKey;
    }
	
	public String getStatus() {
	    return DxfReferencesResourceUtil.getString(statusKey);
	}
	
}
