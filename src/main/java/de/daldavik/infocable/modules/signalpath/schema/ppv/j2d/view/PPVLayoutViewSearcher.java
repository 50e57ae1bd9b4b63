/*
 * Builds the ordered list of sub-searchers for a laid-out PPV scene, for a recursive search keyed
 * by a Pattern. The top-level searcher gathers edge labels, PPV nodes and root nodes from the
 * scene root. It wraps each one in a searcher that also reports bounds, and sorts them with the
 * comparator given to the constructor. PPV node searchers list their header labels top to bottom
 * and then their port labels in port order. Each list is built on the first collectSearcher call
 * and kept while the searcher field is non-null.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.geom.j2d.view.schema.search.SearcherUtil;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.schema.search.RecursiveSearcher;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PPVLayoutViewSearcher extends RecursiveSearcher<J2DNode,Pattern>{
    private J2DView view;
    private Comparator<Rectangle2D> comparator;
    public PPVLayoutViewSearcher(J2DView view, Comparator<Rectangle2D> comparator) {
        super();
        this.view = view;
        this.comparator = comparator;
    }


    @Override
    protected void collectSearcher() {
        if (searcher==null){
            // Ports use the inverted flag: a left-right layout gives xFirst true, so the port
            // comparator is built with xFirst false, the same as getUpDownComparator(1).
            boolean xFirst = PPVLayoutOptionsPanel.getInstance().getOption().getAlignmentOptions().isLeftRight();
            Comparator<J2DNode> portComaparator = getComparator(1, !xFirst);
            List<J2DNode> nodes = new ArrayList<>(2);
            // Only these three node types are gathered, and any other node gets no searcher here.
            SearcherUtil.collect(view.getSceneModel().getSceneRoot(), n -> (n instanceof J2DCableEdgeFactory.EdgeNodeLabel) || (n instanceof J2DPPVNode) ||(n instanceof J2DRootNode) , nodes);
            searcher = new ArrayList<>(2);
            for (J2DNode n : nodes){
                if (n instanceof J2DCableEdgeFactory.EdgeNodeLabel ){
                    searcher.add(new EdgeNodeLabelSearcher((J2DCableEdgeFactory.EdgeNodeLabel) n));
                }else if (n instanceof J2DPPVNode){
                    searcher.add(new J2DPPVNodeSearcher((J2DPPVNode)n, portComaparator));
                }else if (n instanceof J2DRootNode){
                    searcher.add(new J2DRootNodeSearcher((J2DRootNode) n));
                }
            }
            // The cast holds for every element added above, since all three wrapper classes
            // implement BoundSearcher. For edge labels the sort key may be a 1x1 box at the
            // reference point rather than the label's full bounds.
            searcher.sort((n1,n2) -> comparator.compare(((BoundSearcher) n1).getBounds(),((BoundSearcher) n2).getBounds()));
        }
    }

    public static Comparator<J2DNode> getLeftRightComparator(int sign){
        return getComparator(sign,true);
    }

    public static Comparator<J2DNode> getUpDownComparator(int sign){
        return getComparator(sign,false);
    }
    /**
     * Both axes are read from the rectangle's maximum corner, and xFirst is passed unchanged to
     * SearcherUtil.compare. sign scales the result: 1 keeps the order and -1 reverses it, so a
     * pair that compared negative now compares positive.
     */
    public static Comparator<J2DNode> getComparator(int sign, boolean xFirst){
        Function<Rectangle2D, Double> xValue = rect -> rect.getMaxX();
        Function<Rectangle2D, Double> yValue = rect -> rect.getMaxY();
        return (n1,n2) -> sign*(SearcherUtil.compare(n1, n2, xValue, yValue, xFirst));
    }

    /**
     * Gives the rectangle that the outer searcher sorts its sub-searchers by.
     */
    public interface BoundSearcher{
        Rectangle2D getBounds();
    }
    public static class EdgeNodeLabelSearcher extends SearcherUtil.NodeLabelSearcher implements BoundSearcher{
        private J2DCableEdgeFactory.EdgeNodeLabel enl;

        public EdgeNodeLabelSearcher(J2DCableEdgeFactory.EdgeNodeLabel n) {
            super(n);
            enl = n;
        }

        @Override
        public Rectangle2D getBounds() {
            // With a reference point such as (40, 12), the bounds become a 1x1 box with its
            // maximum corner at (41, 13). The label's full bounds are used only when there is no
            // reference point.
            Point2D refPoint = enl.getReferencePoint();
            if (refPoint==null){
                return enl.getBounds2D(false);
            }
            return new Rectangle2D.Double(refPoint.getX(),refPoint.getY(),1,1);
        }
    }

    public static class J2DRootNodeSearcher extends RecursiveSearcher<J2DNode,Pattern> implements BoundSearcher{
        private J2DRootNode node;
        private List<J2DInstanceNodeLabel<?>> nodeLabels;
        public J2DRootNodeSearcher(J2DRootNode node) {
            super();
            this.node = node;
        }
        /**
         * The list is collected and sorted once, then cached, so getBounds and collectSearcher see
         * the same labels in the same order.
         */
        private List<J2DInstanceNodeLabel<?>> getNodeLabels() {
            if (nodeLabels==null){
                nodeLabels = new ArrayList<>(2);
                SearcherUtil.collect(node,n -> n instanceof J2DInstanceNodeLabel,nodeLabels);
                nodeLabels.sort(getUpDownComparator(1));
            }
            return nodeLabels;
        }
        @Override
        public Rectangle2D getBounds(){
            // The result grows one label at a time and stays null when the root node holds no
            // instance labels.
            List<J2DInstanceNodeLabel<?>> labels = getNodeLabels();
            Rectangle2D b = null;
            for (J2DInstanceNodeLabel<?> n : labels){
                if (b ==null){
                    b = n.getBounds2D(false);
                }else{
                    // union stores its result in the third argument, so b grows in place.
                    Rectangle2D.union(b, n.getBounds2D(false),b);
                }
            }
            return b;
        }

        @Override
        protected void collectSearcher() {
            if (searcher==null){
                searcher = getNodeLabels().stream().map(n -> new SearcherUtil.NodeLabelSearcher(n)).collect(Collectors.toList());
            }
        }
    }

    public static class J2DPPVNodeSearcher extends RecursiveSearcher<J2DNode,Pattern> implements BoundSearcher{
        private J2DPPVNode<?> node;
        private Comparator<J2DNode> portComaparator;
        public J2DPPVNodeSearcher(J2DPPVNode<?> node, Comparator<J2DNode> portComaparator) {
            super();
            this.node = node;
            this.portComaparator = portComaparator;
        }
        @Override
        public Rectangle2D getBounds() {
            return node.getBounds2D(false);
        }

        @Override
        protected void collectSearcher() {
            if (searcher==null){
                List<J2DInstanceNodeLabel<?>> headerLabels = new ArrayList<>(2);
                // Header labels are the instance labels whose instance is not a PortInstance, so
                // port labels are left for the block below and come after the headers.
                SearcherUtil.collect(node,p -> p instanceof J2DInstanceNodeLabel && !(((J2DInstanceNodeLabel<?>)p).getInstance() instanceof PortInstance),headerLabels);
                headerLabels.sort(getUpDownComparator(1));
                // toCollection(ArrayList::new) yields a list known to be mutable, which the addAll
                // below relies on; Collectors.toList gives no such promise.
                searcher = headerLabels.stream().map(n -> new SearcherUtil.NodeLabelSearcher(n)).collect(Collectors.toCollection(ArrayList::new));
                List<J2DNodeInstanceFactory.J2DPortNode> portNodes = new ArrayList<>(2);
                SearcherUtil.collect(node,n -> n instanceof J2DNodeInstanceFactory.J2DPortNode,portNodes);
                portNodes.sort(portComaparator);
                List<J2DInstanceNodeLabel<?>> portNodeLabels = new ArrayList<>(2);
                // Labels are gathered port by port, so the sorted port order carries over into the
                // searcher list.
                portNodes.forEach(n -> {
                    SearcherUtil.collect(n,nl -> nl instanceof J2DInstanceNodeLabel,portNodeLabels);
                });
                searcher.addAll(portNodeLabels.stream().map(n -> new SearcherUtil.NodeLabelSearcher(n)).collect(Collectors.toList()));
            }
        }
    }
}
