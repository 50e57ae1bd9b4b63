/*
 * Base for edit tools that watch mouse actions over net, rack and shaft scene views, filter what
 * the user picks, and drop status-locked net objects from a selection. Entering a view records it
 * as the current panel, validates the J2D painter and installs the selection predicate. Leaving a
 * view invalidates the painter, and tools that paint on the canvas add and remove a 2D paint
 * listener along with the view. Point and fence picks from the superclass pass through
 * filterSelection, which applies the subclass's predicateSceneObject. Errors are unwrapped to
 * their root cause and then either resume or reset the action, while every instance shares one
 * static lock.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.util.function.Reset;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.exception.IfcaException;
import de.daldavik.infocable.geom.app.exception.IfcaExceptionType;
import de.daldavik.infocable.geom.app.exception.OperatorExceptionType;
import de.daldavik.infocable.geom.app.exception.status.StatusException;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.vecmath.Point3d;

/**
 * Basis der Editierwerkzeuge, die die Mausaktionen über Szenenansichten
 * überwachen und die Auswahl filtern.
 */
public abstract class AbstractEditMouseMonitorListener extends IfcaSelectionMouseMonitorListener implements IfcaDatabaseCompound, EditCanvasPaint2D {

    /**
     * Static, so every edit listener shares this one lock; getLock returns it, which makes tools
     * that lock it exclude one another.
     */
    static final ReentrantLock LOCK = new ReentrantLock();

    private final Editing editing;
    /**
     * Statuses that make a selected net object unacceptable; an empty array turns the status check
     * in removeStatusObjects off.
     */
    private final BaseStatus baseStatus[];
    private final IfcaDatabase ifcaDatabase;
    /**
     * Created on first request by getJ2DIfcaImageViewGraphics2DPainter.
     */
    private J2DViewGraphics2DPainter j2DIfcaImageViewGraphics2DPainter;
    /**
     * Set on mouse entry and set back to null when monitoring stops; null means no view is
     * current.
     */
    private JSceneViewPanel<?, ?> currentJSceneViewPanel;
    /**
     * Created on first use and then kept, so the listener removed on exit is the same object that
     * was added on entry.
     */
    private EditCanvasPaint2DListenerWrapper editCanvasPaintListenerWrapper;

    public AbstractEditMouseMonitorListener(Action action, SceneViewSelectionType sceneViewSelectionType,
            Editing editing, IfcaDatabase database, BaseStatus... baseStatus) {
        super(action, sceneViewSelectionType);
        ifcaDatabase = database;
        this.editing = editing;
        // A null varargs array, as from an explicit null argument, becomes the empty array, so
        // later code can read its length without a null check.
        this.baseStatus = Optional.ofNullable(baseStatus).orElseGet(() -> BaseStatus.EMPTY_ARRAY);
    }

