/*
 * Puts path ways and path way sections into chained order starting from a given Tkn, and derives
 * Tkn sequences and 3D points from that order. Sorting is greedy: each position takes the first
 * remaining element that touches the current Tkn, then the current Tkn moves to that element's
 * other end. Section sorting writes each chained section's reverse flag, and getTknPath, isReverse
 * and the point methods depend on this side effect to read start and end Tkns in walking order.
 * Positions come from a TknLocationSupport obtained for a Locality.
 */
package de.daldavik.infocable.model.instance.pathway;

import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

/**
 * Die Klasse <code>PathWaySectionUtil</code> ordnet PathWaySection und PathWay
 * Objekte bezügl. eines Tkns hintereinander.
 *
 */
public class PathWaySectionUtil {

    /**
     * Copies into a new list so sorting never reorders the caller's collection; null yields an
     * empty list.
     */
    private static final Function<Collection<PathWaySection>, List<PathWaySection>> COLLECTION2LIST =
            collection ->
                    Optional.ofNullable(collection)
                            .map(ArrayList<PathWaySection>::new)
                            .orElse(new ArrayList<>(2));

    private PathWaySectionUtil() {}

    /**
     * Diese Methode ordnet die Tkns einer PathWay bezüglich eines Anfangstkns.
     *
     * @param startTkn (Anfangstkn)
     * @param unSorted (Liste mit unsortierten PathWays)
     * @return List (sortiert)
     */
    public static List<Tkn> getSortedPathWayTkns(Tkn startTkn, Collection<PathWay> unSorted) {
        List<Tkn> sortedTkns = new ArrayList<>(2);
        PathWay p;
        int startIndex, i;

        // Unconnected path ways are never matched and add no Tkns; when a path way is entered at
        // its end Tkn, walking continues from its start Tkn. Example: A runs T1 to T2, B runs T3
        // to T2, start T1: A adds T1 and T2, then B is found via its end T2, adds T3, and the walk
        // moves to T3.
        List<PathWay> pathWays = new ArrayList<>(unSorted);
        for (startIndex = 0; startIndex<pathWays.size(); startIndex++) {
            for (i=startIndex; i<pathWays.size(); i++) {
                p = pathWays.get(i);
                if (Objects.equals(p.getStartTkn(), startTkn) || Objects.equals(p.getEndTkn(), startTkn)) {
                    List<PathWaySection> sections = getSortedPathWaySections(startTkn, p.getPathWaySections());
                    sections.forEach(pathWaySection -> {
                        // Tkns already listed are skipped, so shared junction Tkns appear once.
                        if (!sortedTkns.contains(pathWaySection.getStartTkn()))
                            sortedTkns.add(pathWaySection.getStartTkn());
                        if (!sortedTkns.contains(pathWaySection.getEndTkn()))
                            sortedTkns.add(pathWaySection.getEndTkn());
                    });

                    if (Objects.equals(p.getStartTkn(), startTkn))
                        startTkn = p.getEndTkn();
                    else
                        startTkn = p.getStartTkn();
                    // Moving the match to startIndex keeps it out of later scans.
                    if (startIndex!=i)
                        Collections.swap(pathWays, startIndex, i);
                    break;
                }
            }
        }

        return sortedTkns;
    }

    /**
     * Diese Methode ordnet PathWaySection Objekte bezüglich eines Tkns.
     *
     * @param startTkn (Anfangstkn)
     * @param unSorted (eine Liste von PathWaySections)
     * @return List (Liste von sortierten PathWaySections)
     */
    public static List<PathWaySection> getSortedPathWaySections(Tkn startTkn, Collection<PathWaySection> unSorted) {
        final List<PathWaySection> list = COLLECTION2LIST.apply(unSorted);

        // Empty input returns an empty list; a single section is reversed only when its tkn2 is
        // the start Tkn, otherwise it is set forward even if neither end matches.
        if (list.size()>1) {
            sortPathWaySections(startTkn, list);
        }
        else if (list.size()==1) {
            final PathWaySection pathWaySection = list.get(0);
            pathWaySection.setReverse(Objects.equals(pathWaySection.getTkn2(), startTkn));
        }

        return list;
    }

    private static void sortPathWaySections(Tkn startTkn, List<PathWaySection> unSortedList) {
        PathWaySection pathWaySection;

        BiConsumer<Integer, Integer> swap =
                (i,j) -> {
                    if (!i.equals(j))
                        Collections.swap(unSortedList, i, j);
                };
        // Example: [S1(T2,T3), S2(T1,T2)] from T1: S2 matches by tkn1, stays forward and is
        // swapped to the front, then S1 matches T2 by tkn1, giving [S2, S1] ending at T3. Sections
        // never reached keep their old reverse flag and stay behind the chained ones.
        for (int startIndex = 0; startIndex<unSortedList.size(); startIndex++) {
            for (int i=startIndex; i<unSortedList.size(); i++) {
                pathWaySection = unSortedList.get(i);
                if (Objects.equals(pathWaySection.getTkn1(), startTkn)) {
                    startTkn = pathWaySection.getTkn2();
                    pathWaySection.setReverse(false);
                    swap.accept(startIndex, i);
                    break;
                } else if (Objects.equals(pathWaySection.getTkn2(), startTkn)) {
                    startTkn = pathWaySection.getTkn1();
                    pathWaySection.setReverse(true);
                    swap.accept(startIndex, i);
                    break;
                }
            }
        }
    }

