/*
 * Receives selection hits from the graphics view and turns them into database handles. For each
 * hit path it walks from the hit node up through its parents. It opens each persistent drawable
 * for reading and stops at the first block reference whose block table record passes
 * isCatalogRecord. That reference's handle is appended to the list shared with the caller, with no
 * duplicates.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGiDrawableDesc;
import com.opendesign.core.OdGiPathNode;
import com.opendesign.core.OdGiViewport;
import com.opendesign.core.OdGsSelectionReactor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;

import java.util.List;
import java.util.Objects;

class SymbolViewSelectionReactor extends OdGsSelectionReactor implements OdDbBlockTableRecords {
	/**
	 * Owned by the caller and filled in place, so the caller sees the results after select
	 * returns.
	 */
	private final List<OdDbHandle> odDbHandles;

	SymbolViewSelectionReactor(List<OdDbHandle> odDbHandles) {
		this.odDbHandles = Objects.requireNonNull(odDbHandles);
	}

	@Override
	public boolean selected(OdGiDrawableDesc pDrawableDesc) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public long selected(OdGiPathNode pathNode, OdGiViewport odGiViewport) {
		OdGiPathNode odGiPathNode = pathNode;
		// Locks the shared list so that concurrent hit callbacks cannot interleave the duplicate
		// check and the add.
		synchronized (odDbHandles) {
			// parent hierarchy of the PathNode
			while (odGiPathNode != null && odGiPathNode.persistentDrawableId() != null) {
				// Nodes without a persistent id end the walk, because only database-resident
				// objects can be opened.
				OdDbObjectId odDbObjectId = new OdDbObjectId(odGiPathNode.persistentDrawableId());
				OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
				// only block references of catalog records are collected
				if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
					OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(OdDbBlockReference.cast(odDbObject), OpenMode.kForRead);
					if (isCatalogRecord(odDbBlockTableRecord)) {
						// Returns at the innermost qualifying reference, so outer references in
						// the same path are not collected.
						return appendOdDbBlockReferenceHandle(OdDbBlockReference.cast(odDbObject));
					}
				}
				odGiPathNode = odGiPathNode.parent();
			}
		}
		// A path with no qualifying block reference adds nothing and returns 0.
		return 0;
	}

	private int appendOdDbBlockReferenceHandle(OdDbBlockReference odDbBlockReference) {
		OdDbHandle odDbHandle = odDbBlockReference.getDbHandle();
		//Sollten niemals doppelt eingefügt werden
		if (odDbHandles.stream().noneMatch(o -> o.isEqual(odDbHandle.ToUInt64()))) {
			odDbHandles.add(odDbHandle);
		}

		// Returns 2 whether or not the handle was new, so a repeated hit is reported the same way
		// as a first hit.
		return 2;
	}
}
