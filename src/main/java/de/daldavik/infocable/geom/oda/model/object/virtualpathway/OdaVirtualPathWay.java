package de.daldavik.infocable.geom.oda.model.object.virtualpathway;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Virtuele Darstellung der Anbindung eines PathWays an der endNode bzw. startNode zu einem Tkn.
 */
public class OdaVirtualPathWay extends AbstractOdaNetViewSymbol<PathWay> implements OdaTextSymbolParent {

    /**
     * Created lazily by getTextSymbols and set back to null by removeAllTextSymbols.
     */
    private Collection<OdaTextSymbol> odaTextSceneSymbols;
    /**
     * Selects which end of the PathWay this symbol attaches to. The default false means the end
     * Tkn.
     */
    private boolean startTkn;

    /**
     * Konstruktion von OdaVirtualPathWay.
     *
     * @param graphicsModelLayer das OdaSceneCategory.
     * @param odDbHandle der OdDbHandle.
     * @param pathWay der {@link PathWay}.
     */
    public OdaVirtualPathWay(OdaSceneCategory graphicsModelLayer, OdDbHandle odDbHandle, PathWay pathWay) {
        super(graphicsModelLayer, odDbHandle, pathWay);

    }

    /**
     * Text symbols are updated first, and only those that implement Pickable. Others are skipped
     * without error.
     */
    @Override
    public void setPickable(boolean isPickable) {
        // Pickable auch für die Textsymbole setzen.
        getTextSymbols().stream().filter(Pickable.class::isInstance).map(Pickable.class::cast)
                .forEach(textSymbol -> textSymbol.setPickable(isPickable));
        super.setPickable(isPickable);
    }

    @Override
    public void invalidate() {

        // Nothing is updated when the symbol is hidden or the chosen Tkn is missing, so the old
        // position stays.
        if (isVisible()) {
            // This lookup runs outside the transaction and try block, so an exception from it
            // reaches the caller.
            Point3d tknLocation = getTknLocation();

            if (Objects.nonNull(tknLocation)) {

                try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

                    // Translation und Skalierung aktualisieren.
                    if (setTranslation(tknLocation)) {
                        onModified();
                    }

                    // The scale depends only on the locality type and is set on every call.
                    // setScale reports whether it actually changed.
                    if (setScale(getComponentSymbolScale())) {
                        onModified();
                    }
                } catch (Throwable er) {
                    OdErrorLogger.logThrowable(er);
                }
            }
        }
    }

    /**
     * Gibt den Skalierungsfaktor zurück, der abhängig zum Typ von {@link Locality} ist.
     * Falls der Typ von {@link Locality} nicht {@link Area} oder {@link Floor} ist wird der Skalierungsfaktor auf 1.0 gesetzt.
     *
     * @return der Skalierungsfaktor der typabhängig ist.
     * @see AreaComponentSymbolScale
     * @see FloorComponentSymbolScale
     */
    private OdGeScale3d getComponentSymbolScale() {

        // Throws NullPointerException if there is no location support. Here that is caught by
        // invalidate's catch.
        Locality locality = getTknLocationSupport().getLocality();
        if (locality instanceof Area) {
            return AreaComponentSymbolScale.getInstance().getOdGeScale3d();
        }

        if (locality instanceof Floor) {
            return FloorComponentSymbolScale.getInstance().getOdGeScale3d();
        }

        // Fallback for any locality that is neither Area nor Floor, including null: a uniform
        // scale of 1.
        return new OdGeScale3d(1, 1, 1);
    }

    /**
     * Liefert die Location von {@link Tkn} des Endpunktes bzw. Startpunktes von {@link PathWay}.
     * Dabei wird der Wert optional geliefert, bei dem das Ergebnis der Optional von getTkn(),
     * welche die {@link Tkn} liefert. falls die {@link Tkn} geliefert wird, wird der Wert von getTknLocationSupport
     * des OdaSymbols (OdaVirtualPathWay) ermittelt.
     *
     * @return die Location oder leer.
     */
    private Point3d getTknLocation() {
        // Returns null when the chosen Tkn or the location support is null, and invalidate then
        // skips the update.
        return Optional.ofNullable(getTkn())
                .flatMap(tkn -> Optional.ofNullable(getTknLocationSupport())
                        .map(support -> support.getLocationInMeter(tkn, false)))
                .orElse(null);
    }

    /**
     * Gibt startTkn zurück, wenn isStartTkn gesetzt ist, sonst endTkn.
     * <p>
     * Liefert {@link PathWay}::getStartTkn(), falls isStartTkn gilt sonst {@link PathWay}::getEndTkn().
     *
     * @return die Tkn.
     */
    private Tkn getTkn() {
        if (isStartTkn()) {
            return getInstance().getStartTkn();
        }

        return getInstance().getEndTkn();
    }

    /**
     * @return true, wenn das virtuelle PathWay zum Startknoten betrachtet wird.
     */
    public boolean isStartTkn() {
        return startTkn;
    }

    /**
     * @param startTkn true, wenn das virtuelle PathWay zum Startknoten betrachtet wird.
     */
    public void setStartTkn(boolean startTkn) {
        this.startTkn = startTkn;
    }

    @Override
    public TextNetObject getTextNetObject() {
        return getInstance();
    }

    @Override
    public Collection<OdaTextSymbol> getTextSymbols() {
        // Lazy creation with capacity 2. Callers may add to the returned list directly.
        if (Objects.isNull(odaTextSceneSymbols)) {
            odaTextSceneSymbols = new ArrayList<>(2);
        }
        return odaTextSceneSymbols;
    }

    @Override
    public Collection<OdaTextSymbol> removeAllTextSymbols() {
        if (Objects.nonNull(odaTextSceneSymbols)) {
            // The caller gets a copy. The field is cleared, so the next getTextSymbols starts a
            // new empty list.
            final Collection<OdaTextSymbol> odaTextSymbols = new ArrayList<>(odaTextSceneSymbols);
            odaTextSceneSymbols = null;
            return odaTextSymbols;
        } else {
            // This is an immutable list, so callers must not add to it.
            return Collections.emptyList();
        }
    }

}
