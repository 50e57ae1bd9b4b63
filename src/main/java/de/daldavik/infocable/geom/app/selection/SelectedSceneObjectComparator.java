package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;

import java.util.Comparator;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Package-private Utility-Klasse für Vergleiche von SelectedSceneobjects.
 */
class SelectedSceneObjectComparator implements Comparator<SceneObject> {

    //Konstruktor
    private SelectedSceneObjectComparator() {
    }

    /**
     * Lazy singleton via holder class: the instance is created on first call, and class
     * initialization makes that thread-safe without locking.
     */
    static SelectedSceneObjectComparator getInstance() {
        return SelectedSceneObjectComparatorHolder.INSTANCE;
    }

    private static class SelectedSceneObjectComparatorHolder {

        private static final SelectedSceneObjectComparator INSTANCE = new SelectedSceneObjectComparator();
    }

    @Override
    public int compare(SceneObject s1, SceneObject s2) {
        // Position ordering applies only when both objects are Translatable; in a mixed pair the
        // Translatable object sorts first, and only two non-Translatable objects compare by name.
        if ((s1 instanceof Translatable) && (s2 instanceof Translatable)) { //Translatable hat Vorrang vor dem Namensvergleich
            return getTranslatableComparator().compare((Translatable) s1, (Translatable) s2);
        } else if (s1 instanceof Translatable) {
            return -1;
        } else if (s2 instanceof Translatable) {
            return 1;
        } else {
            return getNetObjectComparator().compare(SceneObjectWizard.getNetObject(s1), SceneObjectWizard.getNetObject(s2));
        }
    }

    private Comparator<Translatable> getTranslatableComparator() {
        return (Translatable t1, Translatable t2)
                -> getPoint3dComparator().compare(t1.getTranslation(), t2.getTranslation());
    }

    private Comparator<Point3d> getPoint3dComparator() {
        //sortiere aufsteigend nach X, bei Gleichheit aufsteigend nach Y
        return (Point3d p1, Point3d p2) -> {
            //Gleichheit und Null-Test vorweg, 
            //damit der folgende Vergleich nicht NULLs getrennt behandeln muss.
            if (Objects.equals(p1, p2)) {
                // Equal points, or two nulls, count as equal before either side is dereferenced.
                return 0;
            } else if (Objects.isNull(p1)) {
                // A null translation sorts before any non-null one.
                return -1;
            } else if (Objects.isNull(p2)) {
                return 1;
            } else {
                // Only x and y decide the order; points differing only in z compare as 0, e.g.
                // (1,2,5) and (1,2,9).
                int rc = Double.compare(p1.x, p2.x);
                if (rc == 0) {
                    rc = Double.compare(p1.y, p2.y);
                }
                return rc;
            }
        };
    }

    private Comparator<NetObject> getNetObjectComparator() {
        return (NetObject n1, NetObject n2) -> {
            // Equal or both-null net objects compare as 0; otherwise a null net object sorts
            // first.
            if (Objects.equals(n1, n2)) {
                return 0;
            } else if (Objects.isNull(n1)) {
                return -1;
            } else if (Objects.isNull(n2)) {
                return 1;
            } else {
                // Name comparison ignores case, so "Abc" and "abc" tie; Objects.compare returns 0
                // when both names are the same reference, including both null.
                return Objects.compare(n1.getName(), n2.getName(), String.CASE_INSENSITIVE_ORDER);
            }
        };
    }

}
