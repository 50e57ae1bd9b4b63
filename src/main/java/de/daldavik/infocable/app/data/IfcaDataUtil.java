package de.daldavik.infocable.app.data;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.properties.TknPropertyKeys;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class IfcaDataUtil {
    private IfcaDataUtil(){}
        
    /**
     * Adds {@link  de.daldavik.infocable.app.data.properties.TknPropertyKeys#REMOVED_TKN_LOCATION} to given data object.
     * @param data Data to which location is looked up.
     * @param removedTknLocation Location to add to data property.
     */
    public static void addRemovedTknLocation(IfcaData data, TknLocation removedTknLocation){
        // The stored collection is mutated in place; a fresh list is stored on first use.
        Collection<TknLocation> removedTknLocations = data.getProperty(TknPropertyKeys.REMOVED_TKN_LOCATION).orElse(new ArrayList<>(2));
        if (!removedTknLocations.contains(removedTknLocation)){
            removedTknLocations.add(removedTknLocation);
            data.setProperty(TknPropertyKeys.REMOVED_TKN_LOCATION, removedTknLocations);
        }
    }
    
    /**
     * Returns all removed tkn locations of given data object.
     * @param data Data to gather tkn locations.
     * @return Removed tkn locations
     */
    public static Collection<TknLocation> getRemovedTknLocations(IfcaData data){
        // When nothing is stored a new empty list is returned, and it is not saved on the data.
        return data.getProperty(TknPropertyKeys.REMOVED_TKN_LOCATION).orElseGet(() -> new ArrayList<>(2));
    }
    
    /**
     * 
     * @param data Data of model entity to look up
     * @return True if data object represents marker for hidden {@link de.daldavik.infocable.model.instance.installation.Installation} connections, false otherwise
     */
    public static boolean isHiddenInstallation(IfcaData data){
        // A hidden installation has a parent (current or new), is an Instance without tkn or
        // mounting point, and has no scene object.
        return getOptionalParentNetObject(data).isPresent() &&
            data.getData() instanceof Instance &&
            Objects.isNull(((Instance) data.getData()).getTkn()) &&
            Objects.isNull(((Instance) data.getData()).getMountingPoint()) &&
            !data.getSceneObject().isPresent();
    }       
    
    /**
     * Returns the parent {@link de.daldavik.infocable.model.core.NetObject} of given data object looking
     * to currently set new parent and original parent object.
     * @param data Data to retrieve parent object.
     * @return Parent of given data object or {@link java.util.Optional#empty()}
     */
    public static Optional<NetObject> getOptionalParentNetObject(IfcaData data){
        // The current parent wins; the new parent is only consulted when there is no current
        // parent.
        Optional<NetObject> opt = data.getParentNetObject();
        if (!opt.isPresent()){
            opt = data.getNewParent();
        }        
        return opt;
    }
    
    /**
     * Checks if given data is a components belonging to net architecture
     * @param data Data to look up
     * @return True if data object is a node component or a net component, false otherwise.
     */
    public static boolean isNetSymbol(IfcaData data){
        return isNodeComponent(data) || isNetComponent(data);
    }
    
    /**
     * Checks if given data is net node component.
     * @param data Data to look up
     * @return True if given data is a {@link de.daldavik.infocable.model.instance.tkn.Tkn}, an {@link de.daldavik.infocable.model.instance.pathway.PathWaySection}
     * or {@link de.daldavik.infocable.model.instance.Instance} with non <code>null</code> value for {@link de.daldavik.infocable.model.instance.tkn.Tkn}, false otherwise.
     */
    public static boolean isNodeComponent(IfcaData data){
        return data.getData() instanceof Tkn || data.getData() instanceof PathWaySection || (data.getData() instanceof Instance && Objects.nonNull(((Instance) data.getData()).getTkn()));
    }
    
     /**
     * Checks if given data is net component.
     * @param data Data to look up
     * @return True if given data has scene type {@link de.daldavik.cafm.geom.scene.entity.SceneType#Net}, false otherwise.
     */
    public static boolean isNetComponent(IfcaData data){
        return data.getSceneType() == SceneType.Net;
    }
    
    /**
     * Checks if given data entity is part of {@link de.daldavik.infocable.model.instance.pathway.PathWay} either pretended
     * by current parent data or by new pretended data object.
     * @param data Data to look up
     * @return True if data relies to {@link de.daldavik.infocable.model.instance.pathway.PathWay} as parent entity, false otherwise.
     */
    public static boolean isInPathWay(IfcaData data) {
        return data.getParentNetObject()
            .filter(PathWay.class::isInstance)
            .isPresent()
            ||
            data.getNewParent()
            .filter(PathWay.class::isInstance)
            .isPresent();
    }
    
    /**
     * Checks if given data entity is part of {@link de.daldavik.cafm.geom.scene.model.SceneModel}
     * of {@link de.daldavik.cafm.geom.scene.entity.SceneType#Rack}.
     * @param data Data to look up
     * @return True if the scene object of the data has a
     * {@link de.daldavik.cafm.geom.scene.model.SceneModel} associated with {@link de.daldavik.cafm.geom.scene.entity.SceneType#Rack}, false otherwise.
     */
    public static boolean isRackComponent(IfcaData data) {
        return data.getSceneObject()
                .map(SceneObject::getSceneModel)
                .map(m -> m.getSceneType()== SceneType.Rack)
                .orElse(false);
    }
    
    /**
     * Returns a string combining the name of the values with given prefix.
     * @param prefix Prefix text to start name list.
     * @param data Data entities to consider.
     * @param filterPredicate Filter predicate to exclude data entities from naming.
     * @return String representing the names of <code>data</code> filtered by <code>filterPredicate</code> with commas.
     */
    public static String getPresentationName(String prefix, Collection<IfcaData> data, Predicate<IfcaData> filterPredicate){
       // Names are appended only while the text is under 80 chars, so the list can overshoot 80 by
       // one name and later names are dropped.
       StringBuilder sb = new StringBuilder(2);
       data.stream()
       .filter(filterPredicate)
       .filter(d -> d.getData().getName() != null &&
               sb.length() < 80)
       .forEach((d) -> {
           if (sb.length() > 0){
                sb.append(", ");
            }
            sb.append(d.getData().getName());
        });
        // With no names the result is the prefix followed by a single space.
        return String.format("%s %s", prefix, sb.toString());
    }
    
    /**
     * 
     * @param data Stream of IfcaData to sort
     * @return List of data objects sorted by appearence weight of the corresponding data.
     * @see #dependency(de.daldavik.infocable.app.data.IfcaData) 
     */
    public static List<IfcaData> getDependenceSorted(Stream<IfcaData> data){
        return data.sorted(dependencyComparator()).collect(Collectors.toList());
    }
    
    /**
     * Returns a comparator used by sorting streams of {@link IfcaData}
     * @return Comparator by appearence weight, then by building element type.
     */
    public static Comparator<IfcaData> dependencyComparator(){
        // Lower weight sorts first; ties are broken by the building element order.
        Comparator<IfcaData> c = (d1,d2) -> Integer.compare(dependency(d1), dependency(d2));
        return c.thenComparing(buildingElementComparator());
    }
    
    public static Comparator<IfcaData> buildingElementComparator(){
        // Openings first, then doors/windows; two of the same kind compare equal.
        return (d1,d2) -> {
            if (d1.getData() instanceof Opening){
                return d2.getData() instanceof Opening ? 0 : -1;
            }
            if (d2.getData() instanceof Opening){
                return 1;
            }
            if (d1.getData() instanceof DoWi){
                return d2.getData() instanceof DoWi ? 0 : -1;
            }
            if (d2.getData() instanceof DoWi){
                return 1;
            }
            return 0;
        };
    }    
    
    /**
     * The appearence weight of the represented database entity.
     * @param data
     * @return Appearence weight.
     * <pre>
     *      <code>0,</code> if data represents a {@link de.daldavik.infocable.model.instance.tkn.Tkn} not {@link DataState#Deleted}
     *               or any other entity that is {@link DataState#Deleted}<br>
     *      <code>1,</code> if data represents a {@link de.daldavik.infocable.model.instance.pathway.PathWaySection} not {@link DataState#Deleted}
     *                or an {@link de.daldavik.infocable.model.instance.Instance}<br>                   
     *      <code>2,</code> if data represents a {@link de.daldavik.infocable.model.instance.pathway.PathWaySection} that is {@link DataState#Deleted}<br>
     *      <code>3,</code> if data represents a {@link de.daldavik.infocable.model.instance.tkn.Tkn} that is {@link DataState#Deleted}
     *               or any other entity not {@link DataState#Deleted}
     * </pre>
     */
    public static int dependency(IfcaData data){
        // Check order matters: Tkn and PathWaySection are tested before the general Instance case.
        if (data.getData() instanceof Tkn){
            return getTknDependency(data);
        } else 
        if (data.getData() instanceof PathWaySection){
            return getPathWaySectionDependency(data);
        } else 
        if (data.getData() instanceof Instance){
            return 1;
        }
        return getDefaultDependency(data);
    }
    
    private static int getTknDependency(IfcaData data){
        if (data.getCurrentDataState() == DataState.Deleted){
            return 3;
        }
        return 0;
    }
    
    private static int getPathWaySectionDependency(IfcaData data){
        if (data.getCurrentDataState() == DataState.Deleted){
            return 2;
        }
        return 1;
    }
    
    /**
     * Other entities: deleted ones sort first (0), live ones last (3).
     */
    private static int getDefaultDependency(IfcaData data){
        if (data.getCurrentDataState() == DataState.Deleted){
            return 0;
        }
        return 3;
    } 
    
    public static String toString(IfcaData data){
        NetObject no = data.getData();
        return no.getClass().getSimpleName() + "\t" + data.getCurrentDataState() + "\n" + no.toString();
    }
}
