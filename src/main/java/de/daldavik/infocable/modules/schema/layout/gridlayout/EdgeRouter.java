/*
 * Computes polyline routes and label anchors for edges between the rows of a layered grid, where
 * one edge can carry several labels laid side by side. buildClusters first chooses, for every gap
 * between consecutive rows, whether edges are bundled at the upper row (start) or the lower row
 * (end). It then groups the edges at each bundling node into clusters by port offset, splits each
 * cluster into left, center and right edges, and derives horizontal shifts for labels, edges and
 * clusters so that they keep the configured gaps. assignEdgeCoordinates turns those shifts and the
 * per-gap heights in edgeYs into point chains stored on each EdgeLabel. Normal edges are routed
 * first; they also leave partial point lists for edges that pass through dummy nodes, and the
 * dummy routing then reuses them. Shifts are cached lazily at every level, so any setting that
 * changes widths must be applied before the first shift is read.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout;

import de.daldavik.cafm.math.graph.DummyObject;
import de.daldavik.cafm.math.graph.algorithm.GraphUtil;
import de.daldavik.cafm.math.grid.Grid;
import de.daldavik.cafm.math.grid.GridLayer;
import de.daldavik.cafm.math.grid.GridNode;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Holds the routing parameters and the edgeYs list from the last assign call. The rest of the
 * layout state lives in the Clustering returned by buildClusters, which is passed back to
 * assignEdgeCoordinates together with the same grid.
 */
public class EdgeRouter<T> {
  /**
   * Horizontal spacing and label orientation. insideGap separates the labels of one edge, edgeGap
   * separates neighbouring edges of a cluster when either has a label, and clusterGap separates
   * the clusters at one node.
   */
  public static class EdgeParameter {
    /**
     * Initial orientation that buildClusters copies to every edge; true makes each label extend to
     * the left of its shift.
     */
    private boolean labelLeft = false;
    /**
     * When set, SplittedEdges orients the labels of left-side edges leftwards and those of
     * right-side edges rightwards, overriding labelLeft for those edges.
     */
    private boolean labelOrVar = false;
    /**
     * When set and a node has more than one cluster, the label side of a center edge follows the
     * sign of its port offset.
     */
    private boolean labelCenterVar = false;
    
    private double insideGap = 6;
    private double clusterGap = 20;
    private double edgeGap = 30;
    
    public EdgeParameter() {}

    public boolean isLabelCenterVar() {
      return this.labelCenterVar;
    }

    public void setLabelCenterVar(boolean labelCenterVar) {
      this.labelCenterVar = labelCenterVar;
    }

    public boolean isLabelOrVar() {
      return this.labelOrVar;
    }

    public void setLabelOrVar(boolean labelVar) {
      this.labelOrVar = labelVar;
    }

    public boolean isLabelLeft() {
      return labelLeft;
    }

    public void setLabelLeft(boolean labelLeft) {
      this.labelLeft = labelLeft;
    }

    public double getInsideGap() {
      return insideGap;
    }

    public void setInsideGap(double insideGap) {
      this.insideGap = insideGap;
    }

    public double getClusterGap() {
      return clusterGap;
    }

    public void setClusterGap(double clusterGap) {
      this.clusterGap = clusterGap;
    }

    public double getEdgeGap() {
      return edgeGap;
    }

    public void setEdgeGap(double edgeGap) {
      this.edgeGap = edgeGap;
    }
  }
  
  /**
   * Vertical offsets that each route step adds in the direction leading away from a node.
   */
  public static class VerticalParameter {
    /**
     * Picks a middle dummy node, rather than the first or last one, to carry the label of a
     * multi-row edge.
     */
    private boolean centralDummy = true;
    
    private double clusterY = 25;
    private double clusterShiftY = 2;
    private double edgeShiftY = 15;
    private double labelShiftY = 8;
    
    public VerticalParameter() {}

    /**
     * Sum of all fixed vertical steps in one gap, with clusterY counted once for each of the two
     * rows the gap touches; with the defaults this is 2 * 25 + 2 + 15 + 8 = 75.
     */
    public double getMinRowDist() {
      return 2 * this.clusterY + this.clusterShiftY + this.edgeShiftY + this.labelShiftY;
    }
    
    public boolean isCentralDummy() {
      return centralDummy;
    }

    public void setCentralDummy(boolean centralDummy) {
      this.centralDummy = centralDummy;
    }

    public double getClusterY() {
      return clusterY;
    }

    public void setClusterY(double clusterY) {
      this.clusterY = clusterY;
    }

    public double getClusterShiftY() {
      return clusterShiftY;
    }

    public void setClusterShiftY(double clusterShiftY) {
      this.clusterShiftY = clusterShiftY;
    }

    public double getEdgeShiftY() {
      return edgeShiftY;
    }

    public void setEdgeShiftY(double edgeShiftY) {
      this.edgeShiftY = edgeShiftY;
    }

    public double getLabelShiftY() {
      return labelShiftY;
    }

    public void setLabelShiftY(double labelShiftY) {
      this.labelShiftY = labelShiftY;
    }
  }
  
  public static class ClusterParameter {
    /**
     * Breaks ties when choosing the bundling side of a row gap, and decides which dummy node
     * carries the label in dummy routing.
     */
    private boolean preferStart = true;
    /**
     * Skips the edge-count vote and bundles every gap on the preferStart side.
     */
    private boolean forceAlignment = false;
    /**
     * Anchors the extra cluster of a multi-row edge at its start node instead of its end node.
     */
    private boolean dummyStart = false;
    /**
     * Breaks ties when the nearest left and nearest right candidates compete to become a cluster's
     * center edge.
     */
    private boolean preferLeft = true;
    
    public ClusterParameter() {
    }

    public boolean isPreferStart() {
      return preferStart;
    }

    public void setPreferStart(boolean defaultStart) {
      this.preferStart = defaultStart;
    }

    public boolean isForceAlignment() {
      return forceAlignment;
    }

    public void setForceAlignment(boolean forceAlignment) {
      this.forceAlignment = forceAlignment;
    }

    public boolean isDummyStart() {
      return dummyStart;
    }

    public void setDummyStart(boolean dummyStart) {
      this.dummyStart = dummyStart;
    }

    public boolean isPreferLeft() {
      return preferLeft;
    }

    public void setPreferLeft(boolean preferLeft) {
      this.preferLeft = preferLeft;
    }
  }
  
  /**
   * Groups the three parameter sets and flattens their getters so routing code reads from one
   * object. The sub-objects are returned by reference, so changes made through them affect later
   * routing.
   */
  public static class EdgeRoutingParameter {
    private EdgeParameter edgeParameter = new EdgeParameter();
    private VerticalParameter verticalParameter = new VerticalParameter();
    private ClusterParameter clusterParameter = new ClusterParameter();
    
    public EdgeRoutingParameter() {
    }

    public EdgeParameter getEdgeParameter() {
      return this.edgeParameter;
    }

    public VerticalParameter getVerticalParameter() {
      return verticalParameter;
    }

    public ClusterParameter getClusterParameter() {
      return this.clusterParameter;
    }

    public boolean isCentralDummy() {
      return this.verticalParameter.isCentralDummy();
    }

    public double getClusterY() {
      return this.verticalParameter.getClusterY();
    }

    public double getClusterShiftY() {
      return this.verticalParameter.getClusterShiftY();
    }
  
    public double getEdgeShiftY() {
      return this.verticalParameter.getEdgeShiftY();
    }

    public double getLabelShiftY() {
      return this.verticalParameter.getLabelShiftY();
    }

    public boolean isPreferStart() {
      return this.clusterParameter.isPreferStart();
    }

    public boolean isForceAlignment() {
      return this.clusterParameter.isForceAlignment();
    }

    public boolean isDummyStart() {
      return this.clusterParameter.isDummyStart();
    }

    public boolean isPreferLeft() {
      return this.clusterParameter.isPreferLeft();
    }

    public boolean isLabelLeft() {
      return this.edgeParameter.isLabelLeft();
    }

    public double getInsideGap() {
      return this.edgeParameter.getInsideGap();
    }

    public double getClusterGap() {
      return this.edgeParameter.getClusterGap();
    }

    public boolean isLabelCenterVar() {
      return this.edgeParameter.labelCenterVar;
    }

    public boolean isLabelOrVar() {
      return this.edgeParameter.isLabelOrVar();
    }

    public double getEdgeGap() {
      return this.edgeParameter.getEdgeGap();
    }
    
  }
  
  private EdgeRoutingParameter parameter = new EdgeRoutingParameter();
  
  /**
   * Per-gap heights from the last assign call; index r is the gap between row r and row r + 1.
   * Each assign method overwrites it.
   */
  private ArrayList<Double> edgeYs;
  
  public EdgeRouter() {
  }

  public EdgeRoutingParameter getParameter() {
    return parameter;
  }

  /**
   * A label of fixed width and height. Routing fills chain with the route from the start node to
   * the end node, and labelCoordinate with the label's anchor point.
   */
  public static class EdgeLabel {
    private Object data;
    private double height;
    private double width;
    private List<Point2D> chain;
    private Point2D labelCoordinate;
    
    public EdgeLabel(Object data, double width, double height) {
      this.data = data;
      this.height = height;
      this.width = width;
    }
    
    public EdgeLabel(double width, double height) {
      this.height = height;
      this.width = width;
    }

    public Object getData() {
      return this.data;
    }
    
