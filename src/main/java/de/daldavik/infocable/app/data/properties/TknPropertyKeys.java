/*
 * Typed property keys and helpers that record edits to a Tkn in a property store. Each key is a
 * lambda whose identity string is the interface's Class.toString plus "#" and the constant name,
 * so names stay distinct across key interfaces. setInstanceTkn keeps the replaced Tkn under
 * OLD_INSTANCE_TKN. setExistingPropertyPointCpfIds fills the id list that containsPropertyPoint
 * later tests against a scene view.
 */
package de.daldavik.infocable.app.data.properties;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.data.properties.DataPropertyKey;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.util.TknUtil;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public interface TknPropertyKeys extends NetObjectPropertyKeys {

	DataPropertyKey<Tkn> OLD_INSTANCE_TKN = () -> TknPropertyKeys.class + "#OLD_INSTANCE_TKN";
	
	/**
	 * Does nothing when the Tkn is unchanged, and Objects.equals also counts two nulls as equal.
	 * The previous Tkn is stored only for instances with an id above 0, so an instance with id 0
	 * or below gets no OLD_INSTANCE_TKN entry.
	 */
	default void setInstanceTkn(Instance instance, Tkn newInstanceTkn) {
		if(!Objects.equals(instance.getTkn(), newInstanceTkn)) {
			if(instance.getId() > 0) {
				setProperty(OLD_INSTANCE_TKN, instance.getTkn());
			}
			instance.setTkn(newInstanceTkn);
		}
	}

	/**
	 * location of the center of a {@link de.daldavik.infocable.geom.scene.entity.SceneTkn}
	 */
	DataPropertyKey<TknLocation> TKN_LOCATION = () -> TknPropertyKeys.class + "#TKN_LOCATION";

	DataPropertyKey<Point3d> TKN_LOCATION_POINT3D = () -> TknPropertyKeys.class + "#TKN_LOCATION_POINT3D";

	DataPropertyKey<Double> TKN_CLEARANCE_MM = () -> TknPropertyKeys.class + "#TKN_CLEARANCE_MM";

	/**
	 * Tkn location for the creation/editing of an existing property point
	 */
	DataPropertyKey<TknLocation> PROPERTY_POINT_TKN_LOCATION = () -> TknPropertyKeys.class + "#PROPERTY_POINT_TKN_LOCATION";

	DataPropertyKey<Collection<Long>> PROPERTY_POINT_EXISTING_CPF_IDS = () -> TknPropertyKeys.class + "#PROPERTY_POINT_EXISTING_CPF_IDS";

	/**
	 * Captures the cpf ids of the Tkn's locations only for an existing property point and only
	 * when no list is stored yet. Later calls keep that first snapshot even if the locations
	 * change.
	 */
	default void setExistingPropertyPointCpfIds(Tkn tkn) {
		if(TknUtil.isExistingPropertyPoint(tkn)) {
			if(!getProperty(PROPERTY_POINT_EXISTING_CPF_IDS).isPresent()) {
				setProperty(
						PROPERTY_POINT_EXISTING_CPF_IDS,
						tkn.getTknLocations().stream().map(TknLocation::getCpfId).collect(Collectors.toList())
				);
			}
		}
	}

	/**
	 * Returns false for any scene type but Net and when no id list has been stored; otherwise true
	 * only if the view's cpf id is in the stored list.
	 */
	default boolean containsPropertyPoint(JSceneViewPanel<?,?> sceneViewPanel) {
		if(sceneViewPanel.getSceneType() == SceneType.Net) {
			return getProperty(PROPERTY_POINT_EXISTING_CPF_IDS)
					.filter(cpfIds -> cpfIds.contains(LocalityUtil.getViewCpfId(sceneViewPanel)))
					.isPresent();
		} else {
			return false;
		}
	}

	DataPropertyKey<Collection<TknLocation>> REMOVED_TKN_LOCATION = () -> TknPropertyKeys.class + "#REMOVED_TKN_LOCATION";

	DataPropertyKey<Boolean> TKN_IS_ENDNODE = () -> TknPropertyKeys.class + "#TKN_IS_ENDNODE";

	DataPropertyKey<String> PROPERTY_POINT_NAME = () -> TknPropertyKeys.class + "#PROPERTY_POINT_NAME";

	DataPropertyKey<String>  TKN_NAME = () -> TknPropertyKeys.class + "#TKN_NAME";

	DataPropertyKey<TknArt> TKN_ART = () -> TknPropertyKeys.class + "#TKN_ART";

	DataPropertyKey<Tkn> MERGED_TKN = () -> TknPropertyKeys.class + "#MERGED_TKN";

}
