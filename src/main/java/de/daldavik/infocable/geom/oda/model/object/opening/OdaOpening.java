/*
 * Scene symbol that draws an Opening as a line in the drawing database, built on the shared
 * line-symbol base, with a line style that is fixed rather than stored per object.
 */
package de.daldavik.infocable.geom.oda.model.object.opening;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.Tkn;

public class OdaOpening extends AbstractOdaLineSymbol<Opening> {

    public OdaOpening(OdaSceneCategory odaSceneCategory,
            OdDbHandle odDbHandle, Opening lineObject) {
        super(odaSceneCategory, odDbHandle, lineObject);
    }

    /**
     * Style is not stored: any value passed in is dropped, because getLineStyle always returns the
     * Opening default.
     */
    @Override
    public void setLineStyle(LineStyle lineStyle) {
    }

    @Override
    public LineStyle getLineStyle() {
        return Opening.DEFAULT_LINE_STYLE;
    }

    @Override
    public Tkn[] getTknPath() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
