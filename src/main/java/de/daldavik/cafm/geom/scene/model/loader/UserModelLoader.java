package de.daldavik.cafm.geom.scene.model.loader;

import de.daldavik.core.util.function.Resume;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Loads the user model of a scene on a background thread: listeners hear
 * {@code beforeModelLoad}, {@code loadSymbols}, each task with {@code loading}/{@code loaded} and
 * finally {@code afterModelLoad}, or {@code interrupted} when the load was interrupted. A new load
 * interrupts the running one through {@link #interrupt()}, and starts when it has ended.
 *
 * @param <T> type of the scene root that is loaded
 */
public abstract class UserModelLoader<T> {

    /**
     * Logs failing tasks and loads that end with an unexpected runtime exception.
     */
    private static final Logger LOG = Logger.getLogger(UserModelLoader.class.getName());

    private UserModelLoaderListenerSupport<T> listenerSupport;
    /**
     * Volatile so isLoading and interrupt see the newest thread without taking the lock. Null when
     * no load has been started or the last one has ended.
     */
    private volatile Thread loaderThread;

    /**
     * @return the scene root the model is loaded into
     */
    public abstract T getSceneRoot();

    /**
     * Removes the loaded user model from the scene root.
     */
    protected abstract void clearUserModel();

    protected UserModelLoaderListenerSupport<T> createModelLoaderListenerSupport() {
        return new UserModelLoaderListenerSupport<>(this);
    }

    /**
     * Created lazily under the lock, so concurrent callers share one support object, even one a
     * subclass creates.
     */
    public synchronized UserModelLoaderListenerSupport<T> getUserModelLoaderListenerSupport() {
        if (listenerSupport == null) {
            listenerSupport = createModelLoaderListenerSupport();
        }
        return listenerSupport;
    }

    public void addUserModelLoaderListener(UserModelLoaderListener<T> listener) {
        getUserModelLoaderListenerSupport().addUserModelLoaderListener(listener);
    }

    public void removeUserModelLoaderListener(UserModelLoaderListener<T> listener) {
        getUserModelLoaderListenerSupport().removeUserModelLoaderListener(listener);
    }

    public boolean isLoading() {
        Thread thread = loaderThread;
        return thread != null && thread.isAlive();
    }

    /**
     * Interrupts a running load; the listeners hear {@code interrupted}.
     */
    public void interrupt() {
        Thread thread = loaderThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Starts loading the user model.
     *
     * @param firstClearUserModel true to remove the loaded model first
     * @param resumeAfterModelLoad run on the event thread after a completed load, may be null
     */
    public void loadUserModel(boolean firstClearUserModel, Resume resumeAfterModelLoad) {
        // The new thread waits for the previous one, so two loads never run at the same time, and
        // the newest load always starts last.
        Thread previous;
        synchronized (this) {
            previous = loaderThread;
            interrupt();
            Thread thread = new Thread(() -> run(previous, firstClearUserModel, resumeAfterModelLoad),
                    getClass().getSimpleName() + "#loadUserModel");
            // Daemon, so a running load never keeps the JVM from exiting.
            thread.setDaemon(true);
            // Set under the same lock as the read of the previous thread, so each new load waits
            // for exactly the load before it.
            loaderThread = thread;
            thread.start();
        }
    }

    private void run(Thread previous, boolean firstClearUserModel, Resume resume) {
        T root = getSceneRoot();
        UserModelLoaderListenerSupport<T> support = getUserModelLoaderListenerSupport();
        try {
            // Waiting may itself be interrupted by a newer load; this load then ends as
            // interrupted without loading anything.
            if (previous != null) {
                previous.join();
            }
            load(firstClearUserModel);
            // Without this check a load interrupted during its last step would still report
            // afterModelLoad.
            checkInterrupted();
            support.fireAfterModelLoad(root);
            if (resume != null) {
                SwingUtilities.invokeLater(resume::resume);
            }
        } catch (InterruptedException | CancellationException ex) {
            support.fireInterrupted(root);
        } catch (RuntimeException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            support.fireInterrupted(root);
        } finally {
            // Cleared only if no newer load has replaced this thread, so isLoading stays true
            // while the newer load runs.
            synchronized (this) {
                if (loaderThread == Thread.currentThread()) {
                    loaderThread = null;
                }
            }
        }
    }

    /**
     * The steps of a load: {@code beforeModelLoad} (heard also by the listeners a subclass
     * registers in its {@code load} before it calls this one), clear, symbols, text symbols and
     * references.
     */
    protected void load(boolean firstClearUserModel) {
        // Checks come after each step, so an interrupt during a step stops the load before the
        // next step starts.
        getUserModelLoaderListenerSupport().fireBeforeModelLoad(getSceneRoot());
        checkInterrupted();
        if (firstClearUserModel) {
            clearUserModel();
        }
        loadSymbols();
        checkInterrupted();
        loadTextSceneSymbols();
        checkInterrupted();
        loadReferences();
    }

    /**
     * Loads the symbols; the listeners load theirs in {@code loadSymbols}.
     */
    protected void loadSymbols() {
        getUserModelLoaderListenerSupport().fireLoadSymbols(getSceneRoot());
    }

    /**
     * Loads the text symbols; a loader without text symbols loads nothing here.
     */
    protected void loadTextSceneSymbols() {
    }

    /**
     * Loads the drawing references; a loader without references loads nothing here.
     */
    protected void loadReferences() {
    }

    /**
     * Runs one task between {@code loading} and {@code loaded}. A failing task is logged and the
     * load goes on; an interrupted one ends the load.
     */
    protected void perform(AbstractLoader loader) {
        Objects.requireNonNull(loader);
        T root = getSceneRoot();
        // Checked before loading, so a cancelled load never reports a task it did not start.
        checkInterrupted();
        getUserModelLoaderListenerSupport().fireLoading(root, loader);
        try {
            loader.perform();
        } catch (InterruptedException | CancellationException ex) {
            Thread.currentThread().interrupt();
        } catch (Throwable ex) {
            // Once the load is interrupted, a task failing because of it is not logged.
            if (!Thread.currentThread().isInterrupted()) {
                LOG.log(Level.SEVERE, loader.getIdentifier() + ": " + ex.getLocalizedMessage(), ex);
            }
        }
        // An interrupted task gets no loaded event; the CancellationException ends the whole load.
        checkInterrupted();
        getUserModelLoaderListenerSupport().fireLoaded(root, loader);
    }

    private static void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }
}
