package de.daldavik.infocable.model.status;

import java.util.Arrays;
import java.util.Objects;

/**
 * Type of status meaning
 */
public enum IsType {
	MERGE("M"),	
	
	/**  Represents a set/unset status */
	WARNING("W"),

	/** Attribute is write protect  */
	LOCK("S"),
		
	/**  Represents a set/unset status */
	INFORMATION("I");
	
	private final String sign;

	private IsType(final String sign) {
		this.sign = sign;
	}

	public static IsType getIsType(final String sign) {
		// Matches signs case-insensitively, for example "w" gives WARNING. Unknown signs give
		// null.
		return Arrays.asList(IsType.values()).stream().filter(isType -> {
			if (Objects.compare(
					isType
						.sign, sign,
					String.CASE_INSENSITIVE_ORDER) == 0) {
				return true;
			}
			return false;
		}).findFirst().orElse(null);
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String toString() {
		return super.toString() + "(" + this.sign + ")";
	}
}
