package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.SplitSignalPathData;
import de.daldavik.infocable.modules.connections.connect.model.SwgSwgType;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.connect.util.UpdatePoi;
import de.daldavik.infocable.modules.name.test.UniqueNameUtil;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Klasse SignalTrennen.
 * <p>
 * Klasse für das Aufteilen eines Signalwegs in zwei Signalwege.
 * Beim Trennen der Signalwege bleibt Seite 1 bzw. Seite 2 beim
 * bisherigen Signalweg.
 * </p>
 *
 */
public class SignalTrennen {
  
  /** Art der Namensvergabe für den neuen Signalweg */
  private SwgNameType SWGNameType = SwgNameType.AUTOMATIC;
  /** Signalwegseite bleibt */
  private int SignalwegSeiteBleibt = 0;
  /** Weitere Trennungen automatisch mit den zuletzt gewählten Einstellungen? */
  private boolean SplitAutomatic = false;
  /** Signal immer trennen? */
  private boolean AlwaysAutomatic = false;
  /** Signalart */
  private SgArt _SgArt;
  /** Signalwegtyp-ID */
  private long SgId;
  /** Sub-Netz */
  private String SWGSubNet;

  /** gespeicherter SWGNameType */
  private SwgNameType SwgNameType_Saved = SWGNameType;
  /** Flag ob immer automatisch getrennt werden soll */
  private boolean AlwaysAutomatic_Saved = AlwaysAutomatic;

  /**
   * Signal immer automatisch trennen?
   * @param swgNameType_new
   * @param alwaysAutomatic_new 
   */
  public void initDeleteSWGfromPPV (SwgNameType swgNameType_new, boolean alwaysAutomatic_new) {
    // This saves the previous name type and automatic flag so that resetDeleteSWGfromPPV can
    // restore them. SplitAutomatic is not saved and keeps the new value after a reset.
    SwgNameType_Saved = SWGNameType;
    AlwaysAutomatic_Saved = AlwaysAutomatic;
    SWGNameType = swgNameType_new;
    SplitAutomatic = alwaysAutomatic_new;
    AlwaysAutomatic = alwaysAutomatic_new;
  }

  /**
   * This restores only SWGNameType and AlwaysAutomatic. Calling it without an earlier init
   * restores the initial values.
   */
  public void resetDeleteSWGfromPPV () {
    SWGNameType = SwgNameType_Saved;
    AlwaysAutomatic = AlwaysAutomatic_Saved;;
  }
  /**
   * Trenne die Signalwege am PPV.
   * @param parent
   * @param isUniqueSwgname
   * @param ppv
   * @param signalBleibt
   * @param firstTime
   * @param changes
   * @param muxPpv wird in diesem Objekt durch gefundene MUX-Patches ergänzt
   * @param sspData wird in diesem Objekt durch Split-Signalpath-Daten ergänzt
   * @return
   * @throws java.sql.SQLException
   */
  public boolean deleteSWGfromPPV (Component parent, boolean isUniqueSwgname, Ppv ppv, int signalBleibt, boolean firstTime,
                                   Collection<IfcaData> changes, Collection<Ppv> muxPpv, Collection<SplitSignalPathData> sspData)
          throws SQLException {
    boolean bRet;
    List<SignalPath> swgList = new ArrayList<>(2);
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    ConnectionMethods cm = ConnectionMethods.getInstance(db);
    // Failure is reported only when the query fails; a PPV that no signal path uses has nothing to
    // split.
    bRet = cm.getSwgFromPPV(ppv.getId(), swgList);
    SwgSwgType swgType = SwgSwgType.NONE;

    if (bRet && swgList.size() > 0) {
      // Host-Signalwege werden über ihre Child-Signalwege getrennt,
      // bei allen anderen werden nur die MUX-Patches gesammelt
      for (SignalPath swg : swgList) {
        // swgType ends up holding the type of the last path in the list. The shared splittSwg call
        // below receives that value.
        swgType = ConnectionStatements.getSwgSwgType(swg.getId());
        if (swgType.equals(SwgSwgType.HOST)) {
          // A declined confirmation or a failed child split sets bRet to false, which skips the
          // direct split below. The loop itself still continues over the remaining paths.
          bRet = splittSwg4Host(parent, isUniqueSwgname, swg, ppv, signalBleibt, changes, muxPpv, sspData);
        } else {
          // With getAlways false, the list comes back empty unless a MUX patch touches one of the
          // PPV's two ports.
          List<Ppv> list = getMuxPatches(swg.getId(), ppv.getPortInstance1().getId(), ppv.getPortInstance2().getId(), false);
          if (list != null) {
            muxPpv.addAll(list);
          }
        }
      }

      // oder einen einzelnen SWG trennen
      if (bRet) {
        bRet = splittSwg(parent, isUniqueSwgname, swgList, ppv, signalBleibt, swgType, firstTime, changes, sspData);
      }
    }
    return bRet;
  }

