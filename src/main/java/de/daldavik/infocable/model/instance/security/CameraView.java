/*
 * A control view that also holds an image aspect ratio, used to derive the vertical coverage angle
 * from the horizontal one.
 */
package de.daldavik.infocable.model.instance.security;

public class CameraView extends ControlView {
	private Ratio imageformat = null;

	public CameraView() {
		super();
	}

	public CameraView(CameraView cameraView) {
		super(cameraView.getId(), cameraView.getName(), cameraView.getPanAngle(), cameraView.getNickAngle(), cameraView.getCoverageAngle());
		setImageFormat(cameraView.getImageFormat());
	}
	
	public CameraView(long id, String name, double panAngle, double nickAngle, double coverageAngle) {
		super(id, name, panAngle, nickAngle, coverageAngle);
	}
	
	/**
	 * Scales the coverage angle by the ratio's Y over X, so a 4:3 format (X 4, Y 3) with 75° gives
	 * 56.25°. A null format throws, so the no-argument variant fails until an image format is set.
	 */
	public double getVerticalCoverageAngle(Ratio imageFormat) {
		if(imageFormat==null) throw new IllegalArgumentException("Image format not defined");
		double vca = (imageFormat.getY() * getCoverageAngle()/imageFormat.getX());
		return vca;
	}
	public Ratio getImageFormat() {
		return imageformat;
	}
	public void setImageFormat(Ratio imageFormat) {
		this.imageformat  = imageFormat;
	}
	public Double getVerticalCoverageAngle() {
		return getVerticalCoverageAngle(imageformat);
	}
}
