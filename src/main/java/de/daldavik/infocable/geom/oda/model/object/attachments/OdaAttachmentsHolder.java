/*
 * Mixin whose default methods forward every attachment operation to the OdaAttachmentsSupport
 * returned by getSupport. Implementers therefore supply only that one object.
 */
package de.daldavik.infocable.geom.oda.model.object.attachments;

import java.util.Collection;

public interface OdaAttachmentsHolder {
    
    default Collection<OdaAttachments> getOdaAttachments() {
        return getSupport().getOdaAttachments();
    }
    
    default void addOdaAttachments(OdaAttachments odaAttachments) {
        getSupport().addOdaAttachments(odaAttachments);
    }
    
    default boolean removeOdaAttachments(OdaAttachments odaAttachments) {
        return getSupport().removeOdaAttachments(odaAttachments);
    }
    
    default Iterable<OdaAttachments> removeAll() {
        return getSupport().removeAll();
    }
    
    /**
     * Each default method calls this once per invocation and works on the support it returns.
     */
    OdaAttachmentsSupport getSupport();
}
