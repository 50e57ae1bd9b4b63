/*
 * Keeps the statuses attached to one status object in a collection created on first use. Each
 * status added for the first time is stored and then told about this support object through
 * addStatusObject. The combined union is the bitwise OR of every stored status's union, and isset
 * tests a base status's bits against it.
 */
package de.daldavik.infocable.model.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Supports status handling for status objects.
 */
public final class StatusObjectSupport implements StatusObject {

	/**
	 * Status of status object type.
	 */
	private Optional<Collection<Status>> status = Optional.empty();
	
	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#addStatus(de.daldavik.infocable.model.status.Status)
	 */
	@Override
	public void addStatus(final Status ... status) {
		if (!this.status.isPresent()) {
			this.status = Optional.of(new ArrayList<>(2));
		}
		// Membership uses Status.equals, so a status with an id already stored is skipped and not
		// registered again; a repeated id within one call is also skipped, because each element is
		// added before the next is filtered.
		Arrays.stream(status).filter(s -> !this.status.get().contains(s)).forEach(s -> {
			this.status.get().add(s);
			s.addStatusObject(this);
		});
	}
	
	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#removeStatus(de.daldavik.infocable.model.status.Status)
	 */
	@Override
	public void removeStatus(final Status ... status) {
		// Removal only changes the local collection and makes no call back to the removed status.
		if(this.status.isPresent())
			Arrays.stream(status).forEach(s -> this.status.get().remove(s));
	}
	
	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#getStatus()
	 */
	@Override
	public Stream<Status> getStatus() {
		return status.isPresent() ? Collections.synchronizedCollection(status.get()).stream() : Stream.empty();
	}
	
	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#isPresent()
	 */
	@Override
	public boolean isPresent() {
		// Reports whether a collection already existed and creates an empty one if not, so a
		// second call returns true even when nothing was added.
		boolean b = status.isPresent();
		if(!b) {
			//init status objects
			status = Optional.of(new ArrayList<>(2));
		}
		return b;
	}

	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#isset(de.daldavik.infocable.model.status.BaseStatus)
	 */
	@Override
	public boolean isset(final BaseStatus basisStatus){
		// With union 13, LOCK_ATTRIBUTES (4) gives 13 & 4 = 4 and is set, while WARNING (2) gives
		// 13 & 2 = 0 and is not.
		return (getUnion() & basisStatus.getIsId()) ==  basisStatus.getIsId();
	}

	/* (non-Javadoc)
	 * @see de.daldavik.infocable.model.status.StatusObject#getUnion()
	 */
	@Override
	public long getUnion() {
		long union = 0;
		if(status.isPresent()){
			for (Status s : status.get()) {
				// OR rather than addition, so statuses with unions 5 and 4 combine to 5, not 9.
				union |= s.getUnion();
			}
		}
		return union;
	}

}