  /**
   * Trennung der Signalwege durchführen.
   * @param sspData
   * @return
   * @throws java.sql.SQLException
   */
  public boolean handleSplitSignalPath (Collection<SplitSignalPathData> sspData)
          throws SQLException {
    boolean bRet = true;
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    SignalPathMethods spm = SignalPathMethods.getInstance(db);

    for (SplitSignalPathData ssp : sspData) {
      // Index of the side that gets the new signal path; it is the opposite of the side that
      // stays. Example: signalBleibt 0 gives 1, and signalBleibt 1 gives 0.
      int newSide = (ssp.getSignalBleibt() + 1) % 2;

      // ein paar PPVs müssen auf den neuen Signalweg umgezogen werden
      if (bRet) {
        // The list is copied because shiftPPV2NewSwg hands it to createSwgPpvList, which removes
        // duplicates and appends further hops. The stored side list must stay unchanged for the
        // transit check below.
        List<PoiPpv> ppvCopy = new ArrayList<>(ssp.getPpvList(newSide));
        bRet = shiftPPV2NewSwg(ssp.getSwgIdOld(), ssp.getSpNew(), 0, ppvCopy);
      }

      // bei Child-SWGs auch das SWG_SWG umziehen
      if (bRet && ssp.getSwgType().equals(SwgSwgType.CHILD)) {
        bRet = shiftSwgSwg(ssp.getSwgIdOld(), ssp.getSpNew(), ssp.getPoiIds());
      }

      // je Seite prüfen, ob mehrere PPVs am Trennpunkt hängen - dann
      // die Transit-PPVs auf eigene Signalwege aufteilen
      for (int side = 0; bRet && side < 2; side++) {
        // The side that went to the new path must be checked against the new path's id. The other
        // side still belongs to the old id.
        long swg_id = (newSide == side) ? ssp.getSpNew().getId() : ssp.getSwgIdOld();
        if (ssp.getPpvList(side).size() > 1) {
          if (ssp.getSwgType().equals(SwgSwgType.CHILD)) {
            bRet = splitTransitPPV(ssp.getPoiId(side), swg_id, ssp.getPoiIds(), ssp.getPpvList(side));
          } 
          else { // alle anderen SW-Typen
            bRet = splitTransitPPV(ssp.getPoiId(side), swg_id, null, ssp.getPpvList(side));
          }
        }

        // This runs for both sides even when a side has at most one PPV, so the cached PPVs of the
        // old and new path are always reset.
        spm.resetPpvs(swg_id);
      }

      if (!bRet) {
        break;
      }
    }
    return bRet;
  }

