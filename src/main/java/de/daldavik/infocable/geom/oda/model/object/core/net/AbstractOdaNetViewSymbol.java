/*
 * Gives net view symbols a location provider. getTknLocationSupport builds it lazily, only for
 * symbols in the Net scene type, from the locality of the scene root. A value passed to
 * setTknLocationSupport is returned as is and is not replaced.
 */
package de.daldavik.infocable.geom.oda.model.object.core.net;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaNode;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.Objects;

public abstract class AbstractOdaNetViewSymbol<T extends NetObject> extends AbstractOdaNetObject<T> implements OdaNode<T> {
	
	private TknLocationSupport tknLocationSupport;
	
	public AbstractOdaNetViewSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
		super(odaSceneCategory, odDbHandle, netObject);
	}
	
	public TknLocationSupport getTknLocationSupport() {
		// Computed at most once, and only for Net scenes. For other scene types, or when the scene
		// root has no locality, the result stays null unless the setter supplied a value.
		if(this.getSceneType() == SceneType.Net && Objects.isNull(this.tknLocationSupport)) {
			Locality locality = LocalityUtil.getSceneRootLocality(this.getOdaSceneRoot());
			if(Objects.nonNull(locality)) {
				// The lambda captures the locality found at this moment, so later changes at the
				// scene root are not seen unless the field is set again.
				this.tknLocationSupport = () -> locality;
			}
		}
		return this.tknLocationSupport;
	}
	
	public void setTknLocationSupport(TknLocationSupport tknLocationSupport) {
		this.tknLocationSupport = tknLocationSupport;
	}
	
}
