package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.positioninarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.util.RectangleUtil;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Beinhaltet die Logik fuer das platzieren von {@link PortGroup}s in ihren {@link Area}n. Diese Logik wird fuer die
 * Bereiche angewendet, in denen die lineare Anordnung nicht moeglich ist.
 * 
 *
 */
public class PositionInAreaCalculator {

	/** Gibt an, ob eine horizontale Anordung der {@link PortGroup}n moeglich ist. */
	private boolean isHorizontal;
	/** Das {@link ComponentInput} fuer das aktuelle DiagrammView. */
	private ComponentInput input;
	/** Der {@link PortGroupMover} zum verschieben der {@link PortGroup}n. */
	private PortGroupMover portGroupMover;

	/**
	 * Verteil die {@link PortGroup}n, aufgeteielt nach ihrer Area.
	 * 
	 * @param portGroups {@link List} aller {@link PortGroup}n des Bauteils.
	 */
	public void movePortGroups(List<PortGroup> portGroups) {
		// Each area is handled on its own, and groups with Area.NONE are never positioned.
		for (Area position : Area.values()) {
			if (position != Area.NONE) {
				// Listen fuer die PortGroups innerhalb des Bereichs
				List<PortGroup> groups = new LinkedList<>();

				for (PortGroup group : portGroups) {
					if (group.getArea() == position) {
						groups.add(group);
					}
				}

				// festsetzen ob horizontal/vertikale Ausrichtung moeglich
				if (position == Area.TOP || position == Area.BOTTOM) {
					isHorizontal = true;
				} else {
					isHorizontal = false;
				}

				movePortGroupsForPosition(groups, position);
			}
		}
	}
	
	/**
	 * Teilt die {@link PortGroup}s innerhalb der Area nach ihrer Zeile auf. Im Anschluss wird die Methode
	 * movePortGroupsForPosistion fuer jede Zeile durchgefuehrt.
	 * 
	 * @param portGroups Liste aller {@link PortGroup}n welche sich in der uebergebenen Area befinden.
	 * @param position Die Area, in welche die Gruppenverteilung ausgefuehrt werden soll.
	 */
	private void movePortGroupsForPosition(List<PortGroup> portGroups, Area position) {
		// Liste fuer erste Reihe
		List<PortGroup> firstRow = new LinkedList<>();

		// Liste fuer zweite Reihe
		List<PortGroup> secondRow = new LinkedList<>();

		// Aufteilen abh. zur Spalte/Zeile
		for (PortGroup portGroup : portGroups) {

			// Only rows 1 and 2 are handled. Groups with any other row value are not moved.
			if (portGroup.getRowInArea() == 1) {
				firstRow.add(portGroup);
			}

			if (portGroup.getRowInArea() == 2) {
				secondRow.add(portGroup);
			}
		}
		this.movePortGroupsForPosistion(firstRow);
		this.movePortGroupsForPosistion(secondRow);
	}

	/**
	 * Verteil die uebergebenen {@link PortGroup}s innerhalb dieser Area.
	 * 
	 * @param portGroups
	 */
	public void movePortGroupsForPosistion(List<PortGroup> portGroups) {

		// ungueltige Gruppen temporaer speichern
		List<PortGroupsHolder> areaGroups = initAreaGroups(portGroups);
		List<PortGroupsHolder> notValidGroups = calculateNotValidGroups(areaGroups);

		// Every merge lowers the holder count by one, so the loop ends after at most n - 1 merges.
		while (notValidGroups.size() > 0 && areaGroups.size() >= 1) {
			PortGroupsHolder group1 = notValidGroups.get(0);
			PortGroupsHolder group2 = notValidGroups.get(1);

			// The union also moves labels, so the validity of every pair is computed again from
			// scratch on the next check.
			PortGroupsHolder unionedGroup = unionGroups(group1, group2);

			// Alte Gruppen loeschen, neue hinzufuegen
			areaGroups.remove(group1);
			areaGroups.remove(group2);
			areaGroups.add(unionedGroup);

			notValidGroups = calculateNotValidGroups(areaGroups);
		}
	}

