package de.daldavik.infocable.app.data;

import java.util.Collection;
import java.util.function.Predicate;

@FunctionalInterface
public interface IfcaDataFinder {
   
    /**
     * Returns data of application data model.
     * @param predicate Filter predicate to select data.
     * @return Gathered data
     */
    public Collection<IfcaData> findData(Predicate<IfcaData> predicate);    
}