    public static boolean isReverse(PathWaySection pathWaySection) {
        return Optional.ofNullable(pathWaySection).map(ps -> {
            // Sorts the owning path way's sections only for the side effect of refreshing the
            // reverse flags; the sorted list is discarded. A null section gives false.
            Optional.ofNullable(ps.getPathWay()).ifPresent(PathWay::getSortedPathWaySections);
            return ps.isReverse();
        }).orElse(false);
    }

    public static Point3d getPathWayMidPoint3dMM(Locality locality, PathWay pathWay) {
        final Point3d centerPoint3dMM = new Point3d();
        final List<Point3d> pathWayPointsMM = getPathWayPointsMM(locality, pathWay);

        // No points leave the origin and one point is returned as it is; otherwise the result is
        // the midpoint of the first and last points, e.g. (0,0,0) and (1000,200,0) give
        // (500,100,0), not the middle along the route.
        if (pathWayPointsMM.size() > 0) {
            centerPoint3dMM.set(pathWayPointsMM.get(0));
            if (pathWayPointsMM.size() > 1) {
                centerPoint3dMM.add(pathWayPointsMM.get(pathWayPointsMM.size() - 1));
                centerPoint3dMM.scale(0.5);
            }
        }

        return centerPoint3dMM;
    }

    /**
     * Liefert alle Punkte einer PathWay.
     *
     * @param locality (deren Tkn-Positionen verwendet werden)
     * @param pathWay (zu der die Punkte geliefert werden)
     * @return List von Point3d (Koordinatenliste der PathWay)
     */
    public static List<Point3d> getPathWayPointsMM(Locality locality, PathWay pathWay) {
        final TknLocationSupport tknLocationSupport = LocalityUtil.getTknLocationSupport(locality);

        return getTknPath(pathWay, tknLocationSupport).stream().map(tkn -> tknLocationSupport.getLocation(tkn, false)).collect(Collectors.toList());
    }

    /**
     * Liefert alle Tkns die eine PathWay enthält in der richtigen Reihenfolge.
     *
     * @param pathWay (Pfad mit TKNs)
     * @param tknLocationSupport (liefert die Positionen der Tkns)
     * @return Collection von TKNs (dieser PathWay)
     */
    public static Collection<Tkn> getTknPath(PathWay pathWay, TknLocationSupport tknLocationSupport) {
        final Collection<Tkn> tknPath = new ArrayList<>(2);
        final List<PathWaySection> pathWaySections = getSortedPathWaySections(pathWay, tknLocationSupport);

        // n sections give n+1 Tkns: the first section's start, then each section's end, relying on
        // the reverse flags set by sorting.
        IntStream.range(0,pathWaySections.size()).forEach(i -> {
            if (i == 0) {
                tknPath.add(pathWaySections.get(i).getStartTkn());
            }
            tknPath.add(pathWaySections.get(i).getEndTkn());
        });

        return tknPath;
    }

    public static List<PathWaySection> getSortedPathWaySections(PathWay pathWay, TknLocationSupport tknLocationSupport) {
        if (!pathWay.hasPathWaySectionsAdded())
            return Collections.emptyList();

        // A section is kept if at least one of its Tkns has a position in the support.
        final Predicate<PathWaySection> predicate = ps -> Objects.nonNull(tknLocationSupport.getTknLocation(ps.getTkn1(), false)) ||
                Objects.nonNull(tknLocationSupport.getTknLocation(ps.getTkn2(), false));

        // Sorts from the path way's start Tkn, which also sets the reverse flags, and filters
        // afterwards.
        return pathWay.getSortedPathWaySections()
                .stream()
                .filter(predicate)
                .collect(Collectors.toList());
    }

    public static Point3d orthogonalProjection(PathWaySection pathWaySection, TknLocationSupport tknLocationSupport, Point3d modelCoordinates) {
        final KeyValue<Point3d,Point3d> keyValue = getPathWaySectionCoordinates(pathWaySection, tknLocationSupport);

        // Returns null when either Tkn of the section lacks a position.
        if (Objects.nonNull(keyValue))
            return Math3D.orthogonalProjection(keyValue.getKey(), keyValue.getValue(), modelCoordinates);
        return null;
    }

    public static KeyValue<Point3d, Point3d> getPathWaySectionCoordinates(PathWaySection pathWaySection, TknLocationSupport tknLocationSupport) {
        // Uses tkn1 and tkn2 as stored, so the key is tkn1's position whatever the reverse flag.
        TknLocation t1 = tknLocationSupport.getTknLocation(pathWaySection.getTkn1(), false);
        TknLocation t2 = tknLocationSupport.getTknLocation(pathWaySection.getTkn2(), false);

        if (Objects.nonNull(t1) && Objects.nonNull(t2))
            return new KeyValue<>(t1.getLocation(), t2.getLocation());

        return null;
    }

}
