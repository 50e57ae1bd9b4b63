/*
 * Searches whole-number shifts for the second of two paired interval arrays (center and size on
 * one axis) and returns the shift whose moved centers lie closest to the first array's centers, by
 * summed squared difference. The search range comes from the two bounds, which must be set before
 * calculateBestMove is called; both default to 0.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

/**
 * Berechnet die beste Verschiebung bezueglich der uebergebenen Rechtecke in den Arrays.
 *
 * 
 *
 */
public class BestMoveCalculator {

	private double firstBound;
	private double secondBound;

	public double calculateBestMove(SizesForBestMove[] sortedSizes1, SizesForBestMove[] sortedSizes2) {
		if (sortedSizes1.length == 0) {
			return 0;
		}
		double minPossibleMove = calculateMinPossibleMove(sortedSizes2);
		double maxPossibleMove = calculateMaxPossibleMove(sortedSizes2);
		double bestMove = 0;
		double minDistance = Double.MAX_VALUE;
		// The start value is truncated toward zero, and the strict < keeps the smallest shift on
		// ties. An empty range (max below min) returns 0.
		for (int i = (int) minPossibleMove; i <= maxPossibleMove; i++) {
			double sumOfHorizontal = quadraticSumOfHorizontal(sortedSizes1, sortedSizes2, i);
			if (sumOfHorizontal < minDistance) {
				bestMove = i;
				minDistance = sumOfHorizontal;
			}
		}
		return bestMove;
	}

	private double calculateMaxPossibleMove(SizesForBestMove[] sortedSizes) {
		// auf rechten Rand bewegen
		SizesForBestMove sizeOfLast = sortedSizes[sortedSizes.length - 1];
		double maxPossibleMove = secondBound - (sizeOfLast.getCenter() + sizeOfLast.getSize() * 1d / 2d);
		return maxPossibleMove;
	}

	private double calculateMinPossibleMove(SizesForBestMove[] sizes) {
		// auf linken Rand bewegen
		SizesForBestMove sizeOfFirst = sizes[0];
		// E.g. first center 10, size 4, firstBound 0: -(10 - 2 - 0) = -8, which moves its low edge
		// onto the bound.
		double minPossibleMove = -(sizeOfFirst.getCenter() - (sizeOfFirst.getSize() * 1d / 2d) - firstBound);
		return minPossibleMove;
	}

	private double quadraticSumOfHorizontal(SizesForBestMove[] sortedSizes1, SizesForBestMove[] sortedSizes2,
			double move) {
		double sum = 0d;
		for (int i = 0; i < sortedSizes1.length; i++) {
			double abs = Math.abs(sortedSizes1[i].getCenter() - (sortedSizes2[i].getCenter() + move));
			sum += (abs * abs);
		}
		return sum;
	}

	public void setFirstBound(double firstBound) {
		this.firstBound = firstBound;
	}

	public void setSecondBound(double secondBound) {
		this.secondBound = secondBound;
	}
}
