/*
 * Builds server-scheme port nodes either from port instances through the inherited drawing path,
 * or by walking the direct children of an already built component instance. In the walk, each
 * J2DPortInstance child gets a node located at its translation. Each J2DSlotInstance child is
 * descended into by calling the same method on every component it holds, so ports of plugged-in
 * components are collected recursively. Every result list is sorted with defaultComparator.
 */
package de.daldavik.infocable.modules.schema.portnodecreator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.J2DServerPortNodeComperator;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diese Klasse erstellt die PortNodes und fügt diese in einer Liste zusammen.
 */
public class J2DPortNodeCreatorServerscheme<E extends J2DServerPortNode> extends J2DPortNodeCreatorAbstract<E> {
    
    public J2DPortNodeCreatorServerscheme(J2DServerPortNodeComperator comparator, Class<E> type) {
        this.type = type;
        this.defaultComparator = comparator;
        this.horizontalComparator = comparator;
        this.verticalComparator = comparator;
    }
    
    /**
     * Overridden only to make the inherited accessor public.
     */
    @Override
    public Class<E> getType() {
        return super.getType();
    }
    
    @Override
    public List<E> createSortedPortNodes(Database database, List<PortInstance> portInstances) {
        cellsDatabaseMethods = getCellsDatabaseMethods(database);

        if (cellsDatabaseMethods == null) {
            return new LinkedList<>();
        }
        List<E> portNodes = createPortNodes(portInstances);
        portNodes.sort(defaultComparator);
        
        return portNodes;
    }
    
    /**
     * The passed port instance list and the original instance are not read here; the ports come
     * solely from the scene graph of j2dInstance.
     */
    @Override
    public List<E> portNodesForDatabaseInstance(
            Database database,
            J2DInstance j2dInstance,
            List<PortInstance> portnstances,
            J2DInstance j2dinstanceOrginal) {
        List<E> portNodes = new LinkedList<>();
        
        J2DNode[] portInstances = j2dInstance.getSceneGraphChildren();

        // Für jede J2DPortInstance unter den Kindknoten wird ein PortNode erzeugt.
        for (int i = 0; i < portInstances.length; i++) {
            Class<E> cls = getType();
            try {
                // A node is instantiated for every child, but only port children keep theirs; for
                // slots and other children it is discarded.
                E portNode = cls.newInstance();
                if (portInstances[i] instanceof J2DPortInstance) {
                    initPortNode((J2DPortInstance) portInstances[i], portNode);
                    portNodes.add(portNode);
                } else if (portInstances[i] instanceof J2DSlotInstance) {
                    // Hiermit können in Slots gesteckte Komponenten eingelesen werden.
                    J2DNode[] children = (((J2DGroup) portInstances[i]).getSceneGraphChildren());
                    // Each slot child must be a J2DInstance for the cast to succeed. Its port
                    // nodes come back already sorted, are merged into this list, and are then
                    // sorted again with the rest at the end.
                    for (int k = 0; k < children.length; k++) {
                        portNodes.addAll(portNodesForDatabaseInstance(database, (J2DInstance) children[k], null, null));
                    }
                }
                
            } catch (InstantiationException | IllegalAccessException ex) {
                Logger.getLogger(J2DPortNodeCreatorServerscheme.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        portNodes.sort(defaultComparator);
        
        return portNodes;
    }
}