    public void setData(Object data) {
      this.data = data;
    }

    public double getHeight() {
      return height;
    }

    public void setHeight(double height) {
      this.height = height;
    }

    public double getWidth() {
      return width;
    }

    public void setWidth(double width) {
      this.width = width;
    }

    public List<Point2D> getChain() {
      return chain;
    }

    public void setChain(List<Point2D> chain) {
      this.chain = chain;
    }

    public Point2D getLabelCoordinate() {
      return labelCoordinate;
    }

    public void setLabelCoordinate(Point2D labelCoordinate) {
      this.labelCoordinate = labelCoordinate;
    }
  }
  
  /**
   * All routed edges between one start node and one end node, indexed twice by port x offset.
   * startXLabels and endXLabels each map an offset to the edges that use it, so every Edge sits in
   * exactly one bucket of each map.
   */
  public static class MultiEdge<T> {
    private T startNode;
    private T endNode;
    private List<T> dummyNodes;
    private Map<Double, Collection<Edge<T>>> startXLabels;
    private Map<Double, Collection<Edge<T>>> endXLabels;
    
    public MultiEdge(T startNode, T endNode) {
      this.startNode = startNode;
      this.endNode = endNode;
      this.startXLabels = new HashMap<>();
      this.endXLabels = new HashMap<>();
    }
    
    /**
     * Distinct start offsets in ascending order, returned as a new list on each call.
     */
    public List<Double> getStartXs() {
      List<Double> xs = new LinkedList<>();
      xs.addAll(this.startXLabels.keySet());
      Collections.sort(xs);
      return xs;
    }
    
    public List<Double> getEndXs() {
      List<Double> xs = new LinkedList<>();
      xs.addAll(this.endXLabels.keySet());
      Collections.sort(xs);
      return xs;
    }
    
    /**
     * An empty dummy list counts as not dummy.
     */
    public boolean isDummy() {
      return this.dummyNodes != null && !this.dummyNodes.isEmpty();
    }
    
    /**
     * Each edge appears once, because it is registered under exactly one start offset.
     */
    public Collection<Edge<T>> getEdgeX() {
      Collection<Edge<T>> edges = new LinkedList<>();
      for (Collection<Edge<T>> e : this.startXLabels.values()) edges.addAll(e);
      return edges;
    }
    
    /**
     * Returns the stored bucket itself when it exists, so changing the result changes this
     * multi-edge; a missing offset yields a new empty list.
     */
    public Collection<Edge<T>> getEdgeXbyX(double x, boolean start) {
      Collection<Edge<T>> edges = start ? this.startXLabels.get(x) : this.endXLabels.get(x);  
      if (edges == null) edges = new LinkedList<>(); 
      return edges;
    }

    public T getStartNode() {
      return startNode;
    }
    
    public T getEndNode() {
      return this.endNode;
    }

    public List<T> getDummyNodes() {
      return dummyNodes;
    }
    
    /**
     * Passes the same list to edges that already exist. addEdgeLabel does the same for edges
     * created later, so the call order does not matter.
     */
    public void setDummyNodes(List<T> dummyNodes) {
      this.dummyNodes = dummyNodes;
      
      for (Edge<T> e : getEdgeX()) e.setDummyNodes(dummyNodes);
    }
    
    /**
     * Attaches the label to an existing edge with the same start and end offsets, matched by exact
     * double equality; otherwise it creates a new edge and registers it in both offset maps. For
     * example, two labels on offsets (0, 10) share one edge, while a label on (0, 12) gets a
     * second edge.
     */
    public void addEdgeLabel(EdgePosition startX, EdgePosition endX, EdgeLabel label) {
      Collection<Edge<T>> edges = this.startXLabels.get(startX.getX());
      Edge<T> edge = null;
      
      if (edges != null) {
        for (Edge<T> e : edges) {
          // Stops at the first match, so at most one edge is taken.
          if (edge != null) break;
          if (e.getEndX() == endX.getX()) edge = e;
        }
      }
      
      if (edge == null) {
        edge = new Edge<>(this.startNode, startX, this.endNode, endX);
        edge.setDummyNodes(dummyNodes);
        addEdgeX(edge, true);
        addEdgeX(edge, false);
      }
      
      edge.addLabel(label);
    }
    
    private void addEdgeX(Edge<T> edge, boolean start) {
      // LinkedHashSet buckets keep insertion order and ignore a repeated registration of the same
      // edge.
      Map<Double, Collection<Edge<T>>> map = start ? this.startXLabels : this.endXLabels;
      Collection<Edge<T>> edges = map.get(start ? edge.getStartX() : edge.getEndX());
      if (edges == null) {
        edges = new LinkedHashSet<>();
        map.put(start ? edge.getStartX() : edge.getEndX(), edges);
      }
      edges.add(edge);
    }
  }
  
  /**
   * Port offset along x, relative to the node center. Edges keep this object, so getStartX and
   * getEndX always read its current value.
   */
  public static class EdgePosition {
    protected double x;
    
    public EdgePosition(double x) {
      this.x = x;
    }
    
    public double getX() {
      return x;
    }
  }
  
  /**
   * One route between two ports, carrying one or more labels placed side by side. shifts and
   * shiftMap cache each label's offset from the edge line; only addLabel clears them.
   */
  public static class Edge<T> {
    /**
     * When true, each label's shift marks its right end and the label extends leftwards; otherwise
     * the shift marks its left end.
     */
    private boolean left = false;
    /**
     * Gap between neighbouring labels; buildClusters replaces this default with the parameter
     * value.
     */
    private double insideGap = 2;
    
    private T startNode;
    private EdgePosition startX;
    private T endNode;
    private EdgePosition endX;
    private List<T> dummyNodes;
    
    private List<EdgeLabel> labels;
    private ArrayList<Double> shifts;
    private Map<EdgeLabel, Double> shiftMap;

    public Edge(T startNode, EdgePosition startX, T endNode, EdgePosition endX) {
      this.startNode = startNode;
      this.startX = startX;
      this.endNode = endNode;
      this.endX = endX;
      this.labels = new ArrayList<>(2);
    }
    
    public boolean isDummy() {
      return this.dummyNodes != null && !this.dummyNodes.isEmpty();
    }

    public List<T> getDummyNodes() {
      return dummyNodes;
    }
    
    public void setDummyNodes(List<T> dummyNodes) {
      this.dummyNodes = dummyNodes;
    }

    public void addLabel(EdgeLabel label) {
      this.labels.add(label);
      this.shifts = null;
      this.shiftMap = null;
    }
    
    public double getStartX() {
      return this.startX.getX();
    }
    
    public double getEndX() {
      return this.endX.getX();
    }
    
    public EdgePosition getStartPosition() {
      return this.startX;
    }
    
    public EdgePosition getEndPosition() {
      return this.endX;
    }
    
    public T getStartNode() {
      return this.startNode;
    }
    
    public T getEndNode() {
      return this.endNode;
    }
    
    /**
     * Horizontal extent of all labels. Like getMinValue and getMaxValue, it needs at least one
     * label, which addEdgeLabel guarantees for the edges it creates.
     */
    public double getWidth() {
      return getMaxValue() - getMinValue();
    }
    
    public boolean isLeft() {
      return this.left;
    }
    
    /**
     * Neither this setter nor setInsideGap clears the cached shifts, so both must run before the
     * first getShift call.
     */
    protected void setLeft(boolean left) {
      this.left = left;
    }
    
    protected void setInsideGap(double insideGap) {
      this.insideGap = insideGap;
    }
    
    /**
     * Left end of the label row: the first label's shift, minus that label's width when labels
     * extend leftwards.
     */
    public double getMinValue() {
      double minShift = getShift().get(0);
      double firstWidth = this.labels.get(0).getWidth();
      return minShift - (this.left ? firstWidth : 0);
    }
    
    /**
     * Right end of the label row: the last label's shift, plus that label's width when labels
     * extend rightwards.
     */
    public double getMaxValue() {
      int last = this.labels.size() - 1;
      double maxShift = getShift().get(last);
      double lastWidth = this.labels.get(last).getWidth();
      return maxShift + (this.left ? 0 : lastWidth);
    }
    
    public List<EdgeLabel> getLabels() {
      return this.labels;
    }
    
    /**
     * Becomes true at the first label with positive width. Zero-width labels do not count, so
     * unlabeled edges can sit without edgeGap between them in SplittedEdges.
     */
    public boolean hasLabel() {
      boolean hasLabel = false;
      for (EdgeLabel l : getLabels()) {
        if (hasLabel) break;
        hasLabel = l.getWidth() > 0;
      }
      return hasLabel;
    }
    
    public Double getShift(EdgeLabel label) {
      return getShiftMap().get(label);
    }
    
    /**
     * Pairs labels with shifts by index, so getLabels and getShift must list them in the same
     * order.
     */
    protected Map<EdgeLabel, Double> getShiftMap() {
      if (this.shiftMap == null) {
        this.shiftMap = new HashMap<>();
        List<Double> shifts = getShift();
        List<EdgeLabel> labels = getLabels();
        for (int i = 0; i < labels.size(); i++) this.shiftMap.put(labels.get(i), shifts.get(i));
        
      }
      return this.shiftMap;
    }
    
