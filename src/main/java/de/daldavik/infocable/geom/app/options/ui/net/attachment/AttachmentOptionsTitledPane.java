/*
 * Shows two check boxes, one for each attachment display option, and binds each both ways to a
 * BooleanOption. A user change, made by clicking the box or its label, writes the new state to the
 * option on a SwingWorker thread while the box stays disabled. A change made to the option
 * elsewhere is pushed back into the box through a property change listener. The pane title and the
 * labels come from the attachment resource bundle.
 */
package de.daldavik.infocable.geom.app.options.ui.net.attachment;

import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowCatalogOption;
import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowInstanceOption;
import de.daldavik.infocable.geom.app.options.ui.net.attachment.res.NetViewAttachmentOptionsResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class AttachmentOptionsTitledPane extends TitledPane {

    private static final long serialVersionUID = -1587323569503275991L;

    private static final String TITLE = NetViewAttachmentOptionsResourceUtil.getString("79d88f88-ab1e-4e02-b370-bb148650b3f2");

    private static final Icon ICON_INSTANCE = IfcaImg.getIcon(IconName.DOCUMENTS, ImgSize.SMALL);

    private static final Icon ICON_CATALOG = IfcaImg.getIcon(IconName.DOCUMENTS_CATALOG, ImgSize.SMALL);

    public AttachmentOptionsTitledPane() {
	super(TITLE);

	initUi();
    }

    private void initUi() {
	setLayout(new BorderLayout());
	add(BorderLayout.CENTER, createContentPanel());
    }

    private JPanel createContentPanel() {
	final var contentPanel = new JPanel(new RiverLayout(5, 5));

	// The empty border only adds 5 pixels below the content.
	contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

	contentPanel.add("hfill", createCheckBoxComponent("ec377d66-a718-4639-a558-dda6b18d56b9",
		AttachmentOptionsTitledPane.ICON_INSTANCE, NetAttachmentShowInstanceOption.getInstance()));
	contentPanel.add("br hfill", createCheckBoxComponent("a96575ec-1b8c-48bd-8904-a77205715b28",
		AttachmentOptionsTitledPane.ICON_CATALOG, NetAttachmentShowCatalogOption.getInstance()));

	return contentPanel;
    }

    private JComponent createCheckBoxComponent(final String labelResourceKey, final Icon icon, final BooleanOption booleanOption) {
	// The box starts with the option's current value, and the item listener is attached only
	// afterwards, so this initial state is not written back.
	final JCheckBox checkBox = new JCheckBox(null, null, booleanOption.getValue());

	final var checkBoxLabel = createNodeCheckBoxLabel(labelResourceKey, icon);

	final var itemListener = createItemListener(checkBox, booleanOption::setValue);
	checkBox.addItemListener(itemListener);
	addToggleMouseListener(checkBox, checkBoxLabel);

	// The item listener is detached while the box is updated, so a value arriving from the option
	// does not start another background write of the same value.
	booleanOption.addPropertyChangeListener(evt -> {
	    checkBox.removeItemListener(itemListener);
	    checkBox.setSelected((boolean) evt.getNewValue());
	    checkBox.addItemListener(itemListener);
	});

	return createCheckBoxPanel(checkBoxLabel, checkBox);
    }

    private JLabel createNodeCheckBoxLabel(final String resourceKey, final Icon icon) {
	return new JLabel(NetViewAttachmentOptionsResourceUtil.getString(resourceKey), icon, SwingConstants.LEFT);
    }

    private void addToggleMouseListener(final JCheckBox checkBox, final JLabel checkBoxLabel) {
	checkBoxLabel.addMouseListener(new MouseAdapter() {

	    @Override
	    public void mouseClicked(MouseEvent e) {
		// Toggling the box fires its item listener, so a label click takes the same path as a
		// click on the box itself.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 0) {
		    checkBox.setSelected(!checkBox.isSelected());
		}
	    }
	});
    }

    private ItemListener createItemListener(final JCheckBox checkBox, final Consumer<Boolean> consumer) {
	return evt -> {

	    // The box stays disabled until the background write's done() runs on the event thread and
	    // enables it again.
	    checkBox.setEnabled(false);

	    new SwingWorker<Void, Void>() {
		@Override
		protected Void doInBackground() throws Exception {
		    // SELECTED maps to true and DESELECTED to false; this runs off the event thread.
		    consumer.accept(evt.getStateChange() == ItemEvent.SELECTED);

		    return null;
		}

		@Override
		protected void done() {
		    checkBox.setEnabled(true);
		}
	    }.execute();
	};
    }

    private JPanel createCheckBoxPanel(final JLabel checkBoxLabel, final JCheckBox checkBox) {
	final var panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	// The box comes first and the label second, left-aligned with no gaps.
	panel.add(checkBox);
	panel.add(checkBoxLabel);

	return panel;
    }
}
