/*
 * Checks three areas of the scene package through their public calls: how the selection model
 * reports and replaces selections, the order of the 2D model loader's listener callbacks and its
 * interrupt path, and where a text shape is placed for each alignment, together with the mapping
 * from numeric justification codes to alignments. Each test builds its own objects, so no state is
 * shared between tests. The loader tests wait on latches with a ten second limit rather than
 * assuming that the callbacks have run when loadUserModel returns.
 */
package de.daldavik.cafm.geom.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModelListener;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * Selection, loading and text placement rules of the scene graph.
 */
class SceneRulesTest {

    /**
     * A SceneObject with no members that inherits Object's equals, so each instance is a separate
     * object that the selection tells apart by identity.
     */
    private static final class Named implements SceneObject {
    }

    @Test
    void singleSelectionReplacesUnlessControlIsDownAndFenceAddsUp() {
        SceneSelectionModel model = new SceneSelectionModel();
        // Each event is stored as a sign and the size of the reported batch, so the list shows
        // both what was done and how many objects each call covered.
        List<String> events = new ArrayList<>();
        model.addSelectionModelListener(new SceneSelectionModelListener() {
            @Override
            public void selectionAdded(SceneSelectionModel m, Collection<SceneObject> objects, boolean ctrl) {
                events.add("+" + objects.size());
            }

            @Override
            public void selectionRemoved(SceneSelectionModel m, Collection<SceneObject> objects, boolean ctrl) {
                events.add("-" + objects.size());
            }
        });
        SceneObject a = new Named();
        SceneObject b = new Named();
        SceneObject c = new Named();
        // When b is added without ctrl, a is replaced, which the model reports as "-1" for a
        // followed by "+1" for b.
        model.addToSelectedObjects(new SceneObject[]{a}, false);
        model.addToSelectedObjects(new SceneObject[]{b}, false);
        assertEquals(List.of(b), List.copyOf(model.getSelectedObjects()));
        // With ctrl the new object is added to b, leaving two selected.
        model.addToSelectedObjects(new SceneObject[]{c}, true);
        assertEquals(2, model.numSelected());
        model.setSelectionMode(SceneSelectionMode.FENCE);
        // In fence mode an add without ctrl still keeps c and b, giving three selected.
        model.addToSelectedObjects(new SceneObject[]{a}, false);
        assertEquals(3, model.numSelected());
        model.clearAll();
        assertEquals(0, model.numSelected());
        // clearAll reports every selected object in one removal event, "-3", rather than one event
        // per object.
        assertEquals(List.of("+1", "-1", "+1", "+1", "+1", "-3"), events);
    }

