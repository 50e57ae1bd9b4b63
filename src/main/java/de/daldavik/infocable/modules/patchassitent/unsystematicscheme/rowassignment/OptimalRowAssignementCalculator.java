package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.NoValidAssignmentFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class OptimalRowAssignementCalculator {

	private ComponentInput input;

	/**
	 * TOP is assigned before BOTTOM; a failure in TOP throws before BOTTOM is touched.
	 */
	public void calculateRowAssignment(List<PortGroup> portGroups) throws NoValidAssignmentFoundException {
		calculateRowAssignmentForPosition(portGroups, Area.TOP);
		calculateRowAssignmentForPosition(portGroups, Area.BOTTOM);
	}

	private void calculateRowAssignmentForPosition(List<PortGroup> portGroups, Area area) throws NoValidAssignmentFoundException {
		// Groups of other areas are left out, so their row is not set here.
		List<PortGroup> portGroupsInArea = portGroups.stream().filter(group -> group.getArea() == area).collect(Collectors.toList());
		String bestAssignment = calculateBestAssignmentBinary(portGroupsInArea);
		// Rows are written in list order, so this list must keep the same order as the one the
		// binary was computed for.
		setRowsToBestAssignment(portGroupsInArea, bestAssignment);
	}

	private void setRowsToBestAssignment(List<PortGroup> portGroups, String bestAssignmentBinary) {
		int count = 0;
		for(PortGroup portGroup : portGroups) {
			int row = getRowOfBinary(bestAssignmentBinary, count);
			portGroup.setRowInArea(row);
			count++;
		}
	}

	private String calculateBestAssignmentBinary(List<PortGroup> portGroups) throws NoValidAssignmentFoundException {
		String bestAssignmentBinary = calculateBinaryForBestAssignment(portGroups);
		if (Objects.isNull(bestAssignmentBinary))
			throw new NoValidAssignmentFoundException();
		return bestAssignmentBinary;
	}

	/**
	 * Character '0' maps to row 1 and '1' to row 2; an index past the end defaults to row 1.
	 */
	private int getRowOfBinary(String bestAssignment, int count) {
		int row = 1;
		// Wert im String ist 0 oder 1, Zeile = Wert +1
		if (count < bestAssignment.length()) {
			row = Integer.parseInt(bestAssignment.substring(count, count + 1)) + 1;
		}
		return row;
	}

	/**
	 * Berechnet den Binärstring für die optimale Zuordnung. Die Portgruppen in der zu
	 * untersuchenden Bereich eines Bauelementbildes müssen den Zeilen 1 und 2
	 * zugeordnet werden. Es gibt 2^n Möglichkeiten für die Zuordnung, wenn n
	 * Portgruppe vorhanden sind. Die Zuweisung wird als Binärstring
	 * beschrieben, je nach Eintrag ist die Portgruppe in Zeile 1 ('0') oder
	 * Zeile 2 ('1') gewählt. Bei drei Portgruppen z. B. der String '001' ist
	 * die Portgruppe 1 und 2 in Zeile 1, Gruppe 3 ist in Zeile 2 angeordnet
	 *
	 * @param portGroups:
	 *            Liste der Portgruppen, für die die Zuordnung getroffen wird
	 * @return Binärstring der besten Zuordnung oder null, wenn keine Zuordnung
	 *         der Portgruppen auf 2 Zeilen möglich
	 */
	public String calculateBinaryForBestAssignment(List<PortGroup> portGroups) {
		// Every subset of groups in row 2 is tried, so work grows as 2^n; n=3 gives 8 candidates.
		int n = (int) Math.pow(2, portGroups.size());
		double minValue = Double.MAX_VALUE;
		String bestAssignmentBinary = null;
		// For n=8 (three groups) the length is 3; an empty list gives n=1 and length 0.
		int lengthOfBinary = calculateLengthOfBinary(n);

		// Only a strictly smaller value replaces the best, so on ties the lowest binary number is
		// kept.
		for (int i = 0; i <= n - 1; i++) {
			String binary = BinaryStringCalculator.toBinaryWithLeadingZeros(i, lengthOfBinary);
			if (assignmentIsValid(binary, portGroups)) {
				double valueForAssignment = getValueForRowAssignment(binary, portGroups);
				if (valueForAssignment < minValue) {
					minValue = valueForAssignment;
					bestAssignmentBinary = binary;
				}
			}
		}
		// This is null when no candidate fits both rows within the view width.
		return bestAssignmentBinary;
	}

	private int calculateLengthOfBinary(int n) {
		// The tolerance check corrects floating-point logarithms that land just below an exact
		// power of two.
		int length = (int) (Math.log(n) / Math.log(2));
		double pow = Math.pow(2, length);
		if (Math.abs(pow - n) > 0.01)
			length++;
		return length;
	}

	/**
	 * für die in Parameter binary angegebene Zuordnung der Portgruppen wird
	 * überprüft, ob die Zuweisung erlaubt ist. Wenn in einer Zeile die
	 * Beschriftungen mehr Platz einnehmen als das Objekt an Breite besitzt muss
	 * die Zuweisung verworfen werden
	 *
	 * @param binary:
	 *            Binärstring der gewählten Zuweisung der Portgruppen in
	 *            Parameter portgroup zu den beiden Zeilen
	 * @param portGroups:
	 *            Portgruppen, für die die Zuordnung überprüft werden soll
	 * @return true, wenn die Zuweisung erlaubt (Beschriftungen passen in eine
	 *         Zeile), false, wenn die Zuweisung nicht erlaubt
	 */
	private boolean assignmentIsValid(String binary, List<PortGroup> portGroups) {
		// Requires setInput to have been called first, otherwise input is null.
		double maximalWidth = input.getBoundsOfView().getWidth();
		for (int i=1; i <= 2; i++) {
			int row = i;
			List<PortGroup> groupsInRow = calculateGroupsInRow(portGroups, row, binary);
			double widthForGroups = sumOfLabelWidthForGroup(groupsInRow);
			if (widthForGroups > maximalWidth) {
				return false;
			}
		}
		return true;
	}

	private List<PortGroup> calculateGroupsInRow(List<PortGroup> groups, int row, String binary) {
		List<PortGroup> portGroups = new LinkedList<>();
		int count = 0;
		for (PortGroup group : groups) {
			int rowOfgroup = getRowOfBinary(binary, count);
			if (rowOfgroup == row)
				portGroups.add(group);
			count++;
		}
		return portGroups;
	}

	private double sumOfLabelWidthForGroup(List<PortGroup> portGroups) {
		double width = 0;
		for (PortGroup group : portGroups) {
			width += group.getBoundsOfLabelGroup().getWidth();
		}
		// Gaps are added between neighbours only: three groups add two gaps. An empty row gives
		// minus one gap.
		width += (portGroups.size() - 1) * Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS;
		return width;
	}

	/**
	 * Only groups in row 1 add to the value; lower values are better, so groups with larger
	 * coordinates are favoured in row 1.
	 */
	public double getValueForRowAssignment(String assignmentBinary, List<PortGroup> portGroups) {
		int count = 0;
		double value = 0;
		for (PortGroup group : portGroups) {
			if (count >= assignmentBinary.length() || assignmentBinary.charAt(count) == '0')
				value += distanceForFirstRowAssignment(group);
			count++;
		}
		return value;
	}

	private double distanceForFirstRowAssignment(PortGroup group) {
		if (group.getArea() == Area.TOP)
			return -1 * (group.getBoundsOfPortGroup().getMinY());
		else if (group.getArea() == Area.BOTTOM) {
			// For BOTTOM the value is the negative reciprocal of maxY; e.g. maxY=50 gives -0.02.
			return -1 * 1 / (group.getBoundsOfPortGroup().getMaxY());
		}
		// Seitenfläche
		return 0;
	}

	public void setInput(ComponentInput input) {
		this.input = input;
	}

}
