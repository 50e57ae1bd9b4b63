/*
 * Keeps a net-instance scene symbol in step with a DoWi's opening width. The width read at
 * construction is cached, and each invalidation compares it with the model's current value. The
 * symbol is rebuilt only when the symbol is visible and the width differs. Handle creation goes
 * through a schott-specific handle factory returned from the overridden factory hook.
 */
package de.daldavik.infocable.geom.oda.model.object.schott;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.schott.OdaSchottInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

public class OdaSchottInstance extends OdaNetInstance {

    /**
     * Last opening width this symbol was drawn with; every invalidate compares it against the
     * model to detect a change.
     */
    private double openingWidthMM;

    public OdaSchottInstance(
            OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, DoWi instance
    ) {
        super(odaSceneCategory, odDbHandle, instance);
        this.openingWidthMM = instance.getOpeningWidthMM();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The base invalidation runs first. While the symbol is hidden the cached width is not
        // refreshed, so a change made while invisible is still caught once it is visible again.
        // Objects.equals boxes both doubles, so NaN matches NaN but 0.0 and -0.0 count as
        // different.
        if (isVisible() && !Objects.equals(openingWidthMM, getInstance().getOpeningWidthMM())) {
            openingWidthMM = getInstance().getOpeningWidthMM();
            updateDoWiSymbol();
        }
    }

    @Override
    public DoWi getInstance() {
        return (DoWi) super.getInstance();
    }

    @Override
    protected OdaNetInstanceOdDbHandleFactory createOdaNetInstanceOdDbHandleFactory(OdaMemoryTransaction transaction) {
        return new OdaSchottInstanceOdDbHandleFactory(transaction);
    }
}