    /**
     * Bestätigt die offenen Transaktionen der Datenbank.
     */
    protected void commitDatabaseTransactions() {
        // Precondition: the constructor received a non-null database.
        getDatabase().commitTransaction();
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    public Optional<JSceneViewPanel<?, ?>> getCurrentJSceneViewPanel() {
        return Optional.ofNullable(currentJSceneViewPanel);
    }

    protected void setCurrentJSceneViewPanel(JSceneViewPanel<?, ?> jSceneViewPanel) {
        currentJSceneViewPanel = jSceneViewPanel;
    }

    protected Editing getEditing() {
        return editing;
    }

    protected ReentrantLock getLock() {
        return LOCK;
    }

    /**
     * Behandelt eine Ausnahme anhand ihrer ursprünglichen Ursache und setzt die
     * Aktion fort oder setzt sie zurück.
     */
    public void exceptioneHandler(Throwable ex, JSceneViewPanel<?, ?> jSceneViewPanel,
            Resume resume, Reset reset, Component parentComponent,
            IfcaDatabase ifcaDatabase) {
        // Only the innermost cause decides; for example, an IfcaException wrapped in a
        // RuntimeException is handled as that IfcaException.
        ex = getCausedBy(ex);

        if (ex instanceof IfcaException) {

            IfcaException ifcaException = (IfcaException) ex;

            // The action resumes only if the handler allows it and the type is neither
            // CableReserve nor TknLocationOnAnotherFloor; those two types reset even when the
            // exception is continuable.
            if (ifcaExceptionHandler(ifcaException, jSceneViewPanel,
                    parentComponent, ifcaDatabase)
                    && Stream.of(OperatorExceptionType.CableReserve,
                            OperatorExceptionType.TknLocationOnAnotherFloor)
                            .noneMatch(operatorExceptionType -> operatorExceptionType == ifcaException.getExceptionType())) {
                resume.resume();
            } else {
                reset.reset();
            }
        } else {
            // Any throwable other than an IfcaException is logged and resets the action.
            OdErrorLogger.logThrowable(ex);
            reset.reset();
        }
    }

    /**
     * Liefert die ursprüngliche Ursache der Ausnahme.
     */
    private Throwable getCausedBy(Throwable ex) {
        // Follows getCause down to the last exception in the chain; ex must not be null.
        while (Objects.nonNull(ex.getCause())) {
            ex = ex.getCause();
        }
        return ex;
    }

    /**
     * @return true, wenn die Aktion fortgesetzt werden kann.
     */
    private boolean ifcaExceptionHandler(IfcaException ifcaException, JSceneViewPanel<?, ?> jSceneViewPanel,
            Component parentComponent, IfcaDatabase ifcaDatabase) {

        // An unconsumed exception with a real type shows its message, and the result of
        // showErrorMessage decides; a consumed exception, or one of type NULL, shows nothing and
        // falls back to isContinuable.
        if (!ifcaException.isConsumed()
                && ifcaException.getExceptionType() != IfcaExceptionType.NULL) {
            return ifcaException.showErrorMessage(jSceneViewPanel);
        }
        return ifcaException.isContinuable();
    }

    /**
     * Merkt sich die Szenenansicht, setzt das Auswahlprädikat und registriert
     * bei Bedarf den Zeichen-Listener auf der Zeichenfläche.
     */
    @Override
    public void mouseEntered(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiers) {
        super.mouseEntered(jSceneViewPanel, worldCoordinates, modifiers);
        setCurrentJSceneViewPanel(jSceneViewPanel);
        getJ2DIfcaImageViewGraphics2DPainter().validateJ2DView(jSceneViewPanel);
        // The predicate is built with no picked objects and fenceSelection false, so it depends
        // only on the view.
        setPredicate(predicateSceneObject(jSceneViewPanel, null, false));
        // The canvas listener is used only for J2D views of tools that paint on the canvas, and
        // mouseExited removes it under the same condition.
        if (getEditing().isPaintOnCanvas() && jSceneViewPanel instanceof J2DView) {
            getEditCanvasPaintListenerWrapper().addCanvasPaintListener(jSceneViewPanel.getCanvas());
        }
    }

    @Override
    public void mouseExited(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super.mouseExited(jSceneViewPanel);
        getJ2DIfcaImageViewGraphics2DPainter().invalidateJ2DView(jSceneViewPanel);
        if (getEditing().isPaintOnCanvas() && jSceneViewPanel instanceof J2DView) {
            getEditCanvasPaintListenerWrapper().removeCanvasPaintListener(jSceneViewPanel.getCanvas());
        }
    }

    @Override
    public void setTentativPoint(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldPoint3d, int modifiers) {
        if (getEditing().isPaintOnCanvas()) {
            // In a 3D view the tentative point goes through mouseMoved, which paints it; in 2D it
            // is painted directly without a Graphics2D. In both cases the point is then accepted
            // as a click.
            if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.ThreeDimensional) {
                mouseMoved(jSceneViewPanel, worldPoint3d, modifiers);
            } else {
                paintOnCanvas(jSceneViewPanel, null, worldPoint3d, modifiers);
            }
            mouseClickAccept(jSceneViewPanel, worldPoint3d, modifiers);
        } else {
            // Tools that do not paint on the canvas use the inherited tentative-point handling.
            super.setTentativPoint(jSceneViewPanel, worldPoint3d, modifiers);
        }
    }

    @Override
    public void mouseMoved(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d worldCoordinates, int modifiers) {
        super.mouseMoved(jSceneViewPanel, worldCoordinates, modifiers);

        if (getEditing().isPaintOnCanvas()) {
            // Mouse moves paint only in 3D views, and paintOnCanvas then receives null for the
            // Graphics2D.
            if (jSceneViewPanel.getSceneViewDimension() == SceneViewDimension.ThreeDimensional) {
                paintOnCanvas(jSceneViewPanel, null, worldCoordinates, modifiers);
            }
        }
        // On ODA panels every move calls the invalidateOdaSceneText hook, which does nothing
        // unless a subclass overrides it.
        if (jSceneViewPanel instanceof JOdaSceneViewPanel) {
            invalidateOdaSceneText();
        }
    }

    /**
     * Hook for subclasses; empty by default.
     */
    public void invalidateOdaSceneText() {
    }

    private EditCanvasPaint2DListenerWrapper getEditCanvasPaintListenerWrapper() {
        if (Objects.isNull(editCanvasPaintListenerWrapper)) {
            editCanvasPaintListenerWrapper = new EditCanvasPaint2DListenerWrapper(this);
        }
        return editCanvasPaintListenerWrapper;
    }

