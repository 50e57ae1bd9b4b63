/*
 * Keeps, for each DrawingReference, one DXFDocument and a list of DXFReferenceNode objects on top
 * of the IfcaFactory base. Both maps are keyed by DrawingReference equality and create an entry on
 * first lookup, so the getters never return a null document or list. Removing the last node of a
 * reference drops its list, and clear() empties both maps after the base reset.
 */
package de.daldavik.infocable.geom.app.db.net.reference;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class DXFReferenceFactory extends IfcaFactory {

    private final Map<DrawingReference, DXFDocument> dxfDocumentOrigins = new HashMap<>(2);

    private final Map<DrawingReference, Collection<DXFReferenceNode>> dxfReferencesNodeOrigins
            = new HashMap<>(2);

    public DXFReferenceFactory(IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        super.clear();
        Stream.of(dxfDocumentOrigins, dxfReferencesNodeOrigins)
                .filter(Objects::nonNull)
                .forEach(Map::clear);
    }

    /**
     * Returns the same document instance for a reference until clear() runs; the first call stores
     * a new empty DXFDocument.
     */
    public DXFDocument getDXFDocumentOrigin(DrawingReference dxfReference) {
        DXFDocument dxfDocumentOrigin  = dxfDocumentOrigins.get(dxfReference);
        if (Objects.isNull(dxfDocumentOrigin)) {
            dxfDocumentOrigin = new DXFDocument();
            dxfDocumentOrigins.put(dxfReference, dxfDocumentOrigin);
        }
        return dxfDocumentOrigin;
    }

    /**
     * Removes one occurrence of the node without creating a list for an unknown reference; once
     * the list is empty its map entry goes, so a later lookup starts a fresh list.
     */
    public void removeDXFReferenceNode(DXFReferenceNode dxfReferenceNode) {
        if (validateDXFReferenceNode(dxfReferenceNode)) {
            DrawingReference dxfReference = dxfReferenceNode.getInstance();
            Optional.ofNullable(dxfReferencesNodeOrigins.get(dxfReference))
                    .ifPresent((dxfReferenceNodes) -> {
                        dxfReferenceNodes.remove(dxfReferenceNode);
                        if (dxfReferenceNodes.isEmpty()) {
                            dxfReferencesNodeOrigins.remove(dxfReference);
                        }
                    });
        }
    }

    /**
     * validateDXFReferenceNode returns true for every node, so each call appends, and the
     * ArrayList keeps the node twice if it is added twice.
     */
    public void addDXFReferenceNode(DXFReferenceNode dxfReferenceNode) {
        if (validateDXFReferenceNode(dxfReferenceNode)) {
            DrawingReference dxfReference = dxfReferenceNode.getInstance();
            getDXFReferenceNodes(dxfReference).add(dxfReferenceNode);
        }
    }

    private boolean validateDXFReferenceNode(DXFReferenceNode dxfReferenceNode) {
        return true;
    }

    /**
     * Returns the first node, in insertion order, that is an instance of classT, or null; looking
     * up an unknown reference leaves an empty list stored for it.
     */
    public <T extends DXFReferenceNode> T getDXFReferenceNode(Class<T> classT, DrawingReference dxfReference) {
        return getDXFReferenceNodes(dxfReference).stream()
                .filter(classT::isInstance)
                .findFirst()
                .map(classT::cast)
                .orElse(null);
    }

    Collection<DXFReferenceNode> getDXFReferenceNodes(DrawingReference dxfReference) {
        Collection<DXFReferenceNode> dxfReferenceNodes  = dxfReferencesNodeOrigins.get(dxfReference);
        if (Objects.isNull(dxfReferenceNodes)) {
            dxfReferenceNodes = new ArrayList<>(2);
            dxfReferencesNodeOrigins.put(dxfReference, dxfReferenceNodes);
        }
        return dxfReferenceNodes;
    }

}
