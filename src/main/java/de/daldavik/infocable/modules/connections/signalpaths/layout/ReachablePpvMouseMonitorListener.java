/*
 * Mouse monitor for the signal path merge layout view that lets the user pick one of a given set
 * of reachable ExistingPpv edges. Its predicate accepts only J2DCableEdge objects whose instance
 * is an SpPpvEdge with an ExistingPpv in the reachable collection. An added selection is cleared
 * at once, and the removal that follows is where the picked ExistingPpv is found and reported to
 * the PpvListeners. A pick that hits nothing reports a rejection. The reachable collection is
 * reset when the monitor stops, so it must be set again before each use.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.core.filter.ObservableFilterAdapter;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.layout.view.SpMergeLayoutView;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

public class ReachablePpvMouseMonitorListener extends IfcaSelectionMouseMonitorListener {

    private final SpMergeLayoutView spMergeLayoutView;
    /**
     * Null or empty makes the filter reject every scene object.
     */
    private Collection<ExistingPpv> existingPpvCollection;
    /**
     * Created lazily by addListener; a LinkedHashSet notifies in registration order and ignores a
     * listener registered twice.
     */
    private Collection<PpvListener> ppvListeners;

    public ReachablePpvMouseMonitorListener(SpMergeLayoutView view) {
        super(null, SceneViewSelectionType.Primitive);
        spMergeLayoutView = view;
        // The filter reads existingPpvCollection each time it is tested, so a later setReachable
        // takes effect without replacing the predicate.
        setPredicate(createReachableObjectFilter());
    }

    public Collection<ExistingPpv> getReachable() {
        return existingPpvCollection;
    }

    public void setReachable(Collection<ExistingPpv> reachable) {
        this.existingPpvCollection = reachable;
    }

    public void selectionAdded(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
        // Selektion sofort wieder aufheben; die Auswertung erfolgt in selectionRemoved
        selectionModel.clearSelectedObjects();
    }

    public void selectionRemoved(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
        // Only objects passing predicatePreSelection reach the casts, which throw
        // ClassCastException unless that predicate admits just J2DCableEdge objects carrying an
        // SpPpvEdge. If several match, the first in the collection's iteration order wins.
        ExistingPpv ppv = sceneObjects.stream().filter(n -> predicatePreSelection().test(n)).map(n -> (SpPpvEdge) ((J2DCableEdge) n).getInstance()).map(e -> e.getExistingPpv()).findFirst().orElse(null);
        // If no removed object matches, no listener is notified.
        if (ppv != null) {
            fireSelected(ppv);
        }
    }

    @Override
    public boolean acceptSceneView(JSceneViewPanel<?, ?> view) {
        return view == spMergeLayoutView;
    }

    @Override
    public void mouseClickAccept(JSceneViewPanel<?, ?> sceneViewPanel, Point3d modelCoordinates, int modifiers) {
        // Clears the CTRL bit before delegating, so the base class never sees a click as
        // CTRL-held.
        super.mouseClickAccept(sceneViewPanel, modelCoordinates, modifiers & ~MouseEvent.CTRL_DOWN_MASK);
    }

    public boolean supportsFenceSelection(JSceneViewPanel<?, ?> sceneViewPanel) {
        // Fence selection is switched off, so only single clicks can pick an edge.
        return false;
    }

    protected void inspectPickedObjects(JSceneViewPanel<?, ?> jSceneViewPanel, List<SceneObject> pickedObjects, boolean ctrlDownMask) {
        // Only an empty pick leads to a notification here.
        if (pickedObjects.isEmpty()) {
            fireRejected();
        }
    }

    @Override
    public void mouseMonitorStopped() {
        super.mouseMonitorStopped();
        // Drops the reachable set so a later run cannot pick from stale entries.
        setReachable(null);
    }

    protected void fireRejected() {
        if (ppvListeners != null) {
            ppvListeners.forEach(l -> l.rejected(this));
        }
    }

    protected void fireSelected(ExistingPpv ppv) {
        if (ppvListeners != null) {
            ppvListeners.forEach(l -> l.ppvSelected(this, ppv));
        }
    }

    public void addListener(PpvListener listener) {
        if (ppvListeners == null) {
            ppvListeners = new LinkedHashSet<>(2);
        }
        ppvListeners.add(listener);
    }

    public void removeListener(PpvListener listener) {
        if (ppvListeners != null) {
            ppvListeners.remove(listener);
        }
    }


    private Predicate<SceneObject> createReachableObjectFilter() {
        return new ObservableFilterAdapter(sceneObject -> {
            // Anything that is not a J2DCableEdge holding an SpPpvEdge falls through to false.
            if (existingPpvCollection != null && !existingPpvCollection.isEmpty() && sceneObject instanceof J2DCableEdge) {
                J2DCableEdge<?, ?> j2DCableEdge = (J2DCableEdge<?, ?>)sceneObject;
                if (j2DCableEdge.getInstance() instanceof SpPpvEdge) {
                    SpPpvEdge spPpvEdge = (SpPpvEdge)j2DCableEdge.getInstance();
                    return existingPpvCollection.contains(spPpvEdge.getExistingPpv());
                }
            }
            return false;
        });
    }

}
