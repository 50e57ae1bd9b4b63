package de.daldavik.infocable.modules.route.cable;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.Component;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.JOptionPane;

/**
 * This class bundles the communication between different views, regardless from which view it comes.
 */
public class RouteBlinkHandler {

    private RouteBlinkHandler() {}
    
    
    /**
     * Selects the matching objects, zooms to them and asks the user to confirm the cable route.
     */
    @Deprecated
    public static int showConfirmDialog(Component parent, Predicate<NetObject> predicate) {
        // The matching objects are selected and fitted in every net view before the modal dialog
        // opens, so the user judges the route with it already visible.
        show(predicate, true);
        return JOptionPane.showConfirmDialog(parent, "Kabelweg ok?", "Kabelverlegen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
    
    
    /**
     * shows specific objects shown on the route to the user by colorize them with a 
     * selection color
     */
    public static void show(Predicate<NetObject> predicate, boolean fitTo) {
        show(predicate, fitTo, SceneType.Net);
    }
    
    /**
     * shows objects collected by the given predicate 
     */
    public static void show(Predicate<NetObject> predicate, boolean fitTo, SceneType... sceneGraphTypes) {
        
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, sceneGraphTypes)
                .map(viewPanel -> (JSceneViewPanel<?,?>)viewPanel)
                .forEach(viewPanel -> selectInView(viewPanel, predicate, fitTo, true));
        // Panels of the OpenGL view type are repainted once more here after the per-view pass, so
        // the change shows even when no object matched in that view.
        getOpenGLPainted().ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
    }

    /**
     * shows specific objects shown to the user by marking them with a other color
     */
    public static void highlight(Predicate<NetObject> predicate, boolean fitTo) {
        highlight(predicate, fitTo, SceneType.Net);
    }
    
    /**
     * highlights objects collected by the given predicate 
     */
    public static void highlight(Predicate<NetObject> predicate, boolean fitTo, SceneType... sceneGraphTypes) {
        
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, sceneGraphTypes)
                .map(viewPanel -> (JSceneViewPanel<?,?>)viewPanel)
                .forEach(viewPanel -> highlightInView(viewPanel, predicate, fitTo, true));
        getOpenGLPainted().ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
    }

    /**
     * removes the selection of the objects collected by the given predicate
     */
    public static void hide(Predicate<NetObject> predicate) {
        hide(predicate, SceneType.Net);
    }

    /**
     * hides objects collected by the given predicate 
     */
    public static void hide(Predicate<NetObject> predicate, SceneType... sceneGraphTypes) {
        
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, sceneGraphTypes)
                .map(viewPanel -> (JSceneViewPanel<?,?>)viewPanel)
                .forEach(viewPanel -> selectInView(viewPanel, predicate, false, false));
        getOpenGLPainted().ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
    }

    /**
     * clear the highlighted values on each view shown to the user 
     */
    public static void clearHighlight(Predicate<NetObject> predicate) {
        clearHighlight(predicate, SceneType.Net);
    }

    /**
     * removes the highlight of the objects collected by the given predicate 
     */
    public static void clearHighlight(Predicate<NetObject> predicate, SceneType... sceneGraphTypes) {
        
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, sceneGraphTypes)
                .map(viewPanel -> (JSceneViewPanel<?,?>)viewPanel)
                .forEach(viewPanel -> highlightInView(viewPanel, predicate, false, false));
        getOpenGLPainted().ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
    }




    /**
     * When the collector finds no object in a view, that view is left untouched: no selection
     * change, no zoom and no repaint.
     */
    private static void selectInView(JSceneViewPanel<?,?> sceneViewPanel,  Predicate<NetObject> predicate, boolean fitTo, boolean show) {
        Collection<SceneObject> sceneObjects = SceneObjectCollector
                .collectFromSceneView(sceneViewPanel, predicate, true);
        
        if (sceneObjects.size() > 0) {
            
            if(show)
                addSelected(sceneViewPanel, sceneObjects, fitTo);
            else
                removeSelected(sceneViewPanel, sceneObjects);

            // Only OpenGL-painted panels need an explicit canvas repaint after a change to the
            // selection model.
            if (sceneViewPanel instanceof OpenGLPainted) {
                ((OpenGLPainted)sceneViewPanel).getCanvas().display();
            }
        }
    }
    
    private static void highlightInView(JSceneViewPanel<?,?> sceneViewPanel, Predicate<NetObject> predicate, boolean fitTo, boolean show) {
        Collection<SceneObject> sceneObjects = SceneObjectCollector
                .collectFromSceneView(sceneViewPanel, predicate, true);
        
        if (sceneObjects.size() > 0) {
            if(show)
                addHighlighted(sceneViewPanel, sceneObjects, fitTo);
            else
                removeHighlighted(sceneViewPanel, sceneObjects);
            if (sceneViewPanel instanceof OpenGLPainted) {
                ((OpenGLPainted)sceneViewPanel).getCanvas().display();
            }
        }
    }
    
    
    /**
     * Markiert SceneObjects mit der in der View eingestellten Farbe für Selektionen.
     * Zusätzlich kann auf die SceneObjects gezoomt werden.
     */
    private static void addSelected(JSceneViewPanel<?,?> jSceneViewPanel, Collection<SceneObject> sceneObjects, boolean fitTo) {

        // Any existing highlight is cleared first, so a selection shown here is never mixed with
        // highlight colours left over from an earlier call.
        jSceneViewPanel.getSceneSelectionModel().clearHighlightedObjects();
        jSceneViewPanel.getSceneSelectionModel().addToSelectedObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), false);
        if (fitTo)
            jSceneViewPanel.fitSceneObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), true);
    }
    
    
    /**
     * Hebt die Markierung von SceneObjects auf
     */
    private static void removeSelected(JSceneViewPanel<?,?> jSceneViewPanel, Collection<SceneObject> sceneObjects) {

        jSceneViewPanel.getSceneSelectionModel().removeFromSelectedObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), false);
    }
    
    
    /**
     * Markiert SceneObjects mit der in der View eingestellten Farbe für Highlights.
     * Zusätzlich kann auf die SceneObjects gezoomt werden.
     */
    private static void addHighlighted(JSceneViewPanel<?,?> jSceneViewPanel, Collection<SceneObject> sceneObjects, boolean fitTo) {

        // Clearing first leaves only the current set highlighted; repeated calls replace the set
        // rather than accumulate it.
        jSceneViewPanel.getSceneSelectionModel().clearHighlightedObjects();
        jSceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), false);
        if (fitTo)
            jSceneViewPanel.fitSceneObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), true);
    }
    
    
    /**
     * Hebt die Markierung von SceneObjects auf
     */
    private static void removeHighlighted(JSceneViewPanel<?,?> jSceneViewPanel, Collection<SceneObject> sceneObjects) {

        jSceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(sceneObjects.toArray(new SceneObject[sceneObjects.size()]), false);
    }
    
    
    /**
     * Only the first OpenGL panel is returned; every other panel of that type depends on its own
     * repaint in selectInView or highlightInView.
     */
    private static Optional<OpenGLPainted> getOpenGLPainted() {
        return SceneViewObserver.getInstance()
                .stream(JOdaSceneViewPanel.class)
                .map(openGLPainted -> (OpenGLPainted)openGLPainted)
                .findFirst();
    }
    
}
