/*
 * Finds the catalog block references under a mouse position in the symbol view. It selects with a
 * small pixel box around the point on the device's first view, and a SymbolViewSelectionReactor
 * fills the result list during that call. All of this runs inside one OdaMemoryTransaction.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGsDCPoint;
import com.opendesign.core.OdGsView;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SymbolViewPicking {
	private final JOdaSymbolView jOdaSymbolView;

	public SymbolViewPicking(JOdaSymbolView jOdaSymbolView) {
		this.jOdaSymbolView = Objects.requireNonNull(jOdaSymbolView);
	}

	/**
	 * Returns the collected handles, which is an empty list when nothing qualifying lies under the
	 * box. The list is filled only while select runs, because the reactor appends into it.
	 */
	public List<OdDbHandle> odGsViewSelect(Point mousePosition) throws Exception {
		try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
			List<OdDbHandle> odDbHandles = new ArrayList<>(2);
			SymbolViewSelectionReactor odaSymbolSelectionReactor = new SymbolViewSelectionReactor(odDbHandles);
			OdGsView odGsView =  jOdaSymbolView.getOdGsDevice().viewAt(0);
			odGsView.select(getViewFence(mousePosition), odaSymbolSelectionReactor, 1);
			return odDbHandles;
		}
	}

	private OdGsDCPoint[] getViewFence(Point  mousePosition) {
		// Builds a 20 by 20 pixel box centred on the cursor. For example, a cursor at (100, 50)
		// gives the corners (90, 40) and (110, 60).
		return new OdGsDCPoint[] {new OdGsDCPoint(mousePosition.x - 10, mousePosition.y - 10), new OdGsDCPoint(mousePosition.x + 10, mousePosition.y + 10)};
	}

}
