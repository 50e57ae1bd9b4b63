/*
 * Mutable holder for the layout values of scheme components: the spacing between text areas, the
 * number of lines between them, the text-area size, and the cap on occupied port nodes per scheme.
 * Numbers stay 0 until they are set. One instance may be handed to several components, so changing
 * it affects every holder.
 */
package de.daldavik.infocable.modules.schema.serverschema;

public class SchemeGroupConstants {

    /**
     * These spacing fields are public, so they can be written directly as well as through their
     * setters.
     */
    public double horizonalSpaceBetweenTextareas;
    public double verticalSpaceBetweenTextareas;

    /** How many lines between the text area */
    public int lineBetweenTextAreas;

    private double textAreaWidth;
    private double textAreaHeight;

    /** The maximal number of occupied port nodes assigned to a scheme */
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
     * When a component is rotated, width and height should be switched
     */
    public void switchHeightAndWidth() {
        double heightCopy = this.getTextAreaHeight();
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