    /**
     * Lays the labels out around offset 0 in list order, with insideGap between neighbours.
     */
    protected ArrayList<Double> getShift() {
      if (this.shifts == null) {
        
        
        this.shifts = new ArrayList<>(2);
        
        int nof = this.labels.size();

        for (int i = 0; i < nof; i++) this.shifts.add(0d);
        
        // Even count: the first shift is minus half of the combined width of all labels but the
        // last, plus the gaps, and later shifts step right from there. Example with left false,
        // widths 10 and 20 and gap 6: the start is -(10 + 6) / 2 = -8, so shift0 = -8, the next is
        // 6 + (-8 + 10) = 8, and the labels cover [-8, 2] and [8, 28].
        if (nof % 2 == 0) {
          double sum = 0.0;

          for (int i = 0; i < nof - 1; i++) sum += this.labels.get(i).getWidth();
          sum += (nof - 1) * this.insideGap;
          sum = - sum * 0.5;
          for (int i = 0; i < nof; i++) {
            // With left orientation the width is added before the shift is stored, so the stored
            // shift is the label's right end.
            sum = this.left ? sum + this.labels.get(i).getWidth() : sum;
            shifts.set(i, sum);
            sum = this.insideGap + (this.left ? sum : sum + this.labels.get(i).getWidth());
          }
          
        }
        else {
          // Odd count: the middle label stays at 0 and its neighbours are stepped outwards from
          // it. Example with left false, widths 10, 20 and 30 and gap 6: the shifts are -16, 0 and
          // 26, so the labels cover [-16, -6], [0, 20] and [26, 56]. A single label gets shift 0.
          double s = 0;
          int med = nof / 2;
          for (int i = med - 1; i > -1; i--) {
            // Moving left, each step uses the width of the label that faces the gap: label i when
            // labels extend right, label i + 1 when they extend left.
            s -= (this.left ? this.labels.get(i + 1).getWidth() : this.labels.get(i).getWidth()) + this.insideGap;
            this.shifts.set(i, s);
          }
          s = 0;
          for (int i = med + 1; i < nof; i++) {
            // Moving right, each step uses the width of label i - 1 when labels extend right, or
            // of label i when they extend left.
            s += (this.left ? this.labels.get(i).getWidth() : this.labels.get(i - 1).getWidth()) + this.insideGap;
            this.shifts.set(i, s);
          }          
        }
      }
      
      return shifts;
      
    }
  }
  
  /**
   * All clusters at one bundling node, each split into left, center and right edges, plus
   * horizontal shifts that push clusters apart until neighbouring extents are at least clusterGap
   * apart. The dummy flag decides whether the label widths of dummy edges or of normal edges are
   * counted.
   */
  public static class SplittedClusteredNode<T> {
    private double clusterGap = 15;
    
    private ClusteredNode<T> node;
    private Map<Cluster<T>, SplittedEdges<T>> clusters;

    private Map<Cluster<T>, Double> shifts;
    private boolean dummy;
    
    /**
     * Builds and splits all clusters immediately, using the grid columns as they are at this
     * moment.
     */
    public SplittedClusteredNode(ClusteredNode<T> node, boolean dummy, Grid<T> grid, boolean prefLeft, double clusterGap, double edgeGap, boolean labelVar, boolean labelCenterVar) {
      this.dummy = dummy;
      this.node = node;
      this.clusterGap = clusterGap;
      create(dummy, grid, prefLeft, edgeGap, labelVar, labelCenterVar);
    }
    
    private void create(boolean dummy, Grid<T> grid, boolean prefLeft, double edgeGap, boolean labelVar, boolean labelCenterVar) {
      this.clusters = new LinkedHashMap<>();
      // The LinkedHashMap keeps the cluster order of getClusters, which is sorted by x offset.
      for (Cluster<T> c : this.node.getClusters()) this.clusters.put(c, c.splitCluster(grid, prefLeft, edgeGap, dummy, labelVar));
      
      // The center-edge label flip is applied only when the node has more than one cluster.
      this.clusters.keySet().forEach(k -> this.clusters.get(k).init(k.isOutgoing(), labelCenterVar && this.clusters.size() > 1));
    }
    
    public Collection<Edge<T>> getEdges() {
      Collection<Edge<T>> edges = new LinkedList<>();
      
      for (Cluster<T> c : getClusters()) edges.addAll(getSplittedEdges(c).getEdges());
      
      return edges;
    }    
    
    public ClusteredNode<T> getNode() {
      return this.node;
    }
    
    public List<Cluster<T>> getClusters() {
      return this.node.getClusters();
    }
        
    /**
     * The cluster must belong to this node; a missing entry unboxes null and throws a
     * NullPointerException.
     */
    public double getShift(Cluster<T> cluster) {
      return getShifts().get(cluster);
    }
    
    public SplittedEdges<T> getSplittedEdges(Cluster<T> cluster) {
      return this.clusters.get(cluster);
    }
    
    /**
     * Keeps the center cluster fixed and works outwards. Left clusters are handled from nearest to
     * farthest, and each is pushed left only if its right extent comes within clusterGap of the
     * previous left boundary; right clusters are then handled the same way. Shifts only ever
     * separate clusters and never pull them together.
     */
    protected Map<Cluster<T>, Double> getShifts() {
      if (this.shifts == null) {
        this.shifts = new HashMap<>();
        Cluster<T> c = this.node.getCenterCluster();
        double sh = 0;
        // the center cluster itself is not shifted
        if (c != null) this.shifts.put(c, sh);
        // sh is minus the median. The center cluster sits at the median offset, so subtracting sh
        // turns its relative extent into an absolute one.
        sh = -this.node.getMedian();
        double s = Double.MAX_VALUE;
        List<Cluster<T>> leftClusters = this.node.getLeftClusters();
        List<Cluster<T>> rightClusters = this.node.getRightClusters();
        
        // s is the left boundary that the next left cluster must stay clear of. With no center it
        // is the first right cluster's left extent; with no cluster on the right either, it stays
        // at Double.MAX_VALUE, so the nearest left cluster is not moved.
        if (c != null) s = this.clusters.get(c).getMinValue(false) - sh;
        else if (c == null && !rightClusters.isEmpty()) {
          Cluster<T> right = rightClusters.get(0);
          s = right.getxShift() + this.clusters.get(right).getMinValue(this.dummy);
        } 
        
        for (int i = leftClusters.size() - 1; i > -1; i--) {
          Cluster<T> left = leftClusters.get(i);
          double r = left.getxShift() + this.clusters.get(left).getMaxValue(this.dummy);
          double shift = 0;
          // Example with clusterGap 20: s = -10 and a left cluster ending at r = -15 leave a gap
          // of 5, so that cluster gets shift -15 and now ends at -30.
          if (s - r < clusterGap) shift = -(clusterGap - (s - r));
          this.shifts.put(left, shift);
          s = left.getxShift() + shift + this.clusters.get(left).getMinValue(this.dummy);
        }
        
        // For the right side, s becomes the right boundary to keep clear of: the shifted nearest
        // left cluster when there is no center, otherwise the center's right extent, otherwise
        // -Double.MAX_VALUE.
        if (c == null && !leftClusters.isEmpty()) {
          Cluster<T> left = leftClusters.get(leftClusters.size() - 1);
          s = left.getxShift() + this.clusters.get(left).getMaxValue(false) + this.shifts.get(left);
        }
        else {
          s = c != null ? this.clusters.get(c).getMaxValue(false) - sh : -Double.MAX_VALUE;
        }
        
        for (Cluster<T> right : rightClusters) {
          double l = right.getxShift() + this.clusters.get(right).getMinValue(this.dummy);
          double shift = 0;
          if (l - s < clusterGap) shift = clusterGap - (l - s);
          this.shifts.put(right, shift);
          s = right.getxShift() + shift + this.clusters.get(right).getMaxValue(this.dummy);
        }
        
      }
      return shifts;
    }
    
    /**
     * Absolute right extent of the rightmost cluster, including its shift; 0 for a node without
     * clusters.
     */
    public double getMaxValue() {
      List<Cluster<T>> clusters = this.node.getClusters();
      if (!this.node.getClusters().isEmpty()) {
        Cluster<T> cluster = clusters.get(clusters.size() - 1);
        double shift = getShifts().get(cluster);
        return cluster.getxShift() + shift + this.clusters.get(cluster).getMaxValue(dummy);
      } 
      else return 0;
    }
    
    public double getMinValue() {
      if (!this.node.getClusters().isEmpty()) {
        Cluster<T> cluster = this.node.getClusters().get(0);
        double shift = getShifts().get(cluster);
        return cluster.getxShift() + shift + this.clusters.get(cluster).getMinValue(dummy);
      } 
      else return 0;
    }
        
    /**
     * Half-width that keeps the node symmetric around its center.
     */
    public double getCenteredWidth() {
      return Math.max(Math.abs(getMinValue()), getMaxValue());
    }
  }
  
  /**
   * Groups the edges leaving (outgoing) or entering one node by their port offset at that node;
   * each distinct offset becomes one Cluster.
   */
  public static class ClusteredNode<T> {
    private T node;
    private boolean outgoing;
    private Map<Double, Cluster<T>> clusters;
    
    public ClusteredNode(T node, boolean outgoing) {
      this.node = node;
      this.outgoing = outgoing;
      this.clusters = new LinkedHashMap<>();
    }
    
    public T getNode() {
      return this.node;
    }
    
    public boolean isOutgoing() {
      return this.outgoing;
    }
    
