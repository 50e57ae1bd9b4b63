/*
 * Swing OpenGL panel that renders the symbol view. The GL event listener is attached once the
 * panel joins a component hierarchy. It is then detached while the owning window is hidden and
 * reattached when the window is shown again. After each GL paint attempt, registered paint
 * listeners receive the same Graphics.
 */
package de.daldavik.infocable.modules.symbol.geom.openGL;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;

import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

public class SymbolViewGLJPanel extends GLJPanel {
	private static final long serialVersionUID = 1374407484962555610L;
	/**
	 * Transient and therefore null after deserialization. It is always reached through the lazy
	 * getter, which recreates it.
	 */
	private transient GLJPanelPaintListenerSupport glJPanelPaintListenerSupport;
	private final transient GLEventListener gLEventListener;

	public SymbolViewGLJPanel(JOdaSymbolView jOdaSymbolView) {
		super(new GLCapabilities(GLProfile.getDefault()));
		this.gLEventListener = new SymbolViewGLEventListener(jOdaSymbolView);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		addGLEventListener(gLEventListener);
		// The window ancestor must exist at this point, because the listener is attached directly
		// to it.
		SwingUtilities.getWindowAncestor(this).addComponentListener(createComponentListener());
	}

	private ComponentListener createComponentListener() {
		return new ComponentAdapter() {

			// Starts as true because addNotify has already added the GL listener. The flag keeps
			// repeated show or hide events from adding or removing that listener twice.
			private boolean componentShown = true;

			@Override
			public void componentShown(ComponentEvent evt) {
				if (!componentShown) {
					addGLEventListener(gLEventListener);
					componentShown = true;
				}
			}

			@Override
			public void componentHidden(ComponentEvent evt) {
				if (componentShown) {
					removeGLEventListener(gLEventListener);
					componentShown = false;
				}
			}
		};
	}

	@Override
	protected void paintComponent(Graphics g) {

		if (isShowing()) {
			try {
				super.paintComponent(g);
			} catch (GLException e) {
				// ignored, the paint listeners are still notified
			} finally {
				getGlJPanelPaintListenerSupport().paintComponent(g);
			}
		}
	}

	public void addGLJPanelPaintListener(GLJPanelPaintListener glJPanelPaintListener) {
		getGlJPanelPaintListenerSupport().addGLJPanelPaintListener(glJPanelPaintListener);
	}

	public void removeGLJPanelPaintListener(GLJPanelPaintListener glJPanelPaintListener) {
		getGlJPanelPaintListenerSupport().removeGLJPanelPaintListener(glJPanelPaintListener);
	}

	/**
	 * Creates the support on first use, so the add, remove and paint paths all share one instance.
	 */
	private GLJPanelPaintListenerSupport getGlJPanelPaintListenerSupport() {
		if (Objects.isNull(glJPanelPaintListenerSupport)) {
			glJPanelPaintListenerSupport = new GLJPanelPaintListenerSupport();
		}
		return glJPanelPaintListenerSupport;
	}
}
