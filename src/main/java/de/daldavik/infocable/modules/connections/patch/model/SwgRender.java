/*
 * Pairs a signal path with a render switch that starts as true and is changed only through
 * setDoRender.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.connect.SignalPath;

public class SwgRender implements RenderFlag {
	
	private SignalPath swg;
	private boolean render = true;
	
	public SwgRender (SignalPath swg) {
		this.swg = swg;
	}
	
	public SignalPath getSwg() {
		return swg;
	}

	@Override
	public boolean doRender() {
		return this.render;
	}

	@Override
	public void setDoRender(boolean render) {
		this.render = render;
	}

}