  /**
   * Ein Host-Signal soll getrennt werden. 
   * Das passiert hier.
   * @return 
   */
  private boolean splittSwg4Host(Component parent, boolean isUniqueSwgname, SignalPath swg, Ppv ppv, int signalBleibt,
          Collection<IfcaData> changes, Collection<Ppv> muxPpv, Collection<SplitSignalPathData> sspData) {
    // Asks the user to confirm before all child paths of the host are split. Answering No aborts
    // the whole split.
    String msg = String.format(ConnectResourceUtil.getString("5c4d8534-c7ff-4c18-a7f4-1a1d75a79717"), swg.getName());
    int confirm = JOptionPane.showConfirmDialog(parent, msg, ConnectResourceUtil.getString("c306d1c8-8f53-46ad-829b-e9fd83ea7891"), JOptionPane.YES_NO_OPTION);
    boolean bRet = (confirm == JOptionPane.YES_OPTION);

    if (bRet) {
      List<SignalPath> childSwgs = ConnectionStatements.getChildSwgs4SwgHost(swg);
      if (bRet = childSwgs != null) {
        for (int i = 0; bRet && i < childSwgs.size(); i++) {
          SignalPath childSwg = childSwgs.get(i);
          PortInstance[] poiIdCh = new PortInstance[]{null, null};
          // getAlways is true here, so every virtual PPV of the child is collected, whether or not
          // it touches the host's ports.
          List<Ppv> ppvList = getMuxPatches(childSwg.getId(), ppv.getPortInstance1().getId(), ppv.getPortInstance2().getId(), true);

          if (ppvList != null) {
            muxPpv.addAll(ppvList);
            for (int j = 0; bRet && j < ppvList.size() && j < 2; j++) {
              // The first two MUX patches give the child's split points. Their first port
              // instances form the synthetic PPV with id 0 below.
              poiIdCh[j] = ppvList.get(j).getPortInstance1();
            }
          }

          // A child with fewer than two MUX patches stops the loop and makes the host split fail.
          if (bRet = (poiIdCh[0] != null && poiIdCh[1] != null)) {
            List<SignalPath> sList = new ArrayList<>(2);
            sList.add(childSwg);
            // Only the first child gets firstTime set. Later children can then reuse the settings
            // from the dialog when SplitAutomatic is set.
            bRet = splittSwg(parent, isUniqueSwgname, sList, new Ppv(0, poiIdCh[0], poiIdCh[1]), signalBleibt, SwgSwgType.CHILD, i == 0, changes, sspData);
          }
        }
      }
    }
    return bRet;
  }

