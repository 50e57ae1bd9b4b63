/*
 * Draws an HtrTr pathway as a line symbol whose style is read from the drawing database rather
 * than set from outside. Two symbols are equal when they are of the same class and wrap equal
 * instances, which keeps equals and hashCode consistent.
 */
package de.daldavik.infocable.geom.oda.model.object.htr;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.instance.pathway.HtrTr;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;

public class OdaHtrTr extends AbstractOdaLineSymbol<HtrTr> {

    /**
     * Instantiates a new Oda htr tr.
     *
     * @param odaSceneCategory the oda scene category
     * @param odDbHandle       the od db handle
     * @param htrTr            the htr tr
     */
    public OdaHtrTr(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, HtrTr htrTr) {
        super(odaSceneCategory, odDbHandle, htrTr);
    }


    /**
     * Does nothing; getLineStyle derives the style on each call and reads no stored value.
     */
    @Override
    public void setLineStyle(LineStyle lineStyle) {
        //not supported
    }

    @Override
    public LineStyle getLineStyle() {
        // Asks the database's OdaWizard for this instance's pathway style; without a database,
        // returns a pink line of width 1 with an empty dash array.
        return Optional.ofNullable(getDatabase())
                .map(db -> OdaWizard.getInstance(db).getPathWayLineStyle(getInstance()))
                .orElseGet(() -> new LineStyle(Color.PINK, 1f, new float[0]));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(getInstance(), ((OdaHtrTr) obj).getInstance());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getInstance());
    }

}
