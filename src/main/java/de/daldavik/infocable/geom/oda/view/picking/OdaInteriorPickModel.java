/*
 * Picks geometry at a view point and, only when the inherited geometry pick finds nothing, falls
 * back to the first scene symbol whose shape contains the pick's world center. The scene type
 * decides which scene categories the fallback searches: net categories for Net scenes, front
 * categories for Rack and Schacht, and none for any other type. One shared predicate does every
 * containment test, both for whole categories and for the children of front symbols. A hit is
 * returned as a one-element handle list, and an empty list means nothing was found.
 */
package de.daldavik.infocable.geom.oda.view.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeTol;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.picking.OdaGeometryPickModel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class OdaInteriorPickModel extends OdaGeometryPickModel {
    private static final SceneCategory[] NET_CATEGORIES;
    private static final SceneCategory[] FRONT_CATEGORIES;
    /**
     * The world center is read each time the predicate runs, not when the field is set, and each
     * test uses a default-constructed OdGeTol.
     */
    private final Predicate<OdaSceneSymbol<?>> predicateOdaSceneSymbol = odaSceneSymbol -> odaSceneSymbol.contains(getWorldCenter(), new OdGeTol());

    static {
        NET_CATEGORIES = new SceneCategory[] {NetCategory.INSTANCES};
        // Categories are searched in this array order, so a symbol found among root instances wins
        // over one among installations.
        FRONT_CATEGORIES = new SceneCategory[] {FrontCategory.RootInstanceCategory, FrontCategory.InstallationCategory};
    }

    public OdaInteriorPickModel(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, final OdaPickMode odaPickMode,
                               final int viewCenterX, final int viewCenterY,
                               final int pxToleranceX, final int pxToleranceY)
    {
        super(jOdaSceneViewPanel, odaPickMode, viewCenterX, viewCenterY, pxToleranceX, pxToleranceY);
    }

    @Override
    public List<OdDbHandle> selectOdDbHandles() {
        List<OdDbHandle> odDbHandles = super.selectOdDbHandles();

        // The interior search runs only as a fallback, so a direct geometry hit always takes
        // precedence.
        if(odDbHandles.isEmpty()) {
            odDbHandles = selectInterior();
        }

        return odDbHandles;
    }

    private List<OdDbHandle> selectInterior() {
        // The first category that yields a containing symbol ends the search, and later categories
        // are not consulted.
        for(final OdaSceneCategory odaSceneCategory : getOdaSceneCategories()) {
            final OdaSceneSymbol<?> odaSceneSymbol = odaSceneCategory.getOdaSceneSymbol(predicateOdaSceneSymbol);

            if(Objects.nonNull(odaSceneSymbol)) {
                // Arrays.asList gives a fixed-size list, so callers cannot add handles to this
                // result.
                return Arrays.asList(getOdDbHandle(odaSceneSymbol));
            }
        }

        return Collections.emptyList();
    }

    private Iterable<OdaSceneCategory> getOdaSceneCategories() {
        // A fresh stream is built on each iteration, and categories that the scene root does not
        // have (null) are dropped.
        return () -> streamSceneCategories().map(getOdaSceneRoot()::getOdaSceneCategory).filter(Objects::nonNull).iterator();
    }

    private Stream<SceneCategory> streamSceneCategories() {
        if(getSceneType() == SceneType.Net) {
            return Arrays.stream(NET_CATEGORIES);
        } else if(Stream.of(SceneType.Rack, SceneType.Schacht).anyMatch(sceneType -> sceneType == getSceneType())) {
            return Arrays.stream(FRONT_CATEGORIES);
        } else {
            return Stream.empty();
        }
    }

    private OdDbHandle getOdDbHandle(final OdaSceneSymbol<?> odaSceneSymbol) {
        // A front symbol is not returned as is but resolved to its innermost containing child.
        if(odaSceneSymbol instanceof OdaFrontSymbol) {
            return getFrontSymbolHandle((OdaFrontSymbol<?>) odaSceneSymbol);
        } else {
            return odaSceneSymbol.getOdDbHandle();
        }
    }

    /**
     * Liefert das Handle des innersten Kind-Symbols, das den Pick-Punkt enthält;
     * enthält kein Kind den Punkt, das Handle des Symbols selbst.
     */
    private OdDbHandle getFrontSymbolHandle(final OdaFrontSymbol<?> odaFrontSymbol) {
        // Children are tested in index order, and only the first containing child is followed. The
        // recursion repeats on that child until it reaches a level with no containing child.
        return IntStream.range(0, odaFrontSymbol.getChildCount())
            .mapToObj(index -> (OdaSceneSymbol<?>) odaFrontSymbol.getChildAt(index))
            .filter(predicateOdaSceneSymbol)
            .findFirst()
            .map(symbol -> getFrontSymbolHandle((OdaFrontSymbol<?>) symbol))
            .orElseGet(odaFrontSymbol::getOdDbHandle);
    }
}
