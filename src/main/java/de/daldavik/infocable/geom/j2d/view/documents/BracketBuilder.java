package de.daldavik.infocable.geom.j2d.view.documents;

import de.daldavik.infocable.database.methods.document.AttachmentMethods;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.util.IfcaSceneObject;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;

import java.awt.Dimension;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Base for per-scene-type bracket builders; subclasses keep their own per-view state and place the
 * symbols.
 */
public abstract class BracketBuilder<T extends J2DIfcaView> {

    /**
     * Adds the netView to the builder.
     *
     * @param netView The netView to be added.
     */
    public abstract void addView(T netView);

    /**
     * Removes the netView from the builder.
     *
     * @param netView The netView to be removed.
     */
    public abstract void removeView(T netView);

    /**
     * Is the netView new in the builder or not.
     *
     * @param netView The netView to check for.
     * @return True if the netView is already in the builder. False if it's a
     * new netView in the builder.
     */
    public abstract boolean hasView(T netView);

    /**
     * Add the brackets to the netView and collect the calculated brackets.
     *
     * @param netView The netView which loads the J2DDocuments.
     */
    public abstract void buildBrackets(T netView);

    /**
     * Returns a absolut Point3d on which the attachment symbol is to be created.
     *
     * @param j2dIfca The NetObject a J2DDocument should be created.
     * @param symbolDimension Which shape would the attachment symbol have
     * @param netView The Net in which the J2DDocument will be created.
     * @return An absolute Point3d for the netView.
     */
    protected abstract Point3d getAttachmentSymbolPoint(J2DIfca j2dIfca, Dimension symbolDimension, T netView);

    /**
     * Creates as many J2Ddocument symbols of the same type as it is necessary.
     *
     * @param netView A NetView to calculate the base point for.
     * @param j2dIfca The NetObject the J2DDocument should reference.
     * @param symbolScale Which symbol is there for the size and shape.
     *
     * @return Nodes of the finished J2DDocument (Catalog or instance).
     */
    protected java.util.List<J2DDocument> createJ2dDocumentAtPoint(T netView, J2DIfca j2dIfca, AttachmentSymbolScale symbolScale) {

        // Holds at most two nodes: one catalog bracket and one instance bracket for the same net
        // object.
        java.util.List<J2DDocument> docNodes = new ArrayList<>(2);
        final AttachmentMethods documentMethods = AttachmentMethods.getInstance(netView.getDatabase());
        try {
            final NetObject netObject = j2dIfca.getInstance();
            // Passed to both nodes as their child list; it is created empty here, so both brackets
            // share the same initially empty collection.
            Collection<Attachment> childDocuments = new ArrayList<>(2);
            Collection<Attachment> documents = documentMethods.getAttachmentsOfNetObject(netObject);
            Collection<Attachment> catalogDocs = documents.stream()
                    .filter(doc -> doc.getAttachmentType() == AttachmentType.CATALOG)
                    .collect(Collectors.toList());
            // A bracket is only created for a type that has at least one attachment, so an object
            // without catalog documents gets no catalog node.
            if (catalogDocs.size() > 0) {
                docNodes.add(new J2DDocument(catalogDocs, childDocuments, netObject, AttachmentType.CATALOG, symbolScale));
            }

            Collection<Attachment> instanceDocs = documents.stream()
                    .filter(doc -> doc.getAttachmentType() == AttachmentType.INSTANCE)
                    .collect(Collectors.toList());
            if (instanceDocs.size() > 0) {
                docNodes.add(new J2DDocument(instanceDocs, childDocuments, netObject, AttachmentType.INSTANCE, symbolScale));
            }

        } catch (SQLException ex) {
            // The logger is named after J2DDocumentLoader, not this class.
            Logger.getLogger(J2DDocumentLoader.class.getName()).log(Level.SEVERE, null, ex);
        }

        return docNodes;
    }

    /**
     * Collects schon generierten Brackets aus dem SzeneGraph.
     *
     * @param netView der View für den die Klammern im SzeneGraph gesucht
     * werden.
     * @return Liste aller schon erzeugten Klammern.
     */
    protected Collection<J2DDocument> collectBracketsFromView(T netView) {
        // Gathers every ATTACHMENT scene object under the scene root; the cast below assumes each
        // one is a J2DDocument.
        final IfcaSceneObjectCollector documentsSceneObject = new IfcaSceneObjectCollector(IfcaSceneObject.ATTACHMENT);
        documentsSceneObject.collect(netView.getSceneModel().getSceneRoot());
        return documentsSceneObject.getDocumentSceneObjects().stream()
                .map(J2DDocument.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Checks if the J2DDocument has any child of type instance or not.
     *
     * @param docNode The node to check children for.
     * @return False if there is no child but true if there is any child of type
     * instance.
     */
    protected boolean hasAnyChildInstanceDocument(J2DDocument docNode) {
        boolean hasInstance = false;
        // When the node has child documents, its own documents are added to a copy of them; the
        // child collection, shared with the sibling bracket, stays as it is.
        Collection<Attachment> docs = docNode.getChildrensDocuments();
        if (docs.isEmpty()) {
            docs = docNode.getDocuments();
        } else {
            docs = new ArrayList<>(docs);
            docs.addAll(docNode.getDocuments());
        }

        // An empty combined collection yields false.
        if (!docs.isEmpty()) {
            for (Attachment doc : docs) {
                if (doc.getAttachmentType() == AttachmentType.INSTANCE) {
                    hasInstance = true;
                }
            }
        }
        return hasInstance;
    }

    /**
     * Checks if the J2DDocument has any child of type catalog or not.
     *
     * @param docNode The node to check children for.
     * @return False if there is no child but true if there is any child of type
     * catalog.
     */
    protected boolean hasAnyChildCatalogDocument(J2DDocument docNode) {
        boolean hasCatalog = false;
        // Same merge as in the instance check: own documents are added to a copy of the child
        // collection when it is not empty.
        Collection<Attachment> docs = docNode.getChildrensDocuments();
        if (docs.isEmpty()) {
            docs = docNode.getDocuments();
        } else {
            docs = new ArrayList<>(docs);
            docs.addAll(docNode.getDocuments());
        }

        if (!docs.isEmpty()) {
            for (Attachment doc : docs) {
                if (doc.getAttachmentType() == AttachmentType.CATALOG) {
                    hasCatalog = true;
                }
            }
        }
        return hasCatalog;
    }
}
