package de.daldavik.infocable.modules.connections.event;

import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Wird von einem Objekt implementiert, dass den Gerätebaum mit der GeräteBaum-Auswahl steuern kann.<br>
 * Im Normalfall wird von außen ein Baum unter Berücksichtigung von {@link ObservableFilter Filtern} geöffnet. Dieses
 * Interface bietet eine Möglichkeit das Seiten in denen Baumähnliche {@link NetObject Objekte} erscheinen,
 * den Nutzer zum Ändern der zu {@link ObservableFilter filternden} Objekten zu zwingen.
 *
 * @see PatchenImpl
 */
public interface TreeSelectionSupport
{

    /**
     * Startet den Auswahl-Modus.
     *
     * @param patchenImpl Wohinter sich das Patchen versteckt und das
     * {@link TreeSelectionSupport} bedient.
     * @param filter Das Handling zum Filtern der Objekte welche verwendet werden sollen.
     */
    public void startTreeSelection(PatchenImpl patchenImpl, ObservableFilter<NetObject> filter);

    /**
     * Steuert das Filtern der angezeigten Objekte in dem im GUI der
     * {@link ObservableFilter Gerätebaum} sichtbar ist.
     *
     * @param active {@code true} für aktiv, {@code false} für einen "normalen" Baum.
     */
    public void setTreeSelectionActive(boolean active);

    /**
     * Lifert <code>true</code> wenn das Filtern aktiviert ist.
     *
     * @return {@code true} für aktive Filterung, {@code false} für natürliche Filterungen.
     */
    public boolean isTreeSelectionActive();

    /**
     * Liefert {@code true} wenn dieses {@link TreeSelectionSupport} mit den Daten interagieren kann
     * welche dem {@link ObservableFilter} liefert.
     *
     * @return Liefert {@code true} wenn dieses {@link TreeSelectionSupport} mit diesem
     * {@link ObservableFilter} interagieren kann.
     */
    public boolean canHandle();

    /**
     * Zum Listen auf den Auswahl-Modus.
     *
     * @param l {@link TreeSelectionImpl} zum Listen auf das Statuswechsel des Auswahl Modus.
     */
    public void addTreeSelectionListener(TreeSelectionImpl l);

    /**
     * Zum entfernen eines zuvor hinzugefügten {@link  TreeSelectionImpl}.
     *
     * @param l {@link TreeSelectionImpl} zum Listen auf das Statuswechsel des Auswahl Modus.
     */
    public void removeTreeSelectionListener(TreeSelectionImpl l);

    /**
     * Benachrichtigt durch den Moduswechsel.
     */
    public void fireStartTreeSelection();
}
