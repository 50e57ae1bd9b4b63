package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.schema.ILayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.SvgIconHandler;
import de.daldavik.infocable.modules.schema.j2d.ColumnLayoutLoader;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdgeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DPPVEdgeFactory;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVEdge;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVLayout;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class PPVLayoutLoader implements ILayoutLoader<PPVLayout> {

    private SvgIconHandler iconHandler;

    /**
     * Holt den {@link SvgIconHandler}, der für die Verwaltung von Snippets verwendet wird.
     *
     * @return der {@code iconHandler}
     */
    public SvgIconHandler getIconHandler() {
        return iconHandler;
    }

    /**
     * Setzt den {@link SvgIconHandler}, der für die Verwaltung von Snippets verwendet wird.
     *
     * @param iconHandler
     *            der {@code iconHandler}
     */
    public void setIconHandler(final SvgIconHandler iconHandler) {
        this.iconHandler = iconHandler;
    }

    /** {@inheritDoc} */
    @Override
    public J2DNode loadLayout(final J2DIfcaView view, final PPVLayout layout) throws InterruptedException {
        view.getSceneModel().setSceneRoot(null);

        final J2DGroup root = loadModel(layout);
        if (root != null) {
            Object rootObject = view.getRootObject();
            if (rootObject != null) {
                // The name is only set when a root object exists; user data is set either way,
                // possibly to null.
                root.setName(rootObject.toString());
            }
            root.setUserData(rootObject);
            view.getSceneModel().setSceneRoot(root);
            view.fitView();
        }

        // Returns whatever the model holds now, which is null when no graph had bounds.
        return view.getSceneModel().getSceneRoot();
    }

    /**
     * Lädt das durch den übergebenen {@code layout} definierte Layout.
     *
     * @param layout
     *            das Layout
     * @return die {@link J2DGroup}
     */
    protected J2DGroup loadModel(final PPVLayout layout) {
        J2DGroup root = null;

        final List<LGraph> gs = layout.getGraphs();
        if (gs != null) {

            double yShift = 0;
            // All options are read once per load, so one load uses one consistent set of options
            // for every graph.
            boolean horizontal = PPVLayoutOptionsPanel.getInstance().getOption().getAlignmentOptions().isLeftRight();
            double nodeWidth = PPVLayoutOptionsPanel.getInstance().getOption().getNodeOptions().getNodeWidth();
            EdgeOptionsSingle.EdgeLabelOrientation or = PPVLayoutOptionsPanel.getInstance().getOption()
                    .getEdgeOptions().getEdgeLabelOrientation();
            LayoutLoader loader = new LayoutLoader(horizontal, nodeWidth, or, iconHandler);
            for (final LGraph g : gs) {
                final Rectangle2D b = g.getBounds(false);
                if (b != null) {
                    // Each graph is moved so its left edge sits at x 0 and its top at the running
                    // yShift, stacking graphs vertically. For example, bounds at (10, 5) with
                    // yShift 120 shift by (-10, 115). This changes the graph's own coordinates.
                    g.shiftCoordinates(-b.getMinX(), yShift - b.getMinY());
                    if (root == null) {
                        root = new J2DGroup();
                    }
                    loader.loadColumnLayout(root, g);
                    // The next graph starts below this one plus the node spacing: heights 100 and
                    // spacing 20 put the second graph at y 120. Graphs without bounds add no gap.
                    yShift += b.getHeight() + PPVLayoutOptionsPanel.getInstance().getOption().getNodeOptions()
                            .getSpacing();
                }
            }
        }

        return root;
    }

    /**
     * Ein {@link de.daldavik.infocable.modules.schema.j2d.ColumnLayoutLoader.StandardLayoutLoader}, der explizit für das
     * {@link PPVLayout} funktioniert.
     */
    private class LayoutLoader extends ColumnLayoutLoader.StandardLayoutLoader<PPVNode, PPVEdge, PPVNode> {

        /**
         * Konstruktor.
         *
         * @param horizontal
         *            {@code true}, wenn das Layout horizontal erfolgt
         * @param nodeWidth
         *            die Breite eines Knotens
         * @param or
         *            die Orientierung des Labels der Kante
         * @param iconHandler
         *            der {@link SvgIconHandler}, über welchen die Snippets verwaltet werden
         */
        public LayoutLoader(boolean horizontal, double nodeWidth,
                            EdgeOptionsSingle.EdgeLabelOrientation or, SvgIconHandler iconHandler) {
            super(horizontal, nodeWidth, or, iconHandler);
        }

        /** {@inheritDoc} */
        @Override
        protected Class<PPVNode> getNodeClass() {
            return PPVNode.class;
        }

        /** {@inheritDoc} */
        @Override
        protected J2DCableEdgeFactory<PPVNode, PPVEdge> getEdgeFactory() {
            // A new factory is made on each call, using the loader's current orientation.
            return new J2DPPVEdgeFactory<>(isHorizontal());
        }
    }
}
