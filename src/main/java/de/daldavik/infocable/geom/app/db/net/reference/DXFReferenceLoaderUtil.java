/*
 * Loads the drawing references of one scene root into its scene graph and keeps their views and
 * stored visibility in step. The constructor wraps the database and root in a
 * DXFReferenceLoaderImpl, whose cpf and etg ids select which references loadDXFReferenceNodes
 * reads. A reference that already holds a document is attached straight away. Otherwise a node is
 * registered, and the document is read now if visible, or on a new thread the first time it is
 * shown. Nodes are cached in DXFReferenceFactory, after a read the matching net views are
 * repainted, and showBounds swaps the DXF bounds nodes in net scene views.
 */
package de.daldavik.infocable.geom.app.db.net.reference;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphHierarchy;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.app.db.net.BoundsCategory;
import de.daldavik.infocable.geom.app.db.net.reference.res.DxfReferenceLoaderResourceUtil;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplier;
import de.daldavik.infocable.geom.app.model.symbol.BoundsSupplierNode;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.j2d.model.node.reference.J2DDXFReferenceNode;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.geom.util.SceneWizard;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DXFReferenceLoaderUtil {

    /**
     * Root of the scene: its locality decides write protection, new reference nodes are added
     * under it, and it is the key for the scene mediator lookup.
     */
    private final SceneObject seneRootObject;
    /**
     * Supplies the database and the cpf and etg ids used throughout; it is also set as the
     * reference loader of every document read here.
     */
    private final DXFReferenceLoaderImpl dxfReferenceLoader;

    /**
     * A null root fails at once with a NullPointerException; the database is passed on unchecked.
     */
    public DXFReferenceLoaderUtil(SceneObject seneRootObject, IfcaDatabase ifcaDatabase) {
        this.seneRootObject = Objects.requireNonNull(seneRootObject);
        this.dxfReferenceLoader = new DXFReferenceLoaderImpl(ifcaDatabase, seneRootObject);
    }

    public DXFReferenceLoaderImpl getDXFReferenceLoader() {
        return dxfReferenceLoader;
    }

    /**
     * Stores the visibility only when the locality's comp file is not write protected, the node
     * has a document and its instance belongs to this loader's cpf id; in any other case it
     * returns without doing anything.
     */
    public void saveDXFReferenceNodeVisibility(DXFReferenceNode dxfReferenceNode, boolean visible) {
        if (LocalityUtil.getCompFile(getLocality()).isWriteProtected()) {
            return;
        }
        IfcaDatabase db = dxfReferenceLoader.getDatabase();
        long cpfId = dxfReferenceLoader.getCpfId();
        if (Objects.nonNull(dxfReferenceNode.getDXFDocument())) {
            if (dxfReferenceNode.getInstance().getCpfId() == cpfId) {
                DXFReferenceMethods referenceMethods = DXFReferenceMethods.getInstance(db);
                // The update runs in its own transaction; any exception rolls it back and is
                // logged as SEVERE, not rethrown.
                try {
                    db.startTransaction();
                    referenceMethods.updateDxfReferenceVisibility(dxfReferenceNode.getDXFDocument(), cpfId, visible,
                            dxfReferenceNode.getInstance().getLogName());
                    db.commitTransaction();
                } catch (Exception ex) {
                    db.rollbackTransaction();
                    Logger.getLogger(DXFReferenceLoaderUtil.class.getName()).log(Level.SEVERE,
                            ex.getLocalizedMessage(), ex);
                }
            }
        }
    }

    public void loadDXFReferenceNodes() throws InterruptedException {
        // A cpf id of zero or below means no references are read at all.
        if (dxfReferenceLoader.getCpfId() > 0L) {
            try {
                DXFReferenceMethods referenceMethods = DXFReferenceMethods.getInstance(dxfReferenceLoader.getDatabase());
                for (DrawingReference dxfReference : referenceMethods.getDrawingReferences(dxfReferenceLoader.getCpfId(),
                        dxfReferenceLoader.getEtgId())) {
                    if (Objects.isNull(dxfReference.getDocument())) {
                        dxfDocumentLazyLoad(dxfReference);
                    } else {
                        addDXFReferenceNodeToSceneGraph(dxfReference);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    private Locality getLocality() {
        return LocalityUtil.getSceneRootLocality(seneRootObject);
    }

    /**
     * The node is registered before the read so it exists even while the reference is hidden;
     * visible references are read on the calling thread, hidden ones wait for their first show.
     */
    private void dxfDocumentLazyLoad(DrawingReference dxfReference) {
        IfcaDatabase db = dxfReferenceLoader.getDatabase();
        DXFDocument dxfDocument = DXFReferenceFactory.getFactory(db, DXFReferenceFactory.class)
                .getDXFDocumentOrigin(dxfReference);
        addDXFReferenceNodeToFactory(dxfReference, dxfDocument);
        if (dxfReference.isVisible()) {
            loadDXFDocument(dxfReference, dxfDocument);
        } else {
            dxfReference.addVisibility(new LazyDocumentLoader(dxfReference, dxfDocument));
        }
    }
    
    /**
     * Only J2D nodes are attached to the mediator; other node kinds stay in the factory only.
     */
    private void addDXFReferenceNodeToSceneGraph(DrawingReference dxfReference) {
        DXFReferenceNode dxfReferenceNode = addDXFReferenceNodeToFactory(dxfReference, (DXFDocument) dxfReference.getDocument());
        if (dxfReferenceNode instanceof J2DDXFReferenceNode) {
            addJ2DDXFReferenceNode((J2DDXFReferenceNode) dxfReferenceNode);
        }
    }

    private void addJ2DDXFReferenceNode(J2DDXFReferenceNode j2DDXFReferenceNode) {
        // When the root is not a J2DNode or no mediator is found, the node is not attached and no
        // view is repainted.
        getSceneGraphMediator().ifPresent(sceneMediator -> {
            sceneMediator.addChild(j2DDXFReferenceNode);
            revalidateRepaintJ2DNetViews();
        });
    }

    private Optional<SceneMediator> getSceneGraphMediator() {
        IfcaDatabase db = dxfReferenceLoader.getDatabase();
        SceneUserModelDataFactory modelFactory = SceneUserModelDataFactory.getFactory(db, SceneUserModelDataFactory.class);
        if (seneRootObject instanceof J2DNode) {
            return Optional.ofNullable(modelFactory.getSceneGraphMediator((J2DNode) seneRootObject));
        }
        return Optional.empty();
    }

    /**
     * Returns the cached node when the factory has one; only when the lookup gives null is a node
     * created under the root via SceneWizard and registered, so repeated calls for one reference
     * reuse it.
     */
    private DXFReferenceNode addDXFReferenceNodeToFactory(DrawingReference dxfReference, DXFDocument dxfDocument) {
        DXFReferenceNode dxfReferenceNode = getDXFReferenceNodeFromFactory(dxfReference);
        if (Objects.isNull(dxfReferenceNode)) {
            IfcaDatabase db = dxfReferenceLoader.getDatabase();
            dxfReferenceNode = SceneWizard.getInstance(db).addDXFReferenceNode(this.seneRootObject, dxfReference, dxfDocument);
            DXFReferenceFactory.getFactory(db, DXFReferenceFactory.class).addDXFReferenceNode(dxfReferenceNode);
        }
        return dxfReferenceNode;
    }

    private DXFReferenceNode getDXFReferenceNodeFromFactory(DrawingReference dxfReference) {
        IfcaDatabase db = dxfReferenceLoader.getDatabase();
        return DXFReferenceFactory.getFactory(db, DXFReferenceFactory.class).getDXFReferenceNode(
                J2DDXFReferenceNode.class, dxfReference);
    }

    /**
     * Reads only when the reference has no document yet and returns true only after a successful
     * read. The document and loader are set before reading, so a second call, such as a lazy
     * thread racing a direct call, sees a document and returns false. On an IO, SQL or null
     * pointer failure the document stays attached, an error dialog is shown, and false is
     * returned.
     */
    public boolean loadDXFDocument(DrawingReference dxfReference, DXFDocument dxfDocument) {
        if (dxfReference.getDocument() == null) {
            dxfDocument.setReferenceLoader(dxfReferenceLoader);
            dxfReference.setDocument(dxfDocument);
            try {
                Database db = dxfReferenceLoader.getDatabase();
                DXFReferenceMethods referenceMethods = DXFReferenceMethods.getInstance(db);
                referenceMethods.readDXFDocument(dxfReference, DxfReferenceLoaderResourceUtil.getString("8e151fdb-628c-4e13-a908-77a6d44314ee"));
                invalidateDrawingReference(dxfReference);
                return true;
            } catch (IOException | NullPointerException | SQLException ex) {
                exceptionHandler(dxfReference, ex);
                return false;
            }
        }
        return false;
    }

    /**
     * The reference is invalidated first, then views are repainted once for each J2D node found,
     * so two J2D nodes for one reference repaint the views twice.
     */
    public void invalidateDrawingReference(DrawingReference dxfReference) {
        dxfReference.invalidate();
        for (DXFReferenceNode dxfReferenceNode : getDXFReferenceNodesFromFactory(dxfReference)) {
            if (dxfReferenceNode instanceof J2DDXFReferenceNode) {
                revalidateRepaintJ2DNetViews();
            }
        }
    }

    private Iterable<DXFReferenceNode> getDXFReferenceNodesFromFactory(DrawingReference dxfReference) {
        IfcaDatabase db = dxfReferenceLoader.getDatabase();
        return DXFReferenceFactory.getFactory(db, DXFReferenceFactory.class).getDXFReferenceNodes(dxfReference);
    }

    private void revalidateRepaintJ2DNetViews() {
        // Only net views whose cpf id and etg id both equal the loader's are repainted.
        SceneViewObserver.getInstance().stream(J2DNetView.class)
                .filter(j2dNetView -> j2dNetView.getCpfId() == dxfReferenceLoader.getCpfId() && j2dNetView.getEtgId() == dxfReferenceLoader.getEtgId())
                .forEach(J2DIfcaImageView::revalidateRepaint);
    }

    /**
     * The dialog is parented on the first window Window.getWindows() returns; the message is a
     * resource prefix joined to the log name, then the name and the exception text on their own
     * lines. It is logged as WARNING without the stack trace.
     */
    private void exceptionHandler(DrawingReference dxfReference, Throwable ex) {
        Window[] wins = Window.getWindows();
        String message = String.format("%s%s\n%s\n%s",
                DxfReferenceLoaderResourceUtil.getString("a5327a8c-d95c-4d06-b165-266a2bf31ccb"),
                dxfReference.getLogName(), dxfReference.getName(), ex.getLocalizedMessage());
        SwingUtil.showErrorDialog(wins[0], message);
        Logger.getLogger(DXFReferenceLoaderUtil.class.getName()).log(Level.WARNING, message);
    }

    /**
     * For every net scene view whose root is a SceneGraphNode with the same user data as
     * userModelRoot, the old DXF bounds nodes are removed before one node per supplier is added,
     * so repeated calls do not pile up bounds. With no suppliers the call only clears them.
     */
    public void showBounds(SceneGraphNode userModelRoot, BoundsSupplier... boundsSuppliers) {
        SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net)
                .map(viewPanel -> viewPanel.getSceneRoot())
                .filter(Objects::nonNull)
                .filter(sceneRoot -> Objects.equals(sceneRoot.getUserData(), userModelRoot.getUserData())
                && (sceneRoot instanceof SceneGraphNode))
                .map(SceneGraphNode.class::cast)
                .forEach(sceneRootNode -> {
                    removeBoundsObjectSupplier(sceneRootNode);
                    addBoundsObjectSupplier(sceneRootNode, boundsSuppliers);
                });
    }

    /**
     * Only children of the BOUNDS category whose supplier is a DXFReferenceNode are removed; nodes
     * from other bounds suppliers stay. Without a BOUNDS category node nothing happens.
     */
    private void removeBoundsObjectSupplier(SceneGraphNode userModelRoot) {
        Predicate<SceneObject> predicate
                = (SceneObject sceneGraphNode) -> (sceneGraphNode instanceof BoundsSupplierNode)
                && (((BoundsSupplierNode) sceneGraphNode).getBoundsSupplier() instanceof DXFReferenceNode);
        SceneViewUtil.getSceneCategoryNode(userModelRoot, BoundsCategory.BOUNDS)
                .map(SceneGraphHierarchy::getSceneGraphChildren).ifPresent(children -> {
                    Arrays.stream(children).filter(predicate).forEach(SceneGraphHierarchy::removeFromSceneGraphParent);
                });
    }

    private void addBoundsObjectSupplier(SceneGraphNode userModelRoot, BoundsSupplier[] boundsSuppliers) {
        SceneWizard sceneGraphWizard = SceneWizard.getInstance(dxfReferenceLoader.getDatabase());
        Arrays.stream(boundsSuppliers).forEach(dxfReferenceNode -> {
            sceneGraphWizard.addBoundsSupplierNode(userModelRoot, dxfReferenceNode);
        });
    }

    /**
     * Visibility hook placed on a hidden reference; it reacts only when the reference becomes
     * visible and ignores hiding.
     */
    private class LazyDocumentLoader implements Visibility {

        private final DrawingReference dxfReference;
        private final DXFDocument dxfDocument;

        private LazyDocumentLoader(DrawingReference reference, DXFDocument document) {
            this.dxfReference = Objects.requireNonNull(reference);
            this.dxfDocument = Objects.requireNonNull(document);
        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                // Removing itself first means later visibility changes do not start a second load
                // for the same reference.
                dxfReference.removeVisibility(this);
                new LoadDxfReferenceThread(dxfReference, dxfDocument, LazyDocumentLoader.class.getName() + "#loadDxfReference").start();
            }
        }
    }

    /**
     * The load result is dropped; failures surface only through exceptionHandler, which then runs
     * on the background thread.
     */
    private Runnable createRunnable(DrawingReference dxfReference, DXFDocument dxfDocument) {
        return () -> loadDXFDocument(dxfReference, dxfDocument);
    }

    /**
     * Inner class so its constructor can reach createRunnable of the enclosing loader; the
     * runnable is the whole body of the thread.
     */
    private class LoadDxfReferenceThread extends Thread {

        private LoadDxfReferenceThread(DrawingReference dxfReference, DXFDocument dxfDocument, String name) {
            super(DXFReferenceLoaderUtil.this.createRunnable(dxfReference, dxfDocument), name);
        }
    }
}
