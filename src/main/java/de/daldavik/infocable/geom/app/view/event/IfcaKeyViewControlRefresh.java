/*
 * Before each refresh, gathers the scene objects under the view's scene root and marks their
 * backing instances as invalid, so that the base refresh runs after this invalidation. Instance
 * objects are always handled, and the scene type decides which further groups join them.
 */
package de.daldavik.infocable.geom.app.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.geom.util.OdaRackViewUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Collection;

public class IfcaKeyViewControlRefresh     extends KeyViewControlRefresh {
	public IfcaKeyViewControlRefresh(JSceneViewPanel<?, ?> component) {
		super((JSceneViewPanel) component);
	}

	@Override
	protected void refreshView() {

        // Invalidation must come first so the inherited refresh sees instances already marked
        // invalid.
        validateIfcaModel();
		super.refreshView();
	}
	
	protected void validateIfcaModel() {
		final IfcaSceneObjectCollector collector = new IfcaSceneObjectCollector();
		
		collector.collect((SceneGraphNode)getJComponent().getSceneModel().getSceneRoot());
		
		validateInstanceSupplier(collector.getInstanceSceneObjects());
		
		// Net scenes add openings and zones, Rack scenes add ports and ppv objects; any other
		// scene type gets only the instance objects invalidated.
		if (getJComponent().getSceneType() == SceneType.Net) {
            validateInstanceSupplier(collector.getOpeningSceneObjects());
            validateInstanceSupplier(collector.getZoneSceneObjects());
		}else if (getJComponent().getSceneType() == SceneType.Rack) {
			validateInstanceSupplier(collector.getPortSceneObjects());
			validateInstanceSupplier(collector.getPpvSceneObjects());
		}
	}
	
    protected void thinFactories() {
        // Rack views thin factories through the rack utility alone; net views also pass the racks
        // still present on to replace the rack instances.
        if (getJComponent() instanceof J2DRackView) {
            OdaRackViewUtil.thinFactories();
        } else if (getJComponent() instanceof J2DNetView) {
            final Collection<Instance> presentRacks = SceneViewUtil
                    .thinFactories(getJComponent());

            /* cleanup racks */
            OdaRackViewUtil.replaceRackInstances(presentRacks);
        }
    }
    
    /**
     * marks the instances of the given scene objects as invalid
     * 
     * @param sceneObjects
     *            instance providers
     */
    protected void validateInstanceSupplier(Collection<SceneObject> sceneObjects) {
        // Every object must implement InstanceSupplier or the cast throws ClassCastException;
        // isInstance drops null instances and those that are not Gueltigkeit, so only validatable
        // ones are set to false.
        sceneObjects.stream()
                /* instance */
                .map(sceneObject -> ((InstanceSupplier) sceneObject).getInstance())
                /* validatable */
                .filter(Gueltigkeit.class::isInstance)
                .map(Gueltigkeit.class::cast)
                /* invalidate */
                .forEach(i -> i.setzeGueltig(false));
    }
}
