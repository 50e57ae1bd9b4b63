/*
 * Keeps the selection and highlight copies in the database in step with the selection state of the
 * scene. Each override captures which objects change, lets the superclass change the state, then
 * hands the added and removed objects to update, which removes copies first, adds new ones and
 * redisplays the database once. The factory that draws the copies comes from the subclass and is
 * made on first use.
 */
package de.daldavik.cafm.geom.oda.selection;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.oda.core.OdDbDatabaseCompound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The selection of an ODA scene: selected and highlighted symbols are also drawn on the selection
 * and highlight layers of the database, by the {@link OdaSelectionFactory}.
 */
public abstract class OdaSelectionModel extends SceneSelectionModel {

    private final OdDbDatabaseCompound odDbDatabaseCompound;

    /**
     * Made lazily by getOdaSelectionFactory; null until then.
     */
    private OdaSelectionFactory odaSelectionFactory;

    protected OdaSelectionModel(OdDbDatabaseCompound odDbDatabaseCompound) {
        this.odDbDatabaseCompound = Objects.requireNonNull(odDbDatabaseCompound);
    }

    /**
     * Called at most once per model, from the synchronized getter.
     */
    protected abstract OdaSelectionFactory createOdaSelectionFactory();

    protected synchronized OdaSelectionFactory getOdaSelectionFactory() {
        if (Objects.isNull(odaSelectionFactory)) {
            odaSelectionFactory = createOdaSelectionFactory();
        }
        return odaSelectionFactory;
    }

    protected OdDbDatabase getOdDbDatabase() {
        return odDbDatabaseCompound.getOdDbDatabase();
    }

    @Override
    public void addToSelectedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        // Snapshots before and after give both differences, so a replaced selection is handled:
        // before {A, B}, after {B, C} yields removed {A} and added {C}.
        Collection<SceneObject> before = new ArrayList<>(getSelectedObjects());
        super.addToSelectedObjects(sceneObjects, ctrlDownMask);
        Collection<SceneObject> removed = new ArrayList<>(before);
        removed.removeAll(getSelectedObjects());
        Collection<SceneObject> added = new ArrayList<>(getSelectedObjects());
        added.removeAll(before);
        update(OdaLayer.SelectionLayer, added, removed);
    }

    @Override
    public void removeFromSelectedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        // Filtered before the superclass call, since afterwards the objects would no longer count
        // as selected.
        Collection<SceneObject> removed = filter(sceneObjects, this::isSelected);
        super.removeFromSelectedObjects(sceneObjects, ctrlDownMask);
        update(OdaLayer.SelectionLayer, new ArrayList<>(0), removed);
    }

    @Override
    public void addToHighlightedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        // Objects already highlighted are left out so they do not get a second copy.
        Collection<SceneObject> added = filter(sceneObjects, o -> !isHighlighted(o));
        super.addToHighlightedObjects(sceneObjects, ctrlDownMask);
        update(OdaLayer.HighlightLayer, added, new ArrayList<>(0));
    }

    @Override
    public void removeFromHighlightedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        Collection<SceneObject> removed = filter(sceneObjects, this::isHighlighted);
        super.removeFromHighlightedObjects(sceneObjects, ctrlDownMask);
        update(OdaLayer.HighlightLayer, new ArrayList<>(0), removed);
    }

    @Override
    public void clearHighlightedObjects() {
        // Copied before clearing, because the cleared collection would be empty afterwards.
        Collection<SceneObject> removed = new ArrayList<>(getHighlightedObjects());
        super.clearHighlightedObjects();
        update(OdaLayer.HighlightLayer, new ArrayList<>(0), removed);
    }

    /**
     * A null array gives an empty collection and null entries are dropped before the predicate
     * runs.
     */
    private static Collection<SceneObject> filter(SceneObject[] sceneObjects, Predicate<SceneObject> predicate) {
        Collection<SceneObject> objects = new ArrayList<>(2);
        if (Objects.nonNull(sceneObjects)) {
            Arrays.stream(sceneObjects).filter(Objects::nonNull).filter(predicate).forEach(objects::add);
        }
        return objects;
    }

    private void update(OdaLayer odaLayer, Collection<SceneObject> added, Collection<SceneObject> removed) {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        // Without a database or without changes nothing is drawn and no redisplay happens.
        if (Objects.isNull(odDbDatabase) || (added.isEmpty() && removed.isEmpty())) {
            return;
        }
        if (!removed.isEmpty()) {
            getOdaSelectionFactory().remove(odDbDatabase, odaLayer, removed);
        }
        if (!added.isEmpty()) {
            getOdaSelectionFactory().add(odDbDatabase, odaLayer, added);
        }
        // One display after both steps instead of one per step.
        OpenGLPainted.display(odDbDatabase);
    }
}
