/*
 * Estimates how many occupied nodes fit on one view. It counts the text area slots in a fixed 1700
 * by 950 area and subtracts the slots that overlap the bounds around the port area. Both counts
 * are sized from the group's text area dimensions and spacing.
 */
package de.daldavik.infocable.modules.schema.serverschema;

public class NumberOfOccupiedNodesPerPageCalculator {

	public int calculateNumberOfOccupiedNodesPerView(ServerSchemeComponentsGroup components) {

		int maximalNumberOfTextAreasInComponent = calculateMaximalNumberOfTextAreasInComponent(components);
		int maximalNumberOfTextAreasCutByPortArea = maximalNumberOfTextAreasCutByAreaAroundPortArea(components);

		return maximalNumberOfTextAreasInComponent - maximalNumberOfTextAreasCutByPortArea;

	}

	private int calculateMaximalNumberOfTextAreasInComponent(ServerSchemeComponentsGroup components) {

		SchemeGroupConstants constants = components.getConstants();

		int horizontalMax = calculateMax(constants.getHorizonalSpaceBetweenTextareas(),
				constants.getTextAreaWidth(), 1700.0);

		int verticalMax = calculateMax(constants.getVerticalSpaceBetweenTextareas(),
				constants.getTextAreaHeight(), 950.0);

		return horizontalMax * verticalMax;

	}
	
	// number of areas of size size2, separated by size1, that fit into size3
	private int calculateMax(double size1, double size2, double size3) {
		// Example: gap 10, width 90 and size 1700 give (int) 1610 / 100 = 16; the inner cast
		// truncates size3 before dividing and the outer one truncates the quotient.
		size3 = size3 - size2;
		return (int) ((int) size3 / (size1 + size2));
	}

	private int maximalNumberOfTextAreasCutByAreaAroundPortArea(ServerSchemeComponentsGroup components) {

		SchemeGroupConstants constants = components.getConstants();

		int horizontalMax = calculateMax(constants.getHorizonalSpaceBetweenTextareas(),
						constants.getTextAreaWidth(), components.getBoundsAroundPortArea().getWidth());

		int verticalMax = calculateMax(constants.getVerticalSpaceBetweenTextareas(),
						constants.getTextAreaHeight(), components.getBoundsAroundPortArea().getHeight());

		// Each direction is counted one higher here than in the full-area count, so a port area
		// yielding 2 by 1 removes 3 x 2 = 6 slots.
		return (horizontalMax + 1) * (verticalMax + 1);
	}
}