    public void addEdge(Edge<T> edge) {
      T parent = this.outgoing ? edge.getStartNode() : edge.getEndNode();
      // Rejects an edge whose start (outgoing) or end (incoming) is a different node.
      if (!this.node.equals(parent)) throw new IllegalArgumentException();
      double xShift = this.outgoing ? edge.getStartX() : edge.getEndX();
      // Offsets are matched by exact double value, so 5.0 and 5.0000001 form two separate
      // clusters.
      Cluster<T> cluster = this.clusters.get(xShift);
      
      if (cluster == null) {
        cluster = new Cluster<>(this.node, this.outgoing, xShift);
        this.clusters.put(xShift, cluster);
      }
      
      cluster.addEdge(edge);
    }
    
    public void addEdge(MultiEdge<T> edge) {
      for (Edge<T> e : edge.getEdgeX()) addEdge(e);
    }
    
    public List<Cluster<T>> getClusters() {
      List<Cluster<T>> clusters = new ArrayList<>(2);
      
      clusters.addAll(this.clusters.values());
      Collections.sort(clusters, (c1, c2) -> Double.compare(c1.getxShift(), c2.getxShift()));
      
      return clusters;
    }
    
    /**
     * Averages the two middle offsets picked by GraphUtil, whose results are used here as 1-based
     * positions. At least one cluster is required.
     */
    private double getMedian() {
      List<Double> shifts = new ArrayList<>(2);
      shifts.addAll(this.clusters.keySet());
      Collections.sort(shifts);
      int[] mean = GraphUtil.getLetAndRightMean(shifts.size());
      return 0.5 * (shifts.get(mean[0] - 1) + shifts.get(mean[1] - 1));
    }
    
    public List<Cluster<T>> getLeftClusters() {
      double center = getMedian();
      List<Cluster<T>> clusters = new ArrayList<>(2);
      
      for (Cluster<T> c : getClusters()) {
        // Clusters are sorted by offset, so the loop can stop at the first one that is not left of
        // the median.
        if (!(c.getxShift() < center)) break;
        clusters.add(c);
      }
      
      return clusters;
    }
    
    /**
     * Looks the median up as an exact offset, so it returns null when no cluster sits exactly
     * there, for example when the median falls between two offsets.
     */
    public Cluster<T> getCenterCluster() {
      double center = getMedian();
      return this.clusters.get(center);
    }
    
    public List<Cluster<T>> getRightClusters() {
      double center = getMedian();
      List<Cluster<T>> clusters = new ArrayList<>(2);
      
      for (Cluster<T> c : getClusters()) {
        if (c.getxShift() > center) clusters.add(c);
      }
      
      return clusters;      
    }
    
  }

  /**
   * The edges of one cluster, split into a left list, an optional center edge and a right list.
   * Each edge gets one horizontal shift, listed in getEdges order (left, center, right) and
   * measured from the center edge at 0.
   */
  public static class SplittedEdges<T> {
    private double edgeGap = 10;
    
    private List<Edge<T>> left;
    private List<Edge<T>> right;
    private Edge<T> centerEdge;
    private List<Double> shifts;
    private Map<Edge<T>, Double> shiftMap;
    
    /**
     * Only edges whose isDummy value matches this flag contribute their label width to the
     * spacing. The others count as zero width but still receive gaps.
     */
    private boolean dummy;
    
    public SplittedEdges(List<Edge<T>> left, List<Edge<T>> right, Edge<T> centerEdge, double edgeGap, boolean dummy, boolean labelVar) {
      this.left = left;
      this.right = right;
      this.centerEdge = centerEdge;
      this.dummy = dummy;
      this.edgeGap = edgeGap;
      
      // Orients labels away from the center: left edges grow leftwards and right edges grow
      // rightwards.
      if (labelVar) {
        for (Edge<T> l : left) l.setLeft(true);
        for (Edge<T> r : right) r.setLeft(false);
      }
    }
    
    /**
     * Sets the center edge's label side from the sign of its port offset at this cluster's node;
     * an offset of exactly 0 keeps the current side.
     */
    public void init(boolean outgoing, boolean labelCenterVar) {
      if (this.centerEdge != null && outgoing && labelCenterVar) {
        if (this.centerEdge.getStartPosition().getX() < 0) this.centerEdge.setLeft(true);
        if (this.centerEdge.getStartPosition().getX() > 0) this.centerEdge.setLeft(false);
      }
      
      if (this.centerEdge != null && !outgoing && labelCenterVar) {
        if (this.centerEdge.getEndPosition().getX() < 0) this.centerEdge.setLeft(true);
        if (this.centerEdge.getEndPosition().getX() > 0) this.centerEdge.setLeft(false);
      }
    }
    
    public List<Edge<T>> getLeft() {
      return left;
    }
    
    public List<Edge<T>> getRight() {
      return right;
    }
    
    public Edge<T> getCenterEdge() {
      return centerEdge;
    }
    
    public Double getShift(Edge<T> e) {
      return getShiftMap().get(e);
    }
    
    protected Map<Edge<T>, Double> getShiftMap() {
      if (this.shiftMap == null) {
        this.shiftMap = new HashMap<>();
        List<Double> shift = getShifts();
        List<Edge<T>> edges = getEdges();
        for (int i = 0; i < edges.size(); i++) this.shiftMap.put(edges.get(i), shift.get(i));
      }
      return this.shiftMap;
    }
    
    /**
     * Works outwards from the center edge and places each edge so that its label range begins
     * edgeGap beyond the previous one. The gap is added only when that edge or its inner neighbour
     * has a label with width.
     */
    protected List<Double> getShifts() {
      if (this.shifts == null) {
        this.shifts = new ArrayList<>();
        Edge<T> prev = this.centerEdge != null ? this.centerEdge : null;
        double c = this.centerEdge != null && this.centerEdge.isDummy() == dummy ? this.centerEdge.getMinValue() : 0;
        for (int i = this.left.size() - 1; i > -1; i--) {
          Edge<T> l = this.left.get(i);
          // Example with edgeGap 30: the center min is -8, and a left edge has one rightward label
          // of width 10 (min 0, max 10). Then c = -8 - (10 + 30) = -48, so that edge's label
          // covers [-48, -38].
          c -= (l.isDummy() == dummy ? l.getMaxValue() : 0) + ( prev != null && prev.hasLabel() || l.hasLabel() ? edgeGap : 0);
          // Inserting at the front keeps the shifts in left-list order even though the loop runs
          // from right to left.
          if (!this.shifts.isEmpty()) this.shifts.add(0, c);
          else this.shifts.add(c);
          c += (l.isDummy() == dummy ? l.getMinValue() : 0);
          prev = l;
        }
        
        if (this.centerEdge != null) this.shifts.add(0d);
        
        c = this.centerEdge != null && this.centerEdge.isDummy() == dummy ? this.centerEdge.getMaxValue() : 0;
        prev = this.centerEdge != null ? this.centerEdge : null;
        // Without a center edge, the innermost left edge decides whether the first right edge
        // needs a gap.
        if (prev == null && !this.left.isEmpty()) prev = this.left.get(this.left.size() - 1);
        
        for (int i = 0; i < this.right.size(); i++) {
          Edge<T> r = this.right.get(i);
          c = c - (r.isDummy() == dummy ? r.getMinValue() : 0) + ( prev != null && prev.hasLabel() || r.hasLabel() ? edgeGap : 0);
          this.shifts.add(c);
          c += r.isDummy() == dummy ? r.getMaxValue() : 0;
          prev = r;
        }
        
      }
      return shifts;
    }
    
    public List<Edge<T>> getEdges() {
      List<Edge<T>> edges = new ArrayList<>(2);
      edges.addAll(this.left);
      if (this.centerEdge != null) edges.add(this.centerEdge);
      edges.addAll(this.right);
      return edges;
    }
    
    /**
     * When a non-dummy extent is computed, a dummy edge at the border contributes only its shift
     * and not its label width.
     */
    public double getMinValue(boolean dummy) {
      Edge<T> left = getEdges().get(0);
      double shift = getShifts().get(0);
      return shift + (!dummy && left.isDummy() ? 0 : left.getMinValue());
    }
    
    public double getMaxValue(boolean dummy) {    
      List<Edge<T>> edges = getEdges();
      List<Double> shifts = getShifts();
      Edge<T> right = edges.get(edges.size() - 1);
      double shift = shifts.get(shifts.size() - 1);
      return shift + (!dummy && right.isDummy() ? 0 : right.getMaxValue());
    }
  }
  
  /**
   * Edges of one node that share one port offset. They are sorted and split according to where
   * their other end lies.
   */
  public static class Cluster<T> {
    private T parent;
    private boolean outgoing;
    private double xShift;
    private List<Edge<T>> edges;
    
    public Cluster(T parent, boolean outgoing, double xShift) {
      this.parent = parent;
      this.outgoing = outgoing;
      this.xShift = xShift;
      this.edges = new ArrayList<>(2);
    }
    
    /**
     * Sorts the list in place, first by the other node's column and then by the port offset at the
     * other end.
     */
    public void sortEdges(Grid<T> grid) {
     Collections.sort(this.edges, (e1, e2) -> compare(e1, e2, grid)); 
    }
    
    protected void addEdge(Edge<T> edge) {
      T edgeParent = this.outgoing ? edge.getStartNode() : edge.getEndNode();
      double edgeX = this.outgoing ? edge.getStartX() : edge.getEndX();
      
      if (edgeParent.equals(this.parent) && this.xShift == edgeX) {
        this.edges.add(edge);
      }
      else throw new IllegalArgumentException();
    }
    
