/*
 * Groups the nodes of a layout grid into labelled regions and works out where each region's label
 * and outline go. Each node is mapped to a Root through the NetInstance at the end of its data
 * chain, and nodes with equal roots form one group. GridGrouper splits each group into boundary
 * components, and createRootNodes turns every component into a RootNode whose label is sized by a
 * RootLabelFactory. Callers then use getLayerShifts to learn how far rows must move so labels do
 * not overlap, and setCoordinates to place labels and then boundary points. After that, each
 * RootNode can be shifted, transposed or scaled and drawn as a closed path.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout;

import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.cafm.math.grid.Grid;
import de.daldavik.cafm.math.grid.GridGrouper;
import de.daldavik.cafm.math.grid.GridLayer;
import de.daldavik.cafm.math.grid.GridNode;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.signalpath.model.Localization;
import de.daldavik.infocable.modules.signalpath.model.NetInstance;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GridGroups
{
	/**
	 * Used by the label and boundary placement methods; groupNodes and createRootNodes use their
	 * own local GridGrouper instead.
	 */
	private GridGrouper<LNode> grouper = new GridGrouper<>();

	/**
	 * maps the nodes of the given grid to {@link Root roots} and returns the
	 * boundaries of each root
	 */
	public Map<Root, Collection<Map<Integer, int[]>>> groupNodes(Grid<LNode> grid, LocationGroup groupLocation,
			ObjectGroup groupInstance)
	{
		Map<Root, List<GridNode<LNode>>> groups = groupNodes(grid.getNodes(), groupLocation, groupInstance);
		Map<Root, Collection<Map<Integer, int[]>>> rootComponents = new LinkedHashMap<>();
		GridGrouper<LNode> grouper = new GridGrouper<>();
		// Each root maps to a collection of boundary maps, and createRootNodes builds one RootNode
		// from each map.
		groups.entrySet().forEach(e -> rootComponents.put(e.getKey(), grouper.getBoundarys(grid, e.getValue())));
		return rootComponents;
	}

	/**
	 * returns the shift in grid coordinates {@link GridLayer#getValue()} to get
	 * rid of overlapping labels
	 */
	public List<Double> getLayerShifts(Grid<LNode> grid, Collection<RootNode> rootNodes, boolean horizontal,
			double puffer)
	{
		Map<GridNode<LNode>, RootNode> rootNodeMap = new HashMap<>();
		rootNodes.forEach(n -> rootNodeMap.put(n.getHeaderNode(), n));
		// One entry per row except the first, so entry i-1 belongs to row i; a grid with zero or
		// one row yields an empty list.
		List<Double> shift = new ArrayList<>(2);
		for (int i = 1; i < grid.getNumberOfRows(); i++)// first row is
														// not to shift
		{
			// Only rows holding the header node of some RootNode count, and a row without any
			// header gets 0. The largest shift is doubled, so a largest shift of 9 adds 18.
			double max = grid.getRowAt(i).streamNodes().map(n -> rootNodeMap.get(n)).filter(rn -> rn != null)
					.mapToDouble(rn -> getShift(grid, rn, puffer, horizontal)).max().orElse(0);
			shift.add(max * 2);
		}
		return shift;
	}

	/**
	 * set the coordinates of boundary and label rectangles
	 */
	public void setCoordinates(Grid<LNode> grid, Collection<RootNode> rootNodes, boolean horizontal, double puffer)
	{
		// Labels are placed before the boundaries, and both steps use the same width and height
		// values.
		setLabelCoordinates(grid, rootNodes, horizontal, puffer);
		setBoundaryPoints(grid, rootNodes, horizontal, puffer);
	}

	/**
	 * for each root the {@link RootNode#setBoundaryPoints(List)} list must be
	 * filled
	 */
	public void setBoundaryPoints(Grid<LNode> grid, Collection<RootNode> rootNodes, boolean horizontal, double puffer)
	{
		rootNodes.forEach(rn -> setBoundaryPoints(grid, rn, horizontal, puffer));
	}

	private void setBoundaryPoints(Grid<LNode> grid, RootNode rn, boolean horizontal, double puffer)
	{
		Rectangle2D b = rn.getLabelBounds();
		// The label width plus puffer and the height from getHeight are passed with puffer as
		// margins, so the outline is sized from the same values as the label.
		rn.setBoundaryPoints(grouper.getBounds(grid, rn.getBoundary(),
				getWidth(b, puffer, horizontal), puffer, // right border is left border +
											// this.setLabelCoordinates()-width
				getHeight(grid, rn, puffer, horizontal), puffer));
	}

	/**
	 * calculates the label rectangle bounds of the given root nodes
	 */
	public void setLabelCoordinates(Grid<LNode> grid, Collection<RootNode> rootNodes, boolean horizontal, double puffer)
	{
		rootNodes.forEach(rn -> setLabelCoordinates(grid, rn, horizontal, puffer));
	}

	private void setLabelCoordinates(Grid<LNode> grid, RootNode rn, boolean horizontal, double puffer)
	{
		Rectangle2D b = rn.getLabelBounds();
		// The width and height match those later passed for the boundary, so the label and the
		// outline stay in step.
		grouper.setLabelRectangleCoordinates(grid, rn.getHeaderNode(), b, horizontal, getWidth(b, puffer, horizontal),
				getHeight(grid, rn, puffer, horizontal));
	}

	private double getWidth(Rectangle2D b, double puffer, boolean horizontal)
	{
		// For example, a label 40 wide with puffer 5 gives 45.
		return b.getWidth() + puffer;
	}

	private double getShift(Grid<LNode> grid, RootNode rn, double puffer, boolean horizontal)
	{
		// Starts from the label height with padding. For a header below the first row, half the
		// gap between this row's upper edge and the lower edge of the row before it is subtracted.
		double shift = getHeight(grid, rn, puffer, horizontal);
		if (rn.getHeaderNode().getRow() > 0) {
			GridLayer<LNode> upRow = grid.getRowAt(rn.getHeaderNode().getRow() - 1);
			GridLayer<LNode> downRow = grid.getRowAt(rn.getHeaderNode().getRow());
			double lowerValue = downRow.getValue() + downRow.getSize() * .5;
			double upperValue = upRow.getValue() - upRow.getSize() * .5;
			// Example: height 12, puffer 2, previous row value 100 and size 20 (edge 90), this row
			// value 50 and size 20 (edge 60). The gap is 30, so 14 - 15 gives 0. With a gap of 10,
			// 14 - 5 gives 9.
			shift = Math.max(0, (shift + puffer) - (upperValue - lowerValue) * .5);
		}
		return shift;
	}

	private double getHeight(Grid<LNode> grid, RootNode rn, double puffer, boolean horizontal)
	{
		double height = rn.getLabelBounds().getHeight();
		Double dist = grouper.getDistToPrevious(grid, rn.getHeaderNode());
		// With no previous node (infinite distance), or when half the distance exceeds the padded
		// label width, the header node's own height is taken off the label height. Example: label
		// 30, header 20, puffer 5 gives 15; otherwise 35.
		if (Double.isInfinite(dist) || dist * .5 > getWidth(rn.getLabelBounds(), puffer, horizontal)) {
			// getHeight() since rows have both orientations
			height = Math.max(0.0, height - rn.getHeaderNode().getHeight());
		}
		return height + puffer;
	}

	/**
	 * create the roots for the given nodes
	 */
	public Collection<RootNode> createRootNodes(Grid<LNode> grid, RootLabelFactory fact, LocationGroup groupLocation,
			ObjectGroup groupInstance)
	{
		Map<Root, Collection<Map<Integer, int[]>>> rootGroups = groupNodes(grid, groupLocation, groupInstance);
		GridGrouper<LNode> grouper = new GridGrouper<>();
		Collection<RootNode> rootNodes = new ArrayList<>(2);
		for (Map.Entry<Root, Collection<Map<Integer, int[]>>> e : rootGroups.entrySet()) {
			Root root = e.getKey();
			// Scale 1 asks for the unscaled size. The rectangle starts at the origin and is
			// positioned later by setLabelCoordinates.
			double[] dim = fact.getRootLabelDimension(root, 1);
			Rectangle2D labelRect = new Rectangle2D.Double(0, 0, dim[0], dim[1]);
			// All components of one root share its label size. RootNode copies the rectangle, so
			// shifting one RootNode never moves another's label.
			for (Map<Integer, int[]> m : e.getValue())
				rootNodes.add(new RootNode(root, labelRect, grouper.getHeaderNode(grid, m), m));
		}
		return rootNodes;
	}

	/**
	 * maps the given nodes to their {@link Root roots}
	 */
	private Map<Root, List<GridNode<LNode>>> groupNodes(Collection<GridNode<LNode>> nodes, LocationGroup groupLocation,
			ObjectGroup groupInstance)
	{
		Map<GridNode<LNode>, NetInstance> ppvMap = new LinkedHashMap<>();
		// The NetInstance is resolved up front for every node, dummy nodes included.
		nodes.forEach(n -> ppvMap.put(n, getNetInstance(n.getNode())));
		Map<Root, List<GridNode<LNode>>> rootMap = new HashMap<>(); // the
																	// nodes
																	// of each
																	// root
		for (GridNode<LNode> n : nodes) {
			// Dummy nodes never join a group.
			if (!(n.getNode() instanceof DummyObject.DummyNode)) {
				Root nodeRoot = Root.getRoot(ppvMap.get(n), groupInstance, groupLocation);
				// getRoot returns null when neither requested grouping applies to the node, and
				// such nodes stay ungrouped.
				if (nodeRoot != null) {
					List<GridNode<LNode>> rootNodes = rootMap.get(nodeRoot);
					if (rootNodes == null) {
						rootNodes = new ArrayList<>(2);
						rootMap.put(nodeRoot, rootNodes);
					}
					rootNodes.add(n);
				}
			}
		}
		// Nodes are merged by Root equals and hashCode, so two distinct Root objects that compare
		// equal share one list.
		return rootMap;
	}

	/**
	 * follows the data chain of the given node, as nodes may be stacked in
	 * other nodes, and returns the {@link NetInstance} found at its end
	 */
	protected NetInstance getNetInstance(LNode node)
	{
		NetInstance ppvNode = null;
		// Unwraps nested LNodes until the data is no longer an LNode. A null node, or a chain
		// ending in anything but a NetInstance, yields null.
		while (node != null && node.getData() instanceof LNode)
			node = (LNode) node.getData();
		if (node != null && node.getData() instanceof NetInstance) ppvNode = (NetInstance) node.getData();
		return ppvNode;
	}

	/**
	 * groups all nodes below this root, i.e. all nodes having this root.
	 * 
	 */
	public static class RootNode
	{
		/**
		 * The key shared by every node in this group.
		 */
		private Root root;

		private Rectangle2D labelBounds;

		/**
		 * Anchors the label; its row decides which layer shift this root contributes to in
		 * getLayerShifts.
		 */
		private GridNode<LNode> headerNode;

		/**
		 * One boundary component from GridGrouper.getBoundarys, used to pick the header node and
		 * to build the boundary points.
		 */
		private Map<Integer, int[]> boundary;

		/**
		 * Null until setBoundaryPoints runs; the path, bounds, shift, switch and scale methods
		 * need it set first.
		 */
		private List<Point2D> boundaryPoints;

		public RootNode(Root root, Rectangle2D bounds, GridNode<LNode> headerNode,
				Map<Integer, int[]> boundary)
		{
			this.root = root;
			// A private copy, so later changes to this label never touch the caller's rectangle.
			this.labelBounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(),
					bounds.getHeight());
			this.headerNode = headerNode;
			this.boundary = boundary;
		}

		public Root getRoot()
		{
			return root;
		}

		public Rectangle2D getLabelBounds()
		{
			return labelBounds;
		}

		public void setLabelBounds(Rectangle2D labelBounds)
		{
			this.labelBounds = labelBounds;
		}

		public GridNode<LNode> getHeaderNode()
		{
			return headerNode;
		}

		public Map<Integer, int[]> getBoundary()
		{
			return boundary;
		}

		public List<Point2D> getBoundaryPoints()
		{
			return boundaryPoints;
		}

		public void setBoundaryPoints(List<Point2D> boundaryPoints)
		{
			this.boundaryPoints = boundaryPoints;
		}

		public GeneralPath getBoundaryPath()
		{
			GeneralPath gp = new GeneralPath();
			boolean first = true;
			// For points A, B and C this moves to A, draws lines to B and C, and closePath returns
			// to A.
			for (Point2D p : boundaryPoints) {
				if (first)
					gp.moveTo(p.getX(), p.getY());
				else
					gp.lineTo(p.getX(), p.getY());
				first = false;
			}
			gp.closePath();
			return gp;
		}

		/**
		 * the union of the boundary and the label bounds
		 */
		public Rectangle2D getBounds()
		{
			Rectangle2D boundary = getBoundaryPath().getBounds2D();
			Rectangle2D label = getLabelBounds();
			// getBounds2D returns a new rectangle, which receives the union in place and is
			// returned.
			Rectangle2D.union(boundary, label, boundary);
			return boundary;
		}

		/**
		 * moves the parts of this root by the given offsets
		 */
		public void shiftCoordinates(double shiftX, double shiftY)
		{
			// Points are moved in place, but the label gets a new rectangle, so a reference to the
			// old label bounds keeps its former position.
			this.boundaryPoints.forEach(p -> p.setLocation(p.getX() + shiftX, p.getY() + shiftY));
			labelBounds = new Rectangle2D.Double(labelBounds.getX() + shiftX, labelBounds.getY() + shiftY,
					labelBounds.getWidth(), labelBounds.getHeight());
		}

		/**
		 * x -> y; y -> x;
		 */
		public void switchCoordinates()
		{
			boundaryPoints.forEach(p -> p.setLocation(p.getY(), p.getX()));
			// Width and height swap too; a label at (10,20) sized 40x15 becomes (20,10) sized
			// 15x40.
			labelBounds = new Rectangle2D.Double(labelBounds.getY(), labelBounds.getX(), labelBounds.getHeight(),
					labelBounds.getWidth());
		}

		/**
		 * scales this root coordinates and label rectangle
		 */
		public void scaleCoordinates(double sx, double sy)
		{
			boundaryPoints.forEach(p -> p.setLocation(p.getX() * sx, p.getY() * sy));
			// Math.abs keeps sizes non-negative under a negative factor; sx = -2 turns width 40
			// into 80.
			labelBounds = new Rectangle2D.Double(sx * labelBounds.getX(), sy * labelBounds.getY(),
					Math.abs(sx) * labelBounds.getWidth(), Math.abs(sy) * labelBounds.getHeight());
		}
	}

	/**
	 * The grouping key: the equals and hashCode of its implementations decide which nodes share a
	 * label.
	 */
	public static interface Root
	{
		/**
		 * Null for location roots.
		 */
		public Instance getInst();

		public Localization getLoc();

		/**
		 * Null-aware comparison that treats objects of different classes as unequal and compares
		 * zones by id, so two Zone objects with the same id match.
		 */
		public static boolean equals(Object object, Object otherObj)
		{
			if (otherObj == null && object == null) return true;
			if ((otherObj != null && object == null) || (otherObj == null && object != null)) return false;
			if (otherObj.getClass() != object.getClass()) return false;
			if (otherObj instanceof Zone) return ((Zone) otherObj).getId() == ((Zone) object).getId();
			return otherObj.equals(object);
		}

		public static Root getRoot(NetInstance node, ObjectGroup objGroup, LocationGroup grp)
		{
			Root root = null;
			// When the node's instance has the same id as its root instance, it is grouped only by
			// location. Otherwise it is grouped by instance, or by location when no ObjectGroup is
			// given. The root instance must have at least one location, because the first one is
			// taken with get().
			if (node.getInstance().getId() == node.getRootInstance().getId()) {
				// the main label is the common parent
				if (grp != null) root = new LocationRoot(grp,
						node.getRootInstance().streamLocations().findFirst().get());
			} else { // group the labels below
				if (objGroup != null)
					root = new InstanceRoot(node.getRootInstance().getInstance(), objGroup, grp,
							node.getRootInstance()
									.streamLocations()
									.findFirst()
									.get());
				else if (grp != null)
					root = new LocationRoot(grp, node.getRootInstance().streamLocations().findFirst().get());
			}
			return root;
		}
	}

	public static class InstanceRoot implements Root
	{
		private LocationRoot locationRoot;

		private Instance instance;

		private ObjectGroup objGroup;

		public InstanceRoot(Instance instance, ObjectGroup objGroup, LocationGroup grp, Localization loc)
		{
			this.instance = instance;
			this.objGroup = objGroup;
			// Keeps the location so that equals can also separate instances by place.
			locationRoot = new LocationRoot(grp, loc);
		}

		@Override
		public Instance getInst()
		{
			return instance;
		}

		@Override
		public Localization getLoc()
		{
			return locationRoot.getLoc();
		}

		@Override
		public int hashCode()
		{
			// Only the grouped object is hashed; equal roots have equal objects, so this agrees
			// with equals.
			return getObject().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == null) return false;
			if (obj.getClass() != this.getClass()) return false;
			InstanceRoot other = (InstanceRoot) obj;
			// The location is compared only when a LocationGroup is set. Two roots without one
			// compare by object group and object alone.
			if (locationRoot.getGroupBy() == null && other.locationRoot.getGroupBy() != null) return false;
			if (locationRoot.getGroupBy() != null && other.locationRoot.getGroupBy() == null) return false;
			if (locationRoot.getGroupBy() != null && !other.locationRoot.equals(locationRoot)) return false;
			if (!other.objGroup.equals(this.objGroup)) return false;
			Object object = this.getObject();
			Object otherObject = other.getObject();
			return object.equals(otherObject);
		}

		public Object getObject()
		{
			Object object = null;
			// Under CATALOGUE_TYPE, two instances of different catalogue objects with the same
			// structure fall into one group.
			switch (objGroup) {
			case INSTANCE:
				object = instance;
				break;
			case CATALOGUE_OBJ:
				object = instance.getCatalogObject();
				break;
			case CATALOGUE_TYPE:
				object = instance.getCatalogObject().getStructure();
				break;
			}
			return object;
		}
	}

	public static class LocationRoot implements Root
	{
		private LocationGroup groupBy;

		private Localization loc;

		public LocationRoot(LocationGroup grp, Localization loc)
		{
			this.groupBy = grp;
			this.loc = loc;
		}

		@Override
		public Instance getInst()
		{
			// A location root carries no instance.
			return null;
		}

		@Override
		public Localization getLoc()
		{
			return loc;
		}

		public LocationGroup getGroupBy()
		{
			return groupBy;
		}

		@Override
		public int hashCode()
		{
			Object obj = getObject();
			// Zones hash from their id alone, matching Root.equals, so distinct Zone objects with
			// one id fall into the same bucket.
			if (obj instanceof Zone)
				return (int) (17 * 31 + (((Zone) obj).getId() ^ (((Zone) obj).getId() >>> 32)));
			else
				return obj.hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == null) return false;
			if (obj.getClass() != this.getClass()) return false;
			LocationRoot other = (LocationRoot) obj;
			// Roots grouped by different LocationGroups never match, even when they resolve to the
			// same object.
			if (!other.getGroupBy().equals(this.getGroupBy())) return false;
			Object otherObj = other.getObject();
			Object object = getObject();
			return Root.equals(object, otherObj);
		}

		public Object getObject()
		{
			Object o = null;
			// BUILDING without a floor uses the area. ZONE without a zone uses the floor, and
			// FLOOR without a floor falls through to the area by the final check.
			switch (groupBy) {
			case BUILDING:
				if (loc.getFloor() != null)
					o = loc.getFloor().getBuilding();
				else
					o = loc.getArea();
				break;
			case FLOOR:
				o = loc.getFloor();
				break;
			case ZONE:
				if (loc.getZone() != null)
					o = loc.getZone();
				else
					o = loc.getFloor();
				break;
			default:
				o = loc.getArea();
			}
			// A null result always falls back to the area.
			return o == null ? loc.getArea() : o;
		}
	}

	/**
	 * how instances are grouped
	 */
	public static enum ObjectGroup
	{
		/**
		 * Selects what InstanceRoot.getObject compares: the instance, its catalogue object, or
		 * that object's structure.
		 */
		INSTANCE, CATALOGUE_OBJ, CATALOGUE_TYPE;
	}

	/**
	 * how nodes are grouped by their location
	 */
	public static enum LocationGroup
	{
		/**
		 * Selects what LocationRoot.getObject compares; a missing level falls back to the floor or
		 * the area.
		 */
		BUILDING, FLOOR, ZONE;
	};

	/**
	 * need to know the dimensions of the label of the Roots
	 */
	public static interface RootLabelFactory
	{
		/**
		 * @return first value the width, second the height
		 */
		public double[] getRootLabelDimension(Root root, double scale);
	}
}