	/**
	 * Union die uebergebenen {@link PortGroupsHolder} und verschiebt die Labels um die Labels zueinander zu verschieben,
	 * aber nicht zu ueberlappen.
	 * 
	 * @param group1
	 * @param group2
	 * @return einen neuen {@link PortGroupsHolder} mit allen {@link PortGroup}s welche in den beiden
	 *         {@link PortGroupsHolder}n enthalten sind.
	 */
	private PortGroupsHolder unionGroups(PortGroupsHolder group1, PortGroupsHolder group2) {
		PortGroupsHolder uinonedGroup = null;
		// The holder whose port center is further left is passed as the left group, because moving
		// and neighbour relinking depend on that order.
		if (group1.calculateBoundsOfPortgroups().getCenterX() < group2.calculateBoundsOfPortgroups().getCenterX()) {
			moveHorizontal(group1, group2);
			uinonedGroup = PortGroupsHolder.unionGroups(group1, group2);
		} else {
			moveHorizontal(group2, group1);
			uinonedGroup = PortGroupsHolder.unionGroups(group2, group1);
		}
		return uinonedGroup;
	}

	/**
	 * Methode zum horizontalen Verteilen der Gruppen.
	 * 
	 * @param leftGroup
	 * @param rightGroup
	 */
	private void moveHorizontal(PortGroupsHolder leftGroup, PortGroupsHolder rightGroup) {
		/* Ueberlappungen vor dem Verschieben beheben. **/
		placeGroupsValid(leftGroup, rightGroup);

		BestMoveCalculator bestMoveCalculator = null;
		// The mover is always set to horizontal here, no matter what the isHorizontal field of
		// this class says.
		portGroupMover.setHorizontal(true);
		bestMoveCalculator = new BestMoveCalculator();
		// The shift range is limited to the horizontal extent of the view bounds.
		bestMoveCalculator.setFirstBound(input.getBoundsOfView().getMinX());
		bestMoveCalculator.setSecondBound(input.getBoundsOfView().getMaxX());
		portGroupMover.setBestMoveCalculator(bestMoveCalculator);
		portGroupMover.move(leftGroup, rightGroup);
	}

	/**
	 * Verschiebt die {@link PortGroup}n des linken Holders nach links und die des rechten nach rechts wenn diese sich
	 * ueberlappen.
	 * 
	 * @param leftGroup
	 * @param rightGroup
	 */
	private void placeGroupsValid(PortGroupsHolder leftGroup, PortGroupsHolder rightGroup) {
		if (isHorizontal) {
			placeGroupsValidHorizontal(leftGroup, rightGroup);
		}
	}

	/**
	 * Verschiebt zwei {@link PortGroupsHolder} aufgrund bestimmter Grenzen nach den beiden Seiten, sodass
	 * ueberlappungen der Holders behoben werden.
	 * 
	 * @param leftGroup
	 * @param rightGroup
	 */
	private void placeGroupsValidHorizontal(PortGroupsHolder leftGroup, PortGroupsHolder rightGroup) {
		/*
		 * LeftGroup: Verschieben, wenn aktuelle maxXOfLabels + MIN_DISTANCE_BETWEEN_LABELGROUPS> minXOfRightGroup und
		 * zulaessige Verschiebung knapp vor MinXBounds View
		 * RightGroup: Verschieben, wenn die aktuelle minXOfLabels + Verschibung trotzdem etwas kleiner ist als
		 * maxXOfPortLabels von LeftGroup
		 */

		// maxXOfLabels holen
		double maXOfLeftGroup = leftGroup.getMaxXOfLabels();
		// minXOfLabels des rechtenHolders holen
		double minXOfRightGroup = rightGroup.getMinXOfLabels();
		// Groups count as overlapping when the gap between the left labels' right edge and the
		// right labels' left edge is smaller than MIN_DISTANCE_BETWEEN_LABELGROUPS.
		if (maXOfLeftGroup + Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS > minXOfRightGroup) {
			// The left group is moved so that its leftmost label lies on the left edge of the
			// view.
			double moveLeft = leftGroup.getMinXOfLabels() - input.getBoundsOfView().getMinX();
			leftGroup.moveAllLabels(-moveLeft);
			// The right group is then placed exactly MIN_DISTANCE_BETWEEN_LABELGROUPS past the new
			// right edge of the left group. For example, a left max of 40 and a distance of 5 give
			// a right min of 45.
			double moveRight = rightGroup.getMinXOfLabels()
					- (leftGroup.getMaxXOfLabels() + Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS);
			rightGroup.moveAllLabels(-moveRight);
		}
	}

