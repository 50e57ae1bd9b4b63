package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Klasse zum verwalten von {@link PortGroup}n innerhalb des Positionierungsalgorithmus. Diese Klasse wird nach jeder
 * Positionierung der listeMitElementenImBereich aktualisiert. Nach jeder Positionierung wird diese Klasse auf Validitaet
 * ueberprueft falls noetig wird eine Vereinigung erzeugt. Es wird erst nach Validierung die naechste Positionierung
 * durchgefuehrt!
 * 
 *
 */
public final class PortGroupsHolder {

	/**
	 * Liste aller {@link PortGroup}n welche hier verwaltet werden.
	 */
	private List<PortGroup> portGroups;

	/**
	 * innerhalb der positionsliste, welche Groups vor/hinter dieser {@link PortGroupsHolder} liegt.
	 */
	private PortGroupsHolder rightNeighbour;
	private PortGroupsHolder leftNeighbour;

	/**
	 * Initialisiert ein neues objekt der Klasse {@link PortGroupsHolder}.
	 */
	public PortGroupsHolder() {
		portGroups = new LinkedList<>();
	}

	/**
	 * Erzeugt einen neuen {@link PortGroupsHolder} mit allen {@link PortGroup}n aus der linken und rechten Holder.
	 * 
	 * @param leftGroup
	 * @param rightGroup
	 * @return neuer unionierter {@link PortGroupsHolder}
	 */
	public static PortGroupsHolder unionGroups(PortGroupsHolder leftGroup, PortGroupsHolder rightGroup) {
		// The union is a new holder with a new list. The two source holders keep their own lists
		// and are not changed apart from their neighbours.
		List<PortGroup> allGroups = new LinkedList<>();
		// alle portGroups aus left und right hinzufuegen
		allGroups.addAll(leftGroup.getPortGroups());
		allGroups.addAll(rightGroup.getPortGroups());
		// create new GroupHolder
		PortGroupsHolder uionedGroups = new PortGroupsHolder(allGroups);
		// setting neighbours
		uionedGroups.setRightNeighbour(rightGroup.getRightNeighbour());
		// The outer neighbours are relinked to the new holder so that the neighbour chain skips
		// both old holders.
		if (rightGroup.getRightNeighbour() != null)
			rightGroup.getRightNeighbour().setLeftNeighbour(uionedGroups);
		uionedGroups.setLeftNeighbour(leftGroup.getLeftNeighbour());
		// Null means the holder was at the left end of the chain, so there is nothing to relink.
		if (leftGroup.getLeftNeighbour() != null)
			leftGroup.getLeftNeighbour().setRightNeighbour(uionedGroups);
		return uionedGroups;
	}

	/**
	 * Initialisiert ein neues objekt der Klasse {@link PortGroupsHolder}.
	 * 
	 * @param portGroups a {@link List} of {@link PortGroup}.
	 */
	public PortGroupsHolder(List<PortGroup> portGroups) {
		// The list given here is kept and used as it is, so later changes through addPortGroup
		// also show in the caller's list.
		this.portGroups = portGroups;
	}

	/**
	 * Gibt den linksten Wert der Bounds aller Labels innerhalb des {@link PortGroupsHolder} zurueck.
	 * 
	 * @return den linksten Wert der Bounds aller Labels innerhalb des {@link PortGroupsHolder}.
	 */
	public double getMinXOfLabels() {
		// An empty holder throws NoSuchElementException here and in getMaxXOfLabels.
		PortGroup minPortGroup = portGroups.stream()
				.min(Comparator.comparing(PortGroup::getXOfBoundsOfLabelGroup))
				.orElseThrow(NoSuchElementException::new);
		return minPortGroup.getXOfBoundsOfLabelGroup();
	}

