package de.daldavik.infocable.model.infrastructure;

import java.util.Optional;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;

/**
 * Only getId is abstract, so a lambda returning an id is a complete Locality.
 */
@FunctionalInterface
public interface Locality {

    /**
     * Ermittelt die ID des Objekts. Das Objekt braucht nicht direkt anwählbar
     * sein (wie bei CableDuct).
     *
     * @return Die ID des Objekts.
     */
    public long getId();

    /**
     * Ermittelt einen Namen für das Locality-Objekt.
     *
     * @return Ein (beschreibender) Name für das Locality-Objekt.
     */
    public default String getName() {
        // Empty name by default, never null, unless overridden.
        return "";
    }

    /**
     * Ermittelt die Etage-ID, über die das Objekt angesprochen werden kann, und
     * innerhalb dieser Etage liegt. Sollte das Objekt nicht direkt angewählt
     * werden können (z.B. eine CableDuct), muss stattdessen die Etage-ID der
     * tiefer liegenden Anlage (eins, bis alle liegen eine gleiche Etage Zentral,
     * so darf auch deren ETG-ID verwendet werden; können die liegenden Anlagen
     * unterschiedliche Etagen-IDs aufweisen, so muss 0 bzw. unendlich
     * zurückgegeben werden) ermittelt werden.
     *
     * @return Die Etagen-ID, ansonsten 0.
     */
    public default long getEtgId() {
        return 0L;
    }

    /**
     * Ermittelt die Gebäude-ID, über die das Objekt angesprochen werden kann und
     * innerhalb dieses Gebäudes liegt. Sollte das Objekt nicht direkt angewählt
     * werden können (z.B. eine CableDuct), muss stattdessen die Gebäude-ID der
     * tiefer liegenden Anlage (eins, bis alle liegen in einem gleichen Gebäude,
     * so darf auch deren Gebäude-ID verwendet werden; können die liegenden
     * Anlagen unterschiedliche Gebäuden-IDs aufweisen, so muss 0 bzw. unendlich
     * zurückgegeben werden) ermittelt werden.
     *
     * @return Die Gebäude-ID, ansonsten 0.
     */
    public default long getGebId() {
        return 0L;
    }

    /**
     * Ermittelt die Datenbank-ID des Netzes, worauf die alle Formen liegen, die
     * zu dieser Area gehören.
     *
     * @return Die Datenbank-ID des Netzes.
     */
    public default long getCpfId() {
        // By default the object's own id doubles as the CPF id; Area relies on this.
        return getId();
    }

    /**
     * Gibt zurück, ob das Layer des LknItem-Typs, für das dieses Locality-Objekt
     * der Eigentümer sei, während des Fluges versteckt werden soll.
     *
     * @return {@code true}, sollen das Layers verstecken; andernfalls {@code
     * false}.
     */
    default boolean hideWhileMoving() {
        return true;
    }

    /**
     * Setzt, ob das Layer des LknItem-Typs, für das dieses Locality-Objekt der
     * Eigentümer sei, während des Fluges versteckt werden soll.
     *
     * @param hide {@code true}, soll zu haben werden, ansononsten {@code false}.
     */
    default void setHideWhileMoving(boolean hide) {
        // The getter defaults to true, but a setter is only available where it is overridden (e.g.
        // Area, Floor).
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Addiert zur übergeben Punkt den virtuellen Nullpunkt von der jeweiligen
     * {@link Area}, sollte der Nullpunkt von der jeweiligen Area nicht {@code
     * null} sein.
     *
     * @param point Der zu ändernde Punkt. Getragsgrößen in mm.
     */
    default void addOdaVirtualNull(Point3d point) {
        // Only X and Y are shifted; Z is left unchanged. Example: (100, 200, 5) plus (10, 20)
        // gives (110, 220, 5).
        getOdaVirtualNull().ifPresent(tuple -> {
            point.setX(point.getX() + tuple.getX());
            point.setY(point.getY() + tuple.getY());
        });
    }

    /**
     * Subtrahiert von der übergeben Punkt den virtuellen Nullpunkt von der
     * jeweiligen {@link Area}, sollte der Nullpunkt von der jeweiligen Area
     * nicht {@code null} sein.
     *
     * @param point Der zu ändernde Punkt. Getragsgrößen in mm.
     */
    default void subOdaVirtualNull(Point3d point) {
        // Reverses addOdaVirtualNull; applying both leaves the point unchanged, apart from
        // floating-point rounding.
        getOdaVirtualNull().ifPresent(tuple -> {
            point.setX(point.getX() - tuple.getX());
            point.setY(point.getY() - tuple.getY());
        });
    }

    /**
     * Setzt die virtuelle Nullpunkt der DWG-Datei, sollte für das DWG-Dokument
     * die Zeichnungsimportliste angelegt, und für diese DWG-Datei nachträglich
     * importiert worden sein, ansonsten bleibt der Nullpunkt (0, 0) als Ursprung
     * vom gesamten Modell.
     *
     * <p>
     * Es warde sinnvoll sein, sollte der Nullpunkt für die DWG-Zeichnung nicht
     * minus der entsprechenden UOR-Größe der CompFile, sondern entsprechend der
     * DWG-Daten gesetzt werden, damit die DWG-Daten nicht neu interpretiert
     * werden müssen. Dennoch muss bei der Abfrage der 3DIOcable-Datenbank nach
     * Geometrien brücksichtigt werden, dass alle Koordinaten den korrespondeirenden
     * virtuellen Nullpunkt einberechnen müssen.
     * </p>
     *
     * @param newVirtualNull Der neue vitrtuelle Nullpunkt, oder {@code null},
     * sollte die Zeichnungsimportliste nicht gegeben sein, bzw. der
     * Nullpunkt negiert werden.
     */
    default void setOdaVirtualNull(Tuple2d newVirtualNull) {
    }

    /**
     * Gibt den virtuelle Nullpunkt zurück, mit dem die Koordinaten vom System
     * korrigiert werden.
     *
     * @return Der virtuelle Nullpunkt, oder der 0-Punkt, sollte die
     * Zeichnungsimportliste nicht gegeben sei.
     */
    default Optional<Tuple2d> getOdaVirtualNull() {
        // With the default empty result, add and sub leave points unchanged.
        return Optional.empty();
    }

}
