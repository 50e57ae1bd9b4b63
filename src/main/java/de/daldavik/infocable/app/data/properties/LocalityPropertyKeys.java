/*
 * Keeps four locality collections per record: localities, new localities, path-way localities and
 * new path-way localities. Each add method reads the stored collection, or starts an ArrayList of
 * capacity 2 if none is stored. It appends the locality only if contains reports it absent, and
 * then stores the collection again. Each getter returns the stored collection, or an empty
 * immutable list when the key was never set.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public interface LocalityPropertyKeys extends DataProperties {

    public static DataPropertyKey<Collection<Locality>> LOCALITY = ()-> LocalityPropertyKeys.class+"#LOCALITY";
    public static DataPropertyKey<Collection<Locality>> NEW_LOCALITY = ()-> LocalityPropertyKeys.class+"#NEW_LOCALITY";
    public static DataPropertyKey<Collection<Locality>> PATH_WAY_LOCALITY = ()-> LocalityPropertyKeys.class+"#PATH_WAY_LOCALITY";
    public static DataPropertyKey<Collection<Locality>> NEW_PATH_WAY_LOCALITY = ()-> LocalityPropertyKeys.class+"#NEW_PATH_WAY_LOCALITY";

    default  void addLocality(Locality l){
        // The new list is built even when a collection is already stored, because orElse evaluates
        // its argument eagerly.
        Collection<Locality> localityCollection = getProperty(LOCALITY).orElse(new ArrayList<>(2));
        // Adding the same locality twice leaves one entry: the second call finds it by equals and
        // stores nothing.
        if(!localityCollection.contains(l)){
            localityCollection.add(l);
            setProperty(LOCALITY, localityCollection);
        }
    }

    default Collection<Locality> getLocalities(){
        // The empty list from Collections.emptyList throws on add, so callers must use addLocality
        // rather than mutate this result.
        return getProperty(LOCALITY).orElse(Collections.emptyList());
    }

    default  void addNewLocality(Locality l){
        Collection<Locality> newLocalityCollection = getProperty(NEW_LOCALITY).orElse(new ArrayList<>(2));
        if(!newLocalityCollection.contains(l)){
            newLocalityCollection.add(l);
            setProperty(NEW_LOCALITY, newLocalityCollection);
        }
    }

    default Collection<Locality> getNewLocalities(){
        return getProperty(NEW_LOCALITY).orElse(Collections.emptyList());
    }

    default void addPathWayLocality(Locality l){
        Collection<Locality> pathCollection = getProperty(PATH_WAY_LOCALITY).orElse(new ArrayList<>(2));
        if(!pathCollection.contains(l)){
            pathCollection.add(l);
            setProperty(PATH_WAY_LOCALITY, pathCollection);
        }
    }

    default Collection<Locality> getPathWayLocality(){
        return getProperty(PATH_WAY_LOCALITY).orElse(Collections.emptyList());
    }

    default  void addNewPathWayLocality(Locality l){
        Collection<Locality> newPathWayPath = getProperty(NEW_PATH_WAY_LOCALITY).orElse(new ArrayList<>(2));
        if(!newPathWayPath.contains(l)){
            newPathWayPath.add(l);
            setProperty(NEW_PATH_WAY_LOCALITY, newPathWayPath);
        }
    }

    default Collection<Locality> getNewPathWayLocality(){
        return getProperty(NEW_PATH_WAY_LOCALITY).orElse(Collections.emptyList());
    }
}
