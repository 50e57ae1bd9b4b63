/*
 * Builds a collapsible pane of zone text checkboxes, each bound to the visibility of one
 * ZoneTextType through ZoneOptionItemListener. The ZoneTextAll checkbox goes to the TitledPane
 * constructor, and the name, description, area and MinusZoneText boxes are laid out inside it with
 * RiverLayout.
 */
package de.daldavik.infocable.geom.app.options.ui.net.zone;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.infocable.geom.app.options.model.ZoneTextType;

import javax.swing.JCheckBox;

public class ZoneOptionsTitledPane extends TitledPane {

	private static final long serialVersionUID = 7217426388292427059L;

	public ZoneOptionsTitledPane(JSceneViewPanel<?, ?> netView) {
		// createCheckBox has to be static because it runs as a superclass constructor argument,
		// before this instance exists.
		super(createCheckBox(netView, ZoneTextType.ZoneTextAll), true);
		initUI(netView);
	}

	private void initUI(JSceneViewPanel<?, ?> netView) {
		setLayout(new RiverLayout());
		// The constraint strings go to RiverLayout, and MinusZoneText is the only box placed after
		// a "br" constraint.
		add(createCheckBox(netView, ZoneTextType.ZoneName));
		add("tab", createCheckBox(netView, ZoneTextType.ZoneDesc));
		add("tab hfill", createCheckBox(netView, ZoneTextType.ZoneArea));
		add("br hfill", createCheckBox(netView, ZoneTextType.MinusZoneText));
	}

	private static JCheckBox createCheckBox(JSceneViewPanel<?, ?> netView, ZoneTextType zoneTextType) {
		// The label is the enum's toString, and the initial check state is the type's current
		// visibility, so the box matches the stored option when built.
		JCheckBox checkBox = new JCheckBox(zoneTextType.toString(), zoneTextType.getVisible());
		checkBox.addItemListener(new ZoneOptionItemListener(zoneTextType::setVisible, netView));
		return checkBox;
	}
}
