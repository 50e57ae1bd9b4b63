package de.daldavik.infocable.model.status;

import java.util.stream.Stream;

public interface StatusObject {
	
	/**
	 * @param status All given status values added to this current status object.
	 */
	public abstract void addStatus(final Status ... status);

	/**
	 * @param status All given status values removed from this current status object.
	 */
	public abstract void removeStatus(final Status ... status);

	
	/**
	 * Returns all status values of a stream for this current status object.
   * 
   * @return status stream
   */
	public abstract Stream<Status> getStatus();

	/**
	 * @return true if status list is present
	 */
	public abstract boolean isPresent();
	
	
	public abstract boolean isset(BaseStatus basisStatus);

	
	/**
	 * Combined union of the base ids over all attached statuses.
	 */
	public abstract long getUnion();


}