  /**
   * Gefundenen Signalweg wirklich trennen
   * @return
   */
  private boolean splittSwg(Component parent, boolean isUniqueSwgname, List<SignalPath> swgList, Ppv ppv, int signalBleibt, SwgSwgType swgType, boolean firstTime,
          Collection<IfcaData> changes, Collection<SplitSignalPathData> sspData) {
    boolean bRet = true;
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    ConnectionMethods cm = ConnectionMethods.getInstance(db);

    for (SignalPath swg : swgList) {
      long[] poiIds = new long[2];
      long[] swgIds = new long[2];
      List<PoiPpv>[] ppvList = new List[2];
      poiIds[0] = ppv.getPortInstance1().getId();
      poiIds[1] = ppv.getPortInstance2().getId();

      for (int i = 0; bRet && i < 2; i++) {
        ppvList[i] = new ArrayList<>(2);
        swgIds [i] = swg.getId();
        // This collects the PPVs that follow each side of the cut PPV on this path. findMultiPPV
        // adds any further PPVs that share the same port.
        bRet = cm.findNextPPV(poiIds[i], swgIds[i], 0, ppvList[i]);
        if (bRet) {
          bRet = cm.findMultiPPV(poiIds[i], ppv.getId(), swgIds[i], ppvList[i]);
        }
      }
      if (bRet) {
        boolean msgParallel = true;
        boolean splittedSwg;
        for (int i = 0; i < 2; i++) {
          if (ppvList[i].isEmpty()) {
            // An id of 0 marks a side with no continuation, which the congruence check treats as
            // absent.
            swgIds[i] = 0;
          }
        }
        // Without automatic mode, the side that stays is always 0 at first. It may be replaced
        // later by the dialog's choice or by the remembered side.
        if (!AlwaysAutomatic) {
          signalBleibt = 0;
        }
        swg.resetPpvs();

        // If neither side continues, the cut PPV was the whole path, so the path is deleted
        // instead of split.
        if (ppvList[0].isEmpty() && ppvList[1].isEmpty()) {
          splittedSwg = false;
          changes.add(new IfcaData(swg, DataState.Deleted));
        } else if ((ppvList[0].isEmpty() == false) && (ppvList[1].isEmpty() == false))
        {
          // Side 0 is extended on a copy up to its closed PPV set. If that set reaches any PPV of
          // side 1, the path is still connected elsewhere, for example a ring, and is not split.
          List<PoiPpv> ppvCopy = new ArrayList<>(ppvList[0]);
          bRet = createSwgPpvList(swgIds[1], ppv.getId(), ppvCopy);
          splittedSwg = bRet;
          // todo: dem Benutzer melden, warum diese Option gar nicht angeboten werden kann
          // => Signal soll geteilt werden, aber will nicht -> warum?
          for (int i = 0; splittedSwg && i < ppvCopy.size(); i++) {
            PoiPpv pP = ppvCopy.get(i);
            for (int j = 0; splittedSwg && j < ppvList[1].size(); j++) {
              PoiPpv pQ = ppvList[1].get(j);
              if (pP.getPpv().getId() == pQ.getPpv().getId()) {
                splittedSwg = false;
                swgIds[1] = 0;
              }
            }
          }
          changes.add(new IfcaData(swg, DataState.Updated));
        } else  {   // nur am Ende dran
          // When only one side continues, the path just loses an end, so it is updated and not
          // split.
          splittedSwg = false;
          changes.add(new IfcaData(swg, DataState.Updated));
          /*
          * wenn eine der PPV-Listen leer ist und die andere mehrere Einträge
          * hat, müssen die PPVs dieser Seite auf eigene Signalwege aufgeteilt
          * werden.
          */
          if (ppvList[0].isEmpty() && (ppvList[1].size() > 1)) {
            if (swgType.equals(SwgSwgType.CHILD))
              bRet = splitTransitPPV(poiIds[1], swgIds[1], poiIds, ppvList[1]);
            else
              bRet = splitTransitPPV(poiIds[1], swgIds[1], null, ppvList[1]);
          } else if (ppvList[1].isEmpty() && (ppvList[0].size() > 1)) {
            if (swgType.equals(SwgSwgType.CHILD))
              bRet = splitTransitPPV(poiIds[0], swgIds[0], poiIds, ppvList[0]);
            else
              bRet = splitTransitPPV(poiIds[0], swgIds[0], null, ppvList[0]);
          }
        }

        if (splittedSwg) {
          List<SignalPath> swgDataList = new ArrayList<>(2);
          // Signalwegnamen dem Benutzer anbieten, die Prüfung
          // auf eindeutige Namen erfolgt im Dialog
          bRet = initSignalDialogData(swgIds[0], swgDataList);
          if (bRet) {
            // In AlwaysAutomatic mode no dialog is shown. The name comes from the configured name
            // type, and the passed-in signalBleibt is used.
            if (AlwaysAutomatic)
              SignalwegTrennenDialog.initSwgName(SWGNameType, swgDataList.get(1), swgDataList.get(0));
            else if (!firstTime && SplitAutomatic && swgDataList.get(1).getType().getSgArt().equals(_SgArt)) {
              msgParallel = false;
              signalBleibt = SignalwegSeiteBleibt;
              swgDataList.get(1).setSubnet(SWGSubNet);
              swgDataList.get(1).getType().setId(SgId);

              SignalwegTrennenDialog.initSwgName(SWGNameType, swgDataList.get(1), swgDataList.get(0));
            } else {
              // The current side is handed to the dialog as its default. The user's choice is then
              // read back.
              SignalwegSeiteBleibt = signalBleibt;
              bRet = bestimmeNeuenSignalweg(parent, isUniqueSwgname, poiIds, swgType, swgDataList);
              signalBleibt = SignalwegSeiteBleibt;
            }
          }

          /*
           * Signal wurde getrennt. Beide Teilsignale finden sich jetzt in
           * den ppv-Listen.
           * Todo abfragen, ob bestehende Parallel-Bildungen aufgelöst werden
           * sollen.
           */
          if (bRet) {
            SplitSignalPathData ssp = new SplitSignalPathData(swgType, signalBleibt, swgIds[0], swgDataList.get(1), poiIds,
                    ppvList);
            sspData.add(ssp);
          }

          // This stores the new path's id at the side that moved, so the congruence check below
          // runs on the two resulting paths. It runs only when bRet is still true.
          if (bRet)
            swgIds[(signalBleibt + 1) % 2] = swgDataList.get(1).getId();
        }

        if (bRet && msgParallel) {
          List<NetObject>[] s2List = new List[2];
          s2List[0] = new ArrayList<>(2);
          s2List[1] = new ArrayList<>(2);
          // The result of this congruence check is not used. Only the lookups themselves run.
          if ((swgIds[0] != 0) && (ConnectionStatements.findCongruentSwg(swgIds[0], s2List[0]) && (s2List[0].size() > 0))
                  || (swgIds[1] == 0)
                  || ConnectionStatements.findCongruentSwg(swgIds[1], s2List[1]) && (s2List[1].size() > 0)
                  ) {
            // kongruente Signalwege werden derzeit nicht weiter behandelt
          }
        }
        firstTime = false;
      }
    }
    return bRet;
  }

