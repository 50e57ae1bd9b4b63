package de.daldavik.infocable.database.methods.geom.oda;

import de.daldavik.cafm.geom.app.view.ui.frame.FrameType;
import de.daldavik.core.app.Application;
import de.daldavik.core.ui.desktop.DesktopPane;
import de.daldavik.core.ui.desktop.JInternalFrameListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.view.ui.frame.IfcaFrameType;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.sql.Blob;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JInternalFrame;

/**
 * Klasse zum Zwischenspeichern von in der Datenbanktabelle DXF_CELLS
 * gespeicherten DXF BLOBs, die zum Erzeugen einer OdDbDatabase Instanz
 * notwendig sind.
 */
public class OdaBlobFactory extends IfcaFactory {

  /**
   * Ein Cache, der Blobs von gespeicherten Symbolen enthält.
   */
  final private Map<String, Blob> odaSymbolBlobMap = new HashMap<>(2);

  /**
   * Konstruktor.
   *
   * @param database database
   */
  public OdaBlobFactory(IfcaDatabase database) {
    super(database);
    initOdaBlobFactory();
  }


  /**
   * Registriert am DesktopPane einen Listener, der den Cache leert.
   */
  private void initOdaBlobFactory() {
    // The listener is registered only when the desktop pane is a DesktopPane; otherwise the cache
    // is never cleared automatically and grows for the lifetime of this factory.
    Application.getInstance().getDesktopPane()
            .filter(DesktopPane.class::isInstance)
            .map(DesktopPane.class::cast)
            .ifPresent(desktopPane -> desktopPane.addInternalFrameListener(createInternalFrameListener(desktopPane)));
  }


  /**
   * Erzeugt einen {@link de.daldavik.core.ui.desktop.JInternalFrameListener}, der
   * bewirkt, dass nach dem Schliessen des letzten ODA-Netz- bzw.
   * Schacht-Fensters der Cache geleert wird.
   *
   * @param desktopPane desktopPane
   * @return internalFrameListener
   */
  private JInternalFrameListener createInternalFrameListener(DesktopPane desktopPane) {
    return new JInternalFrameListener() {
      /**
       * Leert den Cache, wenn kein Netz bzw. Schacht-Fenster mehr
       * geöffnet ist.
       *
       * @param f InternalFrame
       */
      @Override
      public void internalFrameClosed(JInternalFrame f) {
        // Closing any internal frame triggers this check, but the cache is emptied only when no
        // ODA net or shaft frame remains open, so cached blobs survive while one such view is
        // still showing.
        JInternalFrame[] jInternalFrames = desktopPane.
                getFrames(new FrameType[]{IfcaFrameType.ODA_NET_VIEW_FRAME, IfcaFrameType.ODA_SCHACHT_FRAME});
        if (jInternalFrames.length == 0) {
          clear();
        }
      }
    };
  }


  @Override
  protected void clear() {
    // All access to the map goes through its own monitor, because the HashMap itself is not
    // thread-safe and clear may run on the Swing thread while lookups run elsewhere.
    synchronized (odaSymbolBlobMap) {
      odaSymbolBlobMap.clear();
    }
  }


  /**
   * Liefert die gespeicherten Daten für das gewünschte Symbol.
   *
   * @param symbolName symbolName (Wert des Symbol-Parameter)
   * @return blob
   */
  public Blob getBlob(String symbolName) {
    // Returns null both for an unknown name and after the cache has been cleared, which callers
    // treat as a reason to query the database again.
    synchronized (odaSymbolBlobMap) {
      return odaSymbolBlobMap.get(symbolName);
    }
  }


  /**
   * Speichert ein neues Blob unter dem übergebenen Namen.
   *
   * @param symbolName symbolName (Wert des Symbol-Parameter)
   * @param blob       blob
   */
  public void putBlob(String symbolName, Blob blob) {
    // A later put for the same name replaces the earlier blob; a null blob would be stored but
    // reads back as a miss.
    synchronized (odaSymbolBlobMap) {
      odaSymbolBlobMap.put(symbolName, blob);
    }
  }

}
