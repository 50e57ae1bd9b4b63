/*
 * Rack-view scene model whose root holds one group per front category, looked up by the category's
 * ordinal. The root set in the constructor stays for the model's life: later setSceneRoot calls
 * never replace it and only empty groups beneath it.
 */
package de.daldavik.infocable.geom.j2d.model.rack;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;

import java.awt.Graphics2D;
import java.util.Objects;
import java.util.Optional;

public class J2DRackViewModel extends J2DIfcaModel {

    /**
     * True until the first non-null root is accepted; it is already true when the constructor
     * calls setSceneRoot.
     */
    private boolean init = true;

    public J2DRackViewModel() {
        super(SceneType.Rack);
        final J2DRackSceneGraphRoot sceneGraphRoot = new J2DRackSceneGraphRoot(this.getClass().getSimpleName());
        this.setSceneRoot(sceneGraphRoot); // set view model root node
    }

    @Override
    public void setSceneRoot(J2DNode newSceneGraphRoot) {
        // Null clears the document, patch and rack content but keeps the root.
        if (Objects.isNull(newSceneGraphRoot)) {
            clearRackViewModel();
        }
        else if (init) {
            init = false;
            super.setSceneRoot(newSceneGraphRoot);
        }
        else if (!Objects.equals(this.getSceneRoot(), newSceneGraphRoot)) {
            Optional.ofNullable(this.getRackGroup()).ifPresent(J2DGroup::clear); // do not clear view model root node
        }
    }

    private void clearRackViewModel() {
        Optional.ofNullable(this.getDocumentGroup()).ifPresent(J2DGroup::clear); // do not clear view model root node
        Optional.ofNullable(this.getPatchGroup()).ifPresent(J2DGroup::clear); // do not clear view model root node
        // The rack groups themselves stay; each child of the rack group must be a
        // J2DTransformGroup and is emptied.
        Optional.ofNullable(this.getRackGroup()).map(J2DGroup::iterator)
                .ifPresent(j2DNodeIterator -> j2DNodeIterator.forEachRemaining(node -> ((J2DTransformGroup) node).clear()));

    }

    @Override
    public void paint(Graphics2D g) {
        super.paint(g);
    }

    public J2DGroup getPatchGroup() {
        return this.getRackViewCategory(FrontCategory.PpvCategory);
    }

    public J2DGroup getDocumentGroup() {
        return this.getRackViewCategory(FrontCategory.DocumentCategory);
    }

    public J2DGroup getRackGroup() {
        return this.getRackViewCategory(FrontCategory.RootInstanceCategory);
    }

    public J2DGroup getRackViewCategory(FrontCategory rackViewCategory) {
        // Returns null when there is no root or the root has too few children; for example,
        // ordinal 2 needs at least three children.
        return (J2DGroup) Optional.ofNullable(this.getSceneRoot())
                .filter(root -> ((J2DGroup) root).countChildren() > rackViewCategory.ordinal())
                .map(root -> ((J2DGroup) root).getChild(rackViewCategory.ordinal())).orElse(null);
    }
}
