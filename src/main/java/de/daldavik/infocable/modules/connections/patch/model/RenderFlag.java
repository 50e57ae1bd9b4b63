/*
 * Lets an object report and change whether it should be drawn.
 */
package de.daldavik.infocable.modules.connections.patch.model;

public interface RenderFlag {
		
	boolean doRender();
	
	void setDoRender(boolean renderb);

}