	/**
	 * Sucht das erste Paar benachbarter {@link PortGroupsHolder}, die zueinander nicht gueltig liegen.
	 * 
	 * @param areaGroups
	 * @return eine Liste mit den beiden ungueltigen Holdern, oder eine leere Liste.
	 */
	private List<PortGroupsHolder> calculateNotValidGroups(List<PortGroupsHolder> areaGroups) {
		// This returns either an empty list or exactly two holders, a neighbour first and then the
		// group itself. The order of the pair is not fixed to left then right.
		List<PortGroupsHolder> notValidGroups = new LinkedList<PortGroupsHolder>();
		for (PortGroupsHolder group : areaGroups) {
			PortGroupsHolder groupLeftNeighbour = group.getLeftNeighbour();
			PortGroupsHolder rightNeighbour = group.getRightNeighbour();
			// A missing neighbour always counts as valid, so holders at the ends of the chain are
			// only checked against their one neighbour.
			if (!groupsAreaValid(groupLeftNeighbour, group)) {
				notValidGroups.add(groupLeftNeighbour);
				notValidGroups.add(group);
				return notValidGroups;
			} else if (!groupsAreaValid(rightNeighbour, group)) {
				notValidGroups.add(rightNeighbour);
				notValidGroups.add(group);
				return notValidGroups;
			}
		}
		return notValidGroups;
	}

	/**
	 * Prueft ob die {@link PortGroup}n innerhalb des linken und rechten {@link PortGroupsHolder}n zueinander
	 * Ueberlappen.
	 * 
	 * @param group1
	 * @param group2
	 * 
	 * @return TRUE wenn die Groups valid sind, ansonsten FALSE.
	 */
	private boolean groupsAreaValid(PortGroupsHolder group1, PortGroupsHolder group2) {
		// A pair is valid only when the expanded label bounds do not overlap and the left-to-right
		// order of the labels matches that of the ports.
		if (!Objects.isNull(group1) && !Objects.isNull(group2)) {
			return expandedBoundsValid(group1, group2) && orientationOfGroupsIsValid(group1, group2);
		}
		return true;
	}

	/**
	 * Prueft die relative Ausrichtung der Gruppe.
	 * 
	 * @param group1 left {@link PortGroupsHolder} der zu vergleichenden Groups.
	 * @param group2 right {@link PortGroupsHolder} der zu vergleichenden Groups.
	 * @return TRUE wenn die relative Ausrichtung der Gruppen gleich oder identisch ist,
	 * 		ansonsten FALSE
	 */
	private boolean orientationOfGroupsIsValid(PortGroupsHolder group1, PortGroupsHolder group2) {
		double centerXPortsGroup1 = group1.calculateBoundsOfPortgroups().getCenterX();
		double centerXPortsGroup2 = group2.calculateBoundsOfPortgroups().getCenterX();
		double centerXLabelsGroup1 = group1.calculateBoundsOfLabelgroup().getCenterX();
		double centerXLabelsGroup2 = group2.calculateBoundsOfLabelgroup().getCenterX();

		/*
		 * Ausserdem wird ueberprueft, ob die Gruppen vom Zentrum der groups bezueglich der X Koordinate mit den Labels
		 * richtig zueinander orientiert sind.
		 */
		if (centerXPortsGroup1 < centerXPortsGroup2 && centerXLabelsGroup1 >= centerXLabelsGroup2) {
			return false;
		} else if (centerXPortsGroup1 > centerXPortsGroup2 && centerXLabelsGroup1 < centerXLabelsGroup2) {
			return false;
		}
		return true;
	}

