package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.Optional;

/**
 * Definition of {@link TextDbObject}s that belong to a compfile. Such a text is only visible
 * in scenes whose locality has the same compfile id.
 */
public interface CompfileTextDbObject extends TextDbObject {
	
	@Override
	default boolean isVisible(TextSymbol textSymbol) {
		boolean isVisible = TextDbObject.super.isVisible(textSymbol);
		// A compfile id of zero or below means no restriction. Otherwise a missing scene model or
		// locality counts as id 0, which never matches a positive id, so the text is hidden.
		if (isVisible && getCpfId() > 0) {
			isVisible = getCpfId() == Optional.ofNullable(textSymbol.getSceneModel())
				.map(LocalityUtil::getSceneModelLocality)
				.map(Locality::getCpfId)
				.orElse(0L)
			.longValue();
		}
		return isVisible;
	}
	
	/**
	 * Returns the compfile id of this {@link TextDbObject}.
	 * @return The compfile id of this {@link TextDbObject}.
	 */
	long getCpfId();
	

}
