/*
 * Checks that the installation-step sorter orders steps by the bounds of each component's node,
 * whatever order the steps arrive in. Each step wraps its instance in a node with fixed bounds,
 * nests that node in a component inside a transform group, and registers it with one shared
 * holder. The test then runs the sorter on every permutation of four steps and expects the same
 * result each time.
 */
package de.daldavik.infocable.modules.patchassitent.worksteps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.input.InputParameters;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponentHolder;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The order of the installation steps of a rack: top-down within a column, the columns from left
 * to right.
 */
class WorkStepSorterTest {

    /**
     * Shared by every step() call and the test. Each step is registered here with its group, and
     * the test sets a fresh input on it before each sort; the sorter is handed this holder when it
     * runs.
     */
    private final J2DPatchAssistentComponentHolder components = new J2DPatchAssistentComponentHolder();

    /**
     * @return the installation step of a component whose node in the rack has the given bounds
     */
    private WorkStepInstallation step(long id, double x, double y, double width, double height) {
        Instance instance = new Instance(id, "Komponente " + id, null);
        // The anonymous subclass pins getBounds2D to the given rectangle and ignores
        // addTextBounds, so the order depends only on the numbers passed to step().
        J2DInstance node = new J2DInstance(instance, null) {
            @Override
            public Rectangle2D getBounds2D(boolean addTextBounds) {
                return new Rectangle2D.Double(x, y, width, height);
            }
        };
        J2DPatchAssistentComponent component = new J2DPatchAssistentComponent();
        component.setJ2dinstance(node);
        component.addChild(node);
        J2DTransformGroup group = new J2DTransformGroup();
        group.addChild(component);
        WorkStepInstallation step = new WorkStepInstallation();
        step.setComponent(instance);
        components.addComponent(step, group);
        return step;
    }

    /**
     * Builds all orderings recursively. An empty list yields one empty ordering, which ends the
     * recursion, and n distinct steps yield n! lists, so four steps give 24. Each ordering is a
     * new list, so add(0, first) never changes another one. remove(first) removes by equality,
     * which only suits distinct steps.
     */
    private static List<List<WorkStepInstallation>> permutations(List<WorkStepInstallation> steps) {
        List<List<WorkStepInstallation>> permutations = new ArrayList<>();
        if (steps.isEmpty()) {
            permutations.add(new ArrayList<>());
        }
        for (WorkStepInstallation first : steps) {
            List<WorkStepInstallation> rest = new ArrayList<>(steps);
            rest.remove(first);
            for (List<WorkStepInstallation> permutation : permutations(rest)) {
                permutation.add(0, first);
                permutations.add(permutation);
            }
        }
        return permutations;
    }

    private static List<String> names(List<WorkStepInstallation> steps) {
        return steps.stream().map(WorkStepInstallation::getNameOfComponent).collect(Collectors.toList());
    }

    @Test
    void installationStepsRunTopDownThroughStaggeredComponentsOfAColumnInAnyGivenOrder() {
        // a half-width component at the right above a full-width one above a half-width one at the left
        WorkStepInstallation upperRight = step(1, 240, 300, 240, 100);
        // The expected order runs from y 300 down to y 100 through the column at x 0 to 480, then
        // moves on to the step at x 600. A larger y therefore counts as higher here, and the
        // staggered half-width steps still sort by y alone.
        WorkStepInstallation full = step(2, 0, 200, 480, 100);
        WorkStepInstallation lowerLeft = step(3, 0, 100, 240, 100);
        WorkStepInstallation nextColumn = step(4, 600, 300, 240, 100);
        List<WorkStepInstallation> expected = List.of(upperRight, full, lowerLeft, nextColumn);
        for (List<WorkStepInstallation> given : permutations(expected)) {
            WorkStepsHolder workSteps = new WorkStepsHolder();
            // The patch list is left empty, so the assertion concerns only the montage list.
            workSteps.setPatchWorkSteps(new LinkedList<>());
            workSteps.setMontageWorkSteps(new LinkedList<>(given));
            PatchAssistentInput input = new InputParameters();
            input.setWorkStepsHolder(workSteps);
            components.setPatchAssistentInput(input);
            new WorkStepSorter().sortWorkSteps(workSteps, null, components);
            // The failure message is the given order, so a failing run names the permutation that
            // broke.
            assertEquals(names(expected), names(workSteps.getMontageWorkSteps()), names(given).toString());
        }
    }
}
