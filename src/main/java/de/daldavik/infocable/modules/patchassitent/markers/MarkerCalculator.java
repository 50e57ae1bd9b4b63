/*
 * Builds a map from each work step of a patch assistant component to the highlight markers for
 * that step. A patch step gets a rectangle around its own port and, when its counterpart port is
 * in the connected-port list, a second rectangle around that port. Montage steps and the main
 * installation step get an outline around their component, drawn with a thinner stroke than the
 * port rectangles. setAllConnectedPorts must be called before calculateAllMarkersForKomponent,
 * because the list is read for every patch step whose port node has a text area.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.PaintProperties;
import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.util.J2DInstanceFinder;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStep;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepInstallation;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MarkerCalculator {

    /**
     * Set from outside. It decides whether a patch step also highlights its counterpart port.
     */
    private List<PortInstance> allConnectedPorts;

    /**
     * Fills the map in this order: patch steps, then montage steps, then the main step. Because
     * HashMap.put replaces an entry, a later step that is equal to an earlier key overwrites that
     * key's markers.
     */
    public HashMap<WorkStep, MarkersForScheme> calculateAllMarkersForKomponent(J2DPatchAssistentComponent j2dPatchAssistentComponent) {
        HashMap<WorkStep, MarkersForScheme> markers = new HashMap<>();
        for (WorkStepPatchen workstep : j2dPatchAssistentComponent.getWorkStepsHolder().getPatchWorkSteps()) {
            J2DServerPortNodePatchAssistent portNode = workstep.getPatchAssistenNode();
            // A patch step whose port node has no text area gets no entry in the map.
            if (Objects.nonNull(portNode.getTextArea())) {
                J2DRectangle portRectangleWithColor = calculatePortRectangle(portNode.getBounds2D(false));
                J2DRectangle targetPortRectangleWithColor = null;
                // Membership is decided by List.contains, so it uses equals. If the counterpart is
                // not in the list, the secondary rectangle stays null.
                if (allConnectedPorts.contains(workstep.getCounterPartPort()))
                    targetPortRectangleWithColor = calculatePortRectangle(J2DInstanceFinder.findJ2DPortInstance(j2dPatchAssistentComponent, workstep.getCounterPartPort()).getBounds2D(false));

                // Only the port rectangle is set. The path and the plain rectangle are null for
                // patch steps.
                MarkersForScheme markerHolder = new MarkersForScheme(portRectangleWithColor, null, null);
                markerHolder.setPortRectangleSecondary(targetPortRectangleWithColor);
                markers.put(workstep, markerHolder);
            }
        }
        j2dPatchAssistentComponent.getWorkStepsHolder().getMontageWorkSteps()
                .forEach(workstep -> markers.put(workstep, calculateMarkerForComponent(workstep, j2dPatchAssistentComponent.getJ2dInstance())));

        WorkStepInstallation workstep = j2dPatchAssistentComponent.getWorkStepsHolder().getMainWorkStep();
        // The map gets no main-step entry when the holder has no main step.
        if(!Objects.isNull(workstep))
            markers.put(workstep, calculateMarkerForComponent(workstep, j2dPatchAssistentComponent.getJ2dInstance()));
        return markers;
    }

    public void setAllConnectedPorts(List<PortInstance> allConnectedPorts) {
        this.allConnectedPorts = allConnectedPorts;
    }

    /**
     * Finds the drawing node for the step's component under the top instance and outlines its
     * bounds in the highlight colour with stroke 50. That is half the port stroke of 100.
     */
    private MarkersForScheme calculateMarkerForComponent(WorkStepInstallation workstep, J2DInstance top) {
        Instance instance = workstep.getComponent();
        J2DInstance j2dinstance = J2DInstanceFinder.findJ2DInstance(top, instance);
        J2DRectangle rectangleWithColor = new J2DRectangle(j2dinstance.getBounds2D(false));
        rectangleWithColor.setProperty(PaintProperties.COLOR.name(), PatchAssistentConstants.HIGHLIGHT_COLOR.getRGB());
        rectangleWithColor.setProperty(PaintProperties.STROKE.name(), 50f);
        return new MarkersForScheme(rectangleWithColor);
    }

    /**
     * Wraps the given bounds unchanged in a J2DRectangle, with the highlight colour and a stroke
     * of 100.
     */
    private J2DRectangle calculatePortRectangle(Rectangle2D rectangle) {
        RectangleAroundPortCalculator calculator = RectangleAroundPortCalculatorFactory.create();
        J2DRectangle rectangleWithColor = new J2DRectangle(rectangle);
        rectangleWithColor.setProperty(PaintProperties.COLOR.name(), PatchAssistentConstants.HIGHLIGHT_COLOR.getRGB());
        rectangleWithColor.setProperty(PaintProperties.STROKE.name(), 100f);
        return rectangleWithColor;
    }
}
