/*
 * For each port group, finds a grid cell just outside the group's label bounds, on the side named
 * by its area, that is not occupied by a label or port area. calculateTargets drives the work.
 * createTargetPoint joins calculateTargetI and calculateTargetJ into a point in view coordinates,
 * and PathUtil maps that point onto the GridMatrix. calculateTargetCoordinate then steps away from
 * the labels until it reaches a free cell. Each group gets its target before a null target aborts
 * the run with NoValidPathFoundException, so groups handled earlier keep the targets they were
 * given.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.NoValidPathFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.PathUtil;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import java.awt.geom.Point2D;
import java.util.Objects;

public class TargetForPathCalculator {

	/**
	 * Calculates a target for each port-label-group by using its
	 * area
	 */
	public void calculateTargets(ComponentInput componentInput,
			GridMatrix gridMatrix) throws NoValidPathFoundException {

		for (PortGroup portGroup : componentInput.getPortGroups()) {
			Coordinate target = calculateTargetCoordinate(portGroup,
					componentInput, gridMatrix);

			// The target is stored even when it is null, so a group that fails is left with a null
			// target when the exception is thrown.
			portGroup.setTargetForPath(target);

			if (Objects.isNull(target)) {
				throw new NoValidPathFoundException();
			}
		}
	}

	private Point2D.Double createTargetPoint(PortGroup group,
			ComponentInput componentInput) {

		double i = calculateTargetI(group);
		double j = calculateTargetJ(group);

		return new Point2D.Double(i, j);
	}

	/**
	 * Gives the horizontal part of the target point. For bounds with x from 10 to 30, TOP and
	 * BOTTOM give 20, LEFT gives 30.01 and RIGHT gives 9.99, so the point sits just outside the
	 * labels on the group's side. Any other area gives -1.
	 */
	public double calculateTargetI(PortGroup group) {

		if (group.getArea() == Area.TOP || group.getArea() == Area.BOTTOM) {
			return group.getBoundsOfLabelGroup().getCenterX();
		} else if (group.getArea() == Area.LEFT) {
			return group.getBoundsOfLabelGroup().getMaxX() + 0.01;

		} else if (group.getArea() == Area.RIGHT) {
			return group.getBoundsOfLabelGroup().getMinX() - 0.01;

		}

		return -1;

	}

	/**
	 * Gives the vertical part of the target point. For bounds with y from 5 to 15, LEFT and RIGHT
	 * give 10, TOP gives 15.01 and BOTTOM gives 4.99. Any other area gives -1.
	 */
	public double calculateTargetJ(PortGroup group) {

		if (group.getArea() == Area.LEFT || group.getArea() == Area.RIGHT) {
			return group.getBoundsOfLabelGroup().getCenterY();
		} else if (group.getArea() == Area.TOP) {
			return group.getBoundsOfLabelGroup().getMaxY() + 0.01;

		} else if (group.getArea() == Area.BOTTOM) {
			return group.getBoundsOfLabelGroup().getMinY() - 0.01;

		}

		return -1;

	}

	/**
	 * Maps the target point to a grid coordinate and then walks from it: TOP raises i, BOTTOM
	 * lowers i, LEFT raises j and RIGHT lowers j. The mapped cell itself is never tested, because
	 * the first move happens before the first check.
	 */
	private Coordinate calculateTargetCoordinate(PortGroup group,
			ComponentInput componentInput, GridMatrix gridMatrix) {
		Point2D.Double targetPoint = createTargetPoint(group, componentInput);

		Coordinate target = PathUtil.calculateCoordinateFromPoint(targetPoint,
				componentInput.getBoundsOfView(), gridMatrix);

		// The step grows after each occupied cell and is added to the already moved target, so the
		// distance from the mapped cell runs 1, 3, 6, 10 and so on. Cells in between are skipped.
		int step = 1;

		boolean targetFound = false;
		// The loop ends when a free in-grid cell is hit. Once the target leaves the grid it never
		// comes back, and an area outside the four sides never moves the target off an occupied
		// cell, so either case yields null.
		while (!targetFound) {
			if (group.getArea() == Area.TOP) {
				target = new Coordinate(target.getI() + step, target.getJ());
			}
			if (group.getArea() == Area.BOTTOM) {
				target = new Coordinate(target.getI() - step, target.getJ());
			}
			if (group.getArea() == Area.LEFT) {
				target = new Coordinate(target.getI(), target.getJ() + step);

			}
			if (group.getArea() == Area.RIGHT) {
				target = new Coordinate(target.getI(), target.getJ() - step);

			}

			if (isInGridBounds(target, gridMatrix)) {
				// Any path type other than OCUUPIED_BY_LABEL_OR_PORTAREA counts as a usable
				// target.
				if (gridMatrix.getGridNode(target).getPathType() != PathType.OCUUPIED_BY_LABEL_OR_PORTAREA) {
					targetFound = true;
				} else if (group.getArea() != Area.TOP && group.getArea() != Area.BOTTOM
						&& group.getArea() != Area.LEFT && group.getArea() != Area.RIGHT) {
					return null;
				} else {
					step++;
				}
			} else {
				return null;
			}
		}
		return target;
	}

	/**
	 * Here i is checked against the row count and j against the column count, so a negative index
	 * or one equal to the size falls outside.
	 */
	private boolean isInGridBounds(Coordinate coordinate, GridMatrix gridMatrix) {
		int row = coordinate.getI();
		int col = coordinate.getJ();
		return row >= 0 && row < gridMatrix.getNumberOfRows() && col >= 0
				&& col < gridMatrix.getNumberOfColumns();
	}
}