  /**
   * In einem parallelen Signal wird ein Patchkabel gelöscht.
   * Oder weil es ein Signal an einem Mux-Anschluss sein kann.
   */
  private boolean splitTransitPPV(long poi_id, long swg_id, long[] poiIds, List<PoiPpv> ppvList) {
    boolean bRet = true;
    boolean splitSS = true;
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    ConnectionMethods cm = ConnectionMethods.getInstance(db);

    // nur trennen, wenn keiner der PPVs direkt am Trennpunkt liegt
    for (int i = 0; splitSS && i < ppvList.size(); i++) {
      PoiPpv pp = ppvList.get(i);
      if (pp.getPoi().getId() == poi_id)
        splitSS = false;
    }

    /*
     * PPVs, deren Anschlüsse miteinander verbunden sind, in eine
     * gemeinsame Klasse einordnen
     */
    if (splitSS) {
      for (PoiPpv pp : ppvList) {
        // All PPVs are reset to -1, meaning unassigned. Class numbers are list indexes, so each is
        // at least 0.
        pp.setEquiClass(-1);
      }
      for (int i = 0; bRet && i < ppvList.size(); i++) {
        PoiPpv pp = ppvList.get(i);
        if (pp.getEquiClass() != -1)
          continue;

        // A PPV that is still unassigned starts a class numbered by its own index. Later PPVs
        // whose ports are connected to it join that class. Connection is only checked against the
        // class's first member, not transitively.
        pp.setEquiClass(i);
        for (int j = i + 1; bRet && j < ppvList.size(); j++) {
          PoiPpv pp2 = ppvList.get(j);
          if (pp2.getEquiClass() != -1)
            continue;

          int[] count = new int[1];
          bRet = cm.getCountPoiPoi(pp.getPoi().getId(), pp2.getPoi().getId(), count);
          if (bRet && (count[0] > 0))
            pp2.setEquiClass(i);
        }
      }

      /*
       * alle Signale für die folgende ppv-trennung abfragen
       */
      List<SignalPath> swgDataList = new ArrayList<>(2);
      SignalPath sd = null;
      String sname = null;
      bRet = initSignalDialogData(swg_id, swgDataList);
      if (bRet) {
        sd = swgDataList.get(1);
        sname = swgDataList.get(0).getName();
      }
      boolean firstTime = true;
      // Each pass removes the head PPV together with every PPV in the same class, so the loop
      // always ends.
      while (bRet && ppvList.size() > 0) {
        List<PoiPpv> ppvNew = new ArrayList<>(2);
        PoiPpv pp = ppvList.get(0);
        ppvNew.add(pp);
        ppvList.remove(pp);
        int i = 0;
        while (bRet && (i < ppvList.size())) {
          PoiPpv pp2 = ppvList.get(i);
          if (pp.getEquiClass() == pp2.getEquiClass()) {
            ppvNew.add(pp2);
            ppvList.remove(pp2);
          } else {
            i++;
          }
        }
        if (bRet) {
          // die erste Klasse bleibt beim bisherigen Signalweg
          if (firstTime) {
            firstTime = false;
          } else if (sd != null) {
            sd.setName(SignalUtil.createNumberedName(sname, pp.getEquiClass()));
            bRet = shiftPPV2NewSwg(swg_id, sd, 0, ppvNew);
            if (bRet && (poiIds != null))
              bRet = shiftSwgSwg(swg_id, sd, poiIds);
          }
        }
      }
    }
    return bRet;
  }

