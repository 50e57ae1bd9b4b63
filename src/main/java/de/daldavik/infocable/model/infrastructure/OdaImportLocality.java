package de.daldavik.infocable.model.infrastructure;

import javax.vecmath.Tuple2d;

public class OdaImportLocality implements Locality {

    private String name = "";

    public OdaImportLocality(String name) {
        // The constructor stores whatever is passed, null included, replacing the "" default.
        setName(name);
    }

    /**
     * Setzt den Namen.
     *
     * @param name Der Name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gibt {@code -999} zurück.
     *
     * @return {@code -999}.
     */
    @Override
    public long getId() {
        // A fixed id: every import locality shares it, and through the default getCpfId the CPF id
        // is -999 too.
        return -999L;
    }

    /**
     * Der übergebene Name.
     *
     * @return Der Name.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Ignoriert den Vektor.
     *
     * @param newVirtualNull Der zu ignorierende Vektor.
     */
    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
    }

}