    public List<Edge<T>> getEdges() {
      return this.edges;
    }
    
    public T getParent() {
      return this.parent;
    }
    
    public boolean isOutgoing() {
      return this.outgoing;
    }
    
    public double getxShift() {
      return this.xShift;
    }
    
    /**
     * For edges through dummy nodes the neighbouring dummy is used instead: the first dummy for
     * outgoing clusters and the last for incoming ones.
     */
    public T getOtherNode(Edge<T> edge) {
      List<T> dummyNodes = edge.getDummyNodes();
      T node = null;
      if (dummyNodes != null && !dummyNodes.isEmpty()) {
        node = this.outgoing ? dummyNodes.get(0) : dummyNodes.get(dummyNodes.size() - 1);
      }
      else node = this.outgoing ? edge.getEndNode() : edge.getStartNode();
      return node;
    }
    
    public double getOtherX(Edge<T> edge) {
      return this.outgoing ? edge.getEndX() : edge.getStartX();
    }
    
    public int compare(Edge<T> e1, Edge<T> e2, Grid<T> grid) {
      T e1Node = getOtherNode(e1);
      T e2Node = getOtherNode(e2);
      int comp = Integer.compare(grid.getGridNode(e1Node).getColumn(), grid.getGridNode(e2Node).getColumn());

      if (comp == 0) {
        double e1x = getOtherX(e1);
        double e2x = getOtherX(e2);
        comp = Double.compare(e1x, e2x);
      }

      return comp;
    }
    
    /**
     * Splits edges by the other end's column relative to the parent's column; edges in the same
     * column are split by the other port offset with a 0.1 tolerance. A single edge is always the
     * center edge.
     */
    public SplittedEdges<T> splitCluster(Grid<T> grid, boolean prefLeft, double edgeGap, boolean dummy, boolean labelVar) {
      List<Edge<T>> left = new ArrayList<>(2);
      List<Edge<T>> right = new ArrayList<>(2);
      int column = grid.getGridNode(getParent()).getColumn();
      sortEdges(grid);
      Edge<T> centerEdge = null;
      if (!getEdges().isEmpty()) {
        if (getEdges().size() == 1) centerEdge = getEdges().get(0);
        else {
          for (Edge<T> e : getEdges()) {
            int otherColumn = grid.getGridNode(getOtherNode(e)).getColumn();
            if (otherColumn < column) left.add(e);
            else if (otherColumn > column) right.add(e);
            else {
              double otherX = getOtherX(e);
              double diff = otherX - getxShift();
              // Only one edge may point straight along the same column; a second one throws an
              // IllegalArgumentException.
              if (diff < -.1) left.add(e);
              else if (diff > .1) right.add(e);
              else if (centerEdge == null) centerEdge = e;
              else throw new IllegalArgumentException();
            }
          }
        }
        
        // With no straight edge, the innermost left edge and the innermost right edge compete. The
        // one whose other end is fewer columns away wins, preferLeft breaks a tie, and the loser
        // goes back to its list. Example: parent in column 3 and candidates in columns 2 and 5
        // give distances 1 and 2, so the left one becomes the center edge.
        if (centerEdge == null) {
          Edge<T> cLeft = !left.isEmpty() ? left.remove(left.size() - 1) : null;
          Edge<T> cRight = !right.isEmpty() ? right.remove(0) : null;
          // If only one side has edges, its innermost edge is taken directly.
          centerEdge = cLeft == null ? cRight : cRight == null ? cLeft : null;
          if (centerEdge == null) {
            int colL = grid.getGridNode(getOtherNode(cLeft)).getColumn();
            int colR = grid.getGridNode(getOtherNode(cRight)).getColumn();
            if (Math.abs(colL - column) < Math.abs(colR - column)) centerEdge = cLeft;
            else if (Math.abs(colL - column) > Math.abs(colR - column)) centerEdge = cRight;
            else centerEdge = prefLeft ? cLeft : cRight;
            // Reinsertion keeps list order: the right candidate returns to the front of its list
            // and the left candidate to the back.
            if (centerEdge == cLeft) right.add(0, cRight);
            else left.add(cLeft);
          }
        }
      }
      
      return new SplittedEdges<>(left, right, centerEdge, edgeGap, dummy, labelVar);
    }


  }
  
  /**
   * Result of buildClusters: split nodes that bundle at their start row, split nodes that bundle
   * at their end row, one extra split node per multi-row edge, and the chosen side for every row
   * gap.
   */
  public static class Clustering<T> {
    private Map<T, SplittedClusteredNode<T>> startMap;
    private Map<T, SplittedClusteredNode<T>> endMap;
    private Map<MultiEdge<T>, SplittedClusteredNode<T>> dummyEdges;
    /**
     * Entry i is true when the edges of the gap between rows i and i + 1 are bundled at row i, and
     * false when they are bundled at row i + 1.
     */
    private ArrayList<Boolean> rowPositionRule;
    
    public Clustering(Map<T, SplittedClusteredNode<T>> startMap, Map<T, SplittedClusteredNode<T>> endMap, Map<MultiEdge<T>, SplittedClusteredNode<T>> dummyEdges, ArrayList<Boolean> rowPositionRule) {
      this.startMap = startMap;
      this.endMap = endMap;
      this.dummyEdges = dummyEdges;
      this.rowPositionRule = rowPositionRule;
    }
    
    protected Map<T, SplittedClusteredNode<T>> getStartMap() {
      return startMap;
    }
    
    protected Map<T, SplittedClusteredNode<T>> getEndMap() {
      return this.endMap;
    }
    
    public Map<MultiEdge<T>, SplittedClusteredNode<T>> getDummyEdges() {
      return dummyEdges;
    }
    
    public ArrayList<Boolean> getRowPositionRule() {
      return this.rowPositionRule;
    }
        
    /**
     * Only the clustered grid nodes; the extra clusters of multi-row edges are included only by
     * getAllClusteredNodes.
     */
    public Collection<SplittedClusteredNode<T>> getClusteredNodes() {
      Collection<SplittedClusteredNode<T>> nodes = new LinkedList<>();
      nodes.addAll(this.startMap.values());
      nodes.addAll(this.endMap.values());
      return nodes;
    }
    
    public Collection<SplittedClusteredNode<T>> getAllClusteredNodes() {
      Collection<SplittedClusteredNode<T>> nodes = new LinkedList<>();
      nodes.addAll(getClusteredNodes());
      nodes.addAll(getDummyEdges().values());
      return nodes;
    }
  }
    
  /**
   * Copies the gap and orientation settings onto the existing edges and builds clusters from the
   * current edge set. All labels and dummy lists should therefore be attached before this call,
   * and the result is what assignEdgeCoordinates expects.
   */
  public Clustering<T> buildClusters(Grid<T> grid, Collection<MultiEdge<T>> edges) {
    for (MultiEdge<T> m : edges) {
      for (Edge<T> e : m.getEdgeX()) {
        // Applied before any label shift is read, because Edge caches its shifts and these setters
        // do not clear them.
        e.setInsideGap(getParameter().getInsideGap());
        e.setLeft(getParameter().isLabelLeft());
      }
    }
    
    ArrayList<Boolean> positions = null;
    
    // One entry per gap between consecutive rows; forced alignment uses preferStart for every
    // entry.
    if (getParameter().isForceAlignment()) {
      
      positions = new ArrayList<>(2);
      
      for (int i = 0; i < grid.getNumberOfRows() - 1; i++) {
        positions.add(getParameter().isPreferStart());
      }
    } else {
      
      positions = getRowPositions(grid, edges);
      
    }
    
    Map<T, ClusteredNode<T>> startMap = new LinkedHashMap<>();
    Map<T, ClusteredNode<T>> endMap = new LinkedHashMap<>();
    
    // For each gap, the nodes of the chosen row become clustered nodes: row i as outgoing when
    // bundling at the start, row i + 1 as incoming otherwise. Grid dummy nodes are skipped.
    for (int i = 0; i < grid.getNumberOfRows() - 1; i++) {
      boolean start = positions.get(i);
      Map<T, ClusteredNode<T>> clusterMap = start ? startMap : endMap;
      GridLayer<T> row = grid.getRowAt(start ? i : i + 1);
      for (int j = 0; j < row.getNumberOfNodes(); j++) {
        if (!(row.getNodeAt(j).getNode() instanceof DummyObject.DummyNode)) {
          ClusteredNode<T> node = new ClusteredNode<>(row.getNodeAt(j).getNode(), start);
          clusterMap.put(node.getNode(), node);
        }
        
      }
    }
    
    // An edge joins a clustered node only on a side whose row was chosen for bundling, so a
    // multi-edge can be clustered at both ends, at one end or at neither.
    for (MultiEdge<T> e : edges) {
      ClusteredNode<T> node = startMap.get(e.getStartNode());
      if (node != null) node.addEdge(e);
      node = endMap.get(e.getEndNode());
      if (node != null) node.addEdge(e);
    }

    // The start and end maps are split separately, so a node that bundles in both directions gets
    // two independent split nodes.
    return new Clustering<>(splitClusters(startMap, grid),
        splitClusters(endMap, grid),
        createDummyClusters(edges, grid),
        positions);
  }
  
