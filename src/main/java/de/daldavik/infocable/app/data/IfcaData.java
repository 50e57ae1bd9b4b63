/*
 * Wraps a NetObject together with its DataState and keeps extra values for it in a property store
 * keyed by DataPropertyKey. All property reads and writes go through getDataPropertiesSupport,
 * which creates that store on first use. Locality lists are kept under different keys depending on
 * whether the wrapped object is a PathWay, and the add and get methods pick the same key, so reads
 * see what was written. Equality compares the class, the current state and the wrapped object,
 * while the hash uses only the wrapped object's id.
 */
package de.daldavik.infocable.app.data;

import de.daldavik.core.app.data.Data;
import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertiesSupport;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class IfcaData extends Data<NetObject> implements DataProperties, IfcaDataPropertyKeys {
    public static final IfcaData[] EMPTY_ARRAY = new IfcaData[0];
    /**
     * Unmodifiable, so callers must copy it before adding anything.
     */
    public static final List<IfcaData> EMPTY_LIST =Collections.unmodifiableList(new ArrayList<>(2));

    /**
     * Stays null until getDataPropertiesSupport first runs; other code should use that getter, not
     * this field.
     */
    private DataPropertiesSupport dataPropertiesSupport;

    public IfcaData(NetObject data, DataState state) {
        super(data, state);
    }


    @Override
    public void setPickable(boolean b) {
        // Writes to the wrapped object only when its flag differs; when it already matches, the
        // call goes to the default setPickable inherited through IfcaDataPropertyKeys.
        if (getData().isPickable() != b){
            getData().setPickable(b);
        }else {
            IfcaDataPropertyKeys.super.setPickable(b);
        }
    }            
    
    public void setTknProperties(Tkn tkn, Locality locality){
        // The lambda supplies the given locality as the only location source for the lookup.
        TknLocationSupport locationSupport = () -> locality;
        // When no location is found, nothing is stored and the locality is not added.
        Optional.ofNullable(locationSupport.getTknLocation(tkn, false))
                .ifPresent(l -> {
                    setProperty(TKN_LOCATION, l);
                    setProperty(TKN_LOCATION_POINT3D, new Point3d(l.getLocation()));
                    // Clearance is the location's height above the locality's floor, for example z
                    // 2500 with a floor height of 300 gives 2200.
                    setProperty(TKN_CLEARANCE_MM, l.getLocation().getZ() - LocalityUtil.getFloorZHeightInMM(locality));
                    addLocality(locality);
                });
    }
    
    @Override
    public void addLocality(Locality locality) {
        // PathWay data goes to addPathWayLocality; other data keeps its list under LOCALITY.
        if (getData() instanceof PathWay){
            addPathWayLocality(locality);
        } else {
            // An existing list is changed in place and stored again; a missing one starts as a new
            // list, and a locality that is already present is not added twice.
            Collection<Locality> localities = getProperty(LOCALITY)
                .orElse(new ArrayList<>(2));
            if (!localities.contains(locality)){
                localities.add(locality);
                setProperty(LOCALITY, localities);
            }
        }
    }

    @Override
    public Collection<Locality> getLocalities() {
        // Returns an immutable empty list when nothing is stored, so callers must not add to the
        // result.
        return getProperty(getLocalityPropertyKey()).orElse(Collections.emptyList());
    }
    
    private DataPropertyKey<Collection<Locality>> getLocalityPropertyKey(){
        if (getData() instanceof PathWay){
            return PATH_WAY_LOCALITY;
        } else {
            return LOCALITY;
        }
    }
    @Override
    public void addNewLocality(Locality locality) {
        if (getData() instanceof PathWay){
            addNewPathWayLocality(locality);
        } else {
            // Same pattern as addLocality, using NEW_LOCALITY for data that is not a PathWay.
            Collection<Locality> localities = getProperty(NEW_LOCALITY)
                .orElse(new ArrayList<>(2));
            if (!localities.contains(locality)){
                localities.add(locality);
                setProperty(NEW_LOCALITY, localities);
            }
        }
    }

    @Override
    public Collection<Locality> getNewLocalities() {
        return this.getProperty(getNewLocalityPropertyKey()).orElse(Collections.emptyList());
    }
    
    private DataPropertyKey<Collection<Locality>> getNewLocalityPropertyKey(){
        if (getData() instanceof PathWay){
            return NEW_PATH_WAY_LOCALITY;
        } else {
            return NEW_LOCALITY;
        }
    }

    public boolean hasProperty(DataPropertyKey<?>... keys) {
        return this.getDataPropertiesSupport().hasProperty(keys);
    }

    @Override
    public <T> Optional<T> getProperty(DataPropertyKey<T> pk) {
        return this.getDataPropertiesSupport().getProperty(pk);
    }

    @Override
    public <T> void setProperty(DataPropertyKey<T> pk, T t) {
        this.getDataPropertiesSupport().setProperty(pk, t);
    }

    @Override
    public <T> Optional<T> removeProperty(DataPropertyKey<T> key) {
        return this.getDataPropertiesSupport().removeProperty(key);
    }

    public Stream<String> getDataPropertyKeyNames() {
        return this.getDataPropertiesSupport().getDataPropertyKeyNames();
    }

    public DataPropertiesSupport getDataPropertiesSupport() {
        if (Objects.isNull(dataPropertiesSupport)){
            dataPropertiesSupport = new DataPropertiesSupport();
        }
        return dataPropertiesSupport;
    }
 
    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null){
            return false;
        }
        if (getClass() != obj.getClass()){
            return false;
        }
        // The same NetObject in two different states gives two unequal instances.
        return this.getCurrentDataState() == ((IfcaData) obj).getCurrentDataState() && Objects.equals(this.getData(), ((IfcaData) obj).getData());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        long id = this.getData().getId();
        // Folds the 64-bit id into an int, for example id 5 gives 61 * 3 + 5 = 188.
        hash = 61 * hash + (int) (id ^ (id >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + "getData()=" + getData() + "\ngetState()=" + getCurrentDataState() + "\n" + this.getDataPropertiesSupport().toString() + "]";
    }
    
}
