/*
 * Mutable holder of text-area layout values for a scheme group: horizontal and vertical spacing, a
 * line value between text areas, the size of one text area, and a maximum count of occupied ports
 * per schema.
 */
package de.daldavik.infocable.modules.schema.serverschema;

public class ServerSchemeGroupConstants {
	
	/**
	 * These three spacing fields are public, so they can be written directly as well as through
	 * their setters.
	 */
	public double horizonalSpaceBetweenTextareas;
	public double verticalSpaceBetweenTextareas;
	public int lineBetweenTextAreas;
	private double textAreaWidth;
	private double textAreaHeight;
	private int numberOfMaxOccupiedPortsPerSchema;

	public double getHorizonalSpaceBetweenTextareas() {
		return horizonalSpaceBetweenTextareas;
	}

	public void setHorizonalSpaceBetweenTextareas(double horizonalSpaceBetweenTextareas) {
		this.horizonalSpaceBetweenTextareas = horizonalSpaceBetweenTextareas;
	}

	public double getVerticalSpaceBetweenTextareas() {
		return verticalSpaceBetweenTextareas;
	}

	public void setVerticalSpaceBetweenTextareas(double verticalSpaceBetweenTextareas) {
		this.verticalSpaceBetweenTextareas = verticalSpaceBetweenTextareas;
	}

	public int getLineBetweenTextAreas() {
		return lineBetweenTextAreas;
	}

	public void setLineBetweenTextAreas(int lineBetweenTextAreas) {
		this.lineBetweenTextAreas = lineBetweenTextAreas;
	}

	public double getTextAreaWidth() {
		return textAreaWidth;
	}

	public void setTextAreaWidth(double textAreaWidth) {
		this.textAreaWidth = textAreaWidth;
	}

	public double getTextAreaHeight() {
		return textAreaHeight;
	}

	public void setTextAreaHeight(double textAreaHeight) {
		this.textAreaHeight = textAreaHeight;
	}

	/**
	 * Swaps width and height in place; for example, 120 wide by 30 high becomes 30 wide by 120
	 * high. A second call restores the original values.
	 */
	public void switchHeightAndWidth() {
		double heightCopy = getTextAreaHeight();
		this.textAreaHeight = this.textAreaWidth;
		this.textAreaWidth = heightCopy;
	}

	public int getNumberOfMaxOccupiedPortsPerSchema() {
		return numberOfMaxOccupiedPortsPerSchema;
	}

	public void setNumberOfMaxOccupiedPortsPerSchema(int numberOfMaxOccupiedPortsPerSchema) {
		this.numberOfMaxOccupiedPortsPerSchema = numberOfMaxOccupiedPortsPerSchema;
	}
}
