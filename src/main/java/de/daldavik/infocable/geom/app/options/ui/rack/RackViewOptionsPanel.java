/*
 * Builds the rack view options panel, with checkboxes for patches, hover patches, instance and
 * catalog attachment layers, fit view and single-rack mode, plus port text type, scale and
 * free/rule text controls supplied through the superclass hooks. Each checkbox writes its option
 * to the RackViewOptions singleton or to a structure visibility singleton. Property change
 * listeners for showPatches and canAddRacks push changes made elsewhere back into their
 * checkboxes. They are resynced and re-registered in addNotify and removed in removeNotify.
 * Attachment toggles switch a layer of the view's drawing database on a SwingWorker, with the
 * checkbox disabled until the switch finishes.
 */
package de.daldavik.infocable.geom.app.options.ui.rack;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.options.model.structure.rack.AbstractRackStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.res.RackOptionsResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.JSceneViewOptionPanel;
import de.daldavik.infocable.geom.app.options.ui.port.PortInstanceTextScaleSpinner;
import de.daldavik.infocable.geom.app.options.ui.port.PortInstanceTextTypeComboBox;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortFreeTextSymbolControl;
import de.daldavik.infocable.geom.app.options.util.port.PortRuleTextSymbolControl;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class RackViewOptionsPanel extends JSceneViewOptionPanel {

	private static final long serialVersionUID = 6099082274211504919L;
	/**
	 * Kept as a field so this exact instance can be removed and re-added, both around checkbox
	 * writes and in addNotify/removeNotify.
	 */
	private final transient PropertyChangeListener showPatchesPropertyChangeListener;
	/**
	 * Not final because createShowOnlyOneRackCheckBox assigns it during the constructor.
	 */
	private transient PropertyChangeListener canAddRacksPropertyChangeListener;

	private static final Icon ICON_INSTANCE_DOCUMENTS = IfcaImg.getIcon(IconName.DOCUMENTS, ImgSize.SMALL);
	private static final Icon ICON_CATALOG_DOCUMENTS = IfcaImg.getIcon(IconName.DOCUMENTS_CATALOG, ImgSize.SMALL);

	public RackViewOptionsPanel(JSceneViewPanel<?, ?> jSceneViewPanel) {
		super(jSceneViewPanel);

		TitledPane titledPane = new TitledPane(RackOptionsResourceUtil.getString("5f8d2601-5c8d-4f35-80c1-2f811857c70a"), true);
		titledPane.setLayout(new RiverLayout());
		JCheckBox schowPatchesCheckBox = new JCheckBox(RackOptionsResourceUtil.getString("ba40792e-dd4a-472e-b37c-eb3fcdaafa0c"), RackViewOptions.getInstance().showPatches());
		// Pushes showPatches changes into the checkbox; the cast expects the event to carry a
		// Boolean.
		showPatchesPropertyChangeListener = evt -> {
			schowPatchesCheckBox.setSelected((boolean) evt.getNewValue());
		};
		RackViewOptions.getInstance().addPropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);

		schowPatchesCheckBox.addItemListener(evt -> {
			boolean b = evt.getStateChange() == ItemEvent.SELECTED;
			// The listener is detached around the write, so the option's own event does not call
			// setSelected back on the checkbox that fired it. It is reattached right after.
			RackViewOptions.getInstance().removePropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);
			RackViewOptions.getInstance().showPatches(b);
			RackViewOptions.getInstance().addPropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);
		});
		titledPane.add("br", schowPatchesCheckBox);

		JCheckBox cb = new JCheckBox(RackOptionsResourceUtil.getString("95d7da5c-58e3-4acb-95c9-7f2638eeae9b"), RackViewOptions.getInstance().showPatchesHover());
		cb.addItemListener(evt -> {
			boolean b = evt.getStateChange() == ItemEvent.SELECTED;
			RackViewOptions.getInstance().showPatchesHover(b);
		});
		// A blank label is placed on the new row before the hover checkbox.
		titledPane.add("br", new JLabel(" "));
		titledPane.add(cb);

		add("br hfill", titledPane);

		// Added between the patch pane and the fit view pane, in that order.
		putAttachmentOptionsToPanel();

		// Fit view
		titledPane = new TitledPane(RackOptionsResourceUtil.getString("65ee7996-f219-4efb-abb6-fd6c6d3a2512"), true);
		titledPane.setLayout(new RiverLayout());

		cb = new JCheckBox(RackOptionsResourceUtil.getString("d3a5d635-1327-4a1c-a2f0-5f9a4b22b58a"), RackViewOptions.getInstance().fitView());
		cb.addItemListener(evt -> {
			RackViewOptions.getInstance().fitView(evt.getStateChange() == ItemEvent.SELECTED);
		});
		titledPane.add(cb);
		// This call also assigns canAddRacksPropertyChangeListener, which addNotify dereferences,
		// so it must run in the constructor.
		titledPane.add("br", createShowOnlyOneRackCheckBox());

		add("br hfill", titledPane);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Each time the panel is attached, the checkbox is first set from the current value,
		// because changes made while it was detached were not heard.
		showPatchesPropertyChangeListener.propertyChange(new PropertyChangeEvent(this, RackViewOptions.PROPERTY_SHOWPATCHES, null, RackViewOptions.getInstance().showPatches()));
		// Removing before adding keeps repeated addNotify calls, and the constructor's first
		// registration, from stacking listeners.
		RackViewOptions.getInstance().removePropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);
		RackViewOptions.getInstance().addPropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);
		// The same resync and re-registration is done for canAddRacks, fed with addRacks().
		canAddRacksPropertyChangeListener.propertyChange(new PropertyChangeEvent(this, RackViewOptions.PROPERTY_CAN_ADD_RACKS, null, RackViewOptions.getInstance().addRacks()));
		RackViewOptions.getInstance().removePropertyChangeListener(RackViewOptions.PROPERTY_CAN_ADD_RACKS, canAddRacksPropertyChangeListener);
		RackViewOptions.getInstance().addPropertyChangeListener(RackViewOptions.PROPERTY_CAN_ADD_RACKS, canAddRacksPropertyChangeListener);
	}

	@Override
	public void removeNotify() {
		// Detached while the panel is not displayable, so the singleton stops updating these
		// checkboxes.
		RackViewOptions.getInstance().removePropertyChangeListener(RackViewOptions.PROPERTY_SHOWPATCHES, showPatchesPropertyChangeListener);
		RackViewOptions.getInstance().removePropertyChangeListener(RackViewOptions.PROPERTY_CAN_ADD_RACKS, canAddRacksPropertyChangeListener);
		super.removeNotify();
	}

	private JCheckBox createShowOnlyOneRackCheckBox() {
		RackViewOptions rackViewOptions = RackViewOptions.getInstance();
		// The meaning is inverted: the box is selected when addRacks() is false.
		JCheckBox showOnlyOneRackCheckBox = new JCheckBox(RackOptionsResourceUtil.getString("013f5cc7-2068-4156-b51c-bc9941f50775"), !rackViewOptions.addRacks());
		// Deselecting the box allows adding racks again.
		showOnlyOneRackCheckBox.addItemListener(evt -> rackViewOptions.setAddRacks(evt.getStateChange() == ItemEvent.DESELECTED));
		// Selects the box when the new value is Boolean.FALSE and deselects it for anything else,
		// including null.
		canAddRacksPropertyChangeListener = evt -> showOnlyOneRackCheckBox.setSelected(evt.getNewValue() == Boolean.FALSE);
		// This first registration is replaced by the remove/add pair in addNotify.
		rackViewOptions.addPropertyChangeListener(RackViewOptions.PROPERTY_CAN_ADD_RACKS, canAddRacksPropertyChangeListener);
		return showOnlyOneRackCheckBox;
	}

	private void putAttachmentOptionsToPanel() {
		TitledPane titledPane = new TitledPane(RackOptionsResourceUtil.getString("3cb227c1-b4c8-4a75-a7d9-05f72a6795f8"), true);
		titledPane.setLayout(new RiverLayout());

		titledPane.add("br", createInstanceDocumentsCheckPanel());
		titledPane.add("br", createCatalogDocumentsCheckPanel());

		add("br hfill", titledPane);
	}

	private JPanel createInstanceDocumentsCheckPanel() {
		JCheckBox instanceDocumentsCheckBox = createInstanceAttachmentsCheckBox();
		JLabel checkBoxLabel = createAttachmentsCheckBoxLabel(instanceDocumentsCheckBox, "937cb4f6-58f7-40a5-b6c1-6fb7baf8de68", ICON_INSTANCE_DOCUMENTS);
		return createCheckBoxPanel(instanceDocumentsCheckBox, checkBoxLabel);
	}

	private JPanel createCatalogDocumentsCheckPanel() {
		JCheckBox catalogDocumentsCheckBox = createCatalogAttachmentsCheckBox();
		JLabel checkBoxLabel = createAttachmentsCheckBoxLabel(catalogDocumentsCheckBox, "b548b8f4-8d51-420e-b72b-8f259fad85bb", ICON_CATALOG_DOCUMENTS);
		return createCheckBoxPanel(catalogDocumentsCheckBox, checkBoxLabel);
	}

	private JPanel createCheckBoxPanel(JCheckBox checkBox, JLabel checkBoxLabel) {
		// Zero gaps keep the icon label right next to its checkbox.
		JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jPanel.add(checkBox);
		jPanel.add(checkBoxLabel);
		return jPanel;
	}

	private JCheckBox createInstanceAttachmentsCheckBox() {
		JCheckBox instanceCheckBox = new JCheckBox();
		// The state is set before the listener exists, so the initial value does not switch the
		// layer.
		instanceCheckBox.setSelected(RackViewOptions.getInstance().isAttachmentShowInstanceOption());
		instanceCheckBox.addItemListener(evt -> {
			// Disables the checkbox while the layer change runs. The layer is switched off when
			// the box is deselected, then the option is stored.
			setIsOff(instanceCheckBox::setEnabled, OdaLayer.InstanceDocumentLayer, evt.getStateChange() == ItemEvent.DESELECTED);
			RackViewOptions.getInstance().setAttachmentShowInstanceOption(evt.getStateChange() == ItemEvent.SELECTED);
		});
		return instanceCheckBox;
	}

	private JCheckBox createCatalogAttachmentsCheckBox() {
		JCheckBox catalogCheckBox = new JCheckBox();
		catalogCheckBox.setSelected(RackViewOptions.getInstance().isAttachmentShowCatalogOption());
		catalogCheckBox.addItemListener(evt -> {
			setIsOff(catalogCheckBox::setEnabled, OdaLayer.CatalogDocumentLayer, evt.getStateChange() == ItemEvent.DESELECTED);
			RackViewOptions.getInstance().setAttachmentShowCatalogOption(evt.getStateChange() == ItemEvent.SELECTED);
		});
		return catalogCheckBox;
	}

	private JLabel createAttachmentsCheckBoxLabel(JCheckBox jCheckBox, String resourceKey, Icon icon) {
		// The label carries the text and icon because the checkbox has none; clicks on the label
		// toggle the checkbox.
		JLabel checkBoxLabel = new JLabel(RackOptionsResourceUtil.getString(resourceKey), icon, SwingConstants.LEFT);
		checkBoxLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				// getClickCount() > 0 holds for every click, so each left click toggles.
				// setSelected fires the checkbox's item listener just as a direct click does.
				if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() > 0) {
					jCheckBox.setSelected(!jCheckBox.isSelected());
				}
			}
		});
		return checkBoxLabel;
	}

	/**
	 * Calls setzeGueltig(false), switches the layer off the event thread, and calls
	 * setzeGueltig(true) in done(). done() runs on the event thread after doInBackground ends,
	 * even if it threw.
	 */
	private void setIsOff(Gueltigkeit gueltigkeit, OdaLayer odaLayer, boolean setIsOff) {
		gueltigkeit.setzeGueltig(false);
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// Only a JOdaSceneViewPanel provides the drawing database. For any other panel, or
				// none, the layer is left alone and the worker still re-enables the checkbox.
				Optional.ofNullable(getJSceneViewPanel())
						.filter(viewPanel -> viewPanel instanceof JOdaSceneViewPanel)
						.map(viewPanel -> ((JOdaSceneViewPanel) viewPanel).getOdDbDatabase())
						.ifPresent(odDbDatabase -> {
							// Redraws only when OdaLayerUtil.setIsOff returns true.
							if (OdaLayerUtil.setIsOff(odDbDatabase, odaLayer.name(), setIsOff)) {
								OpenGLPainted.display(odDbDatabase);
							}
						});
				return null;
			}

			@Override
			protected void done() {
				gueltigkeit.setzeGueltig(true);
			}
		}.execute();
	}

	@Override
	protected JComponent createAdditionalInstanceOptions() {
		// Two label/control rows: the port text type combo box and the text scale spinner.
		DialogLayout dialogLayout = new DialogLayout(5, 5, 2, 0);
		JPanel jPanel = new JPanel(dialogLayout);

		jPanel.add(new JLabel(RackOptionsResourceUtil.getString("e1417a78-3aac-4068-9ada-17be1b2278e2")));
		jPanel.add(createPortInstanceTextTypeComboBox());

		jPanel.add(new JLabel(RackOptionsResourceUtil.getString("8a55f394-3cce-4ea1-84cd-fd7f7bf4fdff")));
		jPanel.add(createPortInstanceTextScaleSpinner());

		return jPanel;
	}

	private PortInstanceTextTypeComboBox createPortInstanceTextTypeComboBox() {
		return new PortInstanceTextTypeComboBox(getJSceneViewPanel());
	}

	private JSpinner createPortInstanceTextScaleSpinner() {
		return new PortInstanceTextScaleSpinner(getJSceneViewPanel());
	}

	@Override
	protected JComponent createAdditionalFreeOptions() {
		JPanel panel = new JPanel(new RiverLayout());
		// The free and rule text checkboxes share the same resource key for their label.
		JCheckBox checkBox = createCheckBox(RackFreeTextStructureVisibility.getInstance(), "022f9500-f61f-4cd5-b096-8fcecbd5ec6d", PortFreeTextSymbolControl.getInstance());
		panel.add(checkBox);
		return panel;
	}

	@Override
	protected JComponent createAdditionalRuleOptions() {
		JPanel panel = new JPanel(new RiverLayout());
		JCheckBox checkBox = createCheckBox(RackRuleTextStructureVisibility.getInstance(), "022f9500-f61f-4cd5-b096-8fcecbd5ec6d", PortRuleTextSymbolControl.getInstance());
		panel.add(checkBox);
		return panel;
	}

	private JCheckBox createCheckBox(AbstractRackStructureVisibility rackTextVisibility, String resourceKey, TextSymbolControl textNodeUpdate) {
		// The initial state comes from isShowPorts of the given visibility singleton.
		JCheckBox checkBox = new JCheckBox(RackOptionsResourceUtil.getString(resourceKey), rackTextVisibility.isShowPorts());

		ItemListener itemListener = createItemListener(rackTextVisibility, textNodeUpdate);
		checkBox.addItemListener(itemListener);
		// Mirrors visibility changes made elsewhere into the checkbox. setSelected with an
		// unchanged state fires no item event, so this does not loop back.
		rackTextVisibility.addPropertyChangeListener(evt -> checkBox.setSelected((boolean) evt.getNewValue()));

		return checkBox;
	}

	private ItemListener createItemListener(AbstractRackStructureVisibility rackTextVisibility, TextSymbolControl textNodeUpdate) {
		return evt -> {
			// Visibility is set before the symbols are rebuilt, so the rebuild reads the new
			// value; only two-dimensional views are repainted.
			SceneModel<?> sceneModel = getJSceneViewPanel().getSceneModel();
			rackTextVisibility.setShowPorts(evt.getStateChange() == ItemEvent.SELECTED);
			textNodeUpdate.updateTextSymbols(sceneModel.getSceneRoot());
			if (getJSceneViewPanel().getSceneViewDimension() == SceneViewDimension.TwoDimensional) {
				getJSceneViewPanel().revalidateRepaint();
			}
		};
	}
}
