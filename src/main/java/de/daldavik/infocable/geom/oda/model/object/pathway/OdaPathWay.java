/*
 * Scene symbol that draws a PathWay as a line, taking its style from the wizard of the owning
 * database and its Tkn path from the pathway's sections. Before its handle is cleared, it
 * unregisters itself from the start and end Tkn and from every section, so those objects no longer
 * invalidate it.
 */
package de.daldavik.infocable.geom.oda.model.object.pathway;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySectionUtil;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.Color;
import java.util.Collection;
import java.util.Optional;

public class OdaPathWay extends AbstractOdaLineSymbol<PathWay> {

    public OdaPathWay(OdaSceneCategory odaSceneCategory,
            OdDbHandle odDbHandle, PathWay lineObject) {
        super(odaSceneCategory, odDbHandle, lineObject);
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
    }

    @Override
    public LineStyle getLineStyle() {
        // Falls back to a pink solid line of width 1 when there is no database or the wizard chain
        // yields null; the empty dash array means no dashes.
        return Optional.ofNullable(getDatabase()).map(OdaWizard::getInstance)
                .map(wizard -> wizard.getPathWayLineStyle(getInstance()))
                .orElseGet(() -> new LineStyle(Color.PINK, 1.0f, new float[0]));
    }

    @Override
    protected void setOdDbHandleNull() {
        Optional.ofNullable(getInstance().getStartTkn()).ifPresent(tkn -> tkn.removeInvalidatable(this));
        Optional.ofNullable(getInstance().getEndTkn()).ifPresent(tkn -> tkn.removeInvalidatable(this));
        getInstance().getPathWaySections().forEach(section -> section.removeInvalidatable(this));
        // The base call runs last so the symbol is fully detached from its model objects before
        // its handle goes.
        super.setOdDbHandleNull();
    }

    @Override
    public Tkn[] getTknPath() {
        Collection<Tkn> connected = PathWaySectionUtil.getTknPath(getInstance(), getTknLocationSupport());
        return connected.toArray(new Tkn[connected.size()]);
    }

}