    @Test
    void loaderRunsTasksBetweenBeforeAndAfterAndClearsFirst() throws Exception {
        J2DGroup root = new J2DGroup();
        // The root starts with one child, so the task's count of zero shows that the loader
        // emptied the root before the tasks ran.
        root.addChild(new J2DGroup());
        List<String> events = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The subclass calls super.loadSymbols first and then queues one task through perform, so
        // the expected list puts the listener's symbols event before the task's loading event.
        J2DUserModelLoader loader = new J2DUserModelLoader(root) {
            @Override
            protected void loadSymbols() {
                super.loadSymbols();
                perform(new AbstractLoader("task") {
                    @Override
                    public void perform() {
                        events.add("perform children=" + root.countChildren());
                    }
                });
            }
        };
        loader.addUserModelLoaderListener(new UserModelLoaderListener2D() {
            @Override
            public void beforeModelLoad(J2DNode data, UserModelLoaderListenerSupport<J2DNode> support) {
                events.add("before");
            }

            @Override
            public void loadSymbols(J2DNode data, UserModelLoaderListenerSupport<J2DNode> support) {
                events.add("symbols");
            }

            @Override
            public void loading(J2DNode data, AbstractLoader task) {
                events.add("loading " + task.getIdentifier());
            }

            @Override
            public void loaded(J2DNode data, AbstractLoader task) {
                events.add("loaded " + task.getIdentifier());
            }

            @Override
            public void afterModelLoad(J2DNode data, UserModelLoaderListenerSupport<J2DNode> support) {
                events.add("after");
                // The listener removes itself through the support object inside afterModelLoad and
                // only then releases the latch, so the wait ends after the last event is recorded.
                support.removeUserModelLoaderListener(this);
                done.countDown();
            }
        });
        loader.loadUserModel(true, null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The task runs between its loading and loaded events, and after follows all of them.
        assertEquals(List.of("before", "symbols", "loading task", "perform children=0", "loaded task", "after"), events);
    }

    @Test
    void interruptedLoadTellsInterruptedInsteadOfAfter() throws Exception {
        // started shows that the slow task is running before the test interrupts it, and ended is
        // released by either afterModelLoad or interrupted, so the wait ends whichever path is
        // taken and the event list tells which one it was.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        List<String> events = new ArrayList<>();
        J2DUserModelLoader loader = new J2DUserModelLoader(new J2DGroup()) {
            @Override
            protected void loadSymbols() {
                perform(new AbstractLoader("slow") {
                    @Override
                    public void perform() throws InterruptedException {
                        started.countDown();
                        // The ten second sleep keeps the load busy until the interrupt arrives,
                        // and Thread.sleep throws InterruptedException when its thread is
                        // interrupted.
                        Thread.sleep(10_000);
                    }
                });
            }
        };
        loader.addUserModelLoaderListener(new UserModelLoaderListener2D() {
            @Override
            public void afterModelLoad(J2DNode data, UserModelLoaderListenerSupport<J2DNode> support) {
                events.add("after");
                ended.countDown();
            }

            @Override
            public void interrupted(J2DNode data, UserModelLoaderListenerSupport<J2DNode> support) {
                events.add("interrupted");
                ended.countDown();
            }
        });
        loader.loadUserModel(false, null);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertTrue(loader.isLoading());
        // isLoading is true at this point, so the interrupt reaches a load that is still running.
        loader.interrupt();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Only interrupted is expected, which means an interrupted load does not also report
        // afterModelLoad.
        assertEquals(List.of("interrupted"), events);
    }

    @Test
    void textIsAlignedAtItsLocationAndMdlJustificationsMap() {
        // Code 7 maps to centre in both directions, 13 to right alignment and 6 to ascend
        // alignment.
        assertEquals(TextHorizontalAlignment.CENTER, TextAlignment.getMdlTextAlignment(7).getHAlign());
        assertEquals(TextVerticalAlignment.CENTER, TextAlignment.getMdlTextAlignment(7).getVAlign());
        assertEquals(TextHorizontalAlignment.RIGHT, TextAlignment.getMdlTextAlignment(13).getHAlign());
        assertEquals(TextVerticalAlignment.ASCEND, TextAlignment.getMdlTextAlignment(6).getVAlign());

        J2DTextShape text = new J2DTextShape("Kabel 12");
        text.setFontSize(20);
        // The location is the anchor point, and the alignment decides which edge or centre of the
        // bounds lies on it.
        text.setLocation(new Point3d(100, 50, 0));
        text.setAlignment(TextHorizontalAlignment.RIGHT, TextVerticalAlignment.BASELINE);
        Rectangle2D right = text.getBounds2D(false);
        // With right alignment the right edge of the bounds is at x 100.
        assertEquals(100, right.getMaxX(), 1e-6);
        text.setHorizontalAlignment(TextHorizontalAlignment.CENTER);
        // With centre alignment the middle of the bounds is at x 100.
        assertEquals(100, text.getBounds2D(false).getCenterX(), 1e-6);
        text.setMirrorY(true);
        // With mirrorY set, ascend alignment puts the location on the larger y edge, so the bounds
        // run from x 100 rightwards with maxY at 50.
        text.setAlignment(TextHorizontalAlignment.LEFT, TextVerticalAlignment.ASCEND);
        Rectangle2D upright = text.getBounds2D(false);
        assertEquals(100, upright.getMinX(), 1e-6);
        assertEquals(50, upright.getMaxY(), 1e-6);
        assertFalse(text.getShape().getBounds2D().isEmpty());
    }
}
