/*
 * Splits one component input into a given number of inputs by handing out its port groups in
 * consecutive runs, after sorting them left to right and then top to bottom. Each run takes groups
 * until its label column total reaches a per-scheme cap, which is the ceiling of all label columns
 * divided by the number of inputs. Each split input also collects the port instances of its own
 * groups.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InputSplitterForUnsystematicSchemes {

	public List<ComponentInput> splitInput(ComponentInput input, int numberOfInputs) {
		// Anzahl der erlaubten Spalten pro Schema
		int maxNumberOfLabelsPerScheme = calculateMaxNumberOfLabelsPerScheme(input, numberOfInputs);

		// Sortierte Liste der Portgruppen, um sie auf die ComponentInput-Instanzen zu verteilen
		List<PortGroup> portGroups = getSortedPortGroups(input);

		// Liste der ComponentInputs, für die Schemas erstellt werden sollen
		List<ComponentInput> inputsSplitted = new LinkedList<>();

		// Anhand des Iterators werden die Portgruppen auf die ComponentInputs aufgeteilt
		Iterator<PortGroup> iterator = portGroups.iterator();

		// Abearbeitung für jeden ComponentInput durchführen
		for (int i = 1; i <= numberOfInputs; i++) {
			// Eingabe für Schema berechnen
			ComponentInput inputSplitted = initInput(input);

			// Portgruppen zum Schema hinzufügen
			addPortGroupsToInput(iterator, inputSplitted, maxNumberOfLabelsPerScheme);
			// Inputs created after the iterator runs out are still added, each with empty port
			// group and port instance lists.
			inputsSplitted.add(inputSplitted);
		}

		return inputsSplitted;
	}

	private List<PortGroup> getSortedPortGroups(ComponentInput input) {
		input.getPortGroups().sort(new PortGroupComparator());
		return input.getPortGroups();
	}

	private int calculateMaxNumberOfLabelsPerScheme(ComponentInput input, int numberOfInputs) {
		int numberOfLabels = input.calculateSumOfLabelColumns();
		// The value is rounded up, so the runs together can cover every column; e.g. 7 label
		// columns over 3 inputs gives ceil(2.33) = 3.
		int maxNumberOfLabelsPerScheme = (int) Math.ceil((numberOfLabels + 0.0) / (numberOfInputs + 0.0));
		return maxNumberOfLabelsPerScheme;
	}

	private void addPortGroupsToInput(Iterator<PortGroup> iterator, ComponentInput inputSplit, int numberOfLabels) {
		List<PortGroup> portGroups = new LinkedList<>();
		List<J2DPortInstance> j2dInstancesOfComponentInputs = new LinkedList<>();
		PortGroup portGroup;
		// The cap is checked before a group is taken, so a run can go past it: with a cap of 3 and
		// groups of 2 columns each, a run takes two groups, which is 4 columns.
		for (int currentSumOfLabels = 0; currentSumOfLabels < numberOfLabels && iterator.hasNext(); currentSumOfLabels += portGroup.getNumberOfColumns()) {
			portGroup = iterator.next();
			portGroups.add(portGroup);
			j2dInstancesOfComponentInputs.addAll(portGroup.getJ2dInstances());
		}
		inputSplit.setPortGroups(portGroups);
		inputSplit.setJ2dPortInstances(j2dInstancesOfComponentInputs);
	}

	private ComponentInput initInput(ComponentInput input) {
		// Only the component bounds, view bounds and moves are copied from the original;
		// addPortGroupsToInput fills in the groups and port instances afterwards.
		ComponentInput inputSplitted = new ComponentInput();
		inputSplitted.setBoundsOfComponent(input.getBoundsOfComponent());
		inputSplitted.setBoundsOfView(input.getBoundsOfView());
		inputSplitted.setMoveX(input.getMoveX());
		inputSplitted.setMoveY(input.getMoveY());
		return inputSplitted;
	}

}
