/*
 * Gives text symbol parents default ways to attach and detach OdaTextSymbols and to report their
 * own location. Adding links both sides. Removing deletes the text from its text database support,
 * from this parent's list and from the scene, and always clears the symbol's link back to the
 * parent. The parent location comes from a fresh OdaTextSymbolParentLocationAdapter around this
 * parent on each call.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text;

import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.parent.OdaTextSymbolParentLocation;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.parent.OdaTextSymbolParentLocationAdapter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public interface OdaTextSymbolParent
		extends
			TextSymbolParent<OdaTextSymbol>, 
			OdaTextSymbolParentLocation {
	
	@Override
	default void addTextSymbol(OdaTextSymbol odaTextSymbol) {
		if(Objects.nonNull(odaTextSymbol)) {
			// Null is ignored; the symbol's back link is set after it joins this parent's list.
			this.getTextSymbols().add(odaTextSymbol);
			odaTextSymbol.setTextSymbolParent(this);
		}
	}
	
	@Override
	default boolean removeTextSymbol(OdaTextSymbol odaTextSymbol) {
		if(Objects.nonNull(odaTextSymbol)) {
			// The steps run in order: database entry, then this parent's list, then the scene
			// erase, whose result is returned. If a step throws, the later steps are skipped, the
			// error is logged and false is returned.
			try {
				// Remove the instanceText from its instanceText-object-database
				Optional.ofNullable(TextDbObjectSupportFactory.getTextDbObjectSupport(this.getTextNetObject())).ifPresent(
						support -> support.removeTextDbObject(odaTextSymbol.getInstance()));
				// Remove that instanceText from its parent symbol
				this.getTextSymbols().remove(odaTextSymbol);
				// Remove that instanceText from its scene
				return odaTextSymbol.getOdaSceneCategory().eraseOdaSceneSymbol(odaTextSymbol, true, true);
			} catch (Throwable ex) {
				OdErrorLogger.logThrowable(ex);
			} finally {
				// Runs on success and failure alike, so the symbol never keeps a link to this
				// parent after a removal attempt.
				odaTextSymbol.setTextSymbolParent(null);
			}
		}
		return false;
	}
	
	@Override
	default Point3d getTextParentLocationInMeter() {
		OdaTextSymbolParentLocation odaTextSymbolParentLocation = 
				new OdaTextSymbolParentLocationAdapter(this);
		return odaTextSymbolParentLocation.getTextParentLocationInMeter();
	}
	
	
}
