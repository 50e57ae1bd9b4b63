package de.daldavik.cafm.geom.oda.opengGL.event;

import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Draws the database of a view on its canvas: each display first runs the updates queued for it,
 * tells the device update listeners and updates the graphics device of the view. A display is
 * skipped while another thread holds the database lock.
 */
public class OpenGLEventHandler implements GLEventListener {

    private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

    /**
     * A concurrent queue, so any thread can queue work while the display drains it.
     */
    private final Queue<BiConsumer<JOdaSceneViewPanel, OpenGLEventHandler>> updatesBeforeDisplay =
            new ConcurrentLinkedQueue<>();

    private final List<OdGsDeviceUpdateListener> odaDisplayListeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile, because it is set from other threads than the one that displays.
     */
    private volatile boolean invalidateMainViewCachedViewportGeometry;

    public OpenGLEventHandler(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
    }

    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    public OdDbDatabase getOdDbDatabase() {
        return jOdaSceneViewPanel.getOdDbDatabase();
    }

    /**
     * Queues work to run once, right before the next display.
     */
    public void updateBeforeDisplay(BiConsumer<JOdaSceneViewPanel, OpenGLEventHandler> update) {
        updatesBeforeDisplay.add(Objects.requireNonNull(update));
    }

    public void addOdaDisplayListener(OdGsDeviceUpdateListener listener) {
        if (!odaDisplayListeners.contains(listener)) {
            odaDisplayListeners.add(listener);
        }
    }

    public void removeOdaDisplayListener(OdGsDeviceUpdateListener listener) {
        odaDisplayListeners.remove(listener);
    }

    /**
     * Makes the next display regenerate the geometry of the database instead of reusing it.
     */
    public void setInvalidateMainViewCachedViewportGeometry(boolean invalidate) {
        this.invalidateMainViewCachedViewportGeometry = invalidate;
    }

    public boolean isInvalidateMainViewCachedViewportGeometry() {
        return invalidateMainViewCachedViewportGeometry;
    }

    @Override
    public void init(GLAutoDrawable drawable) {
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        jOdaSceneViewPanel.onSize(width, height);
    }

    /**
     * @param drawable the GL drawable; the device of the ODA kernel draws without it
     */
    @Override
    public void display(GLAutoDrawable drawable) {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        OdGsDevice odGsDevice = jOdaSceneViewPanel.getOdGsDevice();
        // Without a database or a device the display is skipped, and queued updates wait for a
        // later one.
        if (Objects.isNull(odDbDatabase) || Objects.isNull(odGsDevice)) {
            return;
        }
        // weakLock throws at once if another thread holds the lock; the display is then skipped
        // and the queued updates stay. The transaction is closed before the lock is released.
        try (AutoCloseable lock = OdaLock.weakLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // Drains the queue until it is empty, so work queued by an update runs in this same
            // display.
            for (BiConsumer<JOdaSceneViewPanel, OpenGLEventHandler> update = updatesBeforeDisplay.poll();
                    update != null; update = updatesBeforeDisplay.poll()) {
                update.accept(jOdaSceneViewPanel, this);
            }
            if (invalidateMainViewCachedViewportGeometry) {
                // Cleared before invalidating, so a request made from now on waits for the next
                // display; the flag is also cleared when there is no model.
                invalidateMainViewCachedViewportGeometry = false;
                Optional.ofNullable(odDbDatabase.gsNode()).map(OdGsCache::model)
                        .ifPresent(model -> model.invalidate(OdGsModel.InvalidationHint.kInvalidateAll));
            }
            odaDisplayListeners.forEach(listener -> listener.beforeUpdateOdGsDevice(jOdaSceneViewPanel, this));
            // If the update throws, the after-listeners are not called.
            odGsDevice.update();
            odaDisplayListeners.forEach(listener -> listener.afterUpdateOdGsDevice(jOdaSceneViewPanel, this));
        } catch (OdaException ex) {
            // The database is changed by another thread; the next display draws it.
        } catch (Exception ex) {
            // The display ends here; updates already polled are not queued again.
            OdErrorLogger.logThrowable(ex);
        }
    }
}
