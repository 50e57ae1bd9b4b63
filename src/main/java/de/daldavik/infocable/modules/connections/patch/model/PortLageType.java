/*
 * Maps the port-side choices to a Location and to localized name and tooltip texts looked up by
 * resource key. FRONT and REAR carry a Location and set always to true, while BOTH has no Location
 * and sets always to false.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.records.Location;

import java.util.Objects;
import java.util.ResourceBundle;

public enum PortLageType {
	
	FRONT("b4c3222a-5b4f-4571-ad6d-b8596a966060", "487bef6f-382b-44c4-b3d5-396e98a11606", Location.FRONT),
	REAR("4ecf3a54-a641-4cc6-9c23-a9a2cc94fb1a", "a887c400-0568-43de-a8b3-397f979ad0f0", Location.BACK),
	BOTH("ab1624aa-0101-48d7-946d-a4d6cb065e01", "dc70df42-54a2-4f29-a5a2-6c0f63c14fb9", false);
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PortLageType.class.getName()) + "/res/data");

	private final String name;
	private final String tooltip;
	private final boolean always;
	private final Location location;
	private final String delta = "  ";
	
	PortLageType(String name, String tt, Location location) {
		this.name = name;
		this.tooltip = tt;
		this.always = true;
		this.location = location;
	}
	
	PortLageType(String name, String tt, boolean always) {
		this.name = name;
		this.tooltip = tt;
		this.always = always;
		this.location = null;
	}
	
	public boolean isAlways () {
		return this.always;
	}
	
	public Location getLocation () {
		return this.location;
	}

	public String getName() {
		String longname = "";
		if (this.name != null) {
			// Only the name gets the two-space prefix; getTooltip returns the bare resource text.
			longname = delta + RESOURCE.getString(this.name);
		}
		return longname;
	}
	
	public String getTooltip() {
		String tt = "";
		if (this.tooltip != null) {
			tt = RESOURCE.getString(this.tooltip);
		}
		return tt;
	}

	/**
	 * A null location yields BOTH. Otherwise the result is the first constant whose location
	 * equals it, so FRONT gives FRONT and BACK gives REAR; any other Location yields null.
	 */
	public static PortLageType getByLocation (Location location) {
		if (Objects.isNull(location)) {
			return BOTH;
		} else {
			for (PortLageType portLageType : PortLageType.values()) {
				if (Objects.equals(location, portLageType.location)) {
					return portLageType;
				}
			}			
			return null;
		}
	}
}
