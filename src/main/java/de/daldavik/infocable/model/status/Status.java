/*
 * Holds one status: an id, short name, name, description and a list of base statuses that can be
 * built from a numeric union or given one by one. The union is stored as a list and rebuilt on
 * demand from the list by summing the ids of its entries. Identity rests on the id alone, and a
 * status can pass status objects on to a factory reached through its database.
 */
package de.daldavik.infocable.model.status;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.StatusObjectFactory;
import de.daldavik.infocable.model.res.StatusResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A status combines a list of base statuses with an id, names and a description.
 */
public final class Status {
	
	/**
	 * Sum of every base status id, 1 + 2 + 4 + ... + 1024 = 2047, which is the largest union
	 * setUnion accepts.
	 */
	private static final long MAXUNION;
	static{
		long maxUnion = 0;
		for (BaseStatus bs : BaseStatus.values()) {
			maxUnion += bs.getIsId();
		}
		MAXUNION = maxUnion;
	}
	
	private long id = 0;
	private List<BaseStatus> baseStatusList = null;
	private String shortName = "";
	private String name = "";
	private String description = "";
	
	private final IfcaDatabase database;

	
	
	public Status(final IfcaDatabase database) {
		this.database = database;
	}
	
	
	/**
	 * @param id		//kein Standard
	 * @param shortName	//Kurzbezeichnung
	 * @param name	
	 * @param description
	 * @param union		//kein Standard
	 * @param database 
	 */
	public Status(final long id, final String shortName, final String name, final String description, final long union, final IfcaDatabase database) {
		setId(id);
		// The union is split into base statuses before any names are set, so an out-of-range union
		// throws before the rest of the state is filled.
		setUnion(union);
		setShortName(shortName);
		setName(name);
		setDescription(description);
		this.database = database;
	}

	
	
	/**
	 * @param id		//kein Standard
	 * @param shortName	//Kurzbezeichnung
	 * @param name	
	 * @param description
	 * @param database 
	 * @param baseStatuses //Ursprungsstaatus
	 * 	Standard-Status 
	 * 		ENABLE_MERGE,				1
	 * 		WARNING,					2
	 * 		LOCK_ATTRIBUTES,			4
	 * 		LOCK_MOVING,				8
	 * 		LOCK_DELETION,				16
	 * 		LOCK_DISCONNECTION,			32
	 * 		LOCK_CONNECTION,			64
	 * 		LOCK_BUILD_IN,				128
	 * 		LOCK_CHECKED_OUT,			256
	 * 		WARNING_DISTURBED,			512		
	 * 		INFORMATION,				1024
	 */
	public Status(
			final long id,
			final String shortName,
			final String name,
			final String description,
			final IfcaDatabase database,
			final BaseStatus ... baseStatuses
	) {
		setId(id);
		// Starts from an empty list (union 0 gives no base statuses), so the loop below only
		// appends; a base status passed twice is added once.
		setUnion(0);
		for(BaseStatus bs : baseStatuses) {
			addStatus(bs);
		}
		setShortName(shortName);
		setName(name);
		setDescription(description);
		this.database = database;
	}
	
	
	public void addStatusObject(final StatusObject statusObject) {
        // The factory is looked up through this status's database on every call, so a status built
        // without a database hands that database to the lookup.
        StatusObjectFactory statusObjectFactory = StatusObjectFactory.getFactory(database, StatusObjectFactory.class);
        statusObjectFactory.addStatusObject(statusObject);
	}
	
	
	/**
	 * @return statusID
	 */
	public long getId() {
		return this.id;
	}
	
	
	/**
	 * @param id status id
	 */
	public void setId(final long id) {
		this.id = id;
	}
	
	
	/**
	 * @return UnionIN
	 */
	public long getUnion() {
		long union = 0;
		if (baseStatusList != null) {
			// A null list gives 0. addStatus never adds a duplicate, so the sum equals the bitwise
			// OR of the ids; LOCK_MOVING and ENABLE_MERGE give 8 + 1 = 9.
			union = baseStatusList.stream().map(bs -> bs.getIsId()).reduce(union, (accumulator, _item) -> accumulator + _item);
		}
		return union;
	}
	
	
	//setzt union aus Basestatus
	private void setUnion(final long union){
		// Rejects negative unions and any union above MAXUNION.
		if(union < 0 || union > MAXUNION){
			throw new IllegalArgumentException("union is invalid.");
		}
		// Decomposition is greedy from the largest id down: 13 gives LOCK_MOVING (13-8=5), then
		// LOCK_ATTRIBUTES (5-4=1), then ENABLE_MERGE (1-1=0), in that list order.
		BaseStatus[] bs = BaseStatus.getBaseStatuses(union);
		baseStatusList = new ArrayList<>(Arrays.asList(bs));
	}
		
	
	/**
	 * true if status is set in union set to 1
	 * @param baseStatus
	 * @return true if the base status is contained
	 */
	public boolean hasBaseStatus(final BaseStatus baseStatus) {
		// A status whose list was never created reports false for every base status.
		return Optional
				.ofNullable(baseStatusList)
				.filter(list -> list.contains(baseStatus))
				.isPresent();
	}
	
	
	public List<BaseStatus> getBaseStatus(final Predicate<BaseStatus> predicateBaseStatus) {
		if (Objects.nonNull(baseStatusList)) {
			return baseStatusList.stream().filter(predicateBaseStatus).collect(Collectors.toList());
		}
		// When no list exists, the shared unmodifiable empty list is returned; otherwise a new
		// list holding only the matches is built.
		return BaseStatus.EMPTY_LIST;
	}

	
	public boolean isPatchAssistentStatus() {
		boolean isPatchAssistentStatus = false;
		// The eight base status checks are joined with the non-short-circuit &, so all of them are
		// evaluated; the string checks joined by && are reached only if all eight are present. The
		// name must end with the id left-padded with zeros to ten digits, so id 42 needs the
		// suffix "0000000042", and the description prefix is accepted in either the German or the
		// English resource text.
		if (
				hasBaseStatus(
						BaseStatus.INFORMATION) &
				hasBaseStatus(
						BaseStatus.LOCK_ATTRIBUTES) &
				hasBaseStatus(
						BaseStatus.LOCK_BUILD_IN) &
				hasBaseStatus(
						BaseStatus.LOCK_MOVING) &
				hasBaseStatus(
						BaseStatus.LOCK_DELETION) &
				hasBaseStatus(
						BaseStatus.LOCK_CHECKED_OUT) &
				hasBaseStatus(
						BaseStatus.LOCK_DISCONNECTION) &
				hasBaseStatus(
						BaseStatus.LOCK_CONNECTION) &&
				StatusResourceUtil.
						getString("0887b8e0-dcd7-486f-841d-d759677123d7").
						equals(
						shortName) &&
				description.
						contains(
						StatusResourceUtil.
								getString("59fb2087-a76e-46a8-ab0a-39946e36f5c9")) &&
				name.
						startsWith(
								StatusResourceUtil.getString("adc23477-04c6-4bfe-9b5c-a60de7832223")) &&
				name.
						endsWith(
								String.
										format("%1$10s", id).
										replace(' ', '0')) &&
				(description.
						startsWith(
								StatusResourceUtil.
										getString("321e9025-56ed-4904-b632-0421d0f4ad4f", Locale.GERMAN)) ||
						description.
								startsWith(
										StatusResourceUtil.
												getString("321e9025-56ed-4904-b632-0421d0f4ad4f", Locale.ENGLISH))) &&
				(
						description.
								contains(
										StatusResourceUtil.
												getString("a328834b-08c9-4bc7-b79b-bf88d54979bf", Locale.GERMAN)) ||
						description.
								contains(
										StatusResourceUtil.
												getString("a328834b-08c9-4bc7-b79b-bf88d54979bf", Locale.ENGLISH)) ||
						description.
								contains(
										StatusResourceUtil.
												getString("957fbd4a-d9c6-469c-9e9d-c2fd244b565a")))) {
			isPatchAssistentStatus = true;
		}
		return isPatchAssistentStatus;
	}
	