	/**
	 * Gibt den rechtesten Wert der Bounds aller Labels innerhalb des {@link PortGroupsHolder} zurueck.
	 * 
	 * @return den rechtesten Wert der Bounds aller Labels innerhalb des {@link PortGroupsHolder}.
	 */
	public double getMaxXOfLabels() {
		PortGroup maxPortGroup = portGroups.stream()
				.max(Comparator.comparing(PortGroup::getMaxXOfBoundsOfLabelGroup))
				.orElseThrow(NoSuchElementException::new);
		return maxPortGroup.getMaxXOfBoundsOfLabelGroup();
	}

	/**
	 * Berechnet die {@link Rectangle2D.Double} Bounds der Uniondbounds aller Label-Bounds der in dieser Liste
	 * eingetragenen {@link PortGroup}n.
	 * 
	 * @return die {@link Rectangle2D.Double} der vereinigten Label-Bounds aller {@link PortGroup}n welche in dieser
	 *         Liste enthalten sind.
	 */
	public Rectangle2D.Double calculateBoundsOfLabelgroup() {
		// An empty holder returns null. Callers that read getCenterX on the result need at least
		// one group.
		Rectangle2D.Double bounds = null;
		for (PortGroup group : portGroups) {
			if (bounds == null) {
				// erste Durchlauf initialisieren
				double x = group.getBoundsOfLabelGroup().getX();
				double y = group.getBoundsOfLabelGroup().getY();
				double width = group.getBoundsOfLabelGroup().getWidth();
				double height = group.getBoundsOfLabelGroup().getHeight();
				bounds = new Rectangle2D.Double(x, y, width, height);
			} else {
				bounds = (Rectangle2D.Double) bounds.createUnion(group.getBoundsOfLabelGroup());
			}
		}
		return bounds;
	}

	/**
	 * Berechnet die {@link Rectangle2D.Double} Bounds der Uniondbounds aller Port-Bounds der in dieser Liste
	 * eingetragenen {@link PortGroup}n.
	 * 
	 * @return die {@link Rectangle2D.Double} der vereinigten bounds aller {@link PortGroup}n welche in dieser Liste
	 *         enthalten sind.
	 */
	public Rectangle2D.Double calculateBoundsOfPortgroups() {
		Rectangle2D.Double bounds = null;
		for (PortGroup group : portGroups) {
			if (bounds == null) {
				// erste Durchlauf initialisieren
				double x = group.getBoundsOfPortGroup().getX();
				double y = group.getBoundsOfPortGroup().getY();
				double width = group.getBoundsOfPortGroup().getWidth();
				double height = group.getBoundsOfPortGroup().getHeight();
				bounds = new Rectangle2D.Double(x, y, width, height);
			} else {
				// The cast relies on createUnion of a Rectangle2D.Double returning a
				// Rectangle2D.Double.
				bounds = (Rectangle2D.Double) bounds.createUnion(group.getBoundsOfPortGroup());
			}
		}
		return bounds;
	}

	/**
	 * Fuegt eine {@link PortGroup} dieser "Verwaltungsliste" hinzu.
	 * 
	 * @param group
	 */
	public void addPortGroup(PortGroup group) {
		portGroups.add(group);
	}

	public List<PortGroup> getPortGroups() {
		return portGroups;
	}

	public void setPortGroups(List<PortGroup> portGroups) {
		this.portGroups = portGroups;
	}

	public PortGroupsHolder getRightNeighbour() {
		return rightNeighbour;
	}

	public void setRightNeighbour(PortGroupsHolder rightNeighbour) {
		this.rightNeighbour = rightNeighbour;
	}

	public PortGroupsHolder getLeftNeighbour() {
		return leftNeighbour;
	}

	public void setLeftNeighbour(PortGroupsHolder leftNeighbour) {
		this.leftNeighbour = leftNeighbour;
	}

	/**
	 * Verschiebt alle {@link PortGroup}n in horizontaler Richtung.
	 * 
	 * @param move Distanz, um welche die {@link PortGroup}n verschoben werden.
	 */
	public void moveAllLabels(double move) {
		// Only the label bounds move. The port bounds stay where they are.
		getPortGroups().forEach(portGroup -> portGroup.moveLabelgroupBoundsHorizontal(move));
	}
}
