/*
 * Lets the entities of a block table record be walked lazily through a kernel object iterator, or
 * gathered into a list or stream, and erases objects while telling the graphics model. getIterable
 * wraps the kernel iterator in a Java Iterator. The list and stream methods run one full iteration
 * right away, so each call opens the entities again in the given mode. eraseOdDbObject opens the
 * owner before erasing and hands it to OdGsModelNotification.onErased.
 */
package de.daldavik.oda.core.db.util;

import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

/**
 * Walks over and erases the entities of block table records.
 */
public interface OdDbEntityIterable {

    /**
     * @return the entities of the record, opened in the given mode while iterating; erased ones
     *         are skipped
     */
    static Iterable<OdDbEntity> getIterable(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode) {
        // Each call of iterator() on the returned Iterable builds a new kernel iterator set to the
        // start, so the Iterable can be walked more than once.
        return () -> new Iterator<OdDbEntity>() {

            private final OdDbObjectIterator iterator = start(odDbBlockTableRecord);

            private OdDbObjectIterator start(OdDbBlockTableRecord record) {
                OdDbObjectIterator objectIterator = record.newIterator();
                objectIterator.start();
                return objectIterator;
            }

            @Override
            public boolean hasNext() {
                return !iterator.done();
            }

            @Override
            public OdDbEntity next() {
                if (iterator.done()) {
                    throw new NoSuchElementException();
                }
                // The current entity is read before step() advances, so the first entity is
                // returned and none is skipped.
                OdDbEntity entity = iterator.entity(openMode);
                iterator.step();
                return entity;
            }
        };
    }

    /**
     * @return the entities of the record
     */
    default List<OdDbEntity> odDbEntities(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode) {
        List<OdDbEntity> entities = new ArrayList<>(8);
        // forEach drains the whole iteration at once, so the list holds every entity the iterator
        // yields, each opened in openMode.
        getIterable(odDbBlockTableRecord, openMode).forEach(entities::add);
        return entities;
    }

    /**
     * @return the entities of the record
     */
    default List<OdDbEntity> getOdDbEntities(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode) {
        return odDbEntities(odDbBlockTableRecord, openMode);
    }

    default Stream<OdDbEntity> streamOdDbEntities(OdDbBlockTableRecord odDbBlockTableRecord, OpenMode openMode) {
        // The stream is built from the finished list, not from the lazy iterator.
        return odDbEntities(odDbBlockTableRecord, openMode).stream();
    }

    /**
     * Erases the object and tells the graphics model of its owner.
     */
    default void eraseOdDbObject(OdaMemoryTransaction odaMemoryTransaction, OdDbObject odDbObject) {
        // An object that is already erased is left alone, so no second erase or notification
        // happens.
        if (!odDbObject.isErased()) {
            // The owner is opened while the object is still live, so it can be passed to onErased;
            // a null or invalid owner id gives null.
            OdDbObject owner = (odDbObject.ownerId() != null && odDbObject.ownerId().isValid())
                    ? odDbObject.ownerId().safeOpenObject(OpenMode.kForWrite) : null;
            odDbObject.erase();
            OdGsModelNotification.onErased(odDbObject, owner);
        }
    }
}
