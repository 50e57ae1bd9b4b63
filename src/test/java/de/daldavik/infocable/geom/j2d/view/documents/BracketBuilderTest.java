/*
 * Builds a catalogue bracket and an instance bracket over one mutable collection of child
 * documents that holds a single instance attachment. The net bracket builder is asked several
 * times whether each bracket has child instance or child catalogue documents. The shared
 * collection must come out with the same content, so none of the checks may add to it or remove
 * from it.
 */
package de.daldavik.infocable.geom.j2d.view.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The child document checks of the brackets: a catalog and an instance bracket of one object that
 * share their child documents.
 */
class BracketBuilderTest {

    /**
     * An attachment with the given id and type, the title "doc" and a file name such as "a1.pdf".
     * The other arguments are null.
     */
    private static Attachment attachment(long id, AttachmentType attachmentType) {
        return new Attachment(id, null, attachmentType, null, "doc", "a" + id + ".pdf");
    }

    @Test
    void checkingTheChildDocumentsLeavesTheSharedChildDocumentsAsTheyAre() {
        Attachment instanceDoc = attachment(1, AttachmentType.INSTANCE);
        Attachment catalogDoc = attachment(2, AttachmentType.CATALOG);
        // A mutable list that both brackets share: if a check changed it, the other bracket and
        // the last assertion would see the change.
        Collection<Attachment> childDocuments = new ArrayList<>(List.of(instanceDoc));
        J2DDocument catalogBracket = new J2DDocument(List.of(catalogDoc), childDocuments, null, AttachmentType.CATALOG, AttachmentSymbolScale.NET_INSTANCE_SCALE);
        J2DDocument instanceBracket = new J2DDocument(List.of(instanceDoc), childDocuments, null, AttachmentType.INSTANCE, AttachmentSymbolScale.NET_INSTANCE_SCALE);
        NetBracketBuilder builder = NetBracketBuilder.getInstance();

        assertTrue(builder.hasAnyChildInstanceDocument(catalogBracket));
        // Asking a second time must give the same answer, so the first check must not have used up
        // the instance attachment.
        assertTrue(builder.hasAnyChildInstanceDocument(catalogBracket));
        // The instance bracket's children hold only an INSTANCE attachment, and the builder
        // reports no catalogue child for it.
        assertFalse(builder.hasAnyChildCatalogDocument(instanceBracket));
        assertTrue(builder.hasAnyChildCatalogDocument(catalogBracket));
        // The list still holds just the instance attachment after all four checks.
        assertEquals(List.of(instanceDoc), childDocuments);
    }
}