  private boolean shiftPPV2NewSwg(long swg_id, SignalPath sd, long ppvId, List<PoiPpv> ppvList) {
    boolean bRet = true;
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    ConnectionMethods cm = ConnectionMethods.getInstance(db);

    // The same SignalPath object is reused for every new path, so createNewSwg presumably assigns
    // a fresh id each time.
    if (bRet) {
      bRet = createNewSwg(sd);
    }

    /*
     * Zustände beider Richtungen vom bisherigen Signalweg übernehmen
     */
    if (bRet) {
      // The states of both directions, true and false, are copied before the PPVs are moved.
      bRet = ConnectionStatements.copyStateCraft(swg_id, sd.getId(), "SIGNALWEG", true);
    }
    if (bRet) {
      bRet = ConnectionStatements.copyStateCraft(swg_id, sd.getId(), "SIGNALWEG", false);
    }

    if (bRet) {
      // The list is expanded to the full connected PPV set before the moves, so that every
      // reachable PPV goes to the new path.
      bRet = createSwgPpvList(swg_id, ppvId, ppvList);
    }
    for (int i = 0; bRet && i < ppvList.size(); i++) {
      PoiPpv pP = ppvList.get(i);
      bRet = cm.updateSwgPpv(swg_id, sd.getId(), pP.getPpv().getId());
    }
    return bRet;
  }

  /**
   * das SWG_SWG in das neue Childsignal übernehmen
   * @param swg_id
   * @param sd
   * @param poiIds
   * @return
   */
  private boolean shiftSwgSwg(long swg_id, SignalPath sd, long[] poiIds) {
    boolean bRet = true;

    /*
     * bei Childs kann es auch ein Virtuelles PPV geben, das nun für beide
     * Teile genutzt wird
     */
    List<Ppv> list = getMuxPatches(sd.getId(), poiIds[0], poiIds[1], false);
    // The SWG_SWG link is moved only when the lookup returned a list, even an empty one.
    if (list != null) {
      bRet = ConnectionStatements.updateSwgSwg(swg_id, sd.getId());
    }
    return bRet;
  }

  /**
   * Liefert die virtuellen PPVs (MUX-Patches) des Signalwegs; die Liste wird
   * geleert, wenn keiner davon an einem der beiden PoIs liegt und getAlways
   * nicht gesetzt ist.
   * @param swg_id
   * @param poi_1_id
   * @param poi_2_id
   * @param getAlways
   * @return
   */
  private List<Ppv> getMuxPatches (long swg_id, long poi_1_id, long poi_2_id, boolean getAlways) {
    List<Ppv> list = ConnectionStatements.getVirtualPpvBySwgId(swg_id);
    if (list != null) {
      for (Ppv ppv : list) {
        PortInstance p1 = ppv.getPortInstance1();
        PortInstance p2 = ppv.getPortInstance2();
        if ((p1.getId() == poi_1_id) || (p1.getId() == poi_2_id)
                || (p2.getId() == poi_1_id) || (p2.getId() == poi_2_id))
        {
          // Setting the parameter here forces the whole list to be returned once any patch touches
          // either port.
          getAlways = true;
        }
      }
      if (!getAlways)
        list.clear();
    }
    return list;
  }

