/*
 * Wraps the scheme drawing of one component, or one side of it, for the patch assistant. It keeps
 * its own J2DInstance, input part and per-workstep marker maps, and hands most bounds, port-node,
 * view-centre and constants calls to the held PatchAssistenComponent. So the component must be set
 * before those calls, and the instance and input before the calls that read them. Equality and
 * hash depend only on that component, which lets the holder's HashSet drop duplicate schemes.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.PatchAssistenComponent;
import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.markers.MarkersForRacks;
import de.daldavik.infocable.modules.patchassitent.markers.MarkersForScheme;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStep;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;
import de.daldavik.infocable.modules.schema.J2DSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * this class holds all informations we need for painting the scheme for the patchassistent
 *
 */
public class J2DPatchAssistentComponent extends J2DSchemeComponent {

    /**
     * Target of the delegating accessors and the only field used by equals and hashCode.
     */
    private PatchAssistenComponent patchAssistenComponent;
    private J2DInstance j2dinstance;
    /**
     * The input part this scheme was built from; getWorkStepsHolder reads its workstep holder.
     */
    private PatchAssistentInput patchAssistentInput;
    // to every workstep we can have several markers, each representing a step for placing a patchcable into the port
    private HashMap<WorkStep, MarkersForScheme> markersForScheme;
    // to every workstep we have several markers, each representing a step for placing a patchcable into the port
    private HashMap<WorkStep, MarkersForRacks> markersForRackComponents;

    public void addChild(J2DNode j2dnode) {
        super.addChild(j2dnode);
    }

    @Override
    public void paint(Graphics2D g) {
        // Nothing is drawn for the node itself, only its scene-graph children.
        paintChildren(g);
    }

    public Instance getInstance() {
        return j2dinstance.getInstance();
    }

    public PatchAssistenComponent getSchemeComponent() {
        return patchAssistenComponent;
    }

    public void setPatchAssistenComponent(PatchAssistenComponent patchAssistenComponent) {
        this.patchAssistenComponent = patchAssistenComponent;
    }

    public BoundsForPatchAssistent getBoundsForPatchAssistent() {
        // The bounds stored on the delegate must really be a BoundsForPatchAssistent, otherwise
        // the cast throws ClassCastException.
        return (BoundsForPatchAssistent) patchAssistenComponent.getBoundsForScheme();
    }

    /**
     * Stored on the delegate, not here, so getBoundsForPatchAssistent and getBoundsOfView see the
     * new value.
     */
    public void setBoundsForPatchAssistent(BoundsForPatchAssistent boundsForPatchAssistent) {
        patchAssistenComponent.setBoundsForScheme(boundsForPatchAssistent);
    }

    public J2DInstance getJ2dinstance() {
        return j2dinstance;
    }

    public void setJ2dinstance(J2DInstance j2dinstance) {
        this.j2dinstance = j2dinstance;
    }

    public Rectangle2D.Double getBoundsOfView() {
        return getBoundsForPatchAssistent().getBoundsOfView();
    }

    public PatchAssistentInput getPatchAssistentInput() {
        return patchAssistentInput;
    }

    public void setPatchAssistentInput(PatchAssistentInput patchAssistentInput) {
        this.patchAssistentInput = patchAssistentInput;
    }

    public void setConstants(SchemeGroupConstants constants) {
        getSchemeComponent().setConstants(constants);
    }

    @Override
    public Rectangle2D.Double getBoundsAroundPortArea() {
        return patchAssistenComponent.getBoundsAroundPortArea();
    }

    @Override
    public Point2D.Double getMiddlePointOfView() {
        return patchAssistenComponent.getMiddlePointOfView();
    }

    @Override
    public void setBoundsAroundPortArea(Rectangle2D.Double movedBoundAroundPortArea) {
        patchAssistenComponent.setBoundsAroundPortArea(movedBoundAroundPortArea);
    }

    @Override
    public Rectangle2D.Double getBoundOfPortArea() {
        // Unlike the setter below, this reads the bounds of the own J2DInstance rather than the
        // delegate, and the result must be a Rectangle2D.Double for the cast.
        return (Rectangle2D.Double) j2dinstance.getBounds2D(false);
    }

    @Override
    public void setBoundOfPortArea(Rectangle2D.Double movedBoundOfPortArea) {
        patchAssistenComponent.setBoundOfPortArea(movedBoundOfPortArea);
    }

    @Override
    public List getPortNodes() {
        return patchAssistenComponent.getPortNodes();
    }

    @Override
    public void setJ2dInstanceTranslationPoint(Point3d translationPoint) {
        patchAssistenComponent.setJ2dInstanceTranslationPoint(translationPoint);
    }

    @Override
    public J2DInstance getJ2dInstance() {
        // Returns the same field as getJ2dinstance.
        return j2dinstance;
    }

    public WorkStepsHolder getWorkStepsHolder() {
        // Fails with NullPointerException if no input was set.
        return patchAssistentInput.getWorkStepsHolder();
    }

    /**
     * Each WorkStep maps to the markers that show its cable placements in the scheme.
     */
    public HashMap<WorkStep, MarkersForScheme> getMarkersForScheme() {
        return markersForScheme;
    }

    public void setMarkersForScheme(HashMap<WorkStep, MarkersForScheme> markers) {
        this.markersForScheme = markers;
    }

    public HashMap<WorkStep, MarkersForRacks> getMarkersForRackComponents() {
        return markersForRackComponents;
    }

    public void setMarkersForRackComponents(HashMap<WorkStep, MarkersForRacks> markersForRackComponents) {
        this.markersForRackComponents = markersForRackComponents;
    }

    @Override
    public int hashCode() {
        // Only the delegate goes into the hash, matching equals; with a null delegate the result
        // is 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((patchAssistenComponent == null) ? 0 : patchAssistenComponent.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain one.
        if (getClass() != obj.getClass())
            return false;
        J2DPatchAssistentComponent other = (J2DPatchAssistentComponent) obj;
        if (patchAssistenComponent == null) {
            if (other.patchAssistenComponent != null)
                return false;
        } else if (!patchAssistenComponent.equals(other.patchAssistenComponent))
            return false;
        return true;
    }

    public void setBounds(Rectangle2D bounds) {
        super.setBounds(bounds);
    }

    public boolean isSchemeForVorderansicht(){
        Instance instance = getJ2dinstance().getInstance();
        // Case-sensitive substring test on the instance name; a name like "Rack Vorderansicht"
        // gives true, and a null name throws.
        if(instance.getName().contains("Vorderansicht")){
            return true;
        } else{
            return false;
        }
    }

    public boolean isSchemeForRueckansicht(){
        // Any name without "Vorderansicht" counts as rear view, including a scheme that shows only
        // one side.
        return !isSchemeForVorderansicht();
    }

}