    @Override
    public void paintOnCanvas(JSceneViewPanel<?, ?> jSceneViewPanel, Graphics2D graphics2D, Point3d worldCoordinates, int modifiers) {
    }

    @Override
    protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
        super.viewMonitoringStopped(jSceneViewPanels);
        // Each watched panel gets the default cursor back and loses any selection the tool left
        // behind.
        jSceneViewPanels.forEach(jSceneViewPanel -> {
            jSceneViewPanel.getCanvas().setCursor(Cursor.getDefaultCursor());
            if (jSceneViewPanel.getSceneSelectionModel().numSelected() > 0) {
                jSceneViewPanel.getSceneSelectionModel().clearSelectedObjects();
            }
        });

        // Cleared last, so getCurrentJSceneViewPanel reports no current view once monitoring has
        // stopped.
        setCurrentJSceneViewPanel(null);
    }

    /**
     * Akzeptiert Netz-, Schrank- und Schachtansichten.
     */
    @Override
    public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Any scene type other than these three is rejected.
        return Stream.of(SceneType.Net, SceneType.Rack, SceneType.Schacht)
                .anyMatch(sceneType -> sceneType == jSceneViewPanel.getSceneType());
    }

    /**
     * Eliminiert die bestehende Selektion solcher <code>SceneObject</code>, der
     * die <code>NetObject</code> <code>BaseStatus[] baseStatus</code> belegen.
     *
     * @param selectedSceneObjects Objektmenge, ggf geleert wird.
     *
     * @see #getStatusExceptions(java.util.Collection,
     * java.awt.Component, de.daldavik.infocable.database.IfcaDatabase)
     */
    protected void removeStatusObjects(Collection<SceneObject> selectedSceneObjects,
            Component parentComponent, IfcaDatabase ifcaDatabase) {
        // With no statuses to check, the selection is left untouched.
        if (baseStatus.length > 0) {
            try {
                Collection<StatusException> statusExceptions
                        = getStatusExceptions(selectedSceneObjects, parentComponent, ifcaDatabase);

                // For each object that fails, its scene object and the dependent ones are removed,
                // and objects that passed stay selected.
                statusExceptions.stream()
                        .map(StatusException::getNetObject)
                        .forEach(netObject -> {
                            removeSceneObjectsFromSelection(selectedSceneObjects,
                                    netObject);
                        });
            } catch (SQLException ex) {
                // A database error empties the whole selection instead of leaving unchecked
                // objects in it.
                selectedSceneObjects.clear();
                Logger.getLogger(AbstractEditMouseMonitorListener.class.getName())
                        .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Prüft den Status der Netzobjekte zu den SceneObjekten, zeigt die Fehler
     * an und sammelt sie.
     */
    private Collection<StatusException> getStatusExceptions(
            Collection<SceneObject> selectedSceneObjects,
            Component parentComponent, IfcaDatabase ifcaDatabase)
            throws SQLException {

        // Holds one exception per failing scene object; each message is shown as soon as it is
        // caught, so several failures produce several messages.
        Collection<StatusException> statusExceptions = new ArrayList<>(2);

        for (SceneObject sceneObject : selectedSceneObjects) {
            try {
                // A thrown StatusException marks this object as failing; an SQLException is not
                // caught here and ends the whole check.
                StatusException.statusCheck(SceneViewUtil.getSceneView(sceneObject),
                        SceneObjectWizard.getNetObject(sceneObject), ifcaDatabase,
                        parentComponent, baseStatus);
            } catch (StatusException ex) {
                ex.showLocalizedMessage(getEditing(), parentComponent);
                statusExceptions.add(ex);
            }
        }
        return statusExceptions;
    }

    /**
     * Entfernt das mit dem <code>NetObject</code> korrespondierende Objekt
     * samt abhängiger Objekte aus dem Objektselektionssatz.
     */
    private void removeSceneObjectsFromSelection(Collection<SceneObject> selectedSceneObjects,
            NetObject netObject) {

        // Only the first scene object matching the net object is removed; if none matches, no
        // dependents are removed either. A Tkn also takes the instances holding it, and a net
        // instance also takes its Tkns.
        selectedSceneObjects.stream()
                .filter(sceneObject -> Objects.equals(netObject, SceneObjectWizard.getNetObject(sceneObject)))
                .findFirst()
                .ifPresent(sceneGraphNode -> {
                    selectedSceneObjects.remove(sceneGraphNode);
                    if (netObject instanceof Tkn) {
                        removeInstanceFromSelection(selectedSceneObjects, (Tkn) netObject);
                    }
                    if (IS_NET_INSTANCE.test(netObject)) {
                        removeTknsFromSelection(selectedSceneObjects, (Instance) netObject);
                    }
                });
    }

    /**
     * Entfernt alle Instanzen aus der Auswahl, zu deren Tkns
     * <code>instanceTkn</code> gehört.
     */
    private void removeInstanceFromSelection(Collection<SceneObject> selectedSceneObjects, Tkn instanceTkn) {

        // The matches are collected first and removed afterwards, so the collection is not changed
        // while it is being streamed.
        Collection<SceneObject> remove = selectedSceneObjects.stream()
                .filter(sceneGraphNode
                        -> IS_NET_INSTANCE.test(SceneObjectWizard.getNetObject(sceneGraphNode)))
                .filter(sceneGraphNode
                        -> INSTANCE_TKN_STREAM.apply(SceneObjectWizard.getInstance(sceneGraphNode))
                        .anyMatch(tkn -> Objects.equals(tkn, instanceTkn)))
                .collect(Collectors.toList());
        selectedSceneObjects.removeAll(remove);
    }

    /**
     * Entfernt die Tkns der Instanz aus der Auswahl.
     */
    private void removeTknsFromSelection(Collection<SceneObject> selectedSceneObjects, Instance netInstance) {

        // Each Tkn goes through removeSceneObjectsFromSelection, which in turn drops the instances
        // that hold that Tkn.
        INSTANCE_TKN_STREAM.apply(netInstance)
                .forEach(tkn -> removeSceneObjectsFromSelection(selectedSceneObjects, tkn));
    }

    public J2DViewGraphics2DPainter getJ2DIfcaImageViewGraphics2DPainter() {
        if (Objects.isNull(j2DIfcaImageViewGraphics2DPainter)) {
            // Passes getGraphics2DPaintable as a supplier, so the painter reads the concrete
            // tool's paintable each time it calls the supplier, not a value fixed when the painter
            // was built.
            j2DIfcaImageViewGraphics2DPainter = new J2DViewGraphics2DPainter(() -> getGraphics2DPaintable());
        }
        return j2DIfcaImageViewGraphics2DPainter;
    }

    @Override
    protected synchronized List<SceneObject> pickObjectsAtPoint(JSceneViewPanel<?, ?> jSceneViewPanel,
            Point3d worldCoordinates) {
        List<SceneObject> pickedSceneObjects
                = super.pickObjectsAtPoint(jSceneViewPanel, worldCoordinates);

        // Point picks pass fenceSelection false, and fence picks below pass true.
        return filterSelection(jSceneViewPanel, pickedSceneObjects, false);
    }

    @Override
    protected synchronized List<SceneObject> pickObjectsInFence(JSceneViewPanel<?, ?> jSceneViewPanel,
            Rectangle2D fence) {

        List<SceneObject> pickedSceneObjects
                = super.pickObjectsInFence(jSceneViewPanel, fence);
        return filterSelection(jSceneViewPanel, pickedSceneObjects, true);
    }

    /**
     * Filtert die Picklist mit dem Prädikat aus
     * {@link #predicateSceneObject(JSceneViewPanel, Collection, boolean)}.
     *
     * @param jSceneViewPanel Szenenansichtspanel
     * @param pickedSceneObjects Liste der durch Pick oder Fenster selektierten
     * Objekte
     * @param fenceSelection true, wenn das Fenster die Picklist lieferte
     */
    protected synchronized List<SceneObject> filterSelection(JSceneViewPanel<?, ?> jSceneViewPanel,
            List<SceneObject> pickedSceneObjects,
            boolean fenceSelection) {

        // An empty pick returns the same list without building a predicate; otherwise the method
        // returns a new filtered list.
        if (pickedSceneObjects.isEmpty()) {
            return pickedSceneObjects;
        }

        Predicate<SceneObject> predicateSceneObject
                = predicateSceneObject(jSceneViewPanel, pickedSceneObjects, fenceSelection);
        return pickedSceneObjects.stream()
                .filter(predicateSceneObject)
                .collect(Collectors.toList());
    }

    /**
     *
     * @param jSceneViewPanel Szenenansichtspanel
     * @param pickedSceneObjects Liste der durch Pick oder Fenster
     * selektierten Objekte
     * @param fenceSelection true, wenn das Fenster die Picklist lieferte
     *
     * @return Standard: Akzeptiert grundsätzlich alle Objekte
     */
    protected Predicate<SceneObject> predicateSceneObject(JSceneViewPanel<?, ?> jSceneViewPanel,
            Collection<SceneObject> pickedSceneObjects,
            boolean fenceSelection) {

        return (sceneObject) -> true;
    }

    protected Graphics2DPaintable getGraphics2DPaintable() {
        // No paintable by default; tools that draw override this.
        return null;
    }

}