  /**
   * Löscht die übergebenen MUX-Patches und aktualisiert den Belegtzustand
   * der betroffenen PoIs.
   * @param ppvList
   * @return
   */
  public boolean deleteMuxPatches (Collection<Ppv> ppvList) {
    boolean bRet = true;
    try {
      for (Ppv ppv : ppvList) {
        // Each patch's port occupancy is updated only if deleting it succeeded. A later patch can
        // overwrite the result of an earlier one, so only the last result is returned.
        bRet = ConnectionStatements.deleteMuxPatch(ppv.getId());
        if (bRet) {
          UpdatePoi.updatePoiBelegtInTreeAndRack(ppv.getPortInstance1(), ppv.getPortInstance2(), null);
        }
      }
    }
    catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }
    return bRet;
  }

  /**
   * Für die Übersicht bei der dem Benutzer angebotenen Wahl sollte neben dem SWG-Name auch das Subnetz abgebildet sein
   * @param isTK
   * @param swg_bez
   * @param swgSubnet
   * @return
   */
  private String getFullSwgName(boolean isTK, String swg_bez, String swgSubnet) {
    String fullname = swg_bez;
    // A subnet is appended only for telecommunication paths. Example: name "A" and subnet "N1"
    // give "A(N1)".
    if (isTK && Objects.nonNull(swgSubnet) && !swgSubnet.isEmpty()) {
      fullname += "(" + swgSubnet + ")";
    }
    return fullname;
  }

  /**
   * Notwendige Daten für einen Signalnamen ermitteln
   * @param swg_id
   * @param swgDataList 0 = altes Signal, 1 = neues Signal
   * @return
   */
  private boolean initSignalDialogData(long swg_id, List<SignalPath> swgDataList) {
    boolean bRet;

    bRet = ConnectionStatements.getSwgDataBySwgId(swg_id, swgDataList);
    if (bRet) {
      SignalPath spOld = swgDataList.get(0);
      String fullname = getFullSwgName(spOld.getType().getSgArt().equals(SgArt.TeleCommunication), spOld.getName(), spOld.getSubnet());
      spOld.setName(fullname);
      // This is a placeholder for the new path, with id 0. It inherits the old path's kind, subnet
      // and type id.
      SignalPath spNew = new SignalPath(0, "SWG_0");
      spNew.setType(new SignalPathType(0, null, null, SgArt.DataProcessing));
      spNew.getType().setSgArt(spOld.getType().getSgArt());
      spNew.setSubnet(spOld.getSubnet());
      spNew.getType().setId(spOld.getType().getId());
      swgDataList.add(spNew);
    }
    return bRet;
  }

  private boolean createNewSwg(SignalPath sd) {
    boolean bRet = true;
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    try {
      ConnectionMethods cm = ConnectionMethods.getInstance(db);
      cm.insertNewSignalpath(sd);
    }
    catch (SQLException ex) {
      bRet = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }
    return bRet;
  }

  /**
   * Jedes Element in der Liste enthält ein PPV eines neuen Signalwegs.
   * Sobald ein PPV in der Liste mehrfach vorkommt, wird der bereits als
   * existent erkannte Eintrag entfernt.
   * Danach soll sicher gestellt sein,
   * dass die Eingabeliste um weitere PPVs ergänzt wird und das neue SWG_PPV-Liste
   * damit auch in sich abgeschlossen ist.
   * @param swg_id ID des Signalwegs
   * @param ppvId
   * @param ppvList
   * @return
   */
  private boolean createSwgPpvList(long swg_id, long ppvId, List<PoiPpv> ppvList) {
    long[] swgId_HostId = new long[1];
    boolean bRet = ConnectionStatements.getSwgHostId(swg_id, swgId_HostId);
    IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    ConnectionMethods cm = ConnectionMethods.getInstance(db);

    // i is advanced only when no entry was removed. Entries appended by findNextPPV are visited
    // too, which makes the list a growing worklist.
    for (int i = 0; bRet && i < ppvList.size();) {
      PoiPpv pP = ppvList.get(i);
      boolean gefunden = false;
      for (int j = 0; !gefunden && (j < i); j++) {
        PoiPpv pQ = ppvList.get(j);
        gefunden = (pP.getPpv().getId() == pQ.getPpv().getId());
      }
      if (gefunden) {
        ppvList.remove(i);
      } else {
        PortInstance[] otherPoi = new PortInstance[1];        
        bRet = cm.findNextPPV(pP.getPoi().getId(), swg_id, ppvId, ppvList);
        int j = ppvList.size();
        // The cut PPV id is excluded only on the first lookup. After that it is 0.
        ppvId = 0;
        if (bRet)
          bRet = cm.getOtherPoi(pP, otherPoi);
        if (bRet)
          bRet = cm.findNextPPV(otherPoi[0].getId(), swg_id, ppvId, ppvList);
        if (bRet)
          bRet = cm.findMultiPPV(otherPoi[0].getId(), pP.getPpv().getId(), swg_id, ppvList);
        /*
         * falls es nur am 1ten PoI einen nächsten Hop gab:
         * die Verkabelung über den Host-Signalweg weiter verfolgen
         */
        if (bRet && (j == ppvList.size()) && (swgId_HostId[0] > 0)) {
          List<PoiPpv> hostList = new ArrayList<>(2);
          PoiPpv pQ1 = pP;
          do {
            hostList.clear();
            bRet = cm.findNextPPV (otherPoi[0].getId(), swgId_HostId[0], ppvId, hostList);
            if (bRet)
              bRet = cm.findMultiPPV(otherPoi[0].getId(), pQ1.getPpv().getId(), swgId_HostId[0], hostList);
            if (bRet && hostList.size() > 0) {
              pQ1 = hostList.get(0);
              bRet = cm.getOtherPoi(pQ1, otherPoi);
            }
          } while (bRet && (hostList.size() > 0));
          if (bRet)
            bRet = cm.findNextPPV(otherPoi[0].getId(), swg_id, ppvId, ppvList);

          if (bRet)
            bRet = cm.findMultiPPV(otherPoi[0].getId(), pP.getPpv().getId(), swg_id, ppvList);
        }
        i++;
      }
    }
    return bRet;
  }

  /**
   * Dialog Trennen von Signalwegen am Knoten
   *
   * @param parent
   * @param poiIds Poi-Anschlüsse, an denen das Signal getrennt wird
   * @param oldNewList Signalwegdaten 0 = altes Signal 1 = neues Signal
   * @return true, wenn der Dialog bestätigt wurde
   */
  private boolean bestimmeNeuenSignalweg(Component parent, boolean isUniqueSwgname, long[] poiIds, SwgSwgType swgType, List<SignalPath> oldNewList) {
    boolean bRet = true;
    int returnAction = 1;
    String[] poiName = new String[2];
    for (int i = 0; bRet && i < 2; i++) {
      // The port names are stored in reverse order. Port 0 goes to slot 1 and port 1 goes to slot
      // 0.
      bRet = ConnectionStatements.getPoiTraegerName(poiIds[i], poiName, (1 - i));
    }
    if (bRet) {
      String title = ConnectResourceUtil.getString("c306d1c8-8f53-46ad-829b-e9fd83ea7891");
      switch (swgType) {
        case HOST:
          title = ConnectResourceUtil.getString("e02bb2ae-1ab8-43d6-93bf-331b709146ae");
          break;
        case CHILD:
          title = ConnectResourceUtil.getString("0cf2a740-48ae-49c8-a0f8-e0cb924a5025");
          break;
      }
      SignalPath spn = oldNewList.get(1);
      SignalwegTrennenDialog dlg = new SignalwegTrennenDialog(parent, title, "SignalwegTrennenDialog", 0);
  
      IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
      // returnAction 1 reopens the dialog, and 0 confirms it. A name that is not unique, and not
      // accepted by the user, reopens the dialog. Any other value cancels.
      do {
        if (returnAction == 1)
        {
          returnAction = dlg.doModal(oldNewList, poiName, SignalwegSeiteBleibt, SWGNameType, SplitAutomatic);
        }
        if (returnAction == 0) {
          SignalwegSeiteBleibt = dlg.getPoiSeite();
          SWGNameType = dlg.getSwgNameType();
          SplitAutomatic = dlg.isSplitAutomatic();
          _SgArt = spn.getType().getSgArt();
          SWGSubNet = spn.getSubnet();
          SgId = spn.getType().getId();
          
          if (isUniqueSwgname && !UniqueNameUtil.isUniqueOrAcceptSignalpathName(db, parent, spn.getName(), 0))
            returnAction = 1;
          else
            returnAction = 0;
        }
      } while (returnAction == 1);
      dlg.dispose();
      bRet = (returnAction == 0);
    }
    return bRet;
  }
}
