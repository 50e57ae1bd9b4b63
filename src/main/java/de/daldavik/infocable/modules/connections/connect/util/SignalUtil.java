package de.daldavik.infocable.modules.connections.connect.util;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.naming.UpdateNameSupport;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.model.SignalStatus;
import de.daldavik.infocable.modules.connections.connect.model.alpha.PoiStatus;
import de.daldavik.infocable.modules.connections.connect.model.alpha.SwgStatus;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch_as.SignalAs;
import de.daldavik.infocable.modules.connections.patch_as.model.SwgAs;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SignalUtil {
   public static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalUtil.class.getName()) + "/res");
   public static final String SWGDEFAULTNAME = "SWG_0";

   /**
    * Prüft die Belegung des Ports poi. Ist die maximale Belegung überschritten,
    * wird der Status gesetzt; andernfalls wird bei mehreren Verbindungen
    * ggf. nachgefragt, ob fortgefahren werden soll.
    *
    * @param parent        Eltern-Component von Dialogen.
    * @param signalStatus  Status, in dem eine Überbelegung vermerkt wird.
    * @param db            InfoCable-Datenbank-Objekt.
    * @param poi           Kontakt.
    * @param showMsg       Nachfrage anzeigen?
    * @return              True, falls fortgefahren werden darf.
    */
   public static boolean fragePoiBelegt(Component parent, SignalStatus signalStatus, IfcaDatabase db,
         PortInstance poi, boolean showMsg) {

      int[] anz = new int[1];
      ConnectionMethods cm = ConnectionMethods.getInstance(db);
      boolean bRet = cm.getAnzPPV(poi.getId(), anz);
      // The assignment inside the condition makes a port with no connection (anz 0) return false,
      // while exactly one connection returns true without checking the maximum occupancy.
      if (bRet && (bRet = anz[0] > 0) && anz[0] > 1) {
         int poiMaxBelegt[] = new int[1];
         bRet = cm.getPoiMaxBelgt(poi.getId(), poiMaxBelegt);
         // A maximum of 0 or less also yields false, so a port without a configured limit blocks
         // further connecting once it carries more than one connection.
         if (bRet && (bRet = poiMaxBelegt[0] > 0)) {
            String message = String.format(RESOURCE.getString("31eb8b84-44a8-42f2-839a-ac96be246158"),
                  poi.getName(), anz[0], poiMaxBelegt[0]);
            // Example: maximum 2 and 3 connections is over-occupancy and is recorded in
            // signalStatus without asking; 2 of 2 only leads to the confirmation dialog.
            if (poiMaxBelegt[0] < anz[0]) {
               bRet = false;
               signalStatus.setMessageAndStatusType(message, SignalStatus.SignalStatusType.OCCUPIED);
            } else if (showMsg) {
               bRet = JOptionPane.showConfirmDialog(parent, message,
                     RESOURCE.getString("b830170c-ff48-49d7-b5c4-7365eb2662de"), JOptionPane.OK_CANCEL_OPTION,
                     JOptionPane.INFORMATION_MESSAGE) == JOptionPane.OK_OPTION;
            }
         }
      }
      return bRet;
   }

   /**
    * Prüft, ob die Elektroverschaltung der Signalwege offenbar stimmt.
    * Sie stimmt, wenn es für die Ports, die für jeweils einen Signalweg
    * benutzt werden, genau 1 darüber gehenden aktiven Port gibt.
    * <br>
    * Insbesondere ergibt sich eine unzulässige Verschaltung, wenn zwei
    * voneinander verschiedene aktive Ports beteiligt sind oder die Leistung
    * des aktiven Ports nicht ausreicht.
    *
    * @param signalData   Signalkontext.
    * @param db           InfoCable-Datenbank-Objekt.
    * @param elektroList  abstiegsfreie PoiPpv beider Seiten.
    * @param poiIds       die beiden Ports.
    * @return             Verschaltung scheint ok bzw. Anwender ist einverstanden.
    */
   public static boolean checkElectroConsistency(SignalData signalData, IfcaDatabase db,
         List<PoiPpv>[] elektroList, long... poiIds) {
      boolean bRet = true;
      boolean eport = true;
      boolean passivePort[] = new boolean[poiIds.length];
      long aktivePort = 0;
      ConnectionMethods cm = ConnectionMethods.getInstance(db);
      try {
         // The loop stops at the first port whose type is neither 'p' nor 'a'; eport then stays
         // false and all further checks are skipped with a result of true.
         for (int i = 0; bRet && eport && i < poiIds.length; i++) {
            char po_eport = cm.getPO_EPORT(poiIds[i]);
            switch (po_eport) {
               case 'p' ->
                  passivePort[i] = true;
               case 'a' -> {
                  passivePort[i] = false;
                  // The first active port among poiIds is remembered; a second one ends the check,
                  // since two distinct active ports are not permitted in one circuit.
                  if (aktivePort == 0) {
                     aktivePort = poiIds[i];
                  } else {
                     String meldung = RESOURCE.getString("bc45ac78-0fd7-45e4-8326-fc19c27cc1ab");
                     if (signalData.isShowElectroMsg()) {
                        JOptionPane.showMessageDialog(signalData.getParent(),
                              meldung,
                              RESOURCE.getString("d1882b93-cd60-4284-bf63-90bdb1263639"),
                              JOptionPane.WARNING_MESSAGE);
                     }
                     signalData.getStatus().setMessageAndStatusType(meldung,
                           SignalStatus.SignalStatusType.ELECTROCONSISTENCY);
                     bRet = false;
                  }
               }
               default ->
                  eport = false;
            }
         }
         if (bRet && eport) {

            List<SignalPath> swgList = new ArrayList<>();
            List<Long> poiList = new ArrayList<>();

            // Über dem aktiven Port darf nur 1 Signalweg hängen. Im folgenden wird dieser
            // aktive Port ermittelt.
            for (int i = 0; bRet && i < 2; i++) {
               for (int j = 0; bRet && j < elektroList[i].size(); j++) {
                  long ppvId = elektroList[i].get(j).getPpv().getId();
                  bRet = cm.getSwgFromPPV(ppvId, swgList);
               }
            }
            // Without signal paths on either side there is nothing to query for active ports, and
            // poiList stays empty.
            if (bRet && swgList.size() > 0) {
               bRet = cm.getEPortFromSwg(swgList, 'a', poiList);
            }
            if (bRet && poiList.size() > 0) {
               for (int i = 0; bRet && i < poiList.size(); i++) {
                  long poiId = poiList.get(i);
                  // Active ports found over the signal paths must match the one found among
                  // poiIds; the same id appearing more than once is accepted.
                  if (aktivePort == 0) {
                     aktivePort = poiId;
                  } else if (aktivePort != poiId) {
                     String meldung = RESOURCE.getString("bc45ac78-0fd7-45e4-8326-fc19c27cc1ab");
                     if (signalData.isShowElectroMsg()) {
                        JOptionPane.showMessageDialog(signalData.getParent(),
                              meldung,
                              RESOURCE.getString("d1882b93-cd60-4284-bf63-90bdb1263639"),
                              JOptionPane.WARNING_MESSAGE);
                     }
                     signalData.getStatus().setMessageAndStatusType(meldung,
                           SignalStatus.SignalStatusType.ELECTROCONSISTENCY);
                     bRet = false;
                  }
               }
            }
            // Ohne aktiven Port wird die Leistungsprüfung übersprungen.
            if (bRet && aktivePort > 0) {
               // sum (max) <= active
               poiList = new ArrayList<>();
               // swgList is reused here: getSwgFromPoi fills it with the paths over the active
               // port, and only then are their passive ports gathered.
               if (swgList.size() > 0) {
                  // über dem aktiven Port werden alle gebrauchten passiven Ports summiert
                  bRet = cm.getSwgFromPoi(aktivePort, swgList);
                  if (bRet) {
                     bRet = cm.getEPortFromSwg(swgList, 'p', poiList);
                  }
                  if (bRet) {
                     // die beiden passiven Ports selbst gehören ebenfalls dazu
                     for (int i = 0; i < 2; i++) {
                        if (passivePort[i] && !poiList.contains(poiIds[i])) {
                           poiList.add(poiIds[i]);
                        }
                     }
                  }
               }
               if (bRet) {
                  double usedPower = 0;
                  // Passive ports are expected to report negative power and the active port a
                  // positive supply; the check fails when the sum is below zero. Example: active
                  // 10.0 with passive -4.0 and -7.0 gives -1.0, an overload.
                  for (int i = 0; bRet && i < poiList.size(); i++) {
                     double power = cm.getEPoiLeistung(poiList.get(i));
                     usedPower += power;
                  }
                  if (bRet) {
                     double activePower = cm.getEPoiLeistung(aktivePort);
                     if (bRet && (activePower + usedPower) < 0) {
                        // The used power is negated so the message shows it as a positive
                        // quantity.
                        String msg = String.format(RESOURCE.getString("16b4447a-3982-4987-83fa-046e12225241"),
                              -usedPower, activePower);

                        // With messages enabled the user may accept the overload; without them it
                        // is recorded in the status and rejected.
                        if (signalData.isShowElectroMsg()) {
                           bRet = JOptionPane.showConfirmDialog(signalData.getParent(), msg,
                                 RESOURCE.getString("d1882b93-cd60-4284-bf63-90bdb1263639"),
                                 JOptionPane.YES_NO_OPTION,
                                 JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION;
                        } else {
                           signalData.getStatus().setMessageAndStatusType(msg,
                                 SignalStatus.SignalStatusType.ELECTROCONSISTENCY);
                           bRet = false;
                        }
                     }
                  }
               }
            }
         }
      } catch (SQLException ex) {
         // Any database error counts as an inconsistent circuit.
         Logger.getLogger(SignalUtil.class.getName()).log(Level.SEVERE, null, ex);
         bRet = false;
      }
      return bRet;
   }

   /**
    * Ermittelt für die gegebenen Ports und Verbindungen die abstiegsfreien PoiPpv.
    *
    * @param database              Infocable-Datenbankobjekt
    * @param poi0List              Liste mit Ports
    * @param poi1List              Liste mit Ports
    * @param ppvList               Liste mit Verbindungen, welche die Ports enthalten
    * @return                      je eine Liste für beide Seiten mit einer Liste von PoiPpv je Verbindung
    */
   public static List<List<PoiPpv>>[] getTransitPoiPpv(IfcaDatabase database,
         List<PortInstance> poi0List, List<PortInstance> poi1List, List<Ppv> ppvList) {
      boolean bRet = true;
      // je Seite eine Liste
      List<List<PoiPpv>> transList[] = new List[2];
      // This initial value is always replaced before use; on side 0 the connections beyond
      // poi0List have no port and are skipped.
      PortInstance poi = poi0List.get(0);

      for (int i = 0; i < 2; i++) {
         transList[i] = new ArrayList<>();
         for (int j = 0; bRet && j < ppvList.size(); j++) {
            // Side 1 takes the port at the same index as the connection, so poi1List needs at
            // least as many entries as ppvList.
            if (i == 1) {
               poi = poi1List.get(j);
            } else if (j < poi0List.size()) {
               poi = poi0List.get(j);
            } else {
               // für diese Verbindung gibt es auf Seite 0 keinen Port
               continue;
            }
            // Once a lookup fails, the remaining connections of this and the next side are
            // skipped, but the partly filled lists are still returned.
            bRet = getTransitPoiPpv(database, poi, ppvList.get(j), transList[i]);
         }
      }
      return transList;
   }

   /**
    * Prüft, ob die Signalwege der Verbindungen zusammengelegt
    * werden dürfen und liefert im JA-Fall ihre abstiegsfreien PoiPpv.
    *
    * @param database             Verbindung mit Datenbank
    * @param signalData           Kontext
    * @param ppvList              Verbindungen
    * @param options              optional: Optionen
    * @return                     je eine Liste für beide Seiten mit je einer Liste für jedes Segment mit PoiPpv,
    *                             null falls nicht zulässig
    */
   public static List<List<PoiPpv>>[] checkMergeSignalpaths(IfcaDatabase database,
         SignalData signalData, List<Ppv> ppvList, Optional<ConnectOptions> options) {

      boolean bRet;
      // je Seite eine Liste
      List<List<PoiPpv>>[] transList = new List[2];
      PortInstance poi;

      // Occupancy is checked only when options are given; without them the step counts as passed.
      bRet = options.map(o -> {
         // Belegung der beiden Ports prüfen
         boolean showMsg = PlausiMask.test(o.getPlausi(), PlausiMask.PORTABGRIFF);
         boolean ok = fragePoiBelegt(signalData.getParent(), signalData.getStatus(), database,
               ppvList.get(0).getPortInstance1(), showMsg);
         if (ok) {
            ok = fragePoiBelegt(signalData.getParent(), signalData.getStatus(), database,
                  ppvList.get(0).getPortInstance2(), showMsg);
         }
         return ok;
      }).orElse(true);

      if (bRet) {
         for (int i = 0; bRet && i < 2; i++) {
            transList[i] = new ArrayList<>();
            poi = ppvList.get(0).getPortInstance1();
            // Side 0 looks only at the first connection and its first port; side 1 covers every
            // connection with its second port.
            for (int j = 0; bRet && j < (i == 0 ? 1 : ppvList.size()); j++) {
               if (i == 1) {
                  poi = ppvList.get(j).getPortInstance2();
               }
               bRet = getTransitPoiPpv(database, poi, ppvList.get(j), transList[i]);
            }
         }
         // Elektroverschaltung überprüfen
         PortInstance poi1 = ppvList.get(0).getPortInstance1();
         PortInstance poi2;
         List<PoiPpv> elektroList[] = new List[2];
         // transList[0] is read only when the preceding step succeeded; each second-side list is
         // then checked against the first side in turn.
         if (bRet) {
            elektroList[0] = transList[0].get(0);
         }
         for (int j = 0; bRet && j < transList[1].size(); j++) {
            elektroList[1] = transList[1].get(j);
            poi2 = ppvList.get(j).getPortInstance2();

            bRet = checkElectroConsistency(signalData, database, elektroList, poi1.getId(), poi2.getId());
         }
      }
      // Any failed step yields null, which is how checkMergeAllowed sees a merge as forbidden.
      if (!bRet) {
         transList = null;
      }
      return transList;
   }

   /**
    * Hilfsmethode, liefert zu poi die abstiegsfreien PoiPpv, eingeschlossen
    * der Verbindung ppv.
    *
    * @param database              Datenbank, in der nachgesehen wird.
    * @param poi                   PortInstanz, an der die Verbindung beginnt.
    * @param ppv                   Verbindung.
    * @param transList             Hier landen die abstiegsfreien Verbindungen
    *                              zu poi.
    * @return                      im Fehlerfall false
    */
   private static boolean getTransitPoiPpv(IfcaDatabase database, PortInstance poi,
         Ppv ppv, List<List<PoiPpv>> transList) {
      boolean bRet = true;
      ConnectionMethods connectionMethods = ConnectionMethods.getInstance(database);

      List<PoiPpv> trans = new ArrayList<>();

      // The transit ports are read first, then the PoiPpv of the connections are appended to the
      // same list.
      bRet = connectionMethods.getTransitPorts(poi, trans);
      if (bRet) {
         bRet = connectionMethods.findMultiPPV(poi.getId(), ppv.getId(), 0L, trans);
      }
      // Virtuelle Leitungen rausfiltern, sie sind bei der Prüfung nicht notwendig.
      if (bRet) {
         // Going backwards keeps the indices of unvisited entries valid while removing.
         for (int k = trans.size() - 1; k >= 0; k--) {
            PoiPpv poi_ppv = trans.get(k);
            if (poi_ppv.getPpv().getPpvType().equals(PpvType.Virtual)) {
               trans.remove(k);
            }
         }
      }
      if (bRet) {
         // On failure nothing is added, so the list for this connection is missing and index
         // positions no longer match ppvList.
         transList.add(trans);
      }
      return bRet;
   }

   /**
    * Prüft, ob die Signalwege der Verbindungen zusammengelegt werden dürfen.
    *
    * @param database             Datenbank.
    * @param signalData           Signalkontext.
    * @param ppvList              Verbindungen.
    * @return                     true, falls die Signalwege zusammengelegt werden dürfen.
    */
   public static boolean checkMergeAllowed(IfcaDatabase database, SignalData signalData,
         List<Ppv> ppvList) {
      return checkMergeSignalpaths(database, signalData, ppvList, Optional.empty()) != null;
   }

   /**
    * Zählt swg.name hoch.
    *
    * @param swg
    */
   public static void incrementName(SignalPath swg) {
      String swgName = swg.getName();
      swgName = InstanceNames.inkrementiereName(swgName,
            UpdateNameSupport.getMaxSize(SignalPath.class));
      swg.setName(swgName);
   }

   /**
    * Hängt an name bzw. #name ein Anhängsel "-xyz" an, so daß das
    * Namenslimit für Signalwege nicht überschritten wird.
    *
    * @param name  Name des Objekts, evtl. mit '#'.
    * @param num   Zähler für die Endung.
    * @return      Name ggf. mit Endung.
    */
   public static String createNumberedName(String name, int num) {
      // An empty name throws here, since the first character is read without checking the length.
      if (name.charAt(0) != '#') {
         // falls der Name kein '#' hat, wird trotzdem der #-Name verwendet
         name = InstanceNames.createSharpName(name, SignalPath.class);
      }
      String snum = "-" + String.format("%d", num);
      int maxSwgbezLen = UpdateNameSupport.getMaxSize(SignalPath.class);
      if (name.length() + snum.length() <= maxSwgbezLen) {
         name = name + snum;
      } else {
         // Name kürzen, damit die Endung noch ins Limit passt
         name = name.substring(0, Math.min(name.length(), maxSwgbezLen) - snum.length()) + snum;
      }
      return name;
   }

   /**
    * Liefert alle Signalwege, die zu den abstiegsfreien Kontakten gehören.
    *
    * @param database
    * @param transList             abstiegsfreie Kontakte
    * @return
    * @throws SQLException 
    */
   public static List<SignalPath> getSignalPaths(IfcaDatabase database, List<List<PoiPpv>> transList)
         throws SQLException {

      List<SignalPath> signalPaths = new ArrayList<>(2);
      List<PoiPpv> trans;

      // Signal paths shared by several lists are added only once, in the order first met.
      for (int i = 0; i < transList.size(); i++) {
         trans = transList.get(i);
         if (!trans.isEmpty()) {
            List<SignalPath> transSignalPaths = getSignalPaths1(database, trans);

            transSignalPaths.stream()
                  .filter(ts -> !signalPaths.contains(ts))
                  .forEach(ts -> signalPaths.add(ts));
         }
      }
      return signalPaths;
   }

   /**
    * Liefert alle Signale, die zu den Verbindungen ppvList
    * über ihre abstiegsfreien Ports in transList gehören.
    *
    * @param database
    * @param ppvList             Verbindungen.
    * @param transList           Hier stehen zu jeweils einer Verbindung ihre
    *                            abstiegsfreien {@link PoiPpv}.
    * @return
    * @throws SQLException 
    */
   public static List<NetObject> getSignals(IfcaDatabase database, List<Ppv> ppvList,
         List<List<PoiPpv>> transList, int side, boolean fromEmptyTrans) throws SQLException {
      // Stays null when transList is empty; otherwise the list of the first SwgStatus is reused
      // and extended.
      List<NetObject> swgList = null;

      for (int i = 0; i < transList.size(); i++) {
         List<PoiPpv> trans = transList.get(i);
         // ppvList must be at least as long as transList, because both are read at the same index.
         Ppv ppv = ppvList.get(i);

         SwgStatus swgState = new SwgStatus(ppv, side);
         if (!trans.isEmpty()) {
            // The status of the run is ignored here, so after an error the signals found so far
            // are still used.
            getSignals(database, trans, swgState);
         } else if (fromEmptyTrans) {
            // ohne abstiegsfreie Kontakte die Signalwege direkt am Port holen
            makeSwgList4Poi(database, swgState);
         }
         if (swgList == null) {
            swgList = swgState.getSwgList();
         } else {
            for (NetObject o : swgState.getSwgList()) {
               if (!swgList.contains(o)) {
                  swgList.add(o);
               }
            }
         }
      }
      return swgList;
   }

   /**
    * Liefert alle Signale, die zur Verbindung ppv über die abstiegsfreien
    * Kontakte trans gehören.
    *
    * @param database
    * @param ppv             Verbindung.
    * @param trans           Hier stehen die abstiegsfreien {@link PoiPpv}.
    * @param side            Seite der Verbindung ppv.
    * @return
    * @throws SQLException 
    */
   public static List<NetObject> getSignals(IfcaDatabase database, Ppv ppv,
         List<PoiPpv> trans, int side) throws SQLException {
      SwgStatus swgState = new SwgStatus(ppv, side);

      if (!trans.isEmpty()) {
         getSignals(database, trans, swgState);
      }
      return swgState.getSwgList();
   }

   public static List<SignalPath> getSignalPaths1(IfcaDatabase database, List<PoiPpv> trans)
         throws SQLException {
      List<SignalPath> signalPaths = new ArrayList<>(2);
      PoiPpv poiPpv;

      for (int i = 0; i < trans.size(); i++) {
         poiPpv = trans.get(i);
         ConnectionMethods.getInstance(database).getSwgData(poiPpv.getPpv().getId(), signalPaths);
      }
      return signalPaths;
   }

   /**
    * Füllt swgList mit den Signalwegsdaten von den über trans verbundenen Ppv's.
    *
    * @param database           Datenbank.
    * @param trans              Die abstiegsfreien Kontakte.
    * @param swgState
    * @return                   false bei Fehler
    * @throws SQLException 
    */
   private static boolean getSignals(IfcaDatabase database, List<PoiPpv> trans,
         SwgStatus swgState) throws SQLException {
      boolean bRet = true;
      PoiStatus newPoi;
      PoiPpv poiPpv;

      for (int i = 0; bRet && i < trans.size(); i++) {
         poiPpv = trans.get(i);
         // jetzt den POI-Kontext setzen
         newPoi = new PoiStatus(swgState.getPoi1());
         newPoi.setPoiStatus(PoiStatus.Status.SUCCESS);
         checkTransitTransit(database, poiPpv, newPoi);
         switch (newPoi.getPoiStatus()) {
            case SUCCESS, END -> {
               List<SignalPath> swgDataList = new ArrayList<>();
               // SUCCESS marks the signals as unconditional, END as conditional.
               boolean unbedingt = (newPoi.getPoiStatus() == PoiStatus.Status.SUCCESS);
               bRet = ConnectionMethods.getInstance(database)
                     .getSwgData(poiPpv.getPpv().getId(), swgDataList);
               if (bRet) {
                  copySwgData(swgDataList, swgState.getSwgList(), swgState.getPoi1(),
                        swgState.getPpv(), unbedingt);
               }
            }
            default -> {
               // Any other status is passed to swgState and stops the loop; the signals found so
               // far remain in the list.
               swgState.setStatus(newPoi.getPoiStatus());
               bRet = false;
            }
         }
      }
      return bRet;
   }

   /**
    * Liest alle Signalwege ein, die im Kontakt an {@code swgState.getPoi1} anliegen
    * und hängt sie an {@code swgState.getSwgList()}.
    * 
    * @param database
    * @param swgState
    * @return                   false bei Fehler
    * @throws SQLException 
    */
   private static boolean makeSwgList4Poi(IfcaDatabase database, SwgStatus swgState) throws SQLException {
      List<Long> ppvList = new ArrayList<>();
      List<SignalPath> swgDataList = new ArrayList<>();
      ConnectionMethods cm = ConnectionMethods.getInstance(database);
      boolean bRet = cm.getPpvFromPoi(swgState.getPoi1().getId(), ppvList);

      if (bRet && ppvList.size() > 0) {
         bRet = cm.getSwgData(ppvList, swgDataList);
         if (bRet) {
            // alle Signale sind unbedingt
            copySwgData(swgDataList, swgState.getSwgList(), swgState.getPoi1(), swgState.getPpv(), true);
         }
      }
      return bRet;
   }

   /**
    * Prüft für poiPpv (abstiegsfreier Kontakt) die Transitkontakte und
    * setzt den Status von newPoi entsprechend.
    *
    * @param database
    * @param poiPpv            Abstiegsfreier Kontakt.
    * @param newPoi            Erhält den Status SUCCESS, END oder ERROR.
    * @return                   Anzahl der Transitkontakte ohne den Kontakt selbst,
    *                           0 falls nicht ermittelt.
    * @throws SQLException 
    */
   public static int checkTransitTransit(IfcaDatabase database, PoiPpv poiPpv, PoiStatus newPoi)
         throws SQLException {
      int numTrans = 0;
      List<PortInstance> trans = new ArrayList<>();

      // Entries at the same location as the start port are not checked, leaving the status at
      // SUCCESS and returning 0.
      if (!poiPpv.getPoi().getLocation().equals(newPoi.getLocation())) {
         ConnectionMethods cm = ConnectionMethods.getInstance(database);
         if (cm.getTransitPorts(poiPpv.getPoi().getId(),
               ConnectionMethods.PortOccupyKey.ODD.getKey(),
               trans)) {
            // The minus one leaves out the contact itself.
            numTrans = trans.size() - 1;
            // A pin group with further transit contacts ends the search as END without reading
            // signal paths.
            if (cm.isPingruppe(newPoi.getPoiId()) && numTrans > 0) {
               newPoi.setPoiStatus(PoiStatus.Status.END);
            } else {
               // alle Transitkontakte auf sternartige Verbindungen prüfen
               boolean bRet = true;
               for (int i = 0; bRet && i < trans.size(); i++) {
                  PortInstance poi = trans.get(i);
                  // The start port itself is skipped; a failed star check stops the loop and
                  // leaves the status set there.
                  if (poi.getId() != newPoi.getPoiId()) {
                     bRet = checkStarConnection(database, poi, newPoi);
                  }
               }
               if (bRet) {
                  // die Signalwege am Startpin holen
                  bRet = cm.getSwgFromPoi(newPoi.getPoiId(), newPoi.getSwgList());
                  if (!bRet) {
                     newPoi.setPoiStatus(PoiStatus.Status.ERROR);
                  }
               }
            }
         } else {
            newPoi.setPoiStatus(PoiStatus.Status.ERROR);
         }
      }
      return numTrans;
   }

   public static void copySwgData(List<SignalPath> swgDataList, List<NetObject> swgList,
         PortInstance poi, Ppv ppv, boolean unbedingt) {
      swgDataList.stream()
            .map(sdd -> {
               String fullname = SignalAs.getFullSwgName(
                     sdd.getType().getSgArt().equals(SgArt.TeleCommunication),
                     sdd.getName(),
                     sdd.getSubnet());
               SwgAs swg = new SwgAs(sdd.getId(), fullname);
               swg.setPoi(poi);
               swg.setPpv(ppv);
               swg.setUnbedingt(unbedingt);
               return swg;
            })
            .filter(swg -> !swgList.contains(swg))
            .forEachOrdered(swg -> swgList.add(swg));
   }

   /**
    * Prüft, ob poi und newPoi sternartig verbunden sind, und sammelt
    * die Signalwege von poi in newPoi.
    *
    * @param database        InfoCable-Datenbankobjekt.
    * @param poi             Port an PP.
    * @param newPoi          Signalstartkontakt.
    *
    * @return                false im Fehlerfall.
    * @throws SQLException 
    */
   private static boolean checkStarConnection(IfcaDatabase database, PortInstance poi, PoiStatus newPoi)
         throws SQLException {
      boolean bRet = true;

      // bRet is always true here, so the else branch is never reached.
      if (bRet) {
         // Ports already linked with the start port by a POI_POI entry need no further check.
         if (!ConnectionMethods.getInstance(database)
               .isInPOI_POI(poi.getParentInstance().getId(), // PP
                     poi.getId(),
                     newPoi.getPoiId()
               )) {
            // nimmt poi überhaupt Signalwege auf?
            int numSwgsInNewPoi = newPoi.getSwgList().size();
            ConnectionMethods cm = ConnectionMethods.getInstance(database);
            // newPoi's signal list is extended in place; comparing its size before and after shows
            // whether poi brought in new signal paths.
            bRet = cm.getSwgFromPoi(
                  poi.getId(),
                  newPoi.getSwgList(),
                  true
            );
            if (!bRet) {
               newPoi.setPoiStatus(PoiStatus.Status.ERROR);
            } else if (newPoi.getSwgList().size() == numSwgsInNewPoi) {
               // keine neuen Signalwege an poi
               newPoi.setPoiStatus(PoiStatus.Status.END);
            }
         } // else okay
      } else {
         newPoi.setPoiStatus(PoiStatus.Status.ERROR);
      }
      return bRet;
   }
}
