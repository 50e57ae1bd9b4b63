/*
 * Builds patch-assistant port nodes in two ways. createSortedPortNodes creates new nodes from port
 * instances through the inherited drawing path. portNodesForDatabaseInstance first builds the
 * component, then attaches to each fresh node the existing J2DPortInstance child that matches its
 * port instance. Both paths sort the result with defaultComparator. parentInstance, settable here,
 * becomes the scene-graph parent of nodes made by the first path.
 */
package de.daldavik.infocable.modules.schema.portnodecreator;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.J2DComponentUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.J2DServerPortNodeComperator;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * Diese Klasse wird für die Erstellung von Komponenten des 2D-Patch-Assistenten verwendet, die unter anderem
 * die Pfadsuchalgorithmen nutzen.
 */
public class J2DPortNodeCreatorImpl<E extends J2DServerPortNode> extends J2DPortNodeCreatorAbstract<E> {

    J2DInstance j2dinstanceOrginal;

    /**
     * Starts with one comparator for all three orderings; the factory may replace the vertical one
     * afterwards.
     */
    public J2DPortNodeCreatorImpl(J2DServerPortNodeComperator comparator, Class<E> type) {
        this.type = type;
        this.defaultComparator = comparator;
        this.horizontalComparator = comparator;
        this.verticalComparator = comparator;
    }

    @Override
    public List<E> createSortedPortNodes(Database database, List<PortInstance> portInstances) {
        // A null database yields an empty list before any port is touched.
        cellsDatabaseMethods = getCellsDatabaseMethods(database);

        if (cellsDatabaseMethods == null) {
            return new LinkedList<E>();
        }
        List<E> portNodes = createPortNodes(portInstances);
        portNodes.sort(defaultComparator);

        return portNodes;
    }

    @Override
    public List<E> portNodesForDatabaseInstance(
            Database database,
            J2DInstance j2dInstance,
            List<PortInstance> portInstances,
            J2DInstance j2dinstanceOrginal) {
        cellsDatabaseMethods = getCellsDatabaseMethods(database);
        
        List<E> portNodes = new LinkedList<>();

        Point3d mountingPointInstance = J2DComponentUtil.getJ2DInstanceMountingPoint(j2dInstance);
        
        mountingPointInstance.scale(100);
        j2dInstance.build();
        
        // One node is created per port instance, in input order, before sorting. A port with no
        // matching child still gets a node, and that node's port instance is null.
        for (PortInstance portInstance : portInstances) {
            E portNode = createPortNode();
            J2DPortInstance instanceToFind = findJ2DInstance(j2dInstance, portInstance);
            portNode.setJ2DportInstance(instanceToFind);
            portNodes.add(portNode);
        }
        portNodes.sort(defaultComparator);

        return portNodes;
    }

    /**
     * Reflective creation without any drawing or location. On failure the exception is logged and
     * null is returned.
     */
    private E createPortNode() {
        Class<E> cls = getType();
        E portNode = null;

        try {
            portNode = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(J2DPortNodeCreatorImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return portNode;
    }

    /**
     * Searches depth-first in child order and returns the first J2DPortInstance whose instance
     * equals the target. Port instance nodes are compared but not descended into, and null means
     * there is no match anywhere below parent. Example: for children [group G, port P1], where G
     * holds a port P2 equal to the target, P2 is returned before P1 is checked.
     */
    private J2DPortInstance findJ2DInstance(J2DNode parent, PortInstance instanceToFind) {
        J2DNode[] children = parent.getSceneGraphChildren();

        for (J2DNode child : children) {
            if (child instanceof J2DPortInstance) {
                J2DPortInstance child2 = (J2DPortInstance) child;
                if (instanceToFind.equals(child2.getInstance())) {
                    return child2;
                }
            } else {
                J2DPortInstance child2 = findJ2DInstance(child, instanceToFind);
                if (!Objects.isNull(child2)) {
                    return child2;
                }
            }
        }
        return null;
    }

    public J2DInstance getParentInstance() {
        return parentInstance;
    }

    public void setParentInstance(J2DInstance parentInstance) {
        this.parentInstance = parentInstance;
    }

}
