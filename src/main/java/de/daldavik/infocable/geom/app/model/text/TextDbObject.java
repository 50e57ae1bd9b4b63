package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Rotatable;
import de.daldavik.cafm.geom.scene.properties.Scalable;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.app.model.node.TextNetObjectSupplier;
import de.daldavik.infocable.geom.app.model.symbol.GeopinType;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.scene.InvalidatableSupport;
import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

/**
 * Definition of database objects that contain a {@link TextNetObject}.
 */
public interface TextDbObject extends IfcaDatabaseObject, TextNetObjectSupplier, Rotatable, Translatable, Scalable<Object>, InvalidatableSupport {
	
	/**
	 * Returns the text value of this object.
	 * @return The text value of this object.
	 */
    String getText();
	
	/**
	 * Sets the text value and returns a value that indicates whether the text value was changed.
	 * @return Information whether the text value was changed (<code>true</code>).
	 */
	boolean setText(String textValue);
	
	/**
	 * Returns the text height of this object.
	 * @return The text height of this object.
	 */
	double getTxtHeight();

	/**
	 * Returns the alignment of this object.
	 * @return The alignment of this object.
	 */
	int getAlignment();
	
	/**
	 * The invalidation methods do nothing by default, so a plain text object keeps no
	 * invalidatables.
	 */
	@Override
	default void invalidate() {
	}
	
	@Override
	default Invalidatable[] getInvalidatables() {
		return new Invalidatable[0];
	}

	@Override
	default void addInvalidatable(Invalidatable invalidatable) {
	}

	@Override
	default void removeInvalidatable(Invalidatable invalidatable) {
	}
	
	/**
	 * Sets the visibility of the given {@link TextSymbol} according to {@link #isVisible(TextSymbol)}.
	 */
	default void updateVisibility(final TextSymbol textSymbol) {
		final boolean visible = isVisible(textSymbol);
		textSymbol.setVisible(visible);
	}
	
	default boolean isVisible(final TextSymbol textSymbol) {
		// All four conditions must hold; evaluation stops at the first false one.
		return isSceneType(textSymbol.getSceneType()) && containsText() && isStructureTextOptionVisible(textSymbol) && isTextSymbolParentVisible(textSymbol);
	}
	
	boolean isSceneType(SceneType... sceneTypes);
	
	default boolean containsText() {
		// Null or whitespace-only text counts as no text, so such a symbol is hidden.
		return Optional.ofNullable(getText())
				.filter(t -> t.trim().length() > 0)
				.isPresent();
	}
	
	default boolean isStructureTextOptionVisible(final TextSymbol textSymbol) {
		final SceneType sceneType = textSymbol.getSceneType();
		// Visible if any structure visibility for the scene type shows the text net object; an
		// empty collection hides the text.
		return getStructureTextOptionVisibilities(sceneType).stream()
				.anyMatch(soi -> soi.isTextVisible(getTextNetObject()));
	}
	
	default boolean isTextSymbolParentVisible(final TextSymbol textSymbol) {
		final TextSymbolParent<?> textSymbolParent = textSymbol.getTextSymbolParent();
		// A missing or hidden parent hides the text.
		boolean visible = Optional.ofNullable(textSymbolParent)
			.filter(Visibility::isVisible)
		.isPresent();
		// In net scenes a geopin parent's visibility follows the net options for its geopin type.
		// A parent that is not a geopin keeps the visible result.
		if (visible && textSymbolParent.getSceneType() == SceneType.Net) {
			final Instance instance = SceneObjectWizard.getInstance(textSymbolParent);
			return GeopinType.getGeopinType(instance)
				.map(VisualizeNetOptions::isVisibleGeopinType)
			.orElse(visible);
		}
		return visible;
	}
	
	Collection<StructureVisibility> getStructureTextOptionVisibilities(SceneType sceneType);
	
	default Collection<StructureVisibility> getStructureVisibilities(StructureVisibility structureVisibility) {
		// Returns a new mutable list sized for two entries, so callers can add to it.
		final Collection<StructureVisibility> visibilities = new ArrayList<>(2);
		visibilities.add(structureVisibility);
		return visibilities;
	}

}
