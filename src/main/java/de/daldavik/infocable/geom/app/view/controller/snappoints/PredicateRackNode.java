/*
 * Tests scene-graph nodes for racks: a node passes only if it is a non-null J2DInstance whose
 * wrapped instance is accepted by OdaRackViewUtil.isRackType.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.util.OdaRackViewUtil;

import java.util.Objects;
import java.util.function.Predicate;

public class PredicateRackNode implements Predicate<SceneGraphNode>{

    private PredicateRackNode() {
        //There are no external instances.
    }
    
    /**
     * Returns one shared, stateless instance, created when the holder class is first initialized,
     * which happens on the first call.
     */
    static Predicate<SceneGraphNode> getInstance() {
        return PredicateRackNodeHolder.INSTANCE;
    }
    
    private static class PredicateRackNodeHolder {

        private static final Predicate<SceneGraphNode> INSTANCE = new PredicateRackNode();
    }
    
    @Override
    public boolean test(final SceneGraphNode sceneGraphNode) {
        return ( Objects.nonNull(sceneGraphNode)
                && (sceneGraphNode instanceof J2DInstance)
                && OdaRackViewUtil.isRackType(((J2DInstance) sceneGraphNode).getInstance())
                )
                ;
    
    }   
}
