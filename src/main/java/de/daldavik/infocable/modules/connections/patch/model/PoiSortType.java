/*
 * Lists the sort orders offered for ports. Each regular constant carries a resource key for its
 * display text and a sign per axis that gives the direction. Regular constants take these values
 * from their constructor. Dummy uses the no-argument constructor and is marked irregular, so its
 * name and tooltip are empty strings.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

//Enum für die Sortierungstypen
public enum PoiSortType {
	 /**
	  * Arguments are key, resource name, xSign and ySign. For example, YMinus_XPlus gives xSign 1
	  * and ySign -1, while Name has 0 on both axes.
	  */
	 Name ("POI_NAME", "44056824-7738-4752-a8e3-5b0010dff237",   0,  0)
	,Dummy
	, YPlus_XPlus ("Y ASC, X ASC", "67bb591f-dc47-4f6a-96cf-523c7ca51667",   1,  1)
	, YMinus_XPlus ("Y DESC, X ASC", "08aa1e46-1a90-48f0-9e32-cc8e896dfce5",   1, -1)
	, YPlus_XMinus ("Y ASC, X DESC", "c4e5801c-9e50-4dc9-a52f-7a08c0958fea",  -1,  1)
	, YMinus_XMinus ("Y DESC, X DESC", "122bb819-9807-410d-a661-13ec9ca38290",  -1, -1)
	, XPlus_YPlus ("X ASC, Y ASC", "68f33ee7-dc18-4ba4-ac7d-9047b32a3577",	 1,  1)
	, XMinus_YPlus ("X DESC, Y ASC", "5ee92ede-1153-4d69-8fb3-10310b73a500",  -1,  1)
	, XPlus_YMinus ("X ASC, Y DESC", "f679e964-5a95-48a7-a2e4-4b9869ae99af",   1, -1)
	, XMinus_YMinus ("X DESC, Y DESC", "70e9816e-fd88-4b96-a36a-1c9e6a839d3e",  -1, -1);
	
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PoiSortType.class.getName()) + "/res/data");
	
	private String name = null;
	private String key = null;
	private int xSign = 1;
	private int ySign = 1;
	/**
	 * Dummy keeps these field defaults: key and name stay null and both signs stay 1.
	 */
	private boolean regular = true;
	private final String delta = "  ";

	
	PoiSortType (String key, String name, int xSign, int ySign) {
		this.key = key;
		this.name = name;
		this.xSign = xSign;
		this.ySign = ySign;
	}
	
	PoiSortType () {
		this.regular = false;
	}
	
	public String getKey() {
		return key;
	}

	public String getName() {
		String longname = "";
		if (this.regular && name != null) {
			// The resource text gets a two-space prefix; a key missing from the bundle makes
			// getString throw MissingResourceException.
			longname = delta + RESOURCE.getString(this.name);
		}
		return longname;
	}
	
	public int getxSign () {
		return this.xSign;
	}
	
	public int getySign () {
		return this.ySign;
	}
	
	public String getTooltip() {
		String tooltip = "";
		if (this.regular && name != null) {
			tooltip = RESOURCE.getString("7ebbddfe-0c66-4dba-b455-6461a118bef8") + " " + RESOURCE.getString(this.name);
		}
		return tooltip;
	}
	
	public boolean isRegular () {
		return this.regular;
	}
}
