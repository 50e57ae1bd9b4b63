package de.daldavik.infocable.model.instance.security;

import de.daldavik.cafm.math.NumberRange;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 *
 * @param <N> type of the attached j2d delegate
 * @param <C> type of the instance of security view
 */
public abstract class Control<N, C extends SecturityViewControl> extends Instance {
	public static final String HOME_POSITION = "Home position";
	/**
	 * The default pan zero angle is 90 degrees and is used when setPanZeroAngle is never called.
	 */
	public static final double DEFAULT_PAN_ZERO_ANGLE = 90D;
	public static final int PROJECTION_SEATHEIGHT = 1200;
	public static final int PROJECTION_HEADROOM = 1600;
	
	/**
	 * Created on the first setJ2DControl; getJ2DControl returns null until then.
	 */
	HashMap<N,C> j2dcontrols;
	private NumberRange<Double> panRange = new NumberRange<Double>(0D,360D,false);
	/**
	 * The default nick range is 5 to 90 degrees.
	 */
	private NumberRange<Double> nickRange = new NumberRange<Double>(5D,90D,false);
	
	private double 	floorZ = 0D;
	private long	floorHeight = 0;
	private Color color = null;
	private double length = 0;
	private double	positionZ = 0D;

	private double	nickMounting = 0D;
	private double	nickMountingDB = 0D;
	private double	panMounting = 0D;
	private double  panZeroAngle = DEFAULT_PAN_ZERO_ANGLE;
	private List<Ratio> aspectRatios = null; 
	
	private long wert_id;
	private boolean qualified = false;
	
	/**
	 * @param id			the id
	 * @param name			the name
	 * @param catalogObject	the catalog object
	 */
	public Control(long id, String name, CatalogObject catalogObject) {
		super(id, name, catalogObject);
	}

	/**
	 * @param id			the id
	 * @param name			the name
	 * @param description	the description
	 * @param catalogObject	the catalog object
	 */
	public Control(long id, String name, String description, CatalogObject catalogObject) {
		super(id, name, description, catalogObject);
	}
	
	public void setJ2DControl(N netView, C j2dcontrol) {
		if(j2dcontrols==null) 
			j2dcontrols = new HashMap<N,C>();
		// When a control replaces an earlier one for the same view key, the new control takes over
		// the earlier control's ControlView, so the view state is kept.
		C old = j2dcontrols.get(netView);
		if(Objects.nonNull(old)) {
			ControlView view = old.getView();
			j2dcontrol.setView(view);
		}
		j2dcontrols.put(netView, j2dcontrol);
	} 

	/**
	 * @param newView
	 */
	public C getJ2DControl(N newView) {
		C j2dcontrol = null;
		if(j2dcontrols!=null) {
			j2dcontrol= j2dcontrols.get(newView);
		}
		return j2dcontrol;
	}
	public NumberRange<Double> getPanRange() {
		return panRange;
	}
	public void setPanRange(NumberRange<Double> panRange) {
		this.panRange = panRange;
	}
	public NumberRange<Double> getNickRange() {
		return nickRange;
	}
	public void setNickRange(NumberRange<Double> nickRange) {
		this.nickRange = nickRange;
	}
	public void setPositionZ(double positionZ) {
		this.positionZ = positionZ;
	}
	public double getPositionZ() {
		return this.positionZ;
	}
	
	/**
	 *   Gets the position of the control at the given floor.<br><br>
	 * @param cpfId	cube file name to identify the floor
	 * @return		the current position 
	 */
	public Point3d getPosition(long cpfId) {
		// Uses the first location on the given floor, or the origin if the control has no location
		// there.
		return getTkn().predicateTknLocations(t -> t.getCpfId() == cpfId).stream()
				.map(TknLocation::getLocation)
				.findFirst()
				.orElse(new Point3d());
	}
	
	/**
	 *   Sets the position of the control at the given floor.<br><br>
	 * @param position  the new position
	 * @param cpfId		cube file name to identify the floor
	 */
	public void setPosition(Point3d position, long cpfId) {
		// positionZ is updated even when no location matches the floor.
		positionZ = position.getZ();
		// Every location on that floor gets the same Point3d object, so they share it.
		getTkn().predicateTknLocations(t -> t.getCpfId() == cpfId).forEach(t -> t.setLocation(position));
	}
	
	public String getKtKurzbez() {
		// Throws if no catalog object is set.
		return getCatalogObject().getName();
	}
	public double getFloorZ() {
		return floorZ;
	}
	public void setFloorZ(double floorZ) {
		this.floorZ = floorZ;
	}
	public long getFloorHeight() {
		return floorHeight;
	}
	public void setFloorHeight(long floorHeight) {
		this.floorHeight = floorHeight;
	}

	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public double getLength() {
		return length;
	}
	public void setLength(double length) {
		this.length = length;
	}
	public double getNickMounting() {
		return nickMounting;
	}
	public void setNickMounting(double nickMounting) {
		this.nickMounting = nickMounting;
	}
	public double getNickMountingDB() {
		return nickMountingDB;
	}
	public void setNickMountingDB(double nickMountingDB) {
		this.nickMountingDB = nickMountingDB;
	}
	public double getPanMounting() {
		return panMounting;
	}
	public void setPanMounting(double panMounting) {
		this.panMounting = panMounting;
	}
	
	public double getPanZeroAngle() {
		return panZeroAngle;
	}

	public void setPanZeroAngle(double panzeroangle) {
		this.panZeroAngle = panzeroangle;
	}

	public List<Ratio> getAspectRatios() {
		// Created on first access; the live list is returned so callers can fill it.
		if(aspectRatios==null)  aspectRatios = new ArrayList<Ratio>(2);
		return aspectRatios;
	}

	public long getWert_id() {
		return wert_id;
	}

	public void setWert_id(long inst_id) {
		this.wert_id = inst_id;
	}
	
	public boolean isQualified() {
		return qualified;
	}

	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}

}
