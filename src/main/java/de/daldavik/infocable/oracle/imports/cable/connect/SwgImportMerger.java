/*
 * Merges signal paths during import without asking the user: getPpv takes the first candidate, and
 * merge pairs two equal-length path lists by index, links each kept path to the single PpvConnect
 * and unites its partner into it. Failure gives false plus a text in a static field, read through
 * getLastErrorText.
 */
package de.daldavik.infocable.oracle.imports.cable.connect;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerging;
import de.daldavik.infocable.oracle.imports.res.ImportResourceUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for merging on import.
 */
public class SwgImportMerger extends SwgMerging {
  /**
   * Static, so shared by all instances; merge resets it to empty on each call.
   */
  private static String LAST_ERROR_TEXT = "";

  /**
   * constructor.
   */
  public SwgImportMerger(final IfcaDatabase db, final SignalPath sigDaten,
          final boolean updateSwgBez) {
    super(db, sigDaten, updateSwgBez);
  }

  /**
   * return error text from last operation.
   */
  public String getLastErrorText(){
    return SwgImportMerger.LAST_ERROR_TEXT;
  }

  /**
   * implements the object lookup: takes the first entry.
   */
  @Override
  public Ppv getPpv(final String s, final List<NetObject> ppvList) {
    // A null or empty list yields null instead of an exception.
    if (Objects.nonNull(ppvList) && !ppvList.isEmpty()) {
      return (Ppv) ppvList.get(0);
    } else {
      return null;
    }
  }

  /**
   * implements the merge.
   */
  @Override
  public boolean merge(final PortInstance poiLeft, final List<PpvConnect> ppvList,
          final List<List<PoiPpv>>[] transList,
          final List<NetObject>[] swgListe,
          final List<NetObject>[] swgTmpListe) {
    final ConnectionMethods cm = ConnectionMethods.getInstance(database);
    // Picks which list's paths remain: with seite 1, each swgListe[1] entry remains and the
    // swgListe[0] entry at the same index is merged into it.
    final int seite
            = signalData.getConnDir().getSide();
    // Only one PPV and equally long path lists are handled; otherwise nothing is written and the
    // resource text is set.
    boolean ok
            = (ppvList.size() == 1);
    SwgImportMerger.LAST_ERROR_TEXT = "";
    if (ok) {
      ok = (swgListe[0].size() == swgListe[1].size());
    }
    if (!ok) {
      SwgImportMerger.LAST_ERROR_TEXT = ImportResourceUtil.
              getString("89de7968-845f-4d3c-8abf-7fc28545d0ca");
    }
    try {
      // The loop stops at the first call that returns false, leaving earlier pairs already
      // processed.
      for (int i = 0; ok && (i < swgListe[0].size()); i++) {
        final NetObject swgRemains = swgListe[seite].get(i);
        final NetObject swgRemove = swgListe[1 - seite].get(i);
        final PpvConnect ppv = ppvList.get(0);
        ok = cm.insertSwgPpv(swgRemains.getId(), ppv.getId());
        if (ok) {
          ok = cm.signalwegVereinigen(swgRemains.
                  getId(), swgRemove.getId());
        }
        // Runs for the current pair even when one of its calls returned false.
        updateSwgBez(swgRemains.getId());
      }
    } catch (SQLException ex) {
      // On an SQL error, the merge counts as failed and the error text is set.
      Logger.getLogger(SwgImportMerger.class.getName()).
              log(Level.SEVERE, null, ex);
      ok = false;
      SwgImportMerger.LAST_ERROR_TEXT = ex.toString();
    }
    return ok;
  }
}
