/*
 * Turns a right-click in a signal path layout view into popup menu content. It takes the first
 * picked J2DNode, walks up its scene graph parents to collect the domain objects behind it (signal
 * paths, instances, locations and other net objects), and marks the nearest markable ancestor in
 * the LayoutView. The collected objects, followed by the picked node, are handed to the inherited
 * collector. The marked nodes change only when that walk finds at least one object.
 */
package de.daldavik.infocable.modules.signalpath.schema.single;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.geom.j2d.model.node.schema.J2DInstanceNodeLabel;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.Localization;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunctionCollector;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SignalpathPopupMenuFunctionCollector extends NetObjectPopupMenuFunctionCollector {

    @Override
    public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, Object[] pickedPopupData) {
        // Only the first J2DNode in the picked data counts; with none it stays null, the hierarchy
        // comes back empty and an empty array is passed on.
        J2DNode clickedJ2DNode = Arrays.stream(pickedPopupData).filter(J2DNode.class::isInstance).findFirst().map(J2DNode.class::cast).orElse(null);
        //create the popup menu with information about the picked J2DNode and the LayoutView
        return super.getPopupMenuComponents(mouseEventComponent, mouseEventPoint, markPickedJ2DNode(mouseEventComponent, clickedJ2DNode));
    }

    /**
     * marks the markable node of the picked J2DNode (after clearing the previously marked nodes) to indicate
     * that the menu function from the popup menu relates to it, and returns the layout objects of the picked node.
     */
    private Object[] markPickedJ2DNode(Component mouseEventComponent, J2DNode clickedJ2DNode) {
        J2DNode markJ2DNode = null;
        if (clickedJ2DNode != null) {
            // The cast requires the event component to be a LayoutView; it runs only when a node
            // was picked.
            markJ2DNode = getToMark((LayoutView) mouseEventComponent, clickedJ2DNode);
        }
        List<Object> objects = getLayoutObjectHierachy(clickedJ2DNode);
        // Old marks stay untouched when nothing usable was found under the click, so a click on
        // empty or unmapped scene parts keeps the previous marking.
        if (! objects.isEmpty()) {
            if (markJ2DNode != null) {
                ((LayoutView) mouseEventComponent).clearMarkedNodes();
                ((LayoutView) mouseEventComponent).markNode(markJ2DNode);
            }
            // The picked node itself goes last, after the domain objects, so the collector
            // receives both.
            objects.add(clickedJ2DNode);
        }
        return objects.toArray(new Object[objects.size()]);
    }

        protected List<Object> getLayoutObjectHierachy(J2DNode clicked) {
            List<Object> hierarchy = new ArrayList<>(2);
            SignalPath sp = null;
            // Walking from the picked node to the scene root puts the innermost objects first.
            while (clicked != null) {
                Object o = getObject(clicked);
                if (o != null) {
                    if (o instanceof SignalPath) {
                        // The first SignalPath met on the way up is kept, which is the one closest
                        // to the picked node; any further signal paths are only appended.
                        if (sp == null) { //topmost SignalPath
                            sp = (SignalPath) o;
                        }
                        hierarchy.add((SignalPath) o);
                    } else if (o instanceof CompoundNode) {
                        processCompoundNode((CompoundNode) o, hierarchy);
                    }
                    else if (o instanceof NetObject && !(o instanceof Zone || o instanceof Area
                            || o instanceof Building)) {
                        hierarchy.add(o);
                    }
                }
                clicked = clicked.getSceneGraphParent();
            }
            // The kept signal path is moved to the front, e.g. [instance, path, zone] becomes
            // [path, instance, zone]; a list holding only the path is left as is.
            if (sp != null && hierarchy.size() > 1) {
                hierarchy.remove(sp);
                hierarchy.add(0, sp);
            }
            // Duplicates, such as an instance reached both from a compound node and from a child
            // node, keep only their first position.
            return hierarchy.stream().distinct().collect(Collectors.toList());
        }

            protected void processCompoundNode(CompoundNode compNode, Collection<Object> hierarchy) {
                Instance inst = compNode.getInstance();
                if (inst != null) {
                    hierarchy.add(inst);
                }
                // A floor wins over an area: with a floor, the floor and its building are added
                // and the area is ignored, while a zone is added either way.
                Localization location = compNode.getLocation();
                if (location != null) {
                    if (location.getZone() != null) {
                        hierarchy.add(location.getZone());
                    }
                    if (location.getFloor() != null) {
                        hierarchy.add(location.getFloor());
                        if (location.getFloor().getBuilding() != null) {
                            hierarchy.add(location.getFloor().getBuilding());
                        }
                    } else if (location.getArea() != null) {
                        hierarchy.add(location.getArea());
                    }
                }
            }

                protected J2DNode getClicked(LayoutView lview, Point p) {
                    // The view point is converted to world coordinates before picking from the
                    // scene root.
                    return lview.pickJ2DNodeAt(lview.cnvViewToWorld(p), lview.getSceneModel().getSceneRoot());
                }

                protected Object getObject(J2DNode node) {
                    Object o = null;
                    // Checks run in this order, so a node that is both a SwgHeadPainter and an
                    // InstanceSupplier yields the signal path.
                    if (node instanceof SwgHeadPainter) {
                        o = ((SwgHeadPainter) node).getSwgHead().getSwg();
                    } else if (node instanceof J2DCompoundNode) {
                        o = ((J2DCompoundNode) node).getCompoundNode();
                    } else if (node instanceof InstanceSupplier) {
                        o = ((InstanceSupplier) node).getInstance();
                    }
                    // fall back to the instance of a J2DInstanceNodeLabel
                    if (o == null && node instanceof J2DInstanceNodeLabel) {
                        o = ((J2DInstanceNodeLabel) node).getInstance();
                    }
                    // Model objects from the swg graph are replaced by what the menu works on: a
                    // node by its instance, an edge by the instance of its cable.
                    if (o instanceof SwgNode) {
                        o = ((SwgNode) o).getInstance();
                    } else if (o instanceof SwgEdge) {
                        o = ((SwgEdge) o).getCable().getCableInstance();
                    }
                    return o;
                }

                protected J2DNode getToMark(LayoutView lview, J2DNode node) {
                    // get the node that should be marked in LayoutView
                    while( node != null && !markable(node)) {
                        node = node.getSceneGraphParent();
                    }
                    return node;
                }

                private boolean markable(J2DNode node) {
                    boolean markable = node instanceof InstanceSupplier;
                    if ( markable ) {
                        // Labels count only when they supply a PortInstance, and head painters
                        // never count.
                        markable = (! (node instanceof J2DInstanceNodeLabel)
                                        || ((InstanceSupplier) node).getInstance() instanceof PortInstance)
                                && !(node instanceof SwgHeadPainter);
                        if (markable && node instanceof J2DSwgNode) {
                            SwgNode swgNode = ((J2DSwgNode) node).getInstance();
                            // A swg node is markable only when it has a root instance with a
                            // different id, so root nodes themselves are never marked.
                            markable = swgNode != null && swgNode.getRootInstance() != null
                                    && swgNode.getRootInstance().getId() != swgNode.getId();
                        }
                    }
                    return markable;
                }

}
