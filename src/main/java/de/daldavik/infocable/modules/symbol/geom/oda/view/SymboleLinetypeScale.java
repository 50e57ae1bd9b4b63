/*
 * Keeps the symbol view's linetype scale multiplier proportional to the view's diagonal size. When
 * the database has a graphics cache node with a model, it sets the multiplier on the device's
 * first view. It then invalidates the whole model, and does both only when the value actually
 * changes. Any exception is logged and not rethrown.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.view;

import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Optional;

/**
 * Sets the linetype scale multiplier of the symbol view from its diagonal size.
 */
public class SymboleLinetypeScale {
	/**
	 * Divisor applied to the view diagonal. For example, a diagonal of 50 gives a multiplier of
	 * 2.0.
	 */
	private static final double LINE_TYPE_SCALE_FACTOR = 25.0;

	private SymboleLinetypeScale() {
	}

	public  static void setLinetypeScaleMultiplier(JOdaSymbolView jOdaSymbolView) {
		// If the database has no graphics node, or that node has no model, nothing happens.
		Optional.ofNullable(jOdaSymbolView.getOdDbDatabase().gsNode())
				.map(OdGsCache::model).ifPresent(odGsModel -> {
			try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
				OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(jOdaSymbolView.getOdGsDevice().viewAt(0));
				double lineTypeScale = jOdaSymbolView.getDiagonalMeter() / LINE_TYPE_SCALE_FACTOR;
				// Skipping unchanged values avoids invalidating the entire model on every call.
				if (lineTypeScale != odGsViewImpl.linetypeScaleMultiplier()) {
					odGsViewImpl.setLinetypeScaleMultiplier(lineTypeScale);
					// Invalidation makes the cached graphics regenerate, so the new scale becomes
					// visible.
					odGsModel.invalidate(OdGsModel.InvalidationHint.kInvalidateAll);
				}
			} catch (Exception ex) {
				OdErrorLogger.logThrowable(ex);
			}
		});
	}
}
