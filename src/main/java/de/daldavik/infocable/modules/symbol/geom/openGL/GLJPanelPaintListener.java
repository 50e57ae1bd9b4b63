package de.daldavik.infocable.modules.symbol.geom.openGL;

import java.awt.Graphics;

/**
 * Both hooks are empty by default, so implementors override only the ones they need.
 */
public interface GLJPanelPaintListener {

	default void paintComponent(Graphics g) {
	}

	default void eraseAll(){
	}
}
