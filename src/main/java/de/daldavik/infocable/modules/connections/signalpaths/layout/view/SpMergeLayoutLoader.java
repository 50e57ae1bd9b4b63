/*
 * Loads a signal path merge layout into a view. It clears the scene, builds a new root group from
 * the layout graph, names it and tags it with the view's root object, then fits the view. For a
 * merged graph it first finds the nodes that own the left and right rangier ports. It frames them
 * in a focus strip that reaches halfway to the nearest neighbouring nodes, and shifts the graph so
 * that block is centred on x = 0. The inner loader builds the columns and shares this loader's
 * edge factory.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout.view;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.cafm.math.graph.LNode;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.schema.DefaultSvgIconHandler;
import de.daldavik.infocable.geom.j2d.view.schema.ILayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.connections.signalpaths.layout.SignalpathMergeLayouter;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpInstanceNode;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpMergeLayout;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.schema.j2d.ColumnLayoutLoader;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SpMergeLayoutLoader implements ILayoutLoader<SpMergeLayout> {

   /**
    * Icon handler passed to every column loader this class creates.
    */
   private SvgIconHandler iconHandler = DefaultSvgIconHandler.getInstance();

  /**
   * Shared edge factory; its horizontal flag is reset on each use.
   */
  private J2DCableEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory;

  private PPVLayoutOptions options;

  public SpMergeLayoutLoader(J2DCableEdgeFactory<SpInstanceNode, SpPpvEdge> edgeFactory,PPVLayoutOptions options) {
    this.edgeFactory = edgeFactory;
    this.options = options;
  }


  @Override
  public J2DNode loadLayout(J2DIfcaView view, SpMergeLayout layout) throws InterruptedException {
    // Resets the strip so a layout with no merged block does not keep an old strip.
    if (view instanceof SpMergeLayoutView) {
      ((SpMergeLayoutView) view).setFocusStrip(0, 0);
    }
    view.getSceneModel().setSceneRoot(null);
    // loadModel fills this rectangle only for merged graphs; otherwise it stays empty and the
    // whole view is fitted.
    Rectangle2D focusRectangle = new Rectangle2D.Double();
    J2DGroup root = loadModel(view, layout, focusRectangle);

    if (root != null) {
      Object rootObject = view.getRootObject();
      if (rootObject != null) {
        root.setName(rootObject.toString());
      }

      root.setUserData(rootObject);
      view.getSceneModel().setSceneRoot(root);

      if (focusRectangle.getHeight() > 0 && focusRectangle.getWidth() > 0) {
        view.fitBounds(focusRectangle);
      } else {
        view.fitView();
      }
    }
    return view.getSceneModel().getSceneRoot();
  }

  protected J2DGroup loadModel(J2DIfcaView view, SpMergeLayout layout, Rectangle2D focusRectangle) {

    J2DGroup root = null;
    LGraph layoutGraph = layout.getLayoutGraph();
    if (layoutGraph != null) {
      if (layoutGraph instanceof SignalpathMergeLayouter.MergedLGraph) {
        SignalpathMergeLayouter.MergedLGraph merged = (SignalpathMergeLayouter.MergedLGraph) layoutGraph;
        // Collected into sets, so a node owning several rangier ports is counted once.
        Collection<LNode> leftNodes = merged.getLeftRangierLPorts().values().stream().
          map(p -> (p).getParent()).collect(Collectors.toSet());
        Collection<LNode> rightNodes = merged.getRightRangierLPorts().values().stream().
          map(p -> (p).getParent()).collect(Collectors.toSet());
        Rectangle2D bounds = null;
        // Union of the bounds of all left and right rangier nodes; it stays null when there are
        // none.
        for (LNode n : leftNodes) {
          Rectangle2D nBounds = n.getBounds(false);
          if (bounds == null) {
            bounds = nBounds;
          } else {
            Rectangle2D.union(bounds, nBounds, bounds);
          }
        }
        for (LNode n : rightNodes) {
          Rectangle2D nBounds = n.getBounds(false);
          if (bounds == null) {
            bounds = nBounds;
          } else {
            Rectangle2D.union(bounds, nBounds, bounds);
          }
        }
        if (bounds != null) {
          Rectangle2D fBounds = bounds;

          // Right edge of the nearest non-left node lying fully left of the block; it falls back
          // to the block's left edge.
          double minX = layoutGraph.getNodes().stream().
            filter(n -> !leftNodes.contains(n)).
            mapToDouble(n -> n.getBounds(false).getMaxX()).
            filter(x -> x < fBounds.getMinX()).
            max().orElse(fBounds.getMinX());
          // Left edge of the nearest non-right node lying fully right of the block; it falls back
          // to the block's right edge.
          double maxX = layoutGraph.getNodes().stream().
            filter(n -> !rightNodes.contains(n)).
            mapToDouble(n -> n.getBounds(false).getMinX()).
            filter(x -> x > fBounds.getMaxX()).
            min().orElse(fBounds.getMaxX());
          double scale = 100.;
          // Takes the midpoint of each gap and scales it by 100. For example, a neighbour ending
          // at 2 and a block starting at 4 give 3, which becomes 300.
          minX = (minX + (bounds.getX() - minX) * .5) * scale;
          maxX = (maxX - (maxX - bounds.getMaxX()) * .5) * scale;

          // The x value is shifted by minus centerX times scale to match the shift below; for
          // example minX 300 with centerX 6 gives -300.
          focusRectangle.setRect(minX - bounds.getCenterX() * scale, bounds.getY() * scale,
            maxX - minX, bounds.getHeight() * scale);

          if (view instanceof SpMergeLayoutView) {
            ((SpMergeLayoutView) view).setFocusStrip(focusRectangle.getMinX(), focusRectangle.getMaxX());
          }

            // Centres the block horizontally at 0, so the focus rectangle above is already in the
            // shifted coordinates.
            layoutGraph.shiftCoordinates(-bounds.getCenterX(), 0);
        }
      }

      root = new J2DGroup();
      // Only INCOMPLETE_1_N patches allow free cable ends on new patches.
      boolean bommel = layout.getSelection().getType().equals(SignalpathPatchData.PatchType.INCOMPLETE_1_N);

      new LayoutLoader(options.getAlignmentOptions().isLeftRight(), options.getNodeOptions().getNodeWidth(), options.getEdgeOptions().getEdgeLabelOrientation(),
        iconHandler, bommel).loadColumnLayout(root, layoutGraph);
    }
    return root;
  }


  private class LayoutLoader extends ColumnLayoutLoader.StandardLayoutLoader<SpInstanceNode, SpPpvEdge, SpInstanceNode> {

    private boolean freeCablePois;

    public LayoutLoader(boolean horizontal, double nodeWidth, EdgeOptionsSingle.EdgeLabelOrientation orientation, SvgIconHandler iconHandler, boolean freeCablePois) {
      super(horizontal,nodeWidth,orientation,iconHandler);
      this.freeCablePois = freeCablePois;
    }

    @Override
    protected Class<SpInstanceNode> getNodeClass() {
        return SpInstanceNode.class;
    }

    @Override
    protected J2DCableEdgeFactory<SpInstanceNode, SpPpvEdge> getEdgeFactory() {
      // The factory is shared, so its orientation is synced before every use.
      SpMergeLayoutLoader.this.edgeFactory.setHorizontal(isHorizontal());
      return SpMergeLayoutLoader.this.edgeFactory;
    }

    @Override
    protected boolean addFreeCableEnds(Cable cable, List<J2DCableEdge<SpInstanceNode, SpPpvEdge>> cables) {
      // A negative id on the cable or on any edge's PPV marks a new patch. New patches get free
      // ends only if freeCablePois is set; other cables follow the base rule.
      boolean newPatch = cable.getCableInstance().getId()<0 || cables.stream().anyMatch(p -> p.getInstance().getCablePPV().getPpv().getId()<0);
      return newPatch && freeCablePois || !newPatch && super.addFreeCableEnds(cable, cables);
    }
  }



}
