/*
 * Builds the drawn edges and edge labels for a signal path patch layout. New patch-panel edges are
 * recoloured by whether they carry any signal paths. On the side that matches the configured
 * orientation, the labels are signal path names. On the other side they are port and cable labels.
 * createTransformGroup then turns each pre-label into a node. It points the label at the
 * underlying SignalPath and draws a replaced path as the bold new name beside the crossed-out old
 * one. The orientation and initalCreate fields are read while labels are built, so set them before
 * edges are created.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout.view;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.gui.SignalpathPatchUI;
import de.daldavik.infocable.modules.connections.signalpaths.j2d.model.DecoratedNodeLabel;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory;
import de.daldavik.infocable.modules.schema.j2d.J2DLayoutUtil;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.model.NodeInstance;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutViewOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle.EdgeLabelOrientation;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Edge factory for signal path patch layouts.
 *
 * @param <T>  base class of node instances.
 * @param <E>  cable edge type.
 */
public class J2DSpEdgeFactory<T extends NodeInstance, E extends CableEdge<T>>
    extends J2DCableEdgeFactory<T, E> {


  /**
   * Sorts the existing signal paths of an SpPpvEdge before they are labelled.
   */
  private final Comparator<ExistingSignalpath> eComparator;

  /**
   * Sorts the additional signal paths, which are labelled after the existing ones.
   */
  private final Comparator<RenameableSignalpath> rComparator;

  /**
   * Side that shows signal path labels; it defaults to BELOW_RIGHT and also chooses the block or
   * line stacker in getStacker.
   */
  private EdgeOptionsSingle.EdgeLabelOrientation orientation;

  /**
   * When true, only existing path names are labelled, and the side opposite the orientation gets
   * no labels.
   */
  private boolean initalCreate;

  /**
   * Supplies the valid and invalid line colours used for new patch-panel edges.
   */
  private final SignalpathPatchUI spUi;


  /**
   * The horizontal flag goes to the base factory; the label orientation starts as BELOW_RIGHT.
   */
  public J2DSpEdgeFactory(boolean horizontal, Comparator<ExistingSignalpath> eComparator,
                          Comparator<RenameableSignalpath> rComparator,
                          SignalpathPatchUI spUi) {
    super(horizontal);
    this.spUi = spUi;
    this.eComparator = eComparator;
    this.rComparator = rComparator;
    this.orientation = EdgeLabelOrientation.BELOW_RIGHT;
  }

  public EdgeLabelOrientation getOrientation() {
    return orientation;
  }

  public void setOrientation(EdgeLabelOrientation orientation) {
    this.orientation = orientation;
  }

  public boolean isInitalCreate() {
    return initalCreate;
  }

  public void setInitalCreate(boolean initalCreate) {
    this.initalCreate = initalCreate;
  }

  @Override
  protected J2DCableEdge<T, E> createJ2DPPVEdgeInstance(LGraph.LEdge edge, Color lineColor) {
    // Only SpPpvEdge data that reports isNewPpvs gets the special line style; any other edge is
    // returned exactly as the base factory builds it.
    boolean newPpvEdge = (edge.getData() instanceof SpPpvEdge) && ((SpPpvEdge)edge.getData()).isNewPpvs();

    J2DCableEdge<T, E> e = super.createJ2DPPVEdgeInstance(edge,lineColor);
    if (newPpvEdge) {
      ExistingPpv signalpaths = ((SpPpvEdge)edge.getData()).getExistingPpv();
      // Counts existing plus additional paths: for example 0 existing and 2 additional gives 2 >
      // 0, so the valid colour; both empty gives the invalid colour.
      lineColor = signalpaths.streamExistingSignalpaths().count()+
        signalpaths.streamAdditionalSignalpaths().count()>0 ? spUi.getValidLineColor(): spUi.getInValidLineColor();
      // Replaces the style the base factory set, so the new colour and the 3.5 width override the
      // lineColor argument.
      e.setLineStyle(new LineStyle(lineColor, 3.5f, new float[0]));
    }
    return e;
  }

  @Override
  protected List<PreLabel<?>> createPreLabel(CableEdge<?> swgEdge,  boolean rightDown, double scale) {
    // True when signal path labels belong on the below/right side.
    boolean optRightDown = orientation.equals(EdgeLabelOrientation.BELOW_RIGHT);

    List<PreLabel<?>> labels = new ArrayList<>(2);
    // This side does not match the orientation, so it gets port and cable labels, or nothing
    // during the initial create.
    if (rightDown != optRightDown) {
      if (!initalCreate) {
        CableOptions options = PPVLayoutViewOptions.getInstance().getCableOption();
        if (options.isEdgePortsOpt()) {
          // Port labels are added first, and only when the edge-ports option is enabled in the
          // global view options.
          labels.addAll(J2DLayoutUtil.createPortPreLabel(swgEdge, J2DLayoutUtil.FONTSIZE_TINY, scale));
        }
        labels.addAll(J2DLayoutUtil.createCablePreLabels(
          options,
          swgEdge.getCablePPV(), J2DLayoutUtil.FONTSIZE_TINY, scale));
      }
    } else {
      // This side matches the orientation, so it gets signal path labels.
      if (initalCreate) {
        labels = createInitalPreLabel(swgEdge, scale);
      } else {
        // Existing paths come first in eComparator order, then additional paths in rComparator
        // order, so existing labels are stacked ahead of new ones.
        if (swgEdge instanceof SpPpvEdge) {
          ExistingPpv signalpaths = ((SpPpvEdge)swgEdge).getExistingPpv();
          labels.addAll(createExistingSignalpathPreLabels(signalpaths.streamExistingSignalpaths().sorted(eComparator).collect(Collectors.toList()),
            J2DLayoutUtil.FONTSIZE_SMALL, scale));
          labels.addAll(createSignalpathPreLabels(signalpaths.streamAdditionalSignalpaths().sorted(rComparator).collect(Collectors.toList()),
          J2DLayoutUtil.FONTSIZE_SMALL, scale));
        } else {
          // Edges that are not SpPpvEdge label the signal paths they stream themselves.
          labels.addAll(J2DLayoutUtil.createSignalpathPreLabels(swgEdge.streamSignalPaths(), J2DLayoutUtil.FONTSIZE_SMALL, scale));

        }
      }
    }
    return labels;
  }


  /**
   * Labels each existing path by the name of its getExisting() value and ignores additional paths;
   * an edge that is not an SpPpvEdge yields an empty list.
   */
  private List<PreLabel<?>> createInitalPreLabel(CableEdge<?> swgEdge, double scale) {
   List<PreLabel<?>> labels = new ArrayList<>(2);
   if (swgEdge instanceof SpPpvEdge) {
     ExistingPpv signalpaths = ((SpPpvEdge)swgEdge).getExistingPpv();
     labels.addAll(createSignalpathPreLabels(signalpaths.streamExistingSignalpaths().map(e -> e.getExisting()).collect(Collectors.toList()),
        J2DLayoutUtil.FONTSIZE_SMALL, scale));
    }
   return labels;
  }

  /**
   * Creates one label per path, in list order, with the text taken from the existing path's name
   * and no colour argument.
   */
  public List<PreLabel<ExistingSignalpath>> createExistingSignalpathPreLabels(List<ExistingSignalpath> signalpaths, int fontSize, double scale) {
    List<PreLabel<ExistingSignalpath>> labels = new ArrayList<>(2);
    for (ExistingSignalpath sp: signalpaths) {
      J2DTextShape ts = J2DLayoutUtil.createTextShape(sp.getExisting().getName(), fontSize, scale);
      PreLabel<ExistingSignalpath> pl = new PreLabel<>(sp,ts,null);
      labels.add(pl);
    }
    return labels;
  }

  /**
   * Same as above, but the text is the renameable path's own name.
   */
  public List<PreLabel<RenameableSignalpath>> createSignalpathPreLabels(List<RenameableSignalpath> signalpaths, int fontSize, double scale) {
    List<PreLabel<RenameableSignalpath>> labels = new ArrayList<>(2);
    for (RenameableSignalpath sp: signalpaths) {
      J2DTextShape ts = J2DLayoutUtil.createTextShape(sp.getName(), fontSize, scale);
      PreLabel<RenameableSignalpath> pl = new PreLabel<>(sp,ts,null);
      labels.add(pl);
    }
    return labels;
  }


  /**
   * Swaps the label object for its SignalPath so that createPreLabelTransformGroup applies bold
   * text and a background. An object of any other type passes through unchanged.
   */
  @Override
  protected J2DTransformGroup createTransformGroup( PreLabel<?> preLabel, CableEdge<?> edge,
                                                    boolean rightDown, double scale) {
    J2DNode node = null;

    Object object = preLabel.getObject();
    if (object instanceof ExistingSignalpath) {
      ExistingSignalpath existing = (ExistingSignalpath)object;
      // A replaced path becomes two labels stacked side by side inside one box node.
      if (existing.getReplacing()!=null) {
        // replacing signal path next to the crossed-out existing one
        preLabel = new PreLabel(existing.getReplacing().getSignalPath(),
          J2DLayoutUtil.createTextShape(existing.getReplacing().getName(),
             J2DLayoutUtil.FONTSIZE_SMALL, scale), preLabel.getToolTip());
        // Replacement label, built with its own name and the original tooltip.
        J2DTransformGroup replace = createPreLabelTransformGroup(preLabel, edge, rightDown, scale);

        // Old name in parentheses; the tooltip is carried over from the replacement pre-label,
        // which took it from the original.
        preLabel = new PreLabel(existing.getExisting().getSignalPath(),
          J2DLayoutUtil.createTextShape("("+existing.getExisting().getName()+")",
            J2DLayoutUtil.FONTSIZE_SMALL, scale), preLabel.getToolTip());

        // Uses a factory that returns a DecoratedNodeLabel so the old name can be crossed out; the
        // cast depends on this factory.
        J2DTransformGroup exist = createPreLabelTransformGroup((origin, object1, lineDirection, text, image, width) -> {
            return new DecoratedNodeLabel<>(object1,origin,lineDirection,text,null, width);
        },preLabel, edge, rightDown, scale);
        ((DecoratedNodeLabel<SignalPath>)exist).setCross(true);

        J2DStacking.Stacker stacker = new J2DStacking.Stacker(J2DStacking.StackDirection.HORIZONTAL, J2DStacking.StackOrder.FOOT,
          J2DStacking.StackOrientation.CENTER);
        // The gap between the two names is 30 edge distances, scaled.
        stacker.setDist(scale*getEdgeDist()*30);
        stacker.stack(replace, exist);

        // This group exists only to get the combined bounds of both labels for the box.
        J2DTransformGroup group = new J2DTransformGroup();
        group.addChild(replace);
        group.addChild(exist);

        J2DBoxNode label = new J2DBoxNode(group.getBounds2D(false),1);
        // Removes the box outline, so only the two labels show.
        label.getRectBox().setLineStyle(null);
        label.addChild(replace);
        label.addChild(exist);
        node = label;
        // Clearing preLabel skips the single-label step below, because node is already set.
        preLabel = null;
      } else {
        // No replacement: the existing text is kept, but the label now refers to the existing
        // SignalPath.
        preLabel = new PreLabel(((ExistingSignalpath) object).getExisting().getSignalPath(),
        preLabel.getTextShape(), preLabel.getToolTip());
      }
    } else
    if (object instanceof RenameableSignalpath) {
      preLabel = new PreLabel(((RenameableSignalpath)object).getSignalPath(),
        preLabel.getTextShape(), preLabel.getToolTip());
    }

    if (preLabel!=null) {
      node = createPreLabelTransformGroup(preLabel, edge, rightDown, scale);
    }
    return (J2DTransformGroup) node;
  }

  /**
   * Default variant that builds a plain EdgeNodeLabel.
   */
  protected J2DTransformGroup createPreLabelTransformGroup(PreLabel<?> preLabel, CableEdge<?> edge,
                                                           boolean rightDown, double scale) {
    return createPreLabelTransformGroup((origin, object, lineDirection, text, image, width) ->
            new J2DCableEdgeFactory.EdgeNodeLabel(object, origin, lineDirection,text,image,width),
      preLabel, edge, rightDown, scale);
  }

  protected J2DTransformGroup createPreLabelTransformGroup(J2DLayoutUtil.NodeLabelFactory factory,
                                                    PreLabel<?> preLabel, CableEdge<?> edge,
                                                           boolean rightDown, double scale) {
    // Bold text and background colour apply only when the object is a SignalPath. A null label is
    // returned as is.
    J2DInstanceNodeLabel<?> nl = createNodeLabel(factory,preLabel, edge,scale);
    if (nl!=null && preLabel.getObject() instanceof SignalPath) {
      nl.getTextShape().setFontStyle(Font.BOLD);
      nl.setBackgroundColor(preLabel.getColor());
    }

    return nl;
  }


  @Override
  protected J2DStacking.Stacker getStacker(boolean rightDown, boolean start, double scale) {
    boolean optRightDown = orientation.equals(EdgeLabelOrientation.BELOW_RIGHT);

    // The signal-path side uses a block stacker with a gap of 3 edge distances, scaled; the cable
    // side uses a line stacker.
    if (optRightDown==rightDown) {
      J2DStacking.Stacker stacker = getBlockStacker(start, scale);
      stacker.setDist(getEdgeDist()*3.*scale);
      return stacker;
    }
    return getLineStacker(start, scale);

  }

  @Override
  protected J2DTransformGroup getLabelTransformGroup(CableEdge<?> edge, boolean rightDown, boolean start, double scale) {
    return super.getLabelTransformGroup(edge, rightDown, start, scale);
  }



}
