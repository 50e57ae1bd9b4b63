package de.daldavik.infocable.geom.oda.model.object.tkn;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.infocable.geom.oda.model.factories.net.tkn.OdaTknOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Scene symbol for a Tkn. It caches the end-node flag so a change to it can be detected and the
 * symbol rebuilt with a new handle, instead of only moving and scaling it.
 */
public class OdaTkn extends AbstractOdaNetViewSymbol<Tkn> {

    private boolean isEndNode;

    /**
     * Konstruktor.
     *
     * @param graphicsModelLayer in welchem GrafikModelLayer wurde eingefügt.
     * @param odDbHandle der OdDbHandle.
     * @param tkn die Datenbankzeile für das Tkn.
     */
    public OdaTkn(OdaSceneCategory graphicsModelLayer, OdDbHandle odDbHandle, Tkn tkn) {
        super(graphicsModelLayer, odDbHandle, tkn);
        // isEndNode auf Ursprungsdaten setzen, damit zu Beginn kein Update ausgeloest wird.
        isEndNode = tkn.isEndNode();
    }

    /**
     * Aktualisiert das graphische Objekt gemäß Datenbank-Änderungen. Darunter fallen Translation und Skalierung der Tkn-Objekte
     * bzw. die Neuerzeugung des Symbols bei Änderung von isEndNode.
     */
    @Override
    public void invalidate() {
        // Hidden symbols are not updated at all. Changes made while hidden are applied by the next
        // call while visible, because the cached flag is compared only then.
        if (isVisible()) {

            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // IsEndNode ist untergeordnet zu sehen, so dass bei Änderung von isEndNode sowohl keine
                // Änderung von Location noch von Size vorgenommen wird. Stattdessen wird eine Neuerzeugung
                // des Symbols durchgeführt.
                if(!setIsEndNode(odaMemoryTransaction)) {
                    TknLocationSupport tknLocationSupport = getTknLocationSupport();
                    // Without a location support the symbol keeps its current position and scale.
                    if (Objects.nonNull(tknLocationSupport)) {
                        if (setTranslation(tknLocationSupport.getLocationInMeter(getInstance(), false))) {
                            onModified();
                        }

                        if (setScale(tknLocationSupport.getOdGeScale3d())) {
                            onModified();
                        }
                    }
                }
            } catch (Throwable ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    /**
     * Prüft auf Änderung von isEndNode und erzeugt bei Änderung das Symbol neu.
     *
     * @param odaMemoryTransaction die OdaMemoryTransaction.
     * @return true, falls der Wert geändert wurde, sonst false.
     */
    private boolean setIsEndNode(OdaMemoryTransaction odaMemoryTransaction) {

        // The cache is refreshed only after the rebuild. If updateTknSymbol fails internally it
        // logs and returns normally, so the flag is still taken over and no retry follows.
        if (isEndNode != getInstance().isEndNode()) {
            // isEndNode aktualisieren.
            updateTknSymbol(odaMemoryTransaction);
            isEndNode = getInstance().isEndNode();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Entfernt das Symbol und erzeugt mit geändertem Namen ein neues Symbol.
     *
     * @param odaMemoryTransaction die OdaMemoryTransaction.
     */
    private void updateTknSymbol (OdaMemoryTransaction odaMemoryTransaction) {
        // Objekt entfernen.
        getOdaSceneCategory().eraseOdaSceneSymbol(this, false, true);


        // The handle is replaced and the symbol re-added under the database write lock. The erase
        // above runs before the lock is taken.
        try (AutoCloseable locking = OdaLock.writeLock(getOdDbDatabase())) {
            // OdDbHandle ermitteln und übernehmen.
            OdaTknOdDbHandleFactory odaTknOdDbHandleFactory = new OdaTknOdDbHandleFactory(odaMemoryTransaction);
            // The cast assumes the scene root is an OdaIfcaSceneRootObject. Any other root throws
            // ClassCastException, which the catch below logs.
            OdDbHandle newOdDbHandle = odaTknOdDbHandleFactory.createLocalityOdDbHandle((OdaIfcaSceneRootObject) getOdaSceneRoot(),
 getInstance());
            setOdDbHandle(newOdDbHandle);

            // Neuerzeugung des Symbols.
            getOdaSceneCategory().addOdaSceneSymbol(this);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

}
