/*
 * Names the origin, reference and end points of a scaling, each holding a resource key that
 * getStatus resolves through DxfReferencesResourceUtil at each call rather than storing text.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model;

import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

public enum ScalePoint {

    Origin("e9f82d84-8402-46a2-aba8-3808dc73b54d"), Reference("1295686e-c3e5-4ebe-833d-8dae785336fd"), End("ff102ad7-b5b3-4d28-9093-40c005d1d3ca"),
    
    ;

	private final String statusKey;

	private ScalePoint(String statusKey) {
	    this.statusKey = statusKey;
    }
	
	public String getStatus() {
	    return DxfReferencesResourceUtil.getString(statusKey);
	}
}
