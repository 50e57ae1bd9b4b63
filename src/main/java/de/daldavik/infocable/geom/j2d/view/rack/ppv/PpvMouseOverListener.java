/*
 * Shows and hides PPV nodes of a rack view's patch group as the mouse moves over the view. Every
 * move picks the node under the pointer, widening the pick to a port ancestor through poiProxy. A
 * PPV node is then made visible when it is highlighted, when it contains the hovered port, or when
 * it carries the permanent-visible property. Key events dispatched to eventDispatched track
 * whether space is held, and a left click while space is held toggles that property on the PPVs
 * under the pointer. Entering the view registers a popup function offering the same toggle, and
 * exiting removes it again. The space flag, the cached picking and the popup function are shared
 * by all handlers of one listener instance.
 */
package de.daldavik.infocable.geom.j2d.view.rack.ppv;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.function.ProxyFunction;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;
import de.daldavik.infocable.geom.j2d.model.node.J2DPPV;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Diese Klasse reagiert auf Mausereignisse, die PPVs im RackView sichtbar macht.
 */
public class PpvMouseOverListener extends MouseAdapter implements AWTEventListener {

    /**
     * Only the property's presence counts: a non-null value marks a PPV node as permanently
     * visible, and setting it to null clears the mark.
     */
    public static final String NODE_PROPERTY_PERMANENT_VISIBLE = "PERMANENT_VISIBLE";

    /**
     * Is Spacebar Key pressed?
     * */
    private boolean spacePressed = false;

    /**
     * Maps a picked node to its J2DPortInstance ancestor, so pointing at a part of a port counts
     * as pointing at the port.
     */
    private final J2DPortInstanceProxyFunction poiProxy = new J2DPortInstanceProxyFunction();

    /**
     * Created lazily from the scene root of the first view that asks for it, then reused for every
     * later pick by this listener.
     */
    private J2DPicking picking;

    /**
     * Created lazily, and the same instance is both added and removed, so removal on exit matches
     * the earlier registration.
     */
    private PpvPopupMenuFunction ppvPopupMenuFunction;

    @Override
    public void mouseMoved(final MouseEvent evt) {
        // The event source is cast, so this listener must be attached only to J2DRackView
        // components.
        final J2DRackView view = (J2DRackView) evt.getSource();
        setVisible(view, getNodeAtLocation(view, evt.getPoint()));
    }

    @Override
    public void mouseEntered(final MouseEvent evt) {
        final J2DRackView view = (J2DRackView) evt.getSource();
        view.getPopupSupport().addPopupMenuFunction(getPpvPopupMenuFunction());
    }

    @Override
    public void mouseExited(final MouseEvent evt) {
        final J2DRackView view = (J2DRackView) evt.getSource();
        // With no hovered node, only highlighted or permanently marked PPVs stay visible.
        setVisible(view, null);
        view.getPopupSupport().removePopupMenuFunction(getPpvPopupMenuFunction());
    }

    @Override
    public void mouseClicked(final MouseEvent evt) {
        final J2DRackView rackView = (J2DRackView) evt.getSource();
        if (SwingUtilities.isLeftMouseButton(evt)) {
            // Plain left clicks do nothing here; the toggle needs space held, as tracked by
            // eventDispatched.
            if (spacePressed) {
                // Each node flips on its own, so with one marked and one unmarked PPV on a port a
                // click swaps their states.
                getPpvNodes(rackView, evt.getPoint()).forEach(j2DNode -> {
                    final Object property = j2DNode.getProperty(NODE_PROPERTY_PERMANENT_VISIBLE);
                    if (Objects.nonNull(property)) {
                        j2DNode.setProperty(NODE_PROPERTY_PERMANENT_VISIBLE, null);
                    } else {
                        j2DNode.setProperty(NODE_PROPERTY_PERMANENT_VISIBLE, true);
                    }
                });
            }
        }
    }

