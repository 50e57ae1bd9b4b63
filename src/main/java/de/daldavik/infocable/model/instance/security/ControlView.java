/*
 * A named viewing direction of a control, holding pan, nick and coverage angles that default to
 * 0°, 45° and 75°.
 */
package de.daldavik.infocable.model.instance.security;

public class ControlView {
	private long id = 0;
	private String name = null;
	private String desc = null;
	private double panAngle = 0D;
	private double nickAngle = 45D;
	private double coverageAngle = 75D;

	public ControlView() {
		super();
	}
	/**
	 * Copies the id, the name and the three angles; the description is not carried over.
	 */
	public ControlView(ControlView cctvView) {
		this(cctvView.getId(), cctvView.getName(), cctvView.getPanAngle(), cctvView.getNickAngle(), cctvView.getCoverageAngle());
	}
	public ControlView(long id, String name) {
		setId(id);
		setName(name);
	}
	public ControlView(long id, String name, double panAngle, double nickAngle, double coverageAngle) {
		setId(id);
		setName(name);
		setPanAngle(panAngle);
		setNickAngle(nickAngle);
		setCoverageAngle(coverageAngle);
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * A null name is reported as an empty string, and getDesc does the same for the description,
	 * so neither getter returns null.
	 */
	public String getName() {
		return name == null ? "" : name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc == null ? "" : desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public double getPanAngle() {
		return panAngle;
	}
	public void setPanAngle(double panAngle) {
		this.panAngle = panAngle;
	}
	public double getNickAngle() {
		return nickAngle;
	}
	public void setNickAngle(double nickAngle) {
		this.nickAngle = nickAngle;
	}
	public double getCoverageAngle() {
		return coverageAngle;
	}
	public void setCoverageAngle(double coverageAngle) {
		this.coverageAngle = coverageAngle;
	}
	@Override
	public String toString() {
		return name == null ? super.toString() : name;
	}
	/**
	 * Two control views are equal when their names match after the null-to-empty mapping, so a
	 * view with a null name equals one with an empty name. For any other object, the identity
	 * check of Object decides.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean bRet = super.equals(obj);
		if(obj instanceof ControlView) {
			bRet = this.getName().equals(((ControlView)obj).getName());
		}
		return bRet;
	}
	
}
