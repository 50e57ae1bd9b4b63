/*
 * Loads the rack view's scene content in stages for a J2DRackView. Clearing empties each category
 * group but keeps the per-rack transform groups that carry an Instance as user data. loadSymbols
 * then fills exactly those empty groups with rack symbols and queues an installation task per
 * loaded rack plus a patches task. loadTextSceneSymbols then adds text symbols to every rack
 * group. Rack arrangement waits until the view is showing, using a one-shot resize listener.
 */
package de.daldavik.infocable.geom.j2d.model.rack.loader;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.model.loader.progress.UserModelLoaderProgress;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.db.rack.RackViewDatabaseMethods;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class J2DRackUserModelLoader extends J2DUserModelLoader {

    /**
     * View whose scene model, database and layout each stage uses.
     */
    private final J2DRackView j2DRackView;

    public J2DRackUserModelLoader(J2DRackView rackView, J2DNode userModelRoot) {
        super(userModelRoot);
        this.j2DRackView = rackView;
    }

    @Override
    public void loadUserModel(boolean firstClearUserModel, Resume resumeAfterModelLoad) {
        // Registers this loader with the shared progress monitor before the inherited loading
        // runs.
        UserModelLoaderProgress.getInstance().monitorProgress(this, 3);
        super.loadUserModel(firstClearUserModel, resumeAfterModelLoad);
    }

    protected void clearUserModel() {
        // Only J2DGroup children of the scene root are handled; other nodes are left untouched.
        Arrays.stream(getSceneRoot().getSceneGraphChildren())
                .filter(J2DGroup.class::isInstance)
                .forEach(childNode -> clearCategoryNode((J2DGroup) childNode));
    }

    private void clearCategoryNode(J2DGroup categoryGroup) {
        Optional.ofNullable(getRackViewCategory(categoryGroup))
                .ifPresent(rackViewCategory -> {
                    // Rack groups are emptied rather than removed so loadSymbols can refill them;
                    // all other categories lose all of their children.
                    if (rackViewCategory == FrontCategory.RootInstanceCategory) {
                        clearRackCategoryGroup(categoryGroup);
                    }
                    else {
                        categoryGroup.clear();
                    }
                });
    }

    private FrontCategory getRackViewCategory(J2DGroup categoryGroup) {
        try {
            // The group name must match a FrontCategory constant exactly; otherwise valueOf
            // throws, the error is logged and null is returned, which leaves that group uncleared.
            return Enum.valueOf(FrontCategory.class, categoryGroup.getName());
        }
        catch (RuntimeException ex) {
            Logger.getLogger(J2DRackUserModelLoader.class.getName())
                    .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    private void clearRackCategoryGroup(J2DGroup rackCategoryGroup) {
        Arrays.stream(rackCategoryGroup.getSceneGraphChildren())
                .filter(J2DTransformGroup.class::isInstance)
                .filter(childNode -> Objects.nonNull(childNode.getUserData()) && childNode.getUserData() instanceof Instance)
                .forEach(childNode -> ((J2DTransformGroup) childNode).clear());
    }

    @Override
    protected void loadSymbols() {
        // Collected before any symbol is added, so only racks that are empty at this point get
        // loaded.
        final List<J2DRackTransformGroup> j2DRackTransformGroups = collectEmptyRackTransformGroups(j2DRackView.getSceneModel().getRackGroup());
        // The scene model gets the view's database before racks and patches are loaded.
        j2DRackView.getSceneModel().setDatabase(j2DRackView.getDatabase());
        loadRacks(j2DRackTransformGroups);
        this.perform(new PatchesLoaderTask2D(j2DRackView));
        super.loadSymbols();
    }

    @Override
    protected void loadTextSceneSymbols() {
        final J2DGroup rackViewRoot = j2DRackView.getSceneModel().getRackGroup();
        // Unlike loadSymbols, this includes every rack transform group, whether filled or not.
        final Iterable<J2DRackTransformGroup> rackTransformGroups = Arrays.stream(rackViewRoot.getSceneGraphChildren())
                .filter(J2DRackTransformGroup.class::isInstance)
                .map(J2DRackTransformGroup.class::cast)
                .collect(Collectors.toList());
        this.perform(new TextSymbolLoaderTask2D(j2DRackView.getDatabase(), rackTransformGroups));
        super.loadTextSceneSymbols();
    }

    private List<J2DRackTransformGroup> collectEmptyRackTransformGroups(J2DGroup rackViewRoot) {
        return Arrays.stream(rackViewRoot.getSceneGraphChildren())
                .filter(J2DRackTransformGroup.class::isInstance)
                .map(J2DRackTransformGroup.class::cast)
                .filter(rackTransformGroup -> rackTransformGroup.getUserData() instanceof Instance && rackTransformGroup.countChildren() == 0)
                .collect(Collectors.toList());
    }

    private void loadRacks(List<J2DRackTransformGroup> j2DRackTransformGroups) {
        // If the view is not on screen yet, arrangement is deferred to its first resize.
        if (!j2DRackView.isShowing()) {
            j2DRackView.addComponentListener(createComponentListener(j2DRackView));
        }
        j2DRackTransformGroups.forEach(rackTransformGroup -> {
            try {
                loadRackSymbol(rackTransformGroup);
            }
            catch (IOException | CloneNotSupportedException | InterruptedException | SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
    }

    private ComponentListener createComponentListener(J2DRackView j2DRackView) {
        return new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                j2DRackView.arrangeRacks();
                // Removes itself after the first resize, so this listener arranges the racks only
                // once.
                j2DRackView.removeComponentListener(this);
            }
        };
    }

    private void loadRackSymbol(J2DRackTransformGroup rackTransformGroup) throws SQLException, IOException, CloneNotSupportedException, InterruptedException {
        final Instance rackInstance = (Instance) rackTransformGroup.getUserData();
        final RackViewDatabaseMethods rackViewDatabaseMethods = RackViewDatabaseMethods.getInstance(j2DRackView.getDatabase());
        final J2DInstance j2DRackInstance = rackViewDatabaseMethods.loadRackSymbol(rackInstance);
        // When no symbol comes back, the group stays empty and no installation task is queued.
        if (Objects.nonNull(j2DRackInstance)) {
            rackTransformGroup.setUserData(rackInstance);
            rackTransformGroup.addChild(j2DRackInstance);
            // Arranges the racks after each loaded rack while the view is visible; otherwise the
            // deferred listener does it.
            if (j2DRackView.isShowing()) {
                j2DRackView.arrangeRacks();
            }
            this.perform(new InstallationLoaderTask2D(j2DRackView.getDatabase(), j2DRackInstance));
        }
    }

    @Override
    public synchronized void interrupt() {
        // While the add-racks option is on, interrupt requests are ignored and loading continues.
        if (!RackViewOptions.getInstance().addRacks()) {
            super.interrupt(); // interrupt user model loader thread
        }
    }
}
