package de.daldavik.infocable.modules.connections;

import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Struktur für die Sammlung von manuellem und systemseitigem Patchbereichen.
 *
 */
public class ConnectionData {

    /**
     * Liste der manuellen gelöschten Signalwege.
     */
    private List<SignalPath> swgDeleted;
    /**
     * Liste der systemseitig gelöschten Signalwege.
     */
    private List<SignalPath> swgModified;
    /**
     * Liste der manuellen gelöschten PPV.
     */
    private List<Ppv> ppvDeleted;
    /**
     * Liste der manuellen neuen PPV.
     */
    private List<Ppv> ppvNew;

    /**
     * Liefert die Liste der manuellen gelöschten Signalwege.
     *
     * @return Liste der gelöschten Signalwege.
     */
    public List<SignalPath> getSwgDeleted() {
        // Each list is created lazily with a small initial capacity, so getters never return null
        // and callers may add to the returned list directly.
        if (swgDeleted == null) {
            swgDeleted = new ArrayList<>(2);
        }
        return swgDeleted;
    }

    /**
     * Liefert die Liste der systemseitig gelöschten Signalwege.
     *
     * @return Liste der gelöschten Signalwege.
     */
    public List<SignalPath> getSwgModified() {
        if (swgModified == null) {
            swgModified = new ArrayList<>(2);
        }
        return swgModified;
    }

    /**
     * Liefert die Liste der manuellen gelöschten PPV.
     *
     * @return Die Liste der gelöschten PPV.
     */
    public List<Ppv> getPpvDeleted() {
        if (ppvDeleted == null) {
            ppvDeleted = new ArrayList<>(2);
        }
        return ppvDeleted;
    }

    /**
     * Liefert die Liste der neuen PPV.
     *
     * @return Die Liste der neuen PPV.
     */
    public List<Ppv> getPpvNew() {
        if (ppvNew == null) {
            ppvNew = new ArrayList<>(2);
        }
        return ppvNew;
    }
}
