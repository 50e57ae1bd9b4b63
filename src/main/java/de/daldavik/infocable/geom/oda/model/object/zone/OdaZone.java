package de.daldavik.infocable.geom.oda.model.object.zone;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Scene symbol for a zone: the outline through the zone's nodes on the zone layer. The line style
 * is kept on the zone; without one it is read from the zone type.
 */
public class OdaZone extends AbstractOdaLineSymbol<Zone> {

    public OdaZone(OdaSceneCategory odaSceneCategory,
            OdDbHandle odDbHandle, Zone zone) {
        super(odaSceneCategory, odDbHandle, zone);
    }

    @Override
    public void setLineStyle(LineStyle lineStyle) {
        // The style is stored on the zone itself, so getLineStyle returns it before any database
        // lookup.
        getInstance().setLineStyle(lineStyle);
    }

    /**
     * Without a style on the zone and without a database the outline is drawn as a gray solid line
     * of width 1, so the symbol stays visible.
     */
    @Override
    public LineStyle getLineStyle() {
        // A style from the zone type is not stored on the zone, so it is read again on each call;
        // a null from the wizard also leads to the gray line.
        return Optional.ofNullable(getInstance().getLineStyle())
                .or(() -> Optional.ofNullable(getDatabase()).map(OdaWizard::getInstance)
                        .map(wizard -> wizard.getZoneLineStyle(getInstance())))
                .orElseGet(() -> new LineStyle(Color.GRAY, 1.0f, new float[0]));
    }

    /**
     * The nodes of the outline in their order; the outline closes from the last node back to the
     * first.
     */
    @Override
    public Tkn[] getTknPath() {
        final List<Tkn> tknList = getInstance().getTknList();
        // A null node list gives an empty path; the array returned is new, so changing it leaves
        // the zone's list alone.
        return Objects.isNull(tknList) ? new Tkn[0] : tknList.toArray(new Tkn[tknList.size()]);
    }
}
