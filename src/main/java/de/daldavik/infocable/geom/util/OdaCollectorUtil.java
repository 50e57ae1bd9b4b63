package de.daldavik.infocable.geom.util;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.front.OdaFrontSymbol;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class OdaCollectorUtil {

    private OdaCollectorUtil() {
    }

    /**
     * <p>Gibt alle registrierten {@link OdaIfcaView}s vom Typ {@code T} zurück, deren
     * {@link OdaSceneCategory} das {@link IfcaDatabaseObject} enthält.</p>
     *
     * @param classT             Die Klasse der gesuchten {@link OdaIfcaView}s.
     * @param ifcaDatabaseObject    Das {@link IfcaDatabaseObject}, das in den {@link OdaIfcaView}s enthalten sein soll.
     * @param <T>             Der Typ der {@link OdaIfcaView}, der in der Rückgabe zurückgegeben werden soll.
     * @return Die {@link Collection} der passenden {@link OdaIfcaView}s.
     */

    public static <T extends OdaIfcaView<?, ?>> Collection<T> getOdaIfcaViews(Class<T> classT,
                                                                              IfcaDatabaseObject ifcaDatabaseObject) {
        // distinct() drops views that the observer reports more than once, so each view appears in
        // the result only once.
        return SceneViewObserver.getInstance().stream(classT)
                .map(classT::cast)
                .distinct()
                .filter(t -> {
                    // The cast assumes that every view of type T has an OdaIfcaSceneRootObject as
                    // its root.
                    OdaSceneCategory odaSceneCategory =
                            getOdaSceneCategory((OdaIfcaSceneRootObject<?>) t.getSceneRoot(), ifcaDatabaseObject);
                    // The category lookup may return null, and such a view is left out. The
                    // category must also really contain the object, not just exist.
                    return Objects.nonNull(odaSceneCategory) && odaSceneCategory.contains(ifcaDatabaseObject);
                }).collect(Collectors.toList());
    }

    /**
     * <p>Gibt die {@link OdaSceneCategory} des {@code odaSceneRootObject} zurück,
     * die dem {@link IfcaDatabaseObject} zugeordnet ist.</p>
     *
     * @param odaSceneRootObject  Das {@link OdaIfcaSceneRootObject}, das die zu durchsuchenden {@link OdaSceneCategory}s enthält.
     * @param ifcaDatabaseObject Das {@link IfcaDatabaseObject}, dessen {@link OdaSceneCategory} gesucht wird.
     * @return Die zugehörige {@link OdaSceneCategory}.
     */

    public static OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaSceneRootObject,
                                                       IfcaDatabaseObject ifcaDatabaseObject) {
        return OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(odaSceneRootObject, ifcaDatabaseObject, false);
    }

    /**
     * Prüft, ob das {@code odaSceneRootObject} ein {@link OdaSceneSymbol} zum {@code netObject} enthält.
     */
    public static boolean contains(OdaIfcaSceneRootObject<?> odaSceneRootObject, NetObject netObject) {
        // Matches on equals. collectAll = false stops after the first symbol found in the
        // categories.
        Predicate<NetObject> predicateNetObject = sceneNetObject -> Objects.equals(sceneNetObject, netObject);
        return !collectFromRoot(odaSceneRootObject, predicateNetObject, false).isEmpty();
    }

    /**
     * <p>Gibt das erste {@link OdaSceneSymbol}-Objekt in den {@link OdaIfcaView}s des {@code sceneType} zurück,
     * das das als Parameter übergebene {@link NetObject} {@code netObject} enthält.</p>
     *
     * @param sceneType Der {@link SceneType} der zu durchsuchenden {@link OdaIfcaView}s.
     * @param netObject  Das {@link NetObject}, das in den {@link OdaSceneCategory}s enthalten sein soll.
     * @return Das {@link OdaSceneSymbol}-Objekt, das das {@link NetObject} enthält, oder {@code null}, wenn nicht gefunden.
     */

    public static OdaSceneSymbol<?> getOdaSceneSymbol(SceneType sceneType, NetObject netObject) {
        // Views are searched in the observer's stream order, and the first symbol found in any
        // view wins. Because findFirst is lazy, later views are not searched after a hit.
        return SceneViewObserver.getInstance().stream(OdaIfcaView.class, sceneType).distinct()
                .map(odaIfcaView -> ((OdaIfcaSceneRootObject<?>) odaIfcaView.getSceneRoot()))
                .flatMap(odaIfcaRoot -> collectOdaSceneSymbols(odaIfcaRoot, netObject).stream())
                .findFirst().orElse(null);
    }

    /**
     * <p>Gibt eine {@link Collection} von {@link OdaSceneSymbol}-Objekten in den {@link OdaSceneCategory}-s
     * des als Parameter übergebenen {@link OdaIfcaSceneRootObject} zurück, die die in {@code netObjects} übergebenen
     * {@link NetObject}-s enthalten.</p>
     *
     * @param odaSceneRootObject Das {@link OdaIfcaSceneRootObject}, das die zu
     *                           durchsuchenden {@link OdaSceneCategory} enthält.
     * @param netObjects         Eine Liste von {@link NetObject}-Objekten, die in den {@link OdaSceneCategory}-s
     *                           gesucht werden sollen.
     * @return Eine {@link Collection} von {@link OdaSceneSymbol}-Objekten, die jeweils eines der gesuchten
     * {@link NetObject}-s enthalten.
     */

    public static Collection<OdaSceneSymbol<?>> collectOdaSceneSymbols(OdaIfcaSceneRootObject<?> odaSceneRootObject,
                                                                        NetObject... netObjects) {

        // An object matches if it equals any of the requested ones, so duplicates in netObjects do
        // not cause duplicate results.
        Predicate<NetObject> predicateNetObject = netObject ->
                Arrays.stream(netObjects).anyMatch(otherNetObject -> Objects.equals(netObject, otherNetObject));

        // Only the categories the factory assigns to these objects are searched, not every
        // category of the root. collectAll = true gathers all matching symbols in each of them.
        return OdaSceneCategoryFactory.getIfcaDatabaseObjectCategories(odaSceneRootObject, netObjects).stream()
                .flatMap(odaSceneCategory ->
                        collectFromCategory(odaSceneCategory, predicateNetObject,
                                true).stream()).collect(Collectors.toList());
    }

    /**
     * <p>Gibt die {@link OdaSceneSymbol}-Objekte aller {@link OdaSceneCategory}s des als Parameter übergebenen
     * {@link OdaIfcaSceneRootObject} zurück, deren {@link NetObject} das Prädikat erfüllt.</p>
     *
     * @param odaIfcaSceneRootObject Das {@link OdaIfcaSceneRootObject}, das die zu durchsuchenden {@link OdaSceneCategory}-Objekte enthält.
     * @param predicateNetObject        {@link Predicate}-Objekt, das über das gesuchte {@link NetObject} entscheidet.
     * @param collectAll             Ein boolescher Wert, der angibt, ob alle übereinstimmenden {@link OdaSceneSymbol}-Objekte
     *                               oder nur das erste je {@link OdaSceneCategory} gesammelt werden.
     * @return Eine {@link Collection} von {@link OdaSceneSymbol}-Objekten, die das Prädikat erfüllen.
     */

    public static Collection<OdaSceneSymbol<?>> collectFromRoot(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject,
                                                                Predicate<NetObject> predicateNetObject, boolean collectAll) {
        Collection<OdaSceneSymbol<?>> sceneObjects = new ArrayList<>(2);
        // The root object is iterated as its categories. Without collectAll, each category
        // contributes at most its first symbol, so several symbols can come back in total.
        for (OdaSceneCategory odaSceneCategory : odaIfcaSceneRootObject) {
            // This category search already stops after one hit when collectAll is false, so the
            // break below is a second guard.
            for (OdaSceneSymbol<?> odaSceneSymbol : collectFromCategory(odaSceneCategory, predicateNetObject, collectAll)) {
                sceneObjects.add(odaSceneSymbol);
                if (!collectAll) break;
            }
        }
        return sceneObjects;
    }

    /**
     * <p>Gibt alle {@link OdaSceneSymbol}-Objekte der {@link OdaSceneCategory} {@code odaSceneCategory} zurück,
     * deren Instanz ein {@link NetObject} ist, das das Prädikat erfüllt.</p>
     *
     * @param odaSceneCategory   Die zu prüfende {@link OdaSceneCategory}.
     * @param predicateNetObject {@link Predicate}-Objekt, das über das gesuchte {@link NetObject} entscheidet.
     * @param collectAll         Ein boolescher Wert, der angibt, ob alle übereinstimmenden {@link OdaSceneSymbol}-Objekte gesammelt werden oder nicht.
     * @return Eine {@link Collection} von {@link OdaSceneSymbol}-Objekten, die das Prädikat erfüllen.
     */

    public static Collection<OdaSceneSymbol<?>> collectFromCategory(OdaSceneCategory odaSceneCategory,
                                                                    Predicate<NetObject> predicateNetObject, boolean collectAll) {

        Collection<OdaSceneSymbol<?>> odaSceneSymbols = new ArrayList<>(2);
        // Symbols whose instance is not a NetObject, including null, never match.
        Predicate<OdaSceneSymbol<?>> predicate = candidate -> {
            Object instance = candidate.getInstance();
            return instance instanceof NetObject && predicateNetObject.test((NetObject) instance);
        };

        for (OdaSceneSymbol<?> odaSceneSymbol : getOdaSceneSymbols(odaSceneCategory)) {
            if (predicate.test(odaSceneSymbol)) {
                odaSceneSymbols.add(odaSceneSymbol);
                if (!collectAll) break;
            }
        }
        return odaSceneSymbols;
    }

    /**
     * <p>Liefert als {@link java.lang.Iterable} die {@link OdaSceneSymbol}-Objekte der
     * {@link OdaSceneCategory}, die Quelle der {@link java.lang.Iterable} ist.</p>
     *
     * @param odaSceneCategory Die {@link OdaSceneCategory}, die als Quelle für die {@link java.lang.Iterable} dient.
     * @return Die {@link java.lang.Iterable}, die die {@link OdaSceneSymbol}-Objekte der {@link OdaSceneCategory} enthält.
     */

    public static Iterable<OdaSceneSymbol<?>> getOdaSceneSymbols(OdaSceneCategory odaSceneCategory) {
        // A null category counts as having no symbols, so callers may pass categories that were
        // not found.
        return Optional.ofNullable(odaSceneCategory).map(OdaSceneCategory::getOdaSceneSymbols).orElse(Collections.emptyList());
    }

    public static Collection<OdaFrontSymbol<?>> collectOdaFrontSymbols(OdaFrontSymbol<?> rootFrontSymbol,
                                                                        Predicate<OdaFrontSymbol<?>> predicate) {
        Collection<OdaFrontSymbol<?>> collection = new ArrayList<>(2);
        List<OdaFrontSymbol<?>> odaFrontSymbols = new ArrayList<>(2);
        // A null predicate accepts every symbol. The cast is only needed for the compiler's type
        // inference.
        predicate = Optional.ofNullable(predicate).orElse((Predicate<OdaFrontSymbol<?>>) s -> true);
        odaFrontSymbols.add(rootFrontSymbol);
        // Breadth-first walk of the front symbol tree. The list grows while it is walked, and the
        // root itself is tested too.
        for (int i = 0; i < odaFrontSymbols.size(); i++) {
            if (predicate.test(odaFrontSymbols.get(i)))
                collection.add(odaFrontSymbols.get(i));
            odaFrontSymbols.addAll(odaFrontSymbols.get(i).getChildren());
        }
        return collection;
    }

    /**
     * <p>Berechnet die {@link OdGeExtents3d} mithilfe der zu den {@link OdaSceneSymbol}-Objekten gehörenden {@link OdDbObject}s.</p>
     *
     * <p>Diese Methode nimmt ein Array von {@link SceneObject}-Objekten entgegen und gibt ein {@link OdGeExtents3d} zurück, das die drei-dimensionale Ausdehnung (die minimale und maximale Koordinate) der darin enthaltenen {@link OdaSceneSymbol}-Objekte darstellt.</p>
     *
     * @param odaSceneRootObject Das {@link OdaIfcaSceneRootObject}, dessen {@link OdDbDatabase} verwendet wird.
     * @param sceneObjects       Die {@link SceneObject}-Objekte, deren Ausdehnung interessiert.
     * @return Das {@link OdGeExtents3d}  Objekt, das die berechnete Ausdehnung darstellt, oder {@code null}.
     */

    public static OdGeExtents3d getSceneObjectsExtents3d(OdaIfcaSceneRootObject<?> odaSceneRootObject, SceneObject[] sceneObjects) {
        OdDbDatabase odDbDatabase = odaSceneRootObject.getOdDbDatabase();
        // A lazy Iterable: the stream is rebuilt and the database objects are opened each time it
        // is iterated. Only OdaSceneSymbol entries count, and erased objects are skipped.
        Iterable<OdDbObject> odDbObjects = () ->
                Arrays.stream(sceneObjects).filter(OdaSceneSymbol.class::isInstance)
                        .map(sceneObject -> getOdDbObject(odDbDatabase,
                                ((OdaSceneSymbol<?>) sceneObject).getOdDbHandle(),
                                OpenMode.kForRead))
                        .filter(Objects::nonNull).iterator();

        return getOdDbObjectsExtents3d(odaSceneRootObject.getSceneType(), odDbObjects);
    }

    /**
     * <p>Berechnet die {@link OdGeExtents3d} mithilfe der zu den {@link NetObject}s gehörenden {@link OdDbObject}s.</p>
     *
     * @param odaSceneRootObject Das {@link OdaIfcaSceneRootObject}-Objekt, das die zu prüfenden {@link OdaSceneSymbol}-Objekte enthält.
     * @param netObjects        Die {@link NetObject}-Objekte, deren Ausdehnung interessiert.
     * @return Das {@link OdGeExtents3d}  Objekt, das die berechnete Ausdehnung darstellt, oder {@code null}.
     */

    public static OdGeExtents3d getNetObjectExtents3d(OdaIfcaSceneRootObject<?> odaSceneRootObject,
                                                      NetObject... netObjects) {
        return getOdDbObjectsExtents3d(odaSceneRootObject.getSceneType(),
                collectOdDbObject(odaSceneRootObject, OpenMode.kForRead, netObjects));
    }

    /**
     * <p>Vereinigt die Ausdehnungen aller {@link OdDbObject}s.</p>
     *
     * @return Die gemeinsame {@link OdGeExtents3d} oder {@code null}, wenn keine Objekte übergeben wurden.
     */

    public static OdGeExtents3d getOdDbObjectsExtents3d(SceneType sceneType, Iterable<OdDbObject> odDbObjects) {
        // Stays null when nothing is iterated, so callers can tell "no objects" apart from an
        // empty extent.
        OdGeExtents3d odGeExtents3d = null;
        for (OdDbObject odDbObject : odDbObjects) {
            OdGeExtents3d odDbObjectExtents3d = getGeomExtents(odDbObject, sceneType);
            if (null == odGeExtents3d) {
                // Created only on the first object, which keeps null as the result for empty
                // input.
                odGeExtents3d = new OdGeExtents3d();
            }
            // Each object's extent is merged into the running total. For example, boxes from
            // (0,0,0) to (1,1,1) and from (2,0,0) to (3,1,1) give (0,0,0) to (3,1,1).
            odGeExtents3d.addExt(odDbObjectExtents3d);
        }
        return odGeExtents3d;
    }

    /**
     * <p>Berechnet die {@link OdGeExtents3d} des zum {@link OdaSceneSymbol} gehörenden {@link OdDbObject}s.</p>
     *
     * @param odaSceneSymbol Das {@link OdaSceneSymbol}-Objekt.
     * @return Das {@link OdGeExtents3d}  Objekt, das die berechnete Ausdehnung darstellt, oder {@code null}.
     */

    public static OdGeExtents3d getOdaSceneSymbolExtents3d(OdaSceneSymbol<?> odaSceneSymbol) {

        // Null is returned if the symbol has no database or its object is erased. The filter
        // guards against the null from getOdDbObject.
        return Optional.ofNullable(odaSceneSymbol.getOdDbDatabase())
                .map(odDbDatabase -> getOdDbObject(odDbDatabase,
                        odaSceneSymbol.getOdDbHandle(), OpenMode.kForRead))
                .filter(Objects::nonNull)
                .map(odDbObject -> getGeomExtents(odDbObject, odaSceneSymbol.getSceneType())).orElse(null);
    }

    /**
     * <p>Berechnet die {@link OdGeExtents3d} der Geometrie des {@link OdDbObject}s.</p>
     *
     * @param odDbObject   Das {@link OdDbObject}-Objekt, das die zu prüfende Geometrie enthält.
     * @param sceneType    Der {@link SceneType} der Szene.
     * @return Das {@link OdGeExtents3d}  Objekt, das die berechnete Ausdehnung darstellt.
     */

    public static OdGeExtents3d getGeomExtents(OdDbObject odDbObject, SceneType sceneType) {

        // Fills a new extent object. sceneType is not used here.
        OdGeExtents3d odGeExtents3d = new OdGeExtents3d();
        odDbObject.getGeomExtents(odGeExtents3d);
        return odGeExtents3d;
    }

    /**
     * <p>Sammelt alle {@link OdDbObject}-Objekte der {@link OdaSceneSymbol}s, die die in {@code netObjects}
     * übergebenen {@link NetObject}-Objekte enthalten.</p>
     *
     * @param odaSceneRootObject Das {@link OdaIfcaSceneRootObject}, das die zu durchsuchenden {@link OdaSceneCategory} enthält.
     * @param openMode           Der {@link OpenMode}, mit dem die {@link OdDbObject}s geöffnet werden.
     * @param netObjects         Eine Liste von {@link NetObject}-Objekten, deren {@link OdDbObject}-s gesucht werden sollen.
     * @return Eine {@link Collection} von {@link OdDbObject}-Objekten.
     */

    public static Collection<OdDbObject> collectOdDbObject(OdaIfcaSceneRootObject<?> odaSceneRootObject,
                                                           OpenMode openMode, NetObject... netObjects) {
        OdDbDatabase odDbDatabase = odaSceneRootObject.getOdDbDatabase();
        // Symbols whose database object is erased are left out, so the result can be shorter than
        // the handle list.
        return collectOdDbHandles(odaSceneRootObject, netObjects)
                .stream().map(odDbHandle -> getOdDbObject(odDbDatabase, odDbHandle, openMode))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * <p>Gibt das {@link OdDbObject}-Objekt anhand des als Parameter
     * übergebenen {@link OdDbHandle} aus der {@link OdDbDatabase} zurück.</p>
     *
     * @param odDbDatabase Das {@link OdDbDatabase}-Objekt, das die Datenbank darstellt, aus der das {@link OdDbObject}-Objekt extrahiert werden soll.
     * @param odDbHandle   Das {@link OdDbHandle}-Objekt, das den {@link OdDbObjectId} des {@link OdDbObject}-Objekts darstellt.
     * @param openMode     Der {@link OpenMode}, mit dem das {@link OdDbObject} geöffnet wird.
     * @return Das {@link OdDbObject}-Objekt, das dem {@link OdDbHandle} entspricht, oder {@code null}, falls das Objekt gelöscht ist.
     */

    public static OdDbObject getOdDbObject(OdDbDatabase odDbDatabase, OdDbHandle odDbHandle, OpenMode openMode) {

        // Erased objects give null here instead of being opened.
        OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(odDbHandle);
        if (odDbObjectId.isErased()) return null;
        return odDbObjectId.safeOpenObject(openMode);
    }

    /**
     * <p>Sammelt alle {@link OdDbHandle}-Objekte der {@link OdaSceneSymbol}s, die die in {@code netObjects}
     * übergebenen {@link NetObject}-Objekte enthalten.</p>
     *
     * @param odaSceneRootObject Das {@link OdaIfcaSceneRootObject}, das die zu durchsuchenden {@link OdaSceneCategory} enthält.
     * @param netObjects         Eine Liste von {@link NetObject}-Objekten, deren {@link OdDbHandle}-s gesucht werden sollen.
     * @return Eine {@link Collection} von {@link OdDbHandle}-Objekten.
     */

    public static Collection<OdDbHandle> collectOdDbHandles(OdaIfcaSceneRootObject<?> odaSceneRootObject,
                                                            NetObject... netObjects) {
        return collectOdaSceneSymbols(odaSceneRootObject, netObjects).stream()
                .map(OdaPickable::getOdDbHandle).collect(Collectors.toList());
    }
}