    /**
     * (Kein Javadoc)
     * 
     * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
     */
    @Override
    public void eventDispatched(final AWTEvent event) {
        if (event instanceof KeyEvent) {
            final KeyEvent ke = (KeyEvent) event;
            // Pressing sets the flag only for the space character, but releasing any key clears
            // it.
            if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyChar() == ' ') {
                spacePressed = true;
            } else if (ke.getID() == KeyEvent.KEY_RELEASED) {
                spacePressed = false;
            }
        }
    }

    public double getTolerance(final J2DRackView view) {
        // Converts five view units to model units, never below 1. For example, scale 2 gives 2.5,
        // while scale 10 gives 0.5, which is raised to 1.0.
        return Math.max(5.0 / view.getScale(), 1.0d);
    }

    private J2DPicking getPicking(final J2DRackView view) {
        if (Objects.isNull(picking)) {
            picking = new J2DPicking(view.getSceneModel().getSceneRoot());
        }
        return picking;
    }

    private PpvPopupMenuFunction getPpvPopupMenuFunction() {
        if (Objects.isNull(ppvPopupMenuFunction)) {
            ppvPopupMenuFunction = new PpvPopupMenuFunction();
        }
        return ppvPopupMenuFunction;
    }

    private void setVisible(final J2DRackView rackView, final J2DNode j2DNode) {
        // Only a picked J2DPortInstance contributes a port; any other node, or null, leaves
        // portInstance null.
        final PortInstance portInstance = Optional.ofNullable(j2DNode).filter(J2DPortInstance.class::isInstance).map(J2DPortInstance.class::cast).map(J2DPortInstance::getInstance).orElse(null);
        rackView.getSceneModel().getPatchGroup().forEach(childNode -> {
            if (childNode instanceof J2DPPV) {
                // The checks short-circuit in order: highlighted first, then containing the
                // hovered port, then the permanent mark. Children of the patch group that are not
                // J2DPPV keep their visibility unchanged.
                boolean visible = rackView.getSceneSelectionModel().getHighlightedObjects().stream().filter(J2DPPV.class::isInstance).map(J2DPPV.class::cast).anyMatch(j2DPpv -> Objects.equals(j2DPpv.getInstance(), ((InstanceSupplier) childNode).getInstance()));
                if (!visible && Objects.nonNull(portInstance)) {
                    visible = ((J2DPPV) childNode).getInstance().contains(portInstance);
                }
                if (!visible) {
                    visible = Objects.nonNull(childNode.getProperty(NODE_PROPERTY_PERMANENT_VISIBLE));
                }
                childNode.setVisible(visible);
            }
        });
    }

    private Collection<J2DNode> getPpvNodes(final J2DRackView rackView, final Point location) {
        // An empty position yields an empty list, so callers need no null check.
        return Optional.ofNullable(getNodeAtLocation(rackView, location))//
                .map(j2DNode -> getPpvNodes(rackView, j2DNode))//
                .orElse(Collections.emptyList());
    }

    private Collection<J2DNode> getPpvNodes(final J2DRackView view, final J2DNode j2DNode) {
        final Collection<J2DNode> j2DNodes = new ArrayList<>(2);

        // A port maps to every PPV in the patch group that contains it, and a PPV maps to itself;
        // any other node gives an empty collection.
        if (j2DNode instanceof J2DPortInstance) {
            final PortInstance portInstance = ((J2DPortInstance) j2DNode).getInstance();
            for (final J2DNode childJ2DNode : view.getSceneModel().getPatchGroup()) {
                if (childJ2DNode instanceof J2DPPV && ((J2DPPV) childJ2DNode).getInstance().contains(portInstance)) {
                    j2DNodes.add(childJ2DNode);
                }
            }
        } else if (j2DNode instanceof J2DPPV) {
            j2DNodes.add((j2DNode));
        }

        return j2DNodes;
    }

    private J2DNode getNodeAtLocation(final J2DRackView rackView, final Point location) {
        J2DNode j2DNode = null;
        /* 
         * calculate model coordinates of mouse click on current mouse position
         */
        final Point3d modelPoint3d = rackView.cnvViewToWorld(location);

        try {
            // The tolerance is set before every pick because the view's scale may have changed
            // since the last pick.
            getPicking(rackView).setPickModelTolerance((float) getTolerance(rackView));
            final List<J2DNode> j2DNodes = getPicking(rackView).pickAtPoint(rackView, modelPoint3d);

            // Only the first picked node is used.
            if (j2DNodes.size() > 0) {
                j2DNode = j2DNodes.get(0);
            }
            // If poiProxy has a proxy for the hit, that proxy replaces it.
            if (poiProxy != null && poiProxy.hasProxy(j2DNode)) {
                j2DNode = poiProxy.getProxy(j2DNode);
            }
            // Visibility is refreshed here on every lookup, so popup and click lookups also update
            // the shown PPVs.
            setVisible(rackView, j2DNode);
        } catch (final Exception e1) {
            // Picking errors are ignored.
        }
        // An exception during picking leaves j2DNode as far as it was set, which is null when
        // nothing had been assigned yet.
        return j2DNode;
    }

    /**
     * apply returns the node itself or its nearest J2DPortInstance ancestor; for a chain with no
     * port it walks past the root and returns null.
     */
    private class J2DPortInstanceProxyFunction implements ProxyFunction<J2DNode> {

        /**
         * (Kein Javadoc)
         * 
         * @see de.daldavik.core.util.function.ProxyFunction#apply(java.lang.Object)
         */
        @Override
        public J2DNode apply(final J2DNode j2DNode) {
            J2DNode proxy = j2DNode;
            while (Objects.nonNull(proxy)) {
                if (proxy instanceof J2DPortInstance) {
                    return proxy;
                }
                proxy = proxy.getSceneGraphParent();
            }
            return proxy;
        }

    }

    /**
     * Builds at most one menu item, and only when the pointer is over a port that has PPVs or over
     * a PPV node.
     */
    private class PpvPopupMenuFunction implements PopupMenuFunction {
        /**
         * (Kein Javadoc)
         * 
         * @see de.daldavik.core.ui.popup.menu.PopupMenuFunction#getPopupMenuComponents(java.awt.Component, java.awt.Point, java.lang.Object[])
         */
        @Override
        public List<Component> getPopupMenuComponents(final Component mouseEventComponent, final Point mouseEventPoint, final Object[] pickedPopupData) {

            final List<Component> components = new ArrayList<>(2);
            /*
             * Create Menu Item's
             */
            if (mouseEventComponent instanceof J2DRackView) {
                final J2DRackView rackView = (J2DRackView) mouseEventComponent;
                final Collection<J2DNode> ppvNodes = getPpvNodes(rackView, mouseEventPoint);
                if (!ppvNodes.isEmpty()) {
                    // 35 is the item's popup priority.
                    components.add(createMenuItem(rackView, ppvNodes, 35));
                }
            }
            return components;
        }

        private JMenuItem createMenuItem(final J2DRackView rackView, final Collection<J2DNode> ppvNodes, final int priority) {
            final Icon icon = IfcaImg.getIcon("ppv", ImgSize.SMALL);
            JMenuItem menuItem;
            // If any node is marked, the item clears the mark on all of them; only when none is
            // marked does it mark all of them with TRUE.
            if (isPermanentVisible(ppvNodes)) {
                menuItem = new JMenuItem(RackResourceUtil.getString("461368dd-4c3b-439b-9a2d-0dacdc438256"), icon);
                // The listener captures the node collection as it was when the menu was built.
                menuItem.addActionListener(evt -> setShowPpvPermanentProperty(rackView, ppvNodes, null));
            } else {
                menuItem = new JMenuItem(RackResourceUtil.getString("648e8737-047b-4a6f-a0af-3c40a21db0ae"), icon);
                menuItem.addActionListener(evt -> setShowPpvPermanentProperty(rackView, ppvNodes, Boolean.TRUE));
            }
            menuItem.putClientProperty(POPUP_MENU_PRIORITY, priority);

            return menuItem;
        }

        private boolean isPermanentVisible(final Collection<J2DNode> ppvNodes) {
            return ppvNodes.stream().anyMatch(j2DNode -> Objects.nonNull(j2DNode.getProperty(NODE_PROPERTY_PERMANENT_VISIBLE)));
        }

        private void setShowPpvPermanentProperty(final J2DRackView rackView, final Collection<J2DNode> ppvNodes, final Object property) {
            ppvNodes.forEach(j2DNode -> j2DNode.setProperty(NODE_PROPERTY_PERMANENT_VISIBLE, property));
            // The view is revalidated and repainted so the changed property shows without waiting
            // for another mouse move.
            rackView.revalidate();
            rackView.repaint();
        }
    }
}
