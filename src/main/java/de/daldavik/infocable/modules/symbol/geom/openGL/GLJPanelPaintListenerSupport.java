/*
 * Fans paint and erase calls out to a set of registered listeners. Listeners are added only once
 * and kept in registration order. The list is guarded by its own lock, and each dispatch iterates
 * over a snapshot.
 */
package de.daldavik.infocable.modules.symbol.geom.openGL;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

class GLJPanelPaintListenerSupport implements GLJPanelPaintListener {
	private final List<GLJPanelPaintListener> glJPanelPaintListeners = new ArrayList<>(2);

	@Override
	public void paintComponent(Graphics g) {

		for (GLJPanelPaintListener glJPanelPaintListener : getGlJPanelPaintListeners()) {
			glJPanelPaintListener.paintComponent(g);
		}
	}

	@Override
	public void eraseAll() {

		for (GLJPanelPaintListener glJPanelPaintListener : getGlJPanelPaintListeners()) {
			glJPanelPaintListener.eraseAll();
		}
	}

	/**
	 * Copies the list while holding the lock. Listeners can therefore add or remove listeners
	 * during a dispatch, and the callbacks run without holding the lock.
	 */
	private GLJPanelPaintListener[] getGlJPanelPaintListeners() {
		synchronized (glJPanelPaintListeners) {
			return glJPanelPaintListeners.toArray(new GLJPanelPaintListener[glJPanelPaintListeners.size()]);
		}
	}

	void addGLJPanelPaintListener(GLJPanelPaintListener glJPanelPaintListener) {
		synchronized (glJPanelPaintListeners) {
			// A listener that is already registered, compared by equals, is ignored. Removing an
			// absent listener does nothing.
			if (!glJPanelPaintListeners.contains(glJPanelPaintListener)) {
				glJPanelPaintListeners.add(glJPanelPaintListener);
			}
		}
	}

	void removeGLJPanelPaintListener(GLJPanelPaintListener glJPanelPaintListener) {
		synchronized (glJPanelPaintListeners) {
			glJPanelPaintListeners.remove(glJPanelPaintListener);
		}
	}
}
