/*
 * Combo box choosing the PortInstanceTextType used for port instance labels. Selecting an item
 * marks that type selected, rebuilds the port text symbols from the scene root and repaints 2D
 * views. It hooks its window, so the item listener is attached while the window is shown and
 * detached while it is hidden. Its addItemListener override skips duplicate listeners and always
 * queues a resync of the selection from PortInstanceTextType.getSelected().
 */
package de.daldavik.infocable.geom.app.options.ui.port;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.app.options.util.port.PortTextSymbolControl;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class PortInstanceTextTypeComboBox extends JComboBox<PortInstanceTextType> {

	private static final long serialVersionUID = 4734153185104825908L;
	private final JSceneViewPanel<?, ?> jSceneViewPanel;
	private ComponentListener componentListener;
	private ItemListener itemListener;

	public PortInstanceTextTypeComboBox(JSceneViewPanel<?, ?> jSceneViewPanel) {
		super(PortInstanceTextType.values());
		this.jSceneViewPanel = Objects.requireNonNull(jSceneViewPanel);

		setRenderer(new PortInstanceTextComboBoxRenderer());

		// Goes through the override below, so the listener is added once and a selection resync is
		// queued after construction.
		addItemListener(getUpdateItemListener());
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Deferred until after addNotify; with no window ancestor there is no show/hide tracking.
		SwingUtilities.invokeLater(() -> Optional.ofNullable(SwingUtilities.getWindowAncestor(this))
				.ifPresent(windowAncestor -> windowAncestor.addComponentListener(getComponentListener())));
	}

	private ComponentListener getComponentListener() {
		if (Objects.isNull(componentListener)) {
			componentListener = new ComponentAdapter() {

				@Override
				public void componentShown(ComponentEvent e) {
					// When the window is shown again, this re-adds the listener and also resyncs
					// the box from the stored selection.
					addItemListener(getUpdateItemListener());
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					// While detached, selection changes do not touch the scene or the stored type.
					removeItemListener(getUpdateItemListener());
				}
			};
		}
		return componentListener;
	}

	@Override
	public void addItemListener(ItemListener itemListener) {
		// Compares against the registered listeners with equals, so passing the cached listener
		// again adds nothing.
		if (Arrays.stream(getItemListeners()).noneMatch(l -> Objects.equals(l, itemListener))) {
			super.addItemListener(itemListener);
		}
		// Queued on every call, even when nothing was added; if the selection changes, the item
		// listener fires and updates the symbols.
		SwingUtilities.invokeLater(() -> setSelectedItem(PortInstanceTextType.getSelected()));
	}

	private ItemListener getUpdateItemListener() {
		if (Objects.isNull(itemListener)) {
			itemListener = evt -> {
				// Ignores the DESELECTED event for the old item; with no scene model loaded, the
				// choice is not stored on the enum either.
				if (evt.getStateChange() == ItemEvent.SELECTED && Objects.nonNull(jSceneViewPanel.getSceneModel())) {
					SceneModel<?> sceneModel = jSceneViewPanel.getSceneModel();
					((PortInstanceTextType) evt.getItem()).setSelected(true);
					PortTextSymbolControl.getInstance().updateTextSymbols(sceneModel.getSceneRoot());
					// Only two-dimensional views are repainted here.
					if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.TwoDimensional) {
						jSceneViewPanel.revalidateRepaint();
					}
				}
			};
		}
		return itemListener;
	}
}