  /**
   * Normal clusters are routed first because they return partial point lists for the ends of
   * multi-row edges, and the dummy routing reuses those lists instead of computing its own end
   * points.
   */
  public void assignEdgeCoordinates(Clustering<T> clustering, Grid<T> grid, ArrayList<Double> edgeYs) {
    Map<Edge<T>, List<DummyEdgePoints<T>>> preDefDummyPoints = assignNormalEdgeCoordinates(grid, clustering.getClusteredNodes(), edgeYs);
    assignDummyEdgeCoordinates(clustering.getRowPositionRule(), preDefDummyPoints, grid, clustering.getDummyEdges(), edgeYs);
  }
  
  private SplittedClusteredNode<T> createSplittedClusteredNode(Grid<T> grid, ClusteredNode<T> node, boolean dummy) {
    return new SplittedClusteredNode<>(node, 
        dummy, 
        grid, 
        getParameter().isPreferLeft(), 
        getParameter().getClusterGap(), 
        getParameter().getEdgeGap(), 
        getParameter().isLabelOrVar(), 
        getParameter().isLabelCenterVar());
  }
  
  /**
   * Splits every clustered node with dummy false, so only the labels of non-dummy edges take up
   * width.
   */
  private Map<T, SplittedClusteredNode<T>> splitClusters(Map<T, ClusteredNode<T>> map, Grid<T> grid) {
    Map<T, SplittedClusteredNode<T>> splitted = new HashMap<>();
    
    for (Map.Entry<T, ClusteredNode<T>> e : map.entrySet()) {
      splitted.put(e.getKey(), createSplittedClusteredNode(grid, e.getValue(), false));
    }
    
    return splitted;
  }
  
  /**
   * Builds one extra node per multi-row edge, anchored at its start or end node according to
   * dummyStart, and splits it with dummy true. Its edges all carry the dummy list, so they are
   * spaced by their label widths.
   */
  private Map<MultiEdge<T>, SplittedClusteredNode<T>> createDummyClusters(Collection<MultiEdge<T>> edges, Grid<T> grid) {
    Map<MultiEdge<T>, SplittedClusteredNode<T>> map = new LinkedHashMap<>();
    
    for (MultiEdge<T> e : edges) {
      if (e.isDummy()) {
        ClusteredNode<T> node = new ClusteredNode<>(getParameter().isDummyStart() ? e.getStartNode() : e.getEndNode(), getParameter().isDummyStart());
        node.addEdge(e);
        map.put(e, createSplittedClusteredNode(grid, node, true));
      }
    }
    
    return map;
  }
  
  /**
   * Votes per row gap. Each non-dummy multi-edge adds its start and end votes to the gap indexed
   * by its start node's row; the larger count decides, and a tie falls back to preferStart. For
   * example, counts {3, 1} choose the start row, while {2, 2} use preferStart.
   */
  private ArrayList<Boolean> getRowPositions(Grid<T> grid, Collection<MultiEdge<T>> edges) {
    ArrayList<Boolean> positions = new ArrayList<>(2);
    ArrayList<int[]> countList = new ArrayList<>(2);
    
    for (int i = 0; i < grid.getNumberOfRows() - 1; i++) countList.add(new int[] {0, 0});
    
    Map<MultiEdge<T> , int[]> posMap = getPositionMap(edges, getParameter().isPreferStart());
    
    for (Map.Entry<MultiEdge<T>, int[]> e : posMap.entrySet()) {
      MultiEdge<T> edge = e.getKey();
      
      if (!edge.isDummy()) {

        // The start node's row is also the index of the gap between that row and the next one in
        // positions.
        int row = grid.getGridNode(edge.getStartNode()).getRow();
        int[] val = e.getValue();
        int[] rowCount = countList.get(row);
        rowCount[0] += val[0];
        rowCount[1] += val[1];
      }
    }
    
    for (int i = 0; i < countList.size(); i++) {
      int start = countList.get(i)[0];
      int end = countList.get(i)[1];
      boolean posStart = getParameter().isPreferStart();
      if (start > end) posStart = true;
      else if (start < end) posStart = false;
      positions.add(posStart);
      
    }
    
    return positions;
  }
  
  private Map<MultiEdge<T>, int[]> getPositionMap(Collection<MultiEdge<T>> edgeGroups, boolean preferStart) {
    Map<MultiEdge<T>, int[]> edgeMap = new LinkedHashMap<>();
    Map<Edge<T>, Boolean> posMap = getEdgeXPositionMap(edgeGroups, preferStart);
    
    for (MultiEdge<T> g : edgeGroups) {
      int countStart = 0;
      int countEnd = 0;
      for (Edge<T> e : g.getEdgeX()) {
        // Edges with an undecided vote are not counted.
        if (posMap.get(e) == null) continue;
        else if (posMap.get(e)) ++countStart;
        else ++countEnd;
      }
      
      edgeMap.put(g, new int[] {countStart, countEnd});
    }
    
    return edgeMap;
  }
  
  /**
   * Each edge votes for the side where its port is less crowded. The first test uses the busiest
   * group at that node and offset; the second uses crowding summed over all groups at the node. If
   * both tie, the edge gets null and casts no vote.
   */
  private Map<Edge<T>, Boolean> getEdgeXPositionMap(Collection<MultiEdge<T>> edgeGroups, boolean preferStart) {
    Map<Edge<T>, Boolean> edgeMap = new HashMap<>();
    Map<T, Collection<MultiEdge<T>>> startEdges = createMultiEdgeMap(edgeGroups, true);
    Map<T, Collection<MultiEdge<T>>> endEdges = createMultiEdgeMap(edgeGroups, false);
    
    for (MultiEdge<T> group : edgeGroups) {
      for (Edge<T> edge : group.getEdgeX()) {
        
        double startNeighbours = countNeighbours(edge, startEdges, true);
        double endNeighbours = countNeighbours(edge, endEdges, false);
        
        Boolean start = null;
  
        if (startNeighbours < endNeighbours) start = true;
        else if (startNeighbours > endNeighbours) start = false;
        else {
          startNeighbours = countNeighbours2(edge, startEdges, true);
          endNeighbours = countNeighbours2(edge, endEdges, false);
          
          if (startNeighbours < endNeighbours) start = true;
          else if (startNeighbours > endNeighbours) start = false;
        }
        
        edgeMap.put(edge, start);
        
      }
    }
    
    
    
    return edgeMap;
  }
  
  /**
   * Largest number of edges that any multi-edge at this node uses on the same offset. Example: two
   * groups with 3 and 1 edges on offset 5 give 3. The edge's own group is always in the list, so
   * the lookup always finds an entry.
   */
  private double countNeighbours(Edge<T> edge, Map<T, Collection<MultiEdge<T>>> map, boolean start) {
    Collection<MultiEdge<T>> neighbours = map.get(start ? edge.getStartNode() : edge.getEndNode());
    
    Optional<Integer> m = neighbours.stream()
        .map(e -> e.getEdgeXbyX(start ? edge.getStartX() : edge.getEndX(), start).size())
        .max(Double::compare);
    
    return m.orElse(0);
  }
  
  /**
   * Sums, over every group at the node, its edges on the same offset plus 1 for a normal group or
   * 0.5 for a multi-row group. Example: groups with 2 and 0 edges, where the second is multi-row,
   * give 3 + 0.5 = 3.5.
   */
  private double countNeighbours2(Edge<T> edge, Map<T, Collection<MultiEdge<T>>> map, boolean start) {
    Collection<MultiEdge<T>> neighbours = map.get(start ? edge.getStartNode() : edge.getEndNode());
    
    return neighbours.stream()
        .mapToDouble(e -> e.getEdgeXbyX(start ? edge.getStartX() : edge.getEndX(), start).size() + (!e.isDummy() ? 1 : 0.5))
        .sum();
    
  }
  
  /**
   * Groups multi-edges by their start node or end node, keeping input order within each group.
   */
  private Map<T, Collection<MultiEdge<T>>> createMultiEdgeMap(Collection<MultiEdge<T>> edgeGroups, boolean start) {
    Map<T, Collection<MultiEdge<T>>> map = new LinkedHashMap<>();
    for (MultiEdge<T> m : edgeGroups) {
      T node = start ? m.getStartNode() : m.getEndNode();
      Collection<MultiEdge<T>> edges = map.get(node);
      if (edges == null) {
        edges = new LinkedList<>();
        map.put(node, edges);
      }
      edges.add(m);
    }
    
    return map;
  }
  
  /**
   * Partial chain that a normal clustered node computes for an edge passing through dummy nodes.
   * start tells whether the points belong to the start node (outgoing cluster) or the end node;
   * either way they are ordered in the start-to-end direction.
   */
  public static class DummyEdgePoints<T> {
    private Edge<T> edge;
    private boolean start;
    private List<Point2D> points;
    
    public DummyEdgePoints(Edge<T> edge, boolean start, List<Point2D> firstPoints) {
      this.edge = edge;
      this.start = start;
      this.points = firstPoints;
    }
    
    public Edge<T> getEdge() {
      return this.edge;
    }
    
    public boolean isStart() {
      return this.start;
    }
    
    public List<Point2D> getPoints() {
      return this.points;
    }
  }
  