	/**
	 * Prueft die expandierten Bounds der beiden {@link PortGroupsHolder}n ueberlappen sich nicht.
	 * 
	 * @param group1 ein {@link PortGroupsHolder}.
	 * @param group2 ein {@link PortGroupsHolder}.
	 * @return TRUE wenn sich die expandierten Bounds der beiden {@link PortGroupsHolder}n nicht ueberlappen.
	 */
	private boolean expandedBoundsValid(PortGroupsHolder group1, PortGroupsHolder group2) {
		// Um den Vergleich zweiter Gruppen zu vereinfachen, werden zuerst die Bounds expandiert.
		// Es werden die Bounds der Labels verwendet
		Rectangle2D.Double expandedBounds1 = calculateExpandedAreaBoundsDueToMinDistance(
				group1.calculateBoundsOfLabelgroup(), Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS);
		// Each rectangle is widened by half the minimum distance on each side, so touching
		// expanded bounds mean a gap of less than the full distance.
		Rectangle2D.Double expandedBounds2 = calculateExpandedAreaBoundsDueToMinDistance(
				group2.calculateBoundsOfLabelgroup(), Constants.MIN_DISTANCE_BETWEEN_LABELGROUPS);

		if (RectangleUtil.isOverlapping(expandedBounds1, expandedBounds2)) {
			return false;
		}
		return true;
	}

	/**
	 * Expandiert die uebergebenen Bounds anhand von Constante des Algorithmus.
	 * 
	 * @param rectangle zu expandierendes {@link Rectangle2D.Double}.
	 * @param minDistanceBetweenRectangles
	 * @return die um {@link Constants#MIN_DISTANCE_BETWEEN_LABELGROUPS} urn jeweils die haelfte geweiteten Bounds eines
	 *         Rectangles.
	 */
	private Rectangle2D.Double calculateExpandedAreaBoundsDueToMinDistance(Rectangle2D.Double rectangle,
			double minDistanceBetweenRectangles) {
		// Bound1: [x/y] = [x - ( a/2) / y + ( a/2)]
		double x = rectangle.getX() - minDistanceBetweenRectangles * 1d / 2d;
		// Width and height both grow by the full distance. For example, x 10, width 20 and
		// distance 4 give x 8 and width 24.
		double y = rectangle.getY() + minDistanceBetweenRectangles * 1d / 2d;
		double width = rectangle.getWidth() + minDistanceBetweenRectangles;
		double height = rectangle.getHeight() + minDistanceBetweenRectangles;
		return new Rectangle2D.Double(x, y, width, height);
	}

	/**
	 * Initialisiert fuer jede PortGroup eine neue Group, setzt alle Objekte in die Liste, und trifft abschliessend noch
	 * das Setzen der Neighbours der Liste.
	 * 
	 * @param portGroups
	 * @return eine neu erzeugte Liste mit {@link PortGroupsHolder}n
	 */
	private List<PortGroupsHolder> initAreaGroups(List<PortGroup> portGroups) {
		List<PortGroupsHolder> areaGroups = new LinkedList<>();
		for (PortGroup portGroup : portGroups) {
			PortGroupsHolder areaGroup = new PortGroupsHolder();
			areaGroup.addPortGroup(portGroup);
			areaGroups.add(areaGroup);
		}
		// Neighbours are linked once at the start. Later merges keep the chain up to date through
		// PortGroupsHolder.unionGroups.
		calculateNeightboursOfAreas(areaGroups);
		return areaGroups;
	}

	/**
	 * Sortiert Positionsliste nach ihrer Center(XValue der Bounds) und traegt alle Nachbarn zueinander in die
	 * {@link PortGroupsHolder}n ein.
	 * 
	 * @param areaGroups
	 */
	private void calculateNeightboursOfAreas(List<PortGroupsHolder> areaGroups) {
		// Only TOP and BOTTOM holders get neighbours. Holders from other areas keep null
		// neighbours and so always count as valid.
		List<PortGroupsHolder> upperGroups = new LinkedList<PortGroupsHolder>();
		List<PortGroupsHolder> lowerGroups = new LinkedList<PortGroupsHolder>();

		// Bis jetzt wird die Verteilung nur auf der Horizontalen implementiert

		// Aufteilen abhaengig von TOP & BOTTOM Area
		for (PortGroupsHolder areaGroup : areaGroups) {
			// Abbruch, falls ein Holder mehr als eine Gruppe enthaelt
			if (areaGroup.getPortGroups().size() > 1)
				return;

			PortGroup portGroup = areaGroup.getPortGroups().get(0);

			if (portGroup.getArea() == Area.TOP) {
				upperGroups.add(areaGroup);
			} else if (portGroup.getArea() == Area.BOTTOM) {
				lowerGroups.add(areaGroup);
			}
		}

		// Gruppen sortieren lassen
		AreaGroupComparator comparator = new AreaGroupComparator();
		// Sorting by port center x makes each holder's neighbours the holders directly beside it
		// in x.
		Collections.sort(upperGroups, comparator);
		Collections.sort(lowerGroups, comparator);

		// Listen in Arrays umwandeln, Array fuer Funktion erforderlich
		PortGroupsHolder[] upperGroupsArray = new PortGroupsHolder[upperGroups.size()];
		upperGroupsArray = upperGroups.toArray(upperGroupsArray);
		PortGroupsHolder[] lowerGroupsArray = new PortGroupsHolder[lowerGroups.size()];
		lowerGroupsArray = lowerGroups.toArray(lowerGroupsArray);

		// Sortierte {@link PortGroupsHolder} nach x-Wert der Center der Bounds rechts/links orientieren
		addHorizontalNeighbours(upperGroupsArray);
		addHorizontalNeighbours(lowerGroupsArray);
	}

