/*
 * Erases the selection or highlight drawing entities of a set of scene symbols from an ODA
 * database. Handles are first gathered into at most two lists, split by whether the symbol is a
 * text symbol. Each list is then erased with graphics model notification, all under one write lock
 * and memory transaction.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface OdDbReferenceEreaser {

	public default void erease(OdDbDatabase odDbDatabase, OdaLayer odaLayer, Collection<SceneObject> selectedPortSymbols) throws Exception {
		// The map is empty only when no symbols were passed; the lists inside it may still be
		// empty.
		final Map<Boolean, List<OdDbHandle>> odDbHandleDeleteMap = getOdDbHandleDeleteMap(odaLayer, selectedPortSymbols);
		if ( odDbHandleDeleteMap.size() > 0 ) {
			try (var autoCloseable = OdaLock.writeLock(odDbDatabase); var odaMemoryTransaction = new OdaMemoryTransaction() ) {
				odDbHandleDeleteMap.keySet().forEach( isTextSymbol -> {
					final List<OdDbHandle> odDbHandles = odDbHandleDeleteMap.get(isTextSymbol);
					OdDbObjectEreaser.eraseOdDbHandlesWithOdGsModelNotification(odaMemoryTransaction, odDbDatabase, isTextSymbol, odDbHandles);
				});
			}
		}
	}
	
	default Map<Boolean, List<OdDbHandle>> getOdDbHandleDeleteMap(OdaLayer odaLayer, Collection<SceneObject> selectedPortSymbols) {
		Map<Boolean, List<OdDbHandle>> odDbHandleMap = new HashMap<>(2);
		// Every element must be an OdaSceneSymbol, or the cast throws ClassCastException.
		selectedPortSymbols.stream().map( sceneObject -> (OdaSceneSymbol)sceneObject).forEach( odaSceneSymbol-> {
			List<OdDbHandle> odDbHandles = odDbHandleMap.get( odaSceneSymbol instanceof TextSymbol );
			if ( odDbHandles == null ) {
				odDbHandles = new ArrayList<>(2);
				odDbHandleMap.put( odaSceneSymbol instanceof TextSymbol, odDbHandles);
			}
			// On the selection layer the selection handle is taken, and on any other layer the
			// highlight handle. The symbol's field is set to null even when it held no handle, and
			// this happens before the erase runs.
			if ( odaLayer == OdaLayer.SelectionLayer ) {
					Optional.ofNullable(odaSceneSymbol.getSelectedOdDbHandle()).ifPresent(odDbHandles::add);
					odaSceneSymbol.setSelectionOdDbHandle(null);
			} else {
					Optional.ofNullable(odaSceneSymbol.getHighlightOdDbHandle()).ifPresent(odDbHandles::add);
					odaSceneSymbol.setHighlightOdDbHandle(null);
			}
		});
		return odDbHandleMap;
	}
	
	default String getRtType(OdaLayer odaLayer, Collection<SceneObject> selectedPortSymbols) {
		// A null layer counts as the highlight layer, and the name of the first symbol is
		// appended, or nothing for an empty collection.
		return Optional.ofNullable(odaLayer).orElse(OdaLayer.HighlightLayer).name() +
		selectedPortSymbols.stream().map(SceneObject::getName).findFirst().orElse("");
	}


	
}
