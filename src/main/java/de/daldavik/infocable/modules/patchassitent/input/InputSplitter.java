/*
 * Turns one patch-assistant input into one input per view. The J2DInstanceSplitter splits the
 * scene-graph instance into a Vorderansicht part and a Rueckansicht part. Each part that exists
 * becomes a new InputParameters whose ports, instances and work steps come from that part's
 * subtree, while status, wire ports and the action instance are copied from the original input. It
 * also merges each part's entity rectangles and shifts them by the summed mounting points up to
 * the rack. splitInput stores the rack instance in a field that getBoundsOfSplittedInstances
 * reads, so splitInput or setInstance must run first on the same object.
 */
package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepsHolder;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public class InputSplitter {

    /**
     * Rack instance from the last splitInput call; its name marks the level where the
     * mounting-point sum stops.
     */
    private de.daldavik.infocable.model.instance.Instance instance;
    /**
     * Must be set before either public method is used; InputSplitterFactory does this.
     */
    private J2DInstanceSplitter jdInstanceSplitter;

    /**
     * Returns zero, one or two inputs, with Vorderansicht first; the list is empty when the
     * splitter finds neither part.
     */
    public List<PatchAssistentInput> splitInput(PatchAssistentInput input, J2DInstance j2dInstance) {
        this.instance = j2dInstance.getInstance();
        LinkedList<PatchAssistentInput> inputs = new LinkedList();
        J2DInstanceHolder splittedJ2DInstances = jdInstanceSplitter.splitJ2DInstance(j2dInstance);

        if (splittedJ2DInstances.hasVorderansicht()) {
            PatchAssistentInput inputVorderansicht = setInputParameters(input, splittedJ2DInstances.getJ2dinstanceVorderansicht());
            inputs.add(inputVorderansicht);
        }
        
        if (splittedJ2DInstances.hasRueckansicht()) {
            PatchAssistentInput inputRueckansicht = setInputParameters(input, splittedJ2DInstances.getJ2dinstanceRueckansicht());
            inputs.add(inputRueckansicht);
        }
        // With both parts present, the Rueckansicht input sits at index 1; clearing its
        // installation step leaves that step only in the Vorderansicht input.
        if (splittedJ2DInstances.hasVorderansicht() && splittedJ2DInstances.hasRueckansicht()) {
            inputs.get(1).getWorkStepsHolder().setWorkStepInstallation(null);
        }

        return inputs;
    }

    /**
     * Builds a fresh input for one part and only reads the original input; the original's
     * work-step holder goes to WorkStepsHolderUtil together with the part's own ports and
     * instances.
     */
    private PatchAssistentInput setInputParameters(PatchAssistentInput input, J2DInstance j2dInstanceSplit) {
        PatchAssistentInput inputSplitted = new InputParameters();
        inputSplitted.setStatus(input.getStatus());
        inputSplitted.setJ2DInstance(j2dInstanceSplit);
        List<PortInstance> portInstances = getAllPortInstance(j2dInstanceSplit);
        inputSplitted.setAllPorts(portInstances);
        inputSplitted.setAllWirePorts(input.getAllWirePorts());
        List<Instance> instances = getAllInstance(j2dInstanceSplit);
        inputSplitted.setAllInstances(instances);
        WorkStepsHolder worksteps = WorkStepsHolderUtil.createWorkStepHolder(portInstances, instances, input.getWorkStepsHolder());
        inputSplitted.setWorkStepsHolder(worksteps);
        inputSplitted.setJ2DInstanceOfPatchAssistentAction(input.getJ2DInstanceOfPatchAssistentAction());
        return inputSplitted;
    }

    /**
     * Index 0 of the splitter's result holds the Vorderansicht entity rectangles and index 1 the
     * Rueckansicht ones. Each list is merged into one enclosing rectangle, and a side whose list
     * is null or empty is left out, so the result has zero to two entries.
     */
    public List<Rectangle2D.Double> getBoundsOfSplittedInstances(J2DInstance j2dInstance) {
        
        List<List<Rectangle>> rectangles = jdInstanceSplitter.getBoundsOfEntities(j2dInstance);
        
        
        List<Rectangle> bounds = new LinkedList();
        Rectangle boundsOfVorderansicht = this.union(rectangles.get(0));
        Rectangle boundsRueckansicht = this.union(rectangles.get(1));
        
        if (!Objects.isNull(boundsOfVorderansicht)) {
            bounds.add(boundsOfVorderansicht);
        }
        
        if (!Objects.isNull(boundsRueckansicht)) {
            bounds.add(boundsRueckansicht);
        }

        return moveTranslationOfDXFEntityBounds(bounds, j2dInstance);
    }
    
    private List<Rectangle2D.Double> moveTranslationOfDXFEntityBounds(List<Rectangle> rectangles, J2DInstance j2dInstance) {
        List<Rectangle2D.Double> movedRectangles = new LinkedList();
        Point3d translation = j2dInstance.getInstance().getMountingPoint();
        Point3d translationCopy = Objects.isNull(translation) ? null : new Point3d(translation.getX(), translation.getY(), translation.getZ());

        // The offset used is the mounting-point sum from this instance up to the rack named by the
        // instance field, so that field must already be set.
        translationCopy = this.getTranslationOfJ2DInstance(j2dInstance, instance.getName());
        
        // Example: a summed mounting point of (1, 2, 0) becomes (100, 200, 0), so every rectangle
        // is shifted by 100 along x and 200 along y.
        translationCopy.scale(100);
        
        for (Rectangle rectangle : rectangles) {
            // The cast holds because moveRectangle always builds a Rectangle2D.Double; width and
            // height stay unchanged.
            Rectangle2D.Double movedRectangle = (Rectangle2D.Double) moveRectangle(rectangle, translationCopy);
            movedRectangles.add(movedRectangle);
        }
        return movedRectangles;
    }
    
    // Sums the mounting points from the given instance up through its parents until the rack is reached
    private Point3d getTranslationOfJ2DInstance(J2DInstance j2dInstance, String nameOfRack) {
        // A missing mounting point yields (0, 0, 0) for this level, so no level above it is added;
        // the levels below still add their own points.
        if (Objects.isNull(j2dInstance.getInstance().getMountingPoint())) {
            return new Point3d(0,0,0);
        }

        Point3d translation = j2dInstance.getInstance().getMountingPoint();
        Point3d translationCopy = new Point3d(translation.getX(), translation.getY(), translation.getZ());

        // Only the rack keeps its z value; every level below returns z = 0. Example: a part at (1,
        // 2, 3) directly under a rack at (10, 20, 5) gives (11, 22, 0).
        if(j2dInstance.getInstance().getName().contentEquals(nameOfRack)) {
            return translationCopy;
        }

        // Every ancestor up to the rack must be a J2DInstance for this cast to succeed.
        Point3d mountingPointParent = getTranslationOfJ2DInstance((J2DInstance) j2dInstance.getSceneGraphParent(), nameOfRack);
      
        return new Point3d(mountingPointParent.getX()+translationCopy.getX(), mountingPointParent.getY()+translationCopy.getY(), 0);
    }
    
    private Rectangle2D moveRectangle(Rectangle rectangle, Point3d translation) {
        return new Rectangle2D.Double(rectangle.getX()+translation.getX(), rectangle.getY()+translation.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    /**
     * Returns the smallest rectangle covering all given rectangles, or null for a null or empty
     * list. Starting from a copy leaves the caller's rectangles unchanged.
     */
    private Rectangle union(List<Rectangle> rects) {
        if (rects == null || rects.isEmpty()) {
            return null;
        }

        Rectangle result = new Rectangle(rects.get(0));
        for (Rectangle rect : rects) {
            result.add(rect);
        }

        return result;
    }
    
    private List<PortInstance> getAllPortInstance(J2DInstance j2dInstance) {
        List<PortInstance> portInstances = new LinkedList();

        addAllPortInstances(j2dInstance, portInstances);
        return portInstances;
    }
    
    /**
     * Depth-first search. A port node is collected and its children are not searched, while any
     * other node is searched further. The start node itself is never collected.
     */
    private void addAllPortInstances(SceneGraphNode j2dInstance, List<PortInstance> portInstances) {
        for (SceneGraphNode node : j2dInstance.getSceneGraphChildren()) {
            if (node instanceof J2DPortInstance) {
                PortInstance portInstance = ((J2DPortInstance) node).getInstance();
                portInstances.add(portInstance);
            } else {
                addAllPortInstances(node, portInstances);
            }
        }
    }
    
    private List<Instance> getAllInstance(J2DInstance j2dInstance) {
        List<Instance> instances = new LinkedList();

        addAllInstances(j2dInstance,instances);
        return instances;
    }

    /**
     * Unlike the port search, each J2DInstance below the start node is collected and still
     * descended into, so nested instances all appear, each parent before its children. The start
     * node itself is not added.
     */
    private void addAllInstances(SceneGraphNode j2dInstance, List<Instance> instances) {
        for (SceneGraphNode node : j2dInstance.getSceneGraphChildren()) {
            if (node instanceof J2DInstance) {
                Instance instance = ((J2DInstance) node).getInstance();
                instances.add(instance);
            }
            addAllInstances(node, instances);
        }
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public J2DInstanceSplitter getJdInstanceSplitter() {
        return jdInstanceSplitter;
    }

    public void setJdInstanceSplitter(J2DInstanceSplitter jdInstanceSplitter) {
        this.jdInstanceSplitter = jdInstanceSplitter;
    }
    
}
