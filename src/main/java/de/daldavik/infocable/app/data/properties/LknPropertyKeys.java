/*
 * Typed property accessors, layered on NetObjectPropertyKeys, for two deleted Tkn entries, two
 * zones and a Zustand value. Each getter returns null when its property is absent. Each setter
 * stores its value through setProperty under a fixed key.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.Zustand;

public interface LknPropertyKeys extends NetObjectPropertyKeys{

    /**
     * Key names join the interface's Class.toString, which begins with "interface ", and a suffix,
     * so equal suffixes in other interfaces do not clash.
     */
    public static DataPropertyKey<Tkn> DELETED_LKN_TKN_1 = ()-> LknPropertyKeys.class+"#DELETED_LKN_TKN_1";

    default public Tkn getDeletedLknTkn1(){
        return getProperty(DELETED_LKN_TKN_1).orElse(null);
    }

    default public void addDeletedLknTkn1(Tkn deletedTkn1){
        setProperty(DELETED_LKN_TKN_1, deletedTkn1);
    }

    public static DataPropertyKey<Tkn> DELETED_LKN_TKN_2 = ()-> LknPropertyKeys.class+"#DELETED_LKN_TKN_2";

    default public Tkn getDeletedLknTkn2(){
        return getProperty(DELETED_LKN_TKN_2).orElse(null);
    }

    default public void addDeletedLknTkn2(Tkn deletedTkn2){
        setProperty(DELETED_LKN_TKN_2, deletedTkn2);
    }

    /**
     * The stored names end in _PROPERTY_KEY, so they differ from the constant names. A lookup by
     * string must use the suffix shown here.
     */
    DataPropertyKey<Zone> LKN_ZONE_1 = () -> LknPropertyKeys.class+"#LKN_ZONE_1_PROPERTY_KEY";
    DataPropertyKey<Zone> LKN_ZONE_2 = () -> LknPropertyKeys.class+"#LKN_ZONE_2_PROPERTY_KEY";

    /**
     * Accepts any Zone key, not only LKN_ZONE_1 or LKN_ZONE_2.
     */
    default public void setZoneProperty(DataPropertyKey<Zone> key, Zone zone){
        setProperty(key, zone);
    }

    default public boolean containsZoneProperty(DataPropertyKey<Zone> key){
        return getProperty(key).isPresent();
    }

    default public Zone getZoneProperty(DataPropertyKey<Zone> key){
        return getProperty(key).orElse(null);
    }

    DataPropertyKey<Zustand> SCHOTT_ZUSTAND = () -> LknPropertyKeys.class+"#SCHOTT_ZUSTAND";

    default public void setZustand(Zustand zustand){
        setProperty(SCHOTT_ZUSTAND, zustand);
    }

    default public Zustand getZustand(){
        return getProperty(SCHOTT_ZUSTAND).orElse(null);
    }
}
