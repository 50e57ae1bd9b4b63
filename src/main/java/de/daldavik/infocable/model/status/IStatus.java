package de.daldavik.infocable.model.status;

/**
 * Status contract with default methods.
 */
public interface IStatus {
	
	/**
	 * Get the is-id.
	 * The default implementation returns 0.
	 * 
	 * @return id
	 */
	default long getIsId() {
		// Zero contributes nothing to a union of ids.
		return 0L;
	}
	
	/**
	 * Get the type of the is-object.
	 * The default implementation returns information
	 * 
	 * @return isType
	 */
	default IsType getIsType() {
		return IsType.INFORMATION;
	}
	

	/**
	 * Default set name does nothing.
	 * 
	 * @param name name of status object
	 */
	default void setName(String name) {
		
	}

	/**
	 * Default get name.
	 * 
	 * @return null
	 */
	default String getName() {
		return null;
	}
	
	/**
	 * Default get beschreibung.
	 * 
	 * @return null
	 */
	default String getBeschr() {
		return null;
	}

	/**
	 * Default set beschreibung does nothing.
	 * 
	 * @param beschreibung description of the status object
	 */
	default void setBeschr(final String beschreibung) {
		
	}

}
