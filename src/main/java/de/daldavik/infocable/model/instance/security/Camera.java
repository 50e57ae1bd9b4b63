/*
 * A camera control that adds plan display flags, a focal length range, a sensor chip width and a
 * lazily created list of saved camera views to the shared control data. The chip width is either
 * set directly or derived from the field-of-view and focal-length limits, and two estimates are
 * averaged when all four limits are given.
 */
package de.daldavik.infocable.model.instance.security;

import de.daldavik.cafm.math.NumberRange;
import de.daldavik.infocable.model.catalog.CatalogObject;

import java.util.ArrayList;
import java.util.List;

public class Camera extends Control {
	private boolean showViewProjection = false;
	private boolean showViewProjectionAsLines = false;
	private NumberRange<Double> focalLengthRange = new NumberRange<Double>(1D,10D,true);
	private Double chipWidth  = null;
	private List<CameraView> savedCameraViews = null;

	public Camera(long id, String name, CatalogObject catalogObject) {
		super(id, name, catalogObject);
	}

	public Camera(long id, String name, String description, CatalogObject catalogObject) {
		super(id, name, description, catalogObject);
	}

	public Double getChipWidth() {
		return chipWidth;
	}
	public void setChipWidth(Double chipWidth) {
		this.chipWidth = chipWidth;
	}
	/**
	 * Derives the width from w = 2·f·tan(fov/2), pairing the shortest focal length with the widest
	 * view, so 90° and 10 give 20. If the narrowest view and the longest focal length are also
	 * present, the two estimates are averaged. Without fieldOfViewMax or focalLengthMin the width
	 * stays unchanged.
	 */
	public void setChipWidth(Double fieldOfViewMin, Double fieldOfViewMax, Double focalLengthMin, Double focalLengthMax) {
		if((fieldOfViewMax!=null) && (focalLengthMin!=null)) {
			Double width1 = (2 * focalLengthMin * Math.tan(Math.toRadians(fieldOfViewMax)/2));
			if((fieldOfViewMin!=null) && (focalLengthMax!=null)) {
				Double width2 = (2 * focalLengthMax * Math.tan(Math.toRadians(fieldOfViewMin) / 2));
				width1 = (width1 + width2) /2;
			}
			setChipWidth(width1);
		}
	}

	public boolean isShowViewProjection() {
		return showViewProjection;
	}

	public void setShowViewProjection(boolean showViewProjection) {
		this.showViewProjection = showViewProjection;
	}

	public boolean isShowViewProjectionAsLines() {
		return showViewProjectionAsLines;
	}

	public void setShowViewProjectionAsLines(boolean showViewProjectionAsLines) {
		this.showViewProjectionAsLines = showViewProjectionAsLines;
	}

	public NumberRange<Double> getFocalLengthRange() {
		return focalLengthRange;
	}
	public void setFocalLengthRange(NumberRange<Double> focalLengthRange) {
		this.focalLengthRange = focalLengthRange;
	}

	/**
	 * Creates the list on first access and returns the stored list itself, so callers add saved
	 * views through it.
	 */
	public List<CameraView> getSavedCameraViews() {
		if(savedCameraViews==null)  savedCameraViews = new ArrayList<CameraView>(2);
		return savedCameraViews;
	}
}
