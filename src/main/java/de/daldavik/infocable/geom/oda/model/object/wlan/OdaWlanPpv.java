package de.daldavik.infocable.geom.oda.model.object.wlan;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.model.wlan.WlanPpv;

/**
 * Grafische Darstellung eines WlanPpv.
 */
public class OdaWlanPpv extends AbstractOdaNetViewSymbol<WlanPpv> {

    /**
     * Konstruktor.
     *
     * @param graphicsModelLayer das GraphicsModelLayer.
     * @param odDbHandle der eigene OdDbHandle des Objektes.
     * @param wlanPpv das WlanPpv-Objekt
     */
    public OdaWlanPpv(OdaSceneCategory graphicsModelLayer, OdDbHandle odDbHandle, WlanPpv wlanPpv) {
        super(graphicsModelLayer, odDbHandle, wlanPpv);
    }

    /**
     * Highlighting and selection both use the symbol's own handle.
     */
    @Override
    public OdDbHandle getHighlightOdDbHandle() {
        return getOdDbHandle();
    }

    @Override
    public OdDbHandle getSelectedOdDbHandle() {
        return getOdDbHandle();
    }

}
