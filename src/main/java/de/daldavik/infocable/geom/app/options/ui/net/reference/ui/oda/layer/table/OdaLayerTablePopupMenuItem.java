package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerTableIcons;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * OdaLayer context menu.
 */
enum OdaLayerTablePopupMenuItem {
	/**
	 * The string is a resource key for the label, not display text. ON carries visibility true,
	 * which getVisibility hands back as the value to set.
	 */
	ON("36e1e04c-c54a-4ad7-9305-642911806276", true) {

		@Override
		Icon getIcon() {
			return OdaLayerTableIcons.BLACK_DOT_ICON;
		}

	},
	OFF("118dfa08-d8a4-4faf-81f1-88ab71dd44c4", false) {

		@Override
		Icon getIcon() {
			return OdaLayerTableIcons.WHITE_DOT_ICON;
		}

	};

	private final String resourceKey;

	private final boolean visibility;

	/**
	 * The name parameter is stored as the resource key, which getLabel resolves each time it is
	 * called.
	 */
	OdaLayerTablePopupMenuItem(final String name, final boolean visibility) {
		resourceKey = name;
		this.visibility = visibility;
	}

	/**
	 * Creates a {@link JMenuItem} with the label and icon.
	 *
	 * @return {@link JMenuItem}.
	 */
	JMenuItem createJMenuItem() {
		// The label is looked up on every call, so each new menu item picks up the current
		// resource text.
		return new JMenuItem(getLabel(), getIcon());
	}

	/**
	 * @return The {@link Icon} for the {@link JMenuItem}.
	 */
	abstract Icon getIcon();

	/**
	 * @return The label for the {@link JMenuItem}.
	 */
	String getLabel() {
		return OdaLayerResourceUtil.getString(resourceKey);
	}

	/**
	 * @return The new visibility value to set.
	 */
	boolean getVisibility() {
		return visibility;
	}

}
