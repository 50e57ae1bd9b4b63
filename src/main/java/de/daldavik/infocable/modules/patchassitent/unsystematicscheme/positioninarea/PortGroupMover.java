/*
 * Shifts the label bounds of every port group in two holders by one common distance, so that the
 * label centers line up as closely as possible with their port centers. Port and label extents are
 * read along x or y, depending on isHorizontal. They are collected into two arrays in the same
 * order and handed to the injected BestMoveCalculator, whose bounds limit the shift. Only label
 * bounds move; port bounds serve as the fixed targets.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.awt.geom.Rectangle2D;

/**
 * Klasse fuer das Verschieben von portgruppen innerhalb eines Bereiches. Anhand von {@link PortGroupsHolder} wird diese
 * Klasse genutzt.
 * 
 *
 */
public class PortGroupMover {

	/**
	 * Must be set before move is called. Its first and second bound decide the range of shifts
	 * that is tried.
	 */
	private BestMoveCalculator bestMoveCalculator;

	/** gibt an, ob die Portruppen vertikal oder horizontal gleichmaessig verteilt werden sollen */
	private boolean isHorizontal;

	/**
	 * Verschiebt die {@link PortGroup}n der uebergebenen {@link PortGroupsHolder}.
	 * 
	 * @param group1
	 * @param group2
	 */
	public void move(PortGroupsHolder group1, PortGroupsHolder group2) {
		// The same shift is applied to both holders, so their labels keep their spacing relative
		// to each other.
		double bestMove = calculateBestMove(group1, group2);

		if (isHorizontal) {
			moveLabelGroupBoundsHorizontal(group1, group2, bestMove);
		} else {
			moveLabelGroupBoundsVertical(group1, group2, bestMove);
		}
	}

	private void moveLabelGroupBoundsHorizontal(PortGroupsHolder group1, PortGroupsHolder group2, double bestMove) {
		// LabelgroupBounds moven
		group1.getPortGroups().forEach(portGroup -> portGroup.moveLabelgroupBoundsHorizontal(bestMove));
		group2.getPortGroups().forEach(portGroup -> portGroup.moveLabelgroupBoundsHorizontal(bestMove));
	}

	private void moveLabelGroupBoundsVertical(PortGroupsHolder group1, PortGroupsHolder group2, double bestMove) {
		// LabelgroupBounds moven
		group1.getPortGroups().forEach(portGroup -> portGroup.moveLabelgroupBoundsVertical(bestMove));
		group2.getPortGroups().forEach(portGroup -> portGroup.moveLabelgroupBoundsVertical(bestMove));
	}

	private double calculateBestMove(PortGroupsHolder group1, PortGroupsHolder group2) {
		// Port sizes go first as the target and label sizes second as the set being shifted,
		// matching how BestMoveCalculator adds the move only to the second array.
		SizesForBestMove[] sizesOfForPortAreaBounds = calculatePortSizesForBestMove(group1, group2);
		SizesForBestMove[] sizesForLabelAreaBounds = calculateLabelSizesForBestMove(group1, group2);
		return bestMoveCalculator.calculateBestMove(sizesOfForPortAreaBounds, sizesForLabelAreaBounds);
	}

	private SizesForBestMove[] calculatePortSizesForBestMove(PortGroupsHolder group1, PortGroupsHolder group2) {
		// Group1's entries fill the array before group2's, in list order.
		// calculateLabelSizesForBestMove uses the same order, so index i in both arrays refers to
		// the same PortGroup.
		SizesForBestMove[] sizesForBestMove = new SizesForBestMove[group1.getPortGroups().size()
				+ group2.getPortGroups().size()];
		int index = 0;
		for (PortGroup portGroup : group1.getPortGroups()) {
			SizesForBestMove portSize = calculateSize(portGroup.getBoundsOfPortGroup());
			sizesForBestMove[index] = portSize;
			index++;
		}
		for (PortGroup portGroup : group2.getPortGroups()) {
			SizesForBestMove portSize = calculateSize(portGroup.getBoundsOfPortGroup());
			sizesForBestMove[index] = portSize;
			index++;
		}
		return sizesForBestMove;
	}

	private SizesForBestMove[] calculateLabelSizesForBestMove(PortGroupsHolder group1, PortGroupsHolder group2) {
		SizesForBestMove[] sizesForBestMove = new SizesForBestMove[group1.getPortGroups().size()
				+ group2.getPortGroups().size()];
		int index = 0;
		for (PortGroup portGroup : group1.getPortGroups()) {
			SizesForBestMove portSize = calculateSize(portGroup.getBoundsOfLabelGroup());
			sizesForBestMove[index] = portSize;
			index++;
		}
		for (PortGroup portGroup : group2.getPortGroups()) {
			SizesForBestMove portSize = calculateSize(portGroup.getBoundsOfLabelGroup());
			sizesForBestMove[index] = portSize;
			index++;
		}
		return sizesForBestMove;
	}

	/**
	 * E.g. bounds x=10, y=20, width 30, height 6 give center 25 and size 30 when horizontal, and
	 * center 23 and size 6 otherwise.
	 */
	private SizesForBestMove calculateSize(Rectangle2D.Double rectangle) {
		if (isHorizontal) {
			return new SizesForBestMove(rectangle.getCenterX(), rectangle.getWidth());
		}
		return new SizesForBestMove(rectangle.getCenterY(), rectangle.getHeight());
	}

	public BestMoveCalculator getBestMoveCalculator() {
		return bestMoveCalculator;
	}

	public void setBestMoveCalculator(BestMoveCalculator bestMoveCalculator) {
		this.bestMoveCalculator = bestMoveCalculator;
	}

	public boolean isHorizontal() {
		return isHorizontal;
	}

	public void setHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}
}
