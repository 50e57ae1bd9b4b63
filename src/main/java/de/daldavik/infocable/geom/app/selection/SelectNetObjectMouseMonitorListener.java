/*
 * Mouse monitor that lets the user pick net objects in rack and net views and hands the selection
 * to a consumer. On entering a view, it saves the view's selection mode, switches to fence
 * selection and clears the selection. Picks are filtered by the constructor predicate, and after
 * each accepted click or fence release the selected objects are sorted, converted to NetObjects
 * and passed to the consumer. The saved mode is restored when the mouse leaves or monitoring
 * stops, and while the mouse moves the status bar shows the editing text.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.vecmath.Point3d;

/**
 * Vorlage für die Auswahl eines {@link NetObject}.
 * <p>
 * Zeigt ein Label mit dem Kurztext der {@link Editing} an.
 * <p>
 * Das Prädikat {@link #predicateSceneObject} filtert die gepickten
 * SceneObjects für die Auswahl.
 */
public class SelectNetObjectMouseMonitorListener extends AbstractEditMouseMonitorListener {

    private final Predicate<SceneObject> predicateSceneObject;
    private final Statusbar statusbar;
    private final JLabel statusbarStatusLabel = new JLabel();

    private final Consumer<List<NetObject>> netObjectConsumer;
    private SceneSelectionMode sceneSelectionMode; // Auswahlmodus der View vor dem Betreten, zum Zurücksetzen

    /**
     * @param editing kurz- und lang-Text
     * @param statusbar für die Statusleiste
     */
    public SelectNetObjectMouseMonitorListener(
            Action action,
            Editing editing,
            IfcaDatabase db,
            Predicate<SceneObject> predicateSceneObject,
            Statusbar statusbar,
            Consumer<List<NetObject>> netObjectConsumer
    ) {
        super(action, SceneViewSelectionType.Primitive, editing, db);
        // A null predicate becomes one that rejects every object, so any non-empty pick is
        // filtered down to an empty list.
        this.predicateSceneObject = Optional.ofNullable(predicateSceneObject).orElseGet(() -> sceneObject -> false);
        this.statusbar = statusbar;
        this.netObjectConsumer = netObjectConsumer;
    }

    @Override
    protected Predicate<SceneObject> predicateSceneObject(JSceneViewPanel<?, ?> jSceneViewPanel, Collection<SceneObject> pickedSceneObjects, boolean fenceSelection) {
        return sceneObject -> true;
    }

    @Override
    public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
        return Stream.of(SceneType.Rack, SceneType.Net)
                .anyMatch(sceneType -> jSceneViewPanel.getSceneType() == sceneType);
    }

    @Override
    public void mouseEntered(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d modelCoordinates, int modifiersEx) {
        super.mouseEntered(jSceneViewPanel, modelCoordinates, modifiersEx);
        // The previous mode is saved before switching so clearJSceneViewPanel can restore it; the
        // selection is cleared after the mode change, so the view starts empty.
        sceneSelectionMode = jSceneViewPanel.getSceneSelectionModel().getSelectionMode();
        jSceneViewPanel.getSceneSelectionModel().setSelectionMode(getSceneSelectionMode());
        clearSelection(jSceneViewPanel);
    }

    /**
     * FENCE by default; subclasses can return another mode.
     */
    protected SceneSelectionMode getSceneSelectionMode() {
        return SceneSelectionMode.FENCE;
    }

    @Override
    public void mouseMoved(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d modelCoordinates, int modifiersEx) {
        // Refreshed on every move, so the label comes back after clearStatus.
        setStatusLabel(getEditing().getText(), getEditing().getIcon(ImgSize.SMALL));
        super.mouseMoved(jSceneViewPanel, modelCoordinates, modifiersEx);
    }

    @Override
    public void mouseClickAccept(JSceneViewPanel<?, ?> jSceneViewPanel, Point3d modelCoordinates, int modifiersEx) {
        super.mouseClickAccept(jSceneViewPanel, modelCoordinates, modifiersEx);
        // Runs after the inherited click handling, so the consumer receives the selection as it
        // stands once that handling is done; mouseReleased does the same for fences.
        consumeSelection(jSceneViewPanel);
    }

    @Override
    public void mouseReleased(JSceneViewPanel<?, ?> jSceneViewPanel, Rectangle2D fence, int modifiersEx) {
        super.mouseReleased(jSceneViewPanel, fence, modifiersEx);
        consumeSelection(jSceneViewPanel);
    }

    protected void consumeSelection(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Without a consumer, the selection stays in the view only. Locking on the consumer keeps
        // deliveries to it from overlapping.
        if (Objects.nonNull(netObjectConsumer)) {
            synchronized (netObjectConsumer) {
                // Sorting with SelectedSceneObjectComparator fixes the order of the list handed to
                // the consumer.
                List<NetObject> netObjects = jSceneViewPanel.getSceneSelectionModel().getSelectedObjects().stream()
                        .sorted(SelectedSceneObjectComparator.getInstance())
                        .map(SceneObjectWizard::getNetObject)
                        .collect(Collectors.toList());
                netObjectConsumer.accept(netObjects);
            }
        }
    }

    @Override
    public void mouseExited(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // The saved mode is restored before the inherited exit handling runs.
        clearJSceneViewPanel(jSceneViewPanel);
        super.mouseExited(jSceneViewPanel);
    }

    @Override
    protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> jSceneGraphViewPanels) {
        // When no panel is current, the saved mode is discarded without being restored.
        clearJSceneViewPanel(getCurrentJSceneViewPanel().orElse(null));
        clearStatus();
        super.viewMonitoringStopped(jSceneGraphViewPanels);
    }

    private void clearJSceneViewPanel(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Only the first clear after an enter restores the mode. Resetting to null makes a later
        // call do nothing, for example mouseExited followed by viewMonitoringStopped.
        if (Objects.nonNull(sceneSelectionMode)) {
            if (Objects.nonNull(jSceneViewPanel)) {
                jSceneViewPanel.getSceneSelectionModel().setSelectionMode(sceneSelectionMode);
            }
            sceneSelectionMode = null;
        }
    }

    @Override
    protected synchronized List<SceneObject> filterSelection(JSceneViewPanel<?, ?> jSceneViewPanel, List<SceneObject> pickedSceneObjects, boolean fenceSelection) {
        // An empty pick is left to the inherited handling; otherwise only objects passing the
        // constructor predicate remain.
        if (pickedSceneObjects.isEmpty()) {
            return super.filterSelection(jSceneViewPanel, pickedSceneObjects, fenceSelection);
        }
        return pickedSceneObjects.stream()
                .filter(predicateSceneObject)
                .collect(Collectors.toList());
    }

    public void setStatusLabel(String text, Icon icon) {
        synchronized (statusbarStatusLabel) {
            // The label is installed in the status bar only while it has no parent, for example on
            // first use.
            if (Objects.isNull(statusbarStatusLabel.getParent())) {
                statusbar.setStatusbarComponent(statusbarStatusLabel);
            }
            statusbarStatusLabel.setText(text);
            statusbarStatusLabel.setIcon(icon);
        }
    }

    public void clearStatus() {
        synchronized (statusbarStatusLabel) {
            statusbarStatusLabel.setText("");
            statusbarStatusLabel.setIcon(null);
            // Also clears the status bar's own text and icon, not just the label.
            statusbar.setStatusTextAndIcon(null, null);
        }
    }

}
