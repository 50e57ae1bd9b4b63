/*
 * Property keys and accessors for path-way data. They cover the root path way, a section's path
 * way and its two Tkn ends, the start and end Tkn, two Double values and a split flag. Only the
 * root and the split flag get accessors here.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.Objects;

public interface PathWayPropertyKeys extends DataProperties {

    public static DataPropertyKey<PathWay> PATH_WAY_ROOT = ()-> PathWayPropertyKeys.class+"#PATH_WAY_ROOT";

    default public PathWay getPathWayRoot(){
        return getProperty(PATH_WAY_ROOT).orElse(null);
    }

    default public void setPathWayRoot(PathWay pathWayRoot){
        // A null root removes the property instead of storing null, so getPathWayRoot then yields
        // null through its orElse.
        if(Objects.nonNull(pathWayRoot)){
            setProperty(PATH_WAY_ROOT, pathWayRoot);
        }else{
            removeProperty(PATH_WAY_ROOT); // TODO: here we have a destructive action: is this expected?
        }
    }

    DataPropertyKey<PathWay> PATH_WAY_SECTION_PATH_WAY = () -> PathWayPropertyKeys.class+"#PATH_WAY_SECTION_PATH_WAY";
    DataPropertyKey<Tkn> PATH_WAY_SECTION_TKN_1 = () -> PathWayPropertyKeys.class+"#PATH_WAY_SECTION_TKN_1";
    DataPropertyKey<Tkn> PATH_WAY_SECTION_TKN_2 = () -> PathWayPropertyKeys.class+"#PATH_WAY_SECTION_TKN_2";

    DataPropertyKey<Tkn> PATH_WAY_START_TKN = () -> PathWayPropertyKeys.class+"#PATH_WAY_START_TKN";
    DataPropertyKey<Tkn> PATH_WAY_END_TKN = () -> PathWayPropertyKeys.class+"#PATH_WAY_END_TKN";

    DataPropertyKey<Double> NEW_HTR_FUELL= () -> PathWayPropertyKeys.class + "#NEW_HTR_FUELL";
    /**
     * The stored name does not follow the constant's name, so string lookups must use the suffix
     * shown here.
     */
    DataPropertyKey<Double> CABLE_FREE_LENGTH= () -> PathWayPropertyKeys.class + "#KTI_LAE.FREI_LAE";
    DataPropertyKey<Boolean> IS_PATH_WAY_SPLIT = () -> PathWayPropertyKeys.class + "#IS_PATH_WAY_SPLIT";

    default public boolean isPathWaySplit(){
        // An absent flag reads as false.
        return getProperty(IS_PATH_WAY_SPLIT).orElse(Boolean.FALSE);
    }
}
