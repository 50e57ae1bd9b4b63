/*
 * Splits the group's port nodes, in list order, into consecutive runs and returns the run lengths.
 * A run closes as soon as it holds the per-view number of occupied nodes.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.LinkedList;
import java.util.List;

public class NumberOfNodesPerComponentCounter {

	public List<Integer> calculateNumberOfNodesForComponents(ServerSchemeComponentsGroup componentsGroup) {

		int numOfComponents = calculateNumberOfComponents(componentsGroup);

		List<Integer> numberOfNodesForComponent = new LinkedList<>();

		int count = 0;
		int countOccupied = 0;

		for (J2DServerPortNode node : componentsGroup.getPortNodes()) {

			count++;

			if (node.isOccupied()) {
				countOccupied++;
			}

			if (countOccupied == componentsGroup.getNumberOfOccupiedPortsPerView()) {
				numberOfNodesForComponent.add(count);
				count = 0;
				countOccupied = 0;
			}
		}

		// Example with two per view and nodes occupied, free, occupied, occupied, free: one run of
		// 3 closes and two components are expected, so the trailing run of 2 is added, giving [3,
		// 2].
		if (numOfComponents > numberOfNodesForComponent.size()) {
			numberOfNodesForComponent.add(count);
		}

		return numberOfNodesForComponent;
	}

	private int calculateNumberOfComponents(ServerSchemeComponentsGroup components) {

		// Ceiling division: 5 occupied at 2 per view gives 3; a per-view count of zero throws
		// ArithmeticException.
		int numOfComponents = components.getNumberOfOccupiedPortNodes() / components.getNumberOfOccupiedPortsPerView();

		if (numOfComponents * components.getNumberOfOccupiedPortsPerView() == components
				.getNumberOfOccupiedPortNodes()) {

			return numOfComponents;

		}

		else {
			return numOfComponents + 1;
		}

	}

}
