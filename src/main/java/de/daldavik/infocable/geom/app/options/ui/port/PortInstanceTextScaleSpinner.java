/*
 * Spinner for the global port instance text scale; each value change stores the scale, rescales
 * the port text symbols of the view panel and repaints it. After it is attached, it registers a
 * listener on its window that adds the change listener when the window is shown and removes it
 * when hidden. While hidden, edits do not reach the scene.
 */
package de.daldavik.infocable.geom.app.options.ui.port;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.app.options.res.FrontOptionsResourceUtil;
import de.daldavik.infocable.geom.app.options.util.port.PortTextSymbolControl;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class PortInstanceTextScaleSpinner extends JSpinner {

	private static final long serialVersionUID = -2827205940179966837L;
	/**
	 * Starts at 1.0, ranges from 0.1 to 100.0 in steps of 0.1. Being static, this one model is
	 * shared by every instance of the spinner.
	 */
	private static final SpinnerNumberModel TEXT_SPINNER_NUMBER_MODEL = new SpinnerNumberModel(1.0, 0.1, 100.0, 0.1);
	private final JSceneViewPanel<?, ?> jSceneViewPanel;
	private ComponentListener componentListener;
	private ChangeListener changeListener;

	public PortInstanceTextScaleSpinner(JSceneViewPanel<?, ?> viewPanel) {
		super(TEXT_SPINNER_NUMBER_MODEL);
		// Checked here because the change listener dereferences the panel on every edit.
		jSceneViewPanel = Objects.requireNonNull(viewPanel);
		init();
	}

	private void init() {
		// The value is set before the listener is added, so loading the stored scale does not
		// trigger a rescale.
		setValue(PortInstanceTextScale.getInstance().getScale());
		addChangeListener(getChangeListener());
		setToolTipText(FrontOptionsResourceUtil.getString("d8651c5f-f2c3-421d-a90c-b68bead16949"));
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Runs on the event queue after addNotify returns; if no window ancestor is found then, no
		// show/hide tracking is set up.
		SwingUtilities.invokeLater(() -> Optional.ofNullable(SwingUtilities.getWindowAncestor(this))
				.ifPresent(windowAncestor -> windowAncestor.addComponentListener(getComponentListener())));
	}

	private ComponentListener getComponentListener() {
		// Created once, so the same instance is always used.
		if (Objects.isNull(componentListener)) {
			componentListener = new ComponentAdapter() {

				@Override
				public void componentShown(ComponentEvent e) {
					// Re-adds the change listener that componentHidden removed.
					addChangeListener(getChangeListener());
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					removeChangeListener(getChangeListener());
				}
			};
		}
		return componentListener;
	}

	private ChangeListener getChangeListener() {
		// One cached instance is needed because removeChangeListener only removes the exact object
		// that was added.
		if (Objects.isNull(changeListener)) {
			changeListener = evt -> {
				// The cast relies on the model holding a Double, which the SpinnerNumberModel
				// built from double arguments does.
				PortInstanceTextScale.getInstance().setScale((double) getModel().getValue());
				PortTextSymbolControl.getInstance().scaleTextSymbols(jSceneViewPanel);
				// Repaints for any view dimension, unlike the text type combo box.
				jSceneViewPanel.revalidateRepaint();
			};
		}
		return changeListener;
	}
}
