/*
 * Network object contract: a database id, scene-object support and a name, plus shared empty list
 * and array constants.
 */
package de.daldavik.infocable.model.core;

import de.daldavik.infocable.model.core.scene.SceneObjectSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface NetObject extends IfcaDatabaseObject, SceneObjectSupport {

    List<NetObject> EMPTY_NET_OBJECT_LIST = Collections.unmodifiableList(new ArrayList<>(2));
    NetObject[] EMPTY_NET_OBJECT_ARRAY = new NetObject[0];

    String getName();
}
