package de.daldavik.infocable.model.instance.routing;

import de.daldavik.infocable.model.records.AttributeRecord;

/**
 *		<p>
 *			Enum of the routing functions of a room object.		
 *		</p>
 */
public enum RoutingFunction implements AttributeRecord {
	/**
	 * <div><b>value</b></div><div><i>EBENE_DURCHGANG</i></div><br>
	 */
	PASSAGE("EBENE_DURCHGANG"), 
	/**
	 * <div><b>value</b></div><div><i>EBENE_GEBÄUDEAUSGANG</i></div><br>
	 */
	EXIT("EBENE_GEBÄUDEAUSGANG"), 
	/**
	 * <div><b>value</b></div><div><i>EBENE_NOTAUSSTIEG</i></div><br>
	 */
	EMERGENCY_EXIT("EBENE_NOTAUSSTIEG"), 
	/**
	 * <div><b>value</b></div><div><i>EBENE_RETTUNGSAUSTIEG</i></div><br>
	 */
	RESCUE_EXIT("EBENE_RETTUNGSAUSTIEG");
	
	/**
	 * value
	 */
	private String ebene;
	
	private RoutingFunction(String ebene) {
		this.ebene = ebene;
	}
	
	/**
	 * @param ebene	value to look up, case insensitive
	 * @return		RoutingFunction, or {@code null} if none matches
	 */
	public static RoutingFunction get(String ebene) {
		// Stays null for a null input or when nothing matches.
		RoutingFunction function = null;
		if(ebene!=null) {
			for(RoutingFunction routingFunction : RoutingFunction.values()) {
				// The first constant whose ebene matches, ignoring case, wins; for example
				// "ebene_durchgang" gives PASSAGE.
				if(routingFunction.ebene.equalsIgnoreCase(ebene)) {
					function = routingFunction;
					break;
				}
			}
		}
		return function;
	}
	
	/**
	 *<code><b>value</b></code>
	 * @return	 ebene
	 */
	public String getEbene() {
		return ebene;
	}
	
	@Override
	public String getAttributName() {
		// Every constant shares this attribute name; only the value differs.
		return "DURCHGANG_EBENE";
	}
	
	@Override
	public String getAttributValue() {
		return ebene;
	}
	
}