  /**
   * An edge can collect one entry from its start node and one from its end node.
   */
  private Map<Edge<T>, List<DummyEdgePoints<T>>> assignNormalEdgeCoordinates(Grid<T> grid, Collection<SplittedClusteredNode<T>> clusters, ArrayList<Double> edgeYs) {
    Map<Edge<T>, List<DummyEdgePoints<T>>> dummyPoints = new HashMap<>();
    for (SplittedClusteredNode<T> c : clusters) {
      Map<Edge<T>, DummyEdgePoints<T>> dummys = assignNormalEdgeCoordinates(grid, c, edgeYs);
      for (Map.Entry<Edge<T>, DummyEdgePoints<T>> e : dummys.entrySet()) {
        List<DummyEdgePoints<T>> points = dummyPoints.get(e.getKey());
        if (points == null) {
          points = new ArrayList<>(2);
          dummyPoints.put(e.getKey(), points);
        }
        points.add(e.getValue());
      }
    }
    return dummyPoints;
  }
  
  /**
   * Builds the full chain for every label of each normal edge in the node's clusters: away from
   * the node through the cluster and edge offsets, sideways to the label, across the gap and into
   * the other node. dir is -1 for outgoing nodes, so each step moves toward smaller y, and +1 for
   * incoming nodes.
   */
  private Map<Edge<T>, DummyEdgePoints<T>> assignNormalEdgeCoordinates(Grid<T> grid, SplittedClusteredNode<T> node, ArrayList<Double> edgeYs) {
    this.edgeYs = edgeYs;
    Map<Edge<T>, DummyEdgePoints<T>> dummyPoints = new HashMap<>();
    
    boolean outgoing = node.getNode().isOutgoing();
    int dir = outgoing ? -1 : 1;
    // Stays false here, so the row-height difference is added at the cluster drop in
    // getClusterPoints and not at the edge end.
    boolean heightDiff = false;
    
    for (Cluster<T> c : node.getClusters()) {      
      List<Point2D> clusterPoints = getClusterPoints(grid, node, c, !heightDiff);
      Point2D clusterShiftPoint = clusterPoints.get(clusterPoints.size() - 1);
      
      SplittedEdges<T> edges = node.getSplittedEdges(c);
      
      for (Edge<T> e : edges.getEdges()) {        
        double shift = edges.getShift(e);
        List<Point2D> points;
        Point2D edgeStartPoint = new Point2D.Double(clusterShiftPoint.getX() + shift, clusterShiftPoint.getY() + dir * getParameter().getEdgeShiftY());
                
        // Gap index: the start row for outgoing nodes, or the row above the end node for incoming
        // ones.
        double eY = edgeYs.get(outgoing ? grid.getGridNode(e.getStartNode()).getRow() : grid.getGridNode(e.getEndNode()).getRow() - 1);
        
        // The vertical run covers the label offset, the gap height and the edge offset. With the
        // defaults it is 8 + eY + 15, which reaches past the label detour that ends at 8 + eY + 8.
        Point2D edgeEndPoint = new Point2D.Double(edgeStartPoint.getX(), edgeStartPoint.getY() + dir * (getParameter().getLabelShiftY() + eY + getParameter().getEdgeShiftY() + (heightDiff ? getHeightDiff(grid, grid.getGridNode(node.getNode().getNode())) : 0)));
        T endNode = outgoing ? e.getEndNode() : e.getStartNode();
        Point2D endNodePoint = grid.getCoordinate(endNode);
        shift = outgoing ? e.getEndX() : e.getStartX();
        double endHeight = grid.getGridNode(endNode).getHeight();
        // The other node is entered on its opposite side at its own port offset, with a stub of
        // clusterY plus that node's row-height difference.
        Point2D endPoint = new Point2D.Double(endNodePoint.getX() + shift, endNodePoint.getY() - .5 * dir * endHeight);
        Point2D endPointY = new Point2D.Double(endPoint.getX(), endPoint.getY() - dir * (getParameter().getClusterY() + getHeightDiff(grid, grid.getGridNode(endNode))));
        
        // Edges through dummy nodes stop at the gap, and only this first part is stored for
        // assignDummyEdgeCoordinates.
        if (e.isDummy()) {
          points = new LinkedList<>();
          for (Point2D p : clusterPoints) points.add(copyPoint(p));
          points.add(copyPoint(edgeStartPoint));
          points.add(copyPoint(edgeEndPoint));
          // Reversing makes incoming partial chains run toward the end node as well.
          if (!outgoing) points = reverseList((LinkedList<Point2D>)points);
          DummyEdgePoints<T> dummys = new DummyEdgePoints<>(e, outgoing, points);
          dummyPoints.put(e, dummys);
          continue;
        }
        
        // Each label gets its own chain; the chains share the cluster and edge points but each
        // detours to its own label offset.
        for (EdgeLabel label : e.getLabels()) {
          shift = e.getShift(label);
          points = new LinkedList<>();
          Point2D labelPoint = getLabelPoints(points, edgeStartPoint, eY, shift, dir);
          
          List<Point2D> labelPoints = new LinkedList<>();
          
          for (Point2D p : clusterPoints) labelPoints.add(copyPoint(p));
          labelPoints.add(copyPoint(edgeStartPoint));
          labelPoints.addAll(points);
          labelPoints.add(copyPoint(edgeEndPoint));
          labelPoints.add(copyPoint(endPointY));
          labelPoints.add(copyPoint(endPoint));
          
          // Chains built at an incoming node start at that node, so they are reversed to run from
          // the start node to the end node.
          if (!outgoing) labelPoints = reverseList((LinkedList<Point2D>) labelPoints);
          
          label.setChain(labelPoints);
          label.setLabelCoordinate(labelPoint);
        }
      }
    }
    return dummyPoints;
  }
  
  private void assignDummyEdgeCoordinates(ArrayList<Boolean> positionRule, Map<Edge<T>, List<DummyEdgePoints<T>>> preDefDummyPoints, Grid<T> grid, Map<MultiEdge<T>, SplittedClusteredNode<T>> dummyMap, ArrayList<Double> edgeYs) {
    for (Map.Entry<MultiEdge<T>, SplittedClusteredNode<T>> e : dummyMap.entrySet()) {
      assignDummyEdgeCoordinates(positionRule, preDefDummyPoints, grid, e.getKey(), e.getValue(), edgeYs);
    }
  }
  
