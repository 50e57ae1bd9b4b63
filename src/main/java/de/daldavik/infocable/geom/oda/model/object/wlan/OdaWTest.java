package de.daldavik.infocable.geom.oda.model.object.wlan;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.Selectable;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest.OdaWTestGeometry;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Grafische Darstellung eines WTest-Objektes am Standort seines Tkn.
 */
public class OdaWTest extends AbstractOdaNetViewSymbol<WTest> implements Selectable {


    /**
     * Skalierungsfaktor des Kreises der Darstellung durch OdaWTestGeometry.
     */
    public static final double OD_DB_CIRCLE_RADIUS_SCALE = 0.8;

    /**
     * Konstruktion von Objekt WTest in Graphikberechnungsumgebung.
     *
     * @param odaSceneCategory das OdaSceneCategory.
     * @param odDbHandle der OdDbHandle.
     * @param wTest WTest als {@link WTest}.
     */
    public OdaWTest(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, WTest wTest) {
        super(odaSceneCategory, odDbHandle, wTest);
    }

    /**
     * The whole geometry is recomputed by OdaWTestGeometry on each visible invalidate. There is no
     * change check here.
     */
    @Override
    public void invalidate() {
        if (isVisible()) {

            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

                // Geometrie des Symbols aktualisieren.
                OdaWTestGeometry.updateGeometry(this);

            } catch (Throwable er) {
                OdErrorLogger.logThrowable(er);
            }
        }
    }

    /**
     * Liefert die Location von Tkn von WTest, wenn Tkn nicht leer ist.
     *
     * @return die Location oder der 0-Punkt, wenn kein Tkn vorhanden ist.
     */
    public Point3d getTknLocation() {
        // Without a Tkn it returns the origin (0,0,0) instead of null, so callers never have to
        // check for null. A null location support is not handled.
        return Optional.ofNullable(getInstance().getTkn())
                .map(tkn -> getTknLocationSupport().getLocationInMeter(tkn, false)).orElseGet(Point3d::new);
    }

    /**
     * Both highlight and selection are always reported as off, so WTest never appears highlighted
     * or selected.
     */
    @Override
    public boolean isHighlighted() {
        // Kein Highlighting für WTest.
        return false;
    }


    public boolean isSelected() {
        // WTest wird nie als selektiert dargestellt.
        return false;
    }
}