	/**
	 * Setzt Nachbarn zur besseren Nachbarschaftserkennung
	 * 
	 * @param areaGroups ein {@link PortGroupsHolder} Array
	 */
	private void addHorizontalNeighbours(PortGroupsHolder[] areaGroups) {
		// The first element gets no left neighbour and the last gets no right neighbour. Arrays
		// with fewer than two entries stay unlinked.
		for (int i = 1; i < areaGroups.length; i++) {
			areaGroups[i - 1].setRightNeighbour(areaGroups[i]);
			areaGroups[i].setLeftNeighbour(areaGroups[i - 1]);
		}
	}

	public ComponentInput getInput() {
		return input;
	}

	public void setInput(ComponentInput input) {
		this.input = input;
	}

	/**
	 * Diese Methode ueberprueft ob in dem Positionsarray Overlappings vorhanden sind und nimmt zwei Indizes in eine
	 * Liste auf, wenn sich diese Bounds ueberschneiden.
	 * 
	 * @param rectangles
	 * @param areaGroups
	 * 
	 * @return wenn eine Ueberschneidung vorhanden ist, wird eine 2er Liste returned, ansonsten null
	 */
	public List<Integer> indizesOfOverlappingRectangles(Rectangle2D.Double[] rectangles,
			List<PortGroupsHolder> areaGroups) {
		// The rectangles and areaGroups must be index-aligned. Only overlaps between linked
		// neighbours are reported, and the first one found is returned.
		for (int i = 0; i < rectangles.length; i++) {
			int overlappingIndex = RectangleUtil.isOverlapping(rectangles, rectangles[i]);
			if (!(overlappingIndex == -1)) {
				PortGroupsHolder group1 = areaGroups.get(i);
				PortGroupsHolder group2 = areaGroups.get(overlappingIndex);
				if (groupsAreNeightbours(group1, group2)) {
					List<Integer> overlappingIndizes = new LinkedList<>();
					overlappingIndizes.add(i);
					overlappingIndizes.add(overlappingIndex);
					return overlappingIndizes;
				}

			}
		}
		return null;
	}

	/**
	 * Prueft ob die uebergebenen {@link PortGroupsHolder} benachbart sind. Die beiden stehen benachbart, wenn der
	 * zweite der linke oder rechte Nachbar des ersten ist.
	 * 
	 * @param group1 ein {@link PortGroupsHolder}.
	 * @param group2 ein {@link PortGroupsHolder}.
	 * @return TRUE wenn die beiden "benachbart" sind, ansonsten FALSE.
	 */
	private boolean groupsAreNeightbours(PortGroupsHolder group1, PortGroupsHolder group2) {
		// This compares with equals in both directions of the first group's links. It does not
		// check the second group's own links.
		if (Objects.equals(group1.getLeftNeighbour(), group2)) {
			return true;
		} else if (Objects.equals(group1.getRightNeighbour(), group2)) {
			return true;
		}
		return false;
	}

	// GETTER & SETTER
	public boolean isHorizontal() {
		return isHorizontal;
	}

	public void setHorizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
	}

	public void setPortGroupMover(PortGroupMover portGroupMover) {
		this.portGroupMover = portGroupMover;
	}
}
