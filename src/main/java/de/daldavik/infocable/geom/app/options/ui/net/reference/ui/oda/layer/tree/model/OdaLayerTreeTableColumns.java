package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.model;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerResourceUtil;

/**
 * Enumeration of the {@link OdaLayerTreeTableColumns}.
 */
public enum OdaLayerTreeTableColumns {

	/** Column that shows the name of the layer. */
	NAME("446d6640-b443-4819-a086-737e160a4ef0", 500),

	/** Column that shows the logical name of the layer. */
	LOG_NAME("45399d16-134a-4cad-8fbd-7d7826dc6201", 100),

	/** Column that shows whether it is loaded. */
	LOADED("2c7176e7-4859-48a4-ba3a-c6679f70818c", 100);

	private final String resourceKey;

	private final int defaultWidth;

	/**
	 * Constructor.
	 *
	 * @param key The resource key of the label.
	 * @param width The default width of the column.
	 */
	private OdaLayerTreeTableColumns(final String key, final int width) {
		// The label is resolved from this key at each getLabel call, not stored.
		resourceKey = key;
		defaultWidth = width;
	}

	/**
	 * @return The label of the column.
	 */
	public String getLabel() {
		return OdaLayerResourceUtil.getString(resourceKey);
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

}
