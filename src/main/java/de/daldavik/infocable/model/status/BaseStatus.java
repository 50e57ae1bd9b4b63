package de.daldavik.infocable.model.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Defines the different base status types of a status.
 * Every status can consist of none or any number up to all base status types as substatus.
 */
public enum BaseStatus  implements IStatus {
	/** Enables merging */
	ENABLE_MERGE(1L, IsType.MERGE),
	
	/**  Represents a set/unset status */
	WARNING(2L, IsType.WARNING),

	/** Lock attribute: cable attribute as label  */
	LOCK_ATTRIBUTES(4L, IsType.LOCK),
	
	/** Lock attributes: move cable on printing/schematic surface  */
	LOCK_MOVING(8L, IsType.LOCK),
	
	/** Lock as cable check: delete NE, connection  */
	LOCK_DELETION(16L, IsType.LOCK),
	
	/** Lock as cable check: delete connection  */
	LOCK_DISCONNECTION(32L, IsType.LOCK),
	
	/** Lock as cable check: create connection  */
	LOCK_CONNECTION(64L, IsType.LOCK),
	
	/** Lock: build in cable pairs  */
	LOCK_BUILD_IN(128L, IsType.LOCK),
	
	/** Lock: checked out  */
	LOCK_CHECKED_OUT(256L, IsType.LOCK),
	
	/**  Represents a set/unset status */
	WARNING_DISTURBED(512L, IsType.WARNING),
		
	/**  Represents a set/unset status */
	INFORMATION(1024L, IsType.INFORMATION);
	
	
	/**
	 * Shared and unmodifiable; callers must not add to it.
	 */
	public final static List<BaseStatus> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(2));
	public final static BaseStatus[] EMPTY_ARRAY = new BaseStatus[0];
	

	/**
	 * Each enum value got its own ID.
	 * Because of possibility of aggregate values devided from 2 the base values are unique.
	 * Every aggregated value contains these base values together to a special union.
	 * The order of these base values is equlas to the enum definition!
	 */
	private final long isId;
	private final IsType isType;

	private String name;
	/**
	 * name and beschr are mutable state on enum constants, so they are shared by every user of the
	 * constant.
	 */
	private String beschr;
		

	/**
	 * Each id is a distinct power of two, so ids can be added or ORed into a union without
	 * collisions.
	 */
	private BaseStatus(long isId, IsType isType) {
		this.isId = isId;
		this.isType = isType;
	}
	

	/**
	 * Computes the base status values of union in reverse order of declaration in definition of type BaseStatus.
	 * 
	 * @param union sum of base status ids
	 * @return array of BaseStatus containing up of all BaseStatus value
	 */
	public static BaseStatus[] getBaseStatuses(final long union) {
		// Greedy subtraction from the highest id down. For example, union 13 yields LOCK_MOVING
		// (8), LOCK_ATTRIBUTES (4) and ENABLE_MERGE (1).
		final List<BaseStatus> resultLst = new ArrayList<>(2);
		long u, unionLoc = union;
		// values() returns a fresh array, so reversing this list does not affect the declaration
		// order elsewhere.
		final List<BaseStatus> lst = Arrays.asList(BaseStatus.values());
		// run in reverse
		Collections.reverse(lst);
		for (BaseStatus bs : lst) {
			u = unionLoc - bs.getIsId();
			if (u >= 0) {
				resultLst.add(bs);
				unionLoc = u;
			}
		}
		return resultLst.toArray(new BaseStatus[resultLst.size()]);
	}


	@Override
	public long getIsId() {
		return this.isId;
	}
	
	@Override
	public IsType getIsType() {
		return this.isType;
	}


	@Override
	public void setName(String name) {
		this.name = name;
	}


	@Override
	public String getName() {
		return this.name;
	}


	@Override
	public String getBeschr() {
		return this.beschr;
	}

	@Override
	public void setBeschr(String beschr) {
		this.beschr = beschr;
	}
	
	
	@Override
	public String toString() {
		return super.toString() + "(" + this.isType + ")";
	}
}
