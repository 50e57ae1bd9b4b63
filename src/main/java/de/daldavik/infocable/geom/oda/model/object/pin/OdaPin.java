/*
 * Front-view scene symbol for a catalog Pin that, on invalidation, moves its graphic to the pin's
 * mounting point and reports a modification only when the position actually changed.
 */
package de.daldavik.infocable.geom.oda.model.object.pin;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.object.core.front.AbstractOdaFrontViewSymbol;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OdaPin extends AbstractOdaFrontViewSymbol<Pin> {

    public static final List<OdaPin> EMPTY_PIN_LIST = Collections.unmodifiableList(new ArrayList(2));
    public static final OdaPin[] EMPTY_PIN_ARRAY = new OdaPin[0];

    public OdaPin(OdaSceneCategory odaSceneCategory,
            OdDbHandle odDbHandle, Pin object) {
        super(odaSceneCategory, odDbHandle, object);
    }

    @Override
    public void invalidate() {
        // Hidden pins are not repositioned. The boolean from setPosition decides whether
        // onModified fires, and any failure is logged rather than rethrown to the caller.
        if (isVisible()) {
            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {
                if (setPosition(OdaConverter.cnvTo(getInstance().getMountingPointM()))) {
                    onModified();
                }
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

}
