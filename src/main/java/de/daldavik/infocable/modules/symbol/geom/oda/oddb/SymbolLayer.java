/*
 * Lists the layers a symbol drawing uses, each tied to a resource key whose display text is looked
 * up once and then cached.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb;

import de.daldavik.infocable.modules.symbol.res.SymbolViewResourceUtil;

import java.util.Objects;

public enum SymbolLayer {
    CatalogObjectLayer("45755a3e-6388-4b77-be50-2f66397c1f77"),
    SlotObjectLayer("03abb860-6c33-4cb5-bc75-6309c0f3da63"),
    PortLayer("de81c0aa-85ce-4579-9743-32572feb5d02"),
    PinLayer("4389a3c1-acfa-4d81-9f12-54a12353f919"),
    SymbolOriginLayer("0ca58a5b-621e-4830-95a0-fd9cb2dd3016"),
    ;

    private final String resourceKey;

    private String label;

    SymbolLayer(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public String getLabel() {
        // The label is fetched on the first call and kept; if the lookup yields null, it is looked
        // up again on every later call.
        if (Objects.isNull(label)) {
            label = SymbolViewResourceUtil.getString(resourceKey);
        }
        return label;
    }
}
