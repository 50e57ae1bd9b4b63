package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Definition of structures that represent a division point (Geopunkt).
 *
 */
public enum GeopinType implements Predicate<Instance> {
	
	/** The "STUETZKNOTEN" type. */
	SUPPORT_NODE("STUETZKNOTEN"),
	/** The "UEBERGABEKNOTEN" type. */
	PROPERTY_POINT("UEBERGABEKNOTEN"),
	/** The "STEIGKNOTEN" type. */
	RISER("STEIGKNOTEN");
	
	private final String structureName;
	
	private GeopinType(String stName) {
		this.structureName = stName;
	}

	/**
	 * Checks whether an {@link Instance} is of the represented type.
	 * @return <code>true</code> if the given {@link Instance} is of the represented type.
	 * */
	@Override
	public boolean test(Instance t) {
		// A null instance, catalog object or structure counts as no match instead of throwing.
		return Optional.ofNullable(t)
				.map(Instance::getCatalogObject)
				.map(CatalogObject::getStructure)
				.filter(st -> st.isType(structureName))
				.isPresent();
	}
	
	/**
	 * Returns the matching {@link GeopinType} for the submitted {@link Instance}, if any.
	 * @return The matching {@link GeopinType} for the submitted {@link Instance}, if any.
	 */
	public static Optional<GeopinType> getGeopinType(Instance t) {
		if (Objects.isNull(t)) {
			return Optional.empty();
		}
		// Declaration order decides the result when a structure matches several types, so
		// reordering the constants can change which type is returned.
		return Arrays.stream(GeopinType.values())
				.filter(gpt -> gpt.test(t))
				.findFirst();
	}

}
