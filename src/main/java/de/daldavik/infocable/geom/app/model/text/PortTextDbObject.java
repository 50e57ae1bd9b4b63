package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;

import java.util.Objects;

/**
 * Definition of objects that wrap non-persistent text values for their {@link TextNetObject}s and the {@link TextDbObject}
 * interface in general. The text value shown depends on the selected {@link PortInstanceTextType}.
 */
public interface PortTextDbObject extends TextDbObject {
	
    @Override
	default boolean setText(String textValue) {
		// Each PortInstanceTextType has its own slot, indexed by ordinal. The array needs an entry
		// for every type.
		if (!Objects.equals(getTextValues()[PortInstanceTextType.getSelected().ordinal()], textValue)) {
			getTextValues()[PortInstanceTextType.getSelected().ordinal()] = textValue;
			return true;
		}
		return false;
	}

	@Override
	default String getText() {
		return getTextValues()[PortInstanceTextType.getSelected().ordinal()];
	}
    
	@Override
	default void invalidate() {
		// Only the NAME slot is refreshed from the text net object; the other slots keep their
		// values.
		getTextValues()[PortInstanceTextType.NAME.ordinal()] = this.getTextNetObject().getName();
	}
	
	String[] getTextValues();
	

}
