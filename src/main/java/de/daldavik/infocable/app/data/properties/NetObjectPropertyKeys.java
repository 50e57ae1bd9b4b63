/*
 * Typed property keys for a net object's name, description, contact, origin, parent, new parent
 * and installation root. The origin and installation-root getters return null when the property is
 * absent. The parent getters return the Optional from getProperty unchanged. Name, description and
 * contact have keys only, with no accessors here.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.core.app.data.properties.DataProperties;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.organisation.Contact;

import java.util.Optional;

public interface NetObjectPropertyKeys extends DataProperties {

    /**
     * Names join the interface's Class.toString with a suffix, as in the other prefixed key
     * interfaces.
     */
    DataPropertyKey<String> NETOBJECT_NAME = ()->NetObjectPropertyKeys.class+"#NETOBJECT_NAME";
    DataPropertyKey<String> NETOBJECT_DESCRIPTION = ()->NetObjectPropertyKeys.class+"#NETOBJECT_DESCRIPTION";
    DataPropertyKey<Contact> INSTANCE_CONTACT = ()->NetObjectPropertyKeys.class+"#INSTANCE_CONTACT";
    DataPropertyKey<NetObject> NETOBJECT_ORIGIN = ()->NetObjectPropertyKeys.class+"#NETOBJECT_ORIGIN";

    default NetObject getNetObjectOrigin(){
        return getNetObjectOriginOrElse(null);
    }

    /**
     * Returns the given fallback, which may be null, when no origin is stored; getNetObjectOrigin
     * passes null.
     */
    default NetObject getNetObjectOriginOrElse(NetObject netObjectElse){
        return getProperty(NETOBJECT_ORIGIN).orElse(netObjectElse);
    }

    DataPropertyKey<NetObject> PARENT_NETOBJECT = () -> NetObjectPropertyKeys.class+"#PARENT_NETOBJECT";

    default void setParentNetObject(NetObject parent){
        setProperty(PARENT_NETOBJECT, parent);
    }

    default Optional<NetObject> getParentNetObject(){
        return getProperty(PARENT_NETOBJECT);
    }

    /**
     * Kept apart from PARENT_NETOBJECT, so a record can carry both its current parent and its new
     * parent at once.
     */
    DataPropertyKey<NetObject> NEW_PARENT_NETOBJECT = () -> NetObjectPropertyKeys.class+"#NEW_PARENT_NETOBJECT";

    default void setNewParent(NetObject newParent){
        setProperty(NEW_PARENT_NETOBJECT, newParent);
    }

    default Optional<NetObject> getNewParent(){
        return getProperty(NEW_PARENT_NETOBJECT);
    }

    DataPropertyKey<NetObject> INSTALLATION_ROOT = () -> NetObjectPropertyKeys.class+"#INSTALLATION_ROOT";

    default void setInstallationRoot(NetObject installationRoot){
        setProperty(INSTALLATION_ROOT, installationRoot);
    }

    default NetObject getInstallationRoot(){
        return getProperty(INSTALLATION_ROOT).orElse(null);
    }

}