	public void addStatus(final BaseStatus baseStatus) {
		if (baseStatusList == null) {
			baseStatusList = new ArrayList<>(2);
		}
		// Keeps each base status at most once, which getUnion relies on for its sum.
		if (!baseStatusList.contains(baseStatus)) {
			baseStatusList.add(baseStatus);
		}
	}

	
	public void removeStatus(final BaseStatus baseStatus){
		if (baseStatusList != null) {
			// Removes the single stored occurrence; a missing list or base status leaves the state
			// unchanged.
			baseStatusList.remove(baseStatus);
		}
	}
	
	
	public String getName() {
		return this.name;
	}
	
	
	public void setName(final String name) {
		this.name = name;
	}
	
	
	public String getShortName() {
		return this.shortName;
	}

	
	public void setShortName(final String shortName) {
		this.shortName = shortName;
	}
	

	public String getDescription() {
		return this.description;
	}

	
	/**
	 * Formatierung
	 *
	 * @return description with line breaks replaced by {@code <br>}.
	 */
	public String getDescriptionForHTMLUsage(){
		String htmlString = this.description;
		
		// Only "\n" is replaced, so "\r\n" becomes "\r<br>".
		htmlString = htmlString.replace("\n", "<br>");
		
		return htmlString;
	}

	
	/**
	 * @param description
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int with the high half XORed onto the low half, matching
		// equals, which compares ids only.
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
		return result;
	}


	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Status other = (Status) obj;
		// Two statuses with the same id are equal even when their base statuses or names differ.
		return this.id == other.id;
	}

	
	@Override
	public String toString() {
		// The base status list is printed directly after the union value with no separator.
		return
				"Status [id=" 
				+ this.id 
				+ ", union=" 
				+ this.getUnion() 
				+ (this.baseStatusList != null ? this.baseStatusList : "") + ", "
				+ (this.shortName != null ? "shortName=" 
				+ this.shortName + ", " : "") 
				+ (this.name != null ? "name=" 
				+ this.name + ", " : "") 
				+ (this.description != null ? "description=" 
				+ this.description : "") +
				"]";
	}
	
	
	

	
}
