/*
 * Picks the label counts that a row of a top or bottom area may hold, for a given number of
 * horizontal labels. The first entry is the configured minimum percentage of that number, rounded
 * to the nearest whole label. A fixed list for one to five labels follows it. The percentage must
 * be set through the setter before calling calculate.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import java.util.LinkedList;
import java.util.List;

public class ValidSumOfHorizontalLabelPerUpAndBottomAreaCalculator {
	
	/**
	 * Stays 0 until the setter runs, and then the rounded entry is always 0.
	 */
	private int minAllowedRatioOfAssignmentInPercent;
	
	
	/**
	 * The rounded value always comes first and the fixed values follow, so duplicates can occur: 3
	 * labels at 60% gives 1.8, which rounds to 2, and the list is [2, 3, 2, 1, 0].
	 */
	public List<Integer> calculate(int numberOfLabelsHorizontal){
		List<Integer> allowedSumOfLabelsInRowOfArea = new LinkedList<Integer>();
		int notDefaultAllowed = calculateNotDefaultNumber(numberOfLabelsHorizontal);
		
		allowedSumOfLabelsInRowOfArea.add(notDefaultAllowed);
		allowedSumOfLabelsInRowOfArea.addAll(defaultAllowed(numberOfLabelsHorizontal));
		
		return allowedSumOfLabelsInRowOfArea;
	}
	
	
	private int calculateNotDefaultNumber(int numberOfLabelsHorizontal) {
		int notDefaultAllowed = 0;
		// Integer division truncates, so for 7 labels at 60% the result is 420 / 100 = 4 and the
		// candidates are 4 and 5.
		int lowerAllowed = (minAllowedRatioOfAssignmentInPercent*numberOfLabelsHorizontal) / 100;
		int upperAllowed = lowerAllowed + 1;
		// The distances compare each candidate with the exact share; for 7 labels at 60% the exact
		// share is 4.2, so the distances are 0.2 and 0.8 and 4 wins.
		double distanceLower = Math.abs(lowerAllowed - (((double)numberOfLabelsHorizontal)/100)*minAllowedRatioOfAssignmentInPercent);
		double distanceUpper = Math.abs(upperAllowed - (((double)numberOfLabelsHorizontal)/100)*minAllowedRatioOfAssignmentInPercent);
		// A tie, such as an exact share of 4.5, goes to the lower count.
		if (distanceLower <= distanceUpper){
			notDefaultAllowed = lowerAllowed;
		}else {
			notDefaultAllowed = upperAllowed;
		}
		return notDefaultAllowed;
	}


	private List<Integer> defaultAllowed(int numberOfLabelsHorizontal) {
		List<Integer> allowedSumOfLabelsInRowOfArea = new LinkedList<Integer>();
		// For 6 or more labels, and for 0 or negative counts, nothing is added, so calculate
		// returns only the rounded value.
		switch (numberOfLabelsHorizontal) {
		case 1: 
			allowedSumOfLabelsInRowOfArea.add(1);
			allowedSumOfLabelsInRowOfArea.add(0);
			break;
		case 2: 
			allowedSumOfLabelsInRowOfArea.add(2);
			allowedSumOfLabelsInRowOfArea.add(1);
			allowedSumOfLabelsInRowOfArea.add(0);
			break;	
		case 3: 
			allowedSumOfLabelsInRowOfArea.add(3);
			allowedSumOfLabelsInRowOfArea.add(2);
			allowedSumOfLabelsInRowOfArea.add(1);
			allowedSumOfLabelsInRowOfArea.add(0);
			break;		
		case 4: 
			allowedSumOfLabelsInRowOfArea.add(3);
			allowedSumOfLabelsInRowOfArea.add(2);
			allowedSumOfLabelsInRowOfArea.add(1);
			break;
		case 5: 
			allowedSumOfLabelsInRowOfArea.add(3);
			allowedSumOfLabelsInRowOfArea.add(2);
			break;
		default:
			break;
		}
		return allowedSumOfLabelsInRowOfArea;
	}


	/**
	 * @param minAllowedRatioOfAssignmentInPercent the minAllowedRatioOfAssignmentInPercent to set
	 */
	public void setMinAllowedRatioOfAssignmentInPercent(int minAllowedRatioOfAssignmentInPercent) {
		this.minAllowedRatioOfAssignmentInPercent = minAllowedRatioOfAssignmentInPercent;
	}

}
