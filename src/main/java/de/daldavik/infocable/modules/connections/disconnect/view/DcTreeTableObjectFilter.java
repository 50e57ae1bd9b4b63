package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.core.filter.ObservableFilterAdapter;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Filtert Knoten eines Baumes anhand eines Filterobjektes.<br>
 * Es wird geschaut ob das Objekt:
 * <ul>
 * <li>im Fall eines {@link DcNode} im {@link DcNode#getLabel() Text} das {@link Pattern Pattern}
 * enthält, welches aus dem String bzw. {@link Pattern Pattern} des Filterobjektes entsteht.</li>
 * <li>ohne vorhandenes {@link Pattern Pattern} dem Filterobjekt entspricht.</li>
 * </ul>
 */
final class DcTreeTableObjectFilter extends ObservableFilterAdapter<Object>
{

    /**
     * Erzeugt einen neuen {@link DcTreeTableObjectFilter}.
     *
     * @param filterObject Das Objekt welches durch diesen Filter überprüft wird.
     */
    DcTreeTableObjectFilter(Object filterObject)
    {
        // The pattern is derived once here, so later changes to a mutable filter object do not
        // alter the predicate.
        this(filterObject, getFilterPattern(filterObject));
    }

    private DcTreeTableObjectFilter(Object filterObject, Pattern pattern)
    {
        super(predicateObject(filterObject, pattern));
    }

    /**
     * Liefert das {@link Pattern} zum Filterobjekt.<br>
     * Ist das Filterobjekt selbst ein {@link Pattern}, wird dieses verwendet; ist es ein
     * {@link String}, wird daraus ein {@link Pattern} erzeugt.
     *
     * @param filterObject Das Objekt oder der {@link String} welches das Objekt repräsentiert.
     * @return Liefert {@link Pattern} wenn eines vorhanden ist ansonsten <code>null</code>.
     */
    private static Pattern getFilterPattern(Object filterObject)
    {
        Pattern pattern = null;
        if (filterObject instanceof Pattern)
        {
            pattern = (Pattern) filterObject;
        }
        else if (filterObject instanceof String)
        {
            pattern = createFilterPattern((String) filterObject);
        }
        return pattern;
    }

    /**
     * Erzeugt ein {@link Pattern} aus einem gegebenen {@link String}. Existiert das {@link Pattern}
     * in dem {@link DcNode#getLabel()} wird das Objekt durch den {@link DcTreeTableObjectFilter}
     * akzeptiert.<br>
     * Wichtig ist, dass der überprüfte String nicht exakt dem Namen des Objektes entsprechen muss,
     * es aber darin "enthalten" sein muss.
     *
     * @param regex Detailierter Vergleichsstring für {@link Pattern#compile(java.lang.String, int)
     * }.
     * @return Das Pattern-Obejekt zum überprüfen.
     */
    private static Pattern createFilterPattern(String regex)
    {
        Pattern pattern;
        try
        {
            // A blank or whitespace-only string becomes ".*", which matches every label; without
            // this, "   " would only match labels containing three spaces.
            if (regex.trim().length() == 0)
            {
                regex = ".*";
            }
            // Case-insensitive and Unicode-aware, so "ä" also finds "Ä".
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        catch (PatternSyntaxException ex)
        {
            Logger.getLogger(DcTreeTableObjectFilter.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            // Fallback for an invalid expression: the same text is matched literally, so a user
            // typing "a(b" still finds labels containing "a(b". Case folding is lost in this
            // branch.
            pattern = Pattern.compile(regex, Pattern.LITERAL);
        }
        return pattern;
    }

    /**
     * Erzeugt und liefert das Prädikat für das {@link DcTreeTableObjectFilter}.
     *
     * @param filterObject Das Objekt welches durch diesen Filter überprüft wird.
     *
     * @param filterPattern Das Pattern-Objekt welches zum Vergleich genutzt wird, sofern das
     * Filterobjekt bzw. der Filterstring das zu überprüfende Objekt darstellt.
     *
     * @return Das fertige Prädikat für das Überprüfen des Objektes.
     */
    private static Predicate<Object> predicateObject(Object filterObject, Pattern filterPattern)
    {
        // Only tree nodes can pass. With a pattern, only DcNode labels are tested; without one
        // (filter object neither Pattern nor String), the node must equal the filter object, and a
        // null filter object only equals null, which never passes.
        return t -> t instanceof DefaultMutableTreeNode
                ? Optional.ofNullable(filterPattern).map(pattern ->
                {
                    return t instanceof DcNode ? accept((DcNode) t, pattern) : false;
                }).orElse(Objects.equals(filterObject, t))
                : false;
    }

    /**
     * Lässt den übergebenen {@link DcNode} filgen sofern der {@link DcNode#getLabel() Text} die
     * übereinstimmung mit dem gefragten {@link Pattern} ist. Außerdem darf der gegebene
     * {@link DcNode} keinen bestimmten {@link DcNode#getType() Typ} haben.
     *
     * @param dcNode {@link DcNode} der das Überprüfungs-Objekt darstellt.
     * @param filterPattern Das zu überprüfende {@link Pattern}.
     *
     * @return Liefert <code>true</code> wenn der Node angezeigt werden soll ansonsten
     * <code>false</code>.
     */
    private static boolean accept(DcNode dcNode, Pattern filterPattern)
    {
        // Node types that group other nodes; they are excluded from matching.
        boolean isHead = Stream.of(
                DcNode.DcNodeType.ROOT,
                DcNode.DcNodeType.KKHEAD,
                DcNode.DcNodeType.KHEAD,
                DcNode.DcNodeType.PORTLAGE).anyMatch(type -> Objects.equals(type, dcNode.getType()));
        // Head nodes never pass, even when their label matches; find() accepts a match anywhere in
        // the label, not just the whole label.
        return !isHead && filterPattern.matcher(dcNode.getLabel()).find();
    }

}
