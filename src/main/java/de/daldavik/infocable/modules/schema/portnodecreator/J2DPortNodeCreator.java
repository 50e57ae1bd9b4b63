/*
 * Declares the two ways of obtaining port nodes: from the scene graph of an already built
 * component instance, or freshly from a list of port instances. Both implementations in this
 * package sort their result before returning it.
 */
package de.daldavik.infocable.modules.schema.portnodecreator;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.List;

/**
 * Diese Klasse erstellt die PortNodes und fügt diese in einer Liste zusammen.
 */
public interface J2DPortNodeCreator<E extends J2DServerPortNode> {

    public List<E> portNodesForDatabaseInstance(
            Database database,
            J2DInstance j2DInstance,
            List<PortInstance> portInstances,
            J2DInstance j2dinstanceOrginal);

    public List<E> createSortedPortNodes(
            Database database,
            List<PortInstance> portInstances);

}