  /**
   * Routes every edge of one multi-row group through all its dummy nodes. At either end it reuses
   * a partial chain from a normal cluster when one exists, and otherwise draws a short stub at
   * that node. Only the dummy chosen as labelDummy sets the label coordinate.
   */
  private void assignDummyEdgeCoordinates(ArrayList<Boolean> positionRule, Map<Edge<T>, List<DummyEdgePoints<T>>> preDefDummyPoints, Grid<T> grid, MultiEdge<T> edge, SplittedClusteredNode<T> dummyCluster, ArrayList<Double> edgeYs) {
    
    this.edgeYs = edgeYs;
    T startNode = edge.getStartNode();
    T endNode = edge.getEndNode();
    List<T> dummyNodes = edge.getDummyNodes();

    // Each dummy takes its row's height and its column's width, so the stubs computed below span
    // the full row.
    for (T d : dummyNodes) {
      GridNode<T> dn = grid.getGridNode(d);
      dn.setHeight(grid.getRowAt(dn.getRow()).getSize());
      dn.setWidth(grid.getColumnAt(dn.getColumn()).getSize());
      
    }
        
    T labelDummy = null;
    
    // Example with four dummies: m = 2, so preferStart picks index 1 and otherwise index 3. With
    // one dummy, index 0 is used either way.
    if (getParameter().isCentralDummy()) {
      int m = dummyNodes.size() / 2;
      if (getParameter().isPreferStart()) labelDummy = dummyNodes.get(m > 0 ? m - 1 : m);
      else labelDummy = dummyNodes.get(m < dummyNodes.size() - 1 ? m + 1 : m);
    }
    else labelDummy = getParameter().isPreferStart() ? dummyNodes.get(0) : dummyNodes.get(dummyNodes.size() - 1);
      
    
    List<Double> starts = new LinkedList<>();
    
    for (Cluster<T> c : dummyCluster.getClusters()) starts.add(c.getxShift());
    Collections.sort(starts);
    // Lower median of the cluster offsets; for offsets -10, 0, 10 and 20 the index is (int) 1.5 =
    // 1, giving 0.
    double sShift = starts.get((int)(0.5 * (starts.size() - 1)));

    for (Cluster<T> c : dummyCluster.getClusters()) {
      double clusterStart = c.getxShift();
      double clusterShift = dummyCluster.getShift(c);
      SplittedEdges<T> edges = dummyCluster.getSplittedEdges(c);
      for (Edge<T> e : edges.getEdges()) {
        double eShift = edges.getShift(e);
        List<Point2D> edgeStartPoints = new LinkedList<>();
        DummyEdgePoints<T> start = null;
        DummyEdgePoints<T> end = null;
        
        // A partial chain flagged start came from the start node's outgoing cluster; otherwise it
        // came from the end node's incoming cluster.
        if (preDefDummyPoints.get(e) != null) {
          for (DummyEdgePoints<T> d : preDefDummyPoints.get(e)) {
            if (d.isStart()) {
              start = d;
            }
            else end = d;
          }
        }
        
        if (start != null) edgeStartPoints.addAll(start.getPoints());
        else {
          // When the anchor sits at the start node, the stub uses the cluster offset; otherwise it
          // uses the edge's own start port.
          if (c.isOutgoing()) {
            double eY = this.edgeYs.get(grid.getGridNode(e.getStartNode()).getRow());
            edgeStartPoints.addAll(getEdgeCoordinates(grid, startNode, false, true, eY, clusterStart, clusterShift, eShift));
          }
          else {
            GridNode<T> gNode = grid.getGridNode(startNode);
            Point2D startCoord = grid.getCoordinate(gNode);
            startCoord = new Point2D.Double(startCoord.getX() + e.getStartX(), startCoord.getY() - gNode.getHeight() * .5);
            edgeStartPoints.add(startCoord);
            startCoord = new Point2D.Double(startCoord.getX(), startCoord.getY() - (getParameter().getClusterY() + getHeightDiff(grid, gNode)));
            edgeStartPoints.add(startCoord);
          }
        }        
        
        List<Point2D> edgeEndPoints = new LinkedList<>();
        if (end != null) edgeEndPoints.addAll(end.getPoints());
        else {
          if (!c.isOutgoing()) {
            double eY = this.edgeYs.get(grid.getGridNode(e.getEndNode()).getRow() - 1);
            edgeEndPoints.addAll(getEdgeCoordinates(grid, endNode, false, false, eY, clusterStart, clusterShift, eShift));
          }
          else {
            GridNode<T> gNode = grid.getGridNode(endNode);
            Point2D startCoord = grid.getCoordinate(gNode);
            startCoord = new Point2D.Double(startCoord.getX() + e.getEndX(), startCoord.getY() + gNode.getHeight() * .5);
            edgeEndPoints.add(startCoord);
            startCoord = new Point2D.Double(startCoord.getX(), startCoord.getY() + getParameter().getClusterY() + getHeightDiff(grid, gNode));
            // Inserted at the front so that the point farther from the end node comes first.
            edgeEndPoints.add(0, startCoord);
          }
        }
        
        // Dummies in the anchor node's column use the cluster offset directly, while those in
        // other columns subtract sShift.
        int col = -1;
        if (c.isOutgoing()) col = grid.getGridNode(startNode).getColumn();
        else col = grid.getGridNode(endNode).getColumn();
                
        for (EdgeLabel l : e.getLabels()) {
          Point2D labelPoint = null;
          LinkedList<Point2D> points = new LinkedList<>();
          double lshift = e.getShift(l);
  
          for (T dNode : dummyNodes) {
            GridNode<T> gNode = grid.getGridNode(dNode);
            int row = gNode.getRow();
            boolean clustCol = col == gNode.getColumn();
            // Entry side of the dummy. The full cluster and edge offsets are applied only when the
            // gap above is bundled at its end row (rule false); otherwise only the two-point stub
            // is added. down false makes the points run toward the dummy.
            points.addAll(getEdgeCoordinates(grid, dNode,
                !positionRule.get(row - 1),
                false,
                this.edgeYs.get(row - 1), 
                clustCol ? clusterStart : clusterStart - sShift, 
                clusterShift, 
                eShift));
            // The identity check selects the chosen dummy. The label is placed from the last entry
            // point, which lies on the dummy's border, stepping into the row height with dir -1.
            if (dNode == labelDummy) {
              Point2D startPoint = points.get(points.size() - 1);
              labelPoint = getLabelPoints(new LinkedList<Point2D>(), startPoint, grid.getRowAt(grid.getGridNode(dNode).getRow()).getSize(), lshift, -1);
            }
            // Exit side of the dummy. The full offsets are applied only when the gap below is
            // bundled at its start row.
            points.addAll(getEdgeCoordinates(grid, dNode, positionRule.get(row), true, this.edgeYs.get(row), clustCol ? clusterStart : clusterStart - sShift, clusterShift, eShift));
          }
          
          List<Point2D> chain = new LinkedList<>();
          for (Point2D p : edgeStartPoints) chain.add(copyPoint(p));
          chain.addAll(points);
          for (Point2D p : edgeEndPoints) chain.add(copyPoint(p));
          
          l.setChain(chain);
          l.setLabelCoordinate(labelPoint);
          
        }
      }
    }
  }
  
  private double getHeight(Grid<T> grid, GridNode<T> node) {
    return grid.getRowAt(node.getRow()).getSize();
  }
  
  /**
   * Half of the space a node leaves free inside its row. Example: row size 80 and node height 50
   * give 15, so stubs from smaller nodes reach the same level as those of the tallest node.
   */
  private double getHeightDiff(Grid<T> grid, GridNode<T> node) {
    return (getHeight(grid, node) - node.getHeight()) * .5;
  }

  /**
   * Builds the route steps at one node: the border point, a drop of clusterY plus the height
   * difference, and, when full, the cluster shift, the edge shift and the gap height. The points
   * are produced leaving the node and are reversed when down is false, so that they end at the
   * node.
   */
  private List<Point2D> getEdgeCoordinates(Grid<T> grid, T startNode, boolean full, boolean down, double edgeY, double clusterStart, double clusterShift, double eShift) {
    int dir = down ? -1 : 1;
    List<Point2D> edgePoints = new LinkedList<>();
    
    GridNode<T> gNode = grid.getGridNode(startNode);
    Point2D startCoord = grid.getCoordinate(gNode);
    
    if (full) {
      startCoord = new Point2D.Double(startCoord.getX() + clusterStart, startCoord.getY() + dir * gNode.getHeight() * .5);
      edgePoints.add(startCoord);
      startCoord = new Point2D.Double(startCoord.getX(), startCoord.getY() + dir * (getParameter().getClusterY() + getHeightDiff(grid, gNode)));
      edgePoints.add(startCoord);
      startCoord = new Point2D.Double(startCoord.getX() + clusterShift, startCoord.getY() + dir * getParameter().getClusterShiftY());
      edgePoints.add(startCoord);
      startCoord = new Point2D.Double(startCoord.getX() + eShift, startCoord.getY() + dir * getParameter().getEdgeShiftY());
      edgePoints.add(startCoord);
      startCoord = new Point2D.Double(startCoord.getX(), startCoord.getY() + dir * (getParameter().getLabelShiftY() + edgeY));
      edgePoints.add(startCoord);
    }
    else {
      startCoord = new Point2D.Double(startCoord.getX() + clusterStart, startCoord.getY() + dir * gNode.getHeight() * .5);
      edgePoints.add(startCoord);
      startCoord = new Point2D.Double(startCoord.getX(), startCoord.getY() + dir * (getParameter().getClusterY() + getHeightDiff(grid, gNode)));
      edgePoints.add(startCoord);
    }
    
    if (!down) edgePoints = reverseList((LinkedList<Point2D>)edgePoints);
    
    return edgePoints;
  }
  
  /**
   * The three points shared by a cluster: the node border at the port offset, the drop by clusterY
   * (plus the height difference when requested), and the sideways move by the cluster's shift.
   */
  private List<Point2D> getClusterPoints(Grid<T> grid, SplittedClusteredNode<T> node, Cluster<T> c, boolean heightDiff) {
    List<Point2D> points = new LinkedList<>();
    int dir = node.getNode().isOutgoing() ? -1 : 1;
    
    Point2D nodePoint = grid.getCoordinate(node.getNode().getNode());
    double height = grid.getGridNode(node.getNode().getNode()).getHeight();
    
    Point2D nodeStartPoint = new Point2D.Double(nodePoint.getX() + c.getxShift(), nodePoint.getY() + dir * .5 * height);
    Point2D clusterStartPoint = new Point2D.Double(nodeStartPoint.getX(), nodeStartPoint.getY() + dir * (getParameter().getClusterY() + (heightDiff ? getHeightDiff(grid, grid.getGridNode(node.getNode().getNode())) : 0)));
    Point2D clusterShiftPoint = new Point2D.Double(clusterStartPoint.getX() + node.getShift(c), clusterStartPoint.getY() + dir * getParameter().getClusterShiftY());
    
    points.add(copyPoint(nodeStartPoint));
    points.add(copyPoint(clusterStartPoint));
    points.add(copyPoint(clusterShiftPoint));
    
    return points;
  }
  
  /**
   * Adds the label detour to points and returns the label anchor. Example with edgeStartPoint
   * (100, 50), shift 10, dir -1, labelShiftY 8 and edgeY 40: the points are (110, 42), (110, 2)
   * and (100, -6), and the anchor is (110, 22).
   */
  private Point2D getLabelPoints(List<Point2D> points, Point2D edgeStartPoint, double edgeY, double shift, int dir) {
    Point2D labelStartPoint = new Point2D.Double(edgeStartPoint.getX() + shift, edgeStartPoint.getY() + dir * getParameter().getLabelShiftY());
    Point2D labelEndPoint = new Point2D.Double(labelStartPoint.getX(), labelStartPoint.getY() + dir * edgeY);
    Point2D labelEdgePoint = new Point2D.Double(edgeStartPoint.getX(), labelEndPoint.getY() + dir * getParameter().getLabelShiftY());
    Point2D labelPoint = new Point2D.Double(labelStartPoint.getX(), labelStartPoint.getY() + dir * .5 * edgeY);
    
    points.add(labelStartPoint);
    points.add(labelEndPoint);
    points.add(labelEdgePoint);
    
    return labelPoint;
  }
  
  /**
   * Empties the given list while building the reversed one, so callers must use only the result.
   */
  private List<Point2D> reverseList(LinkedList<Point2D> list) {
    List<Point2D> reversed = new LinkedList<>();
    
    for (Point2D last = list.pollLast(); last != null; last = list.pollLast()) reversed.add(last);
    
    return reversed;
  }
  
  /**
   * Each chain gets its own point objects, so cluster points are not shared between the chains of
   * different labels.
   */
  private Point2D copyPoint(Point2D pt) {
    return new Point2D.Double(pt.getX(), pt.getY());
  }
}
