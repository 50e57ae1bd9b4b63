package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import javax.swing.Icon;

/**
 * Adapter of {@link AbstractSelectableRenderer}
 * <p>
 * Use {@link IfcaStringConverter} for text and tooltip text rendering and {@link IfcaIconConverter} for icon rendering.
 */
public class JSelectableRendererAdapter<T> extends AbstractSelectableRenderer<T> {

	/**
	 * Stateless; all conversion is delegated to the static converters.
	 */
	public JSelectableRendererAdapter() {
		;
	}

	/**
	 * converts the argument object into a text using {@link IfcaStringConverter#getText(Object)}, see there.
	 */
	@Override
	public String getText(Object object) {
		// An empty Optional from the converter becomes null, the same contract as
		// DefaultSelectableRenderer.
		return IfcaStringConverter.getText(object).orElse(null);
	}

	/**
	 * converts the argument object into a tooltip text using {@link IfcaStringConverter#getToolTipText(Object)}, see there.
	 */
	@Override
	public String getToolTipText(Object object) {
		return IfcaStringConverter.getToolTipText(object).orElse(null);
	}

	/**
	 * converts the argument object into a small icon using {@link IfcaIconConverter#getIcon(Object, ImgSize)}, see there.
	 */
	@Override
	public Icon getIcon(Object object) {
		// Always requests the small icon size, matching the table's single-line rows.
		return IfcaIconConverter.getIcon(object, ImgSize.SMALL).orElse(null);
	}

}
