/*
 * Keeps a parent's OdaAttachments in a list, with every access synchronized on the list itself. It
 * returns itself as its own support, so it can serve directly as an OdaAttachmentsHolder. Adding
 * ignores duplicates, reading returns a snapshot copy, and removeAll hands out a lazy Iterable
 * whose iterator removes elements as it goes.
 */
package de.daldavik.infocable.geom.oda.model.object.attachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class OdaAttachmentsSupport implements OdaAttachmentsHolder {
    
    /**
     * Initial capacity 2; this list also serves as the lock for every access.
     */
    private final ArrayList<OdaAttachments> odaAttachmentsList = new ArrayList<>(2);
    
    @Override
    public boolean removeOdaAttachments(OdaAttachments odaAttachments){
        synchronized(this.odaAttachmentsList){
            return this.odaAttachmentsList.remove(odaAttachments);
        }
    }
    
    @Override
    public void addOdaAttachments(OdaAttachments odaAttachments){
        synchronized(this.odaAttachmentsList){
            // Duplicates are judged by OdaAttachments.equals, so a second symbol wrapping the same
            // Attachments is not added.
            if(!this.odaAttachmentsList.contains(odaAttachments)){
                this.odaAttachmentsList.add(odaAttachments);
            }
        }
    }
    
    @Override
    public Collection<OdaAttachments> getOdaAttachments() {
        synchronized(this.odaAttachmentsList){
            // Returns a copy so callers can iterate without the lock while other threads add or
            // remove.
            return new ArrayList<>(odaAttachmentsList);
        }
    }
    
    @Override
    public Iterable<OdaAttachments> removeAll() {
        // The lock covers creating the Iterable; the iterator's hasNext and next take the same
        // lock on each call.
        synchronized(this.odaAttachmentsList){
            // iterating drains the list
            return () ->  new Iterator<OdaAttachments>(){

                @Override
                public boolean hasNext() {
                    synchronized(odaAttachmentsList){
                        return !odaAttachmentsList.isEmpty();
                    }
                }

                @Override
                public OdaAttachments next() {
                    synchronized(odaAttachmentsList){
                        // Checked again under the lock, because another thread may empty the list
                        // between hasNext and next.
                        if(odaAttachmentsList.isEmpty()){
                            throw new NoSuchElementException();
                        }
                        // Each call removes the head, so the list is empty once iteration ends.
                        // Iterating the same Iterable again yields only elements added since.
                        return odaAttachmentsList.remove(0);
                    }
                }
            };
        }
    }

    @Override
    public OdaAttachmentsSupport getSupport() {
        // Returning itself lets the overrides above serve callers that go through getSupport.
        return OdaAttachmentsSupport.this;
    }
}
