/*
 * Lets the user combine the signal paths on both sides of a connection and writes the result to
 * the database. merge adds empty placeholder entries for ports that carry no path and shows the
 * merge dialog. On OK, it hands the dialog's lists to vereinigeSignalwege. That method first
 * creates and propagates new paths, then merges, deletes or continues existing ones per side, and
 * finally removes paths marked for continue-and-delete. Every step runs only while the earlier
 * ones returned true.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.model.SwgAction;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.connect.view.AuswahlDialog;
import de.daldavik.infocable.modules.connections.patch_as.SignalAs;
import de.daldavik.infocable.modules.connections.patch_as.model.SwgAs;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

/**
 * Vereinigt Signalwege einer Verbindung anhand der Auswahl im
 * Vereinigen-Dialog.
 */
public class SwgMerger extends SwgMerging {

     // localizable Strings: -------------------
    private static final ResourceBundle RESOURCE
            = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalAs.class.getName()) + "/patchas");

    /**
     * Remembers the extra option the user last confirmed, so the next dialog opened by the same
     * merger starts with that setting.
     */
    private boolean isExtraChecked;
    /**
     * Fills swgDialogData for a new path; a false result stops vereinigeSignalwege before the path
     * is created in the database.
     */
    private final SignalpathDataCreator<SignalPath, SignalData, Boolean, Boolean, Boolean> createFunction;

    /**
     * 
     * @param database
     * @param swgDialogData Die Instanz wird nicht kopiert, sondern sich gemerkt, 
     * daher dort nicht vorher den Namen ändern!
     * @param quadFunction 
     */
    public SwgMerger(IfcaDatabase database, SignalPath swgDialogData, SignalpathDataCreator<SignalPath, SignalData, Boolean, Boolean, Boolean> quadFunction) {

        // Passing false disables updateSwgBez(long) in the base class, so this merger never
        // renames paths or changes their type through that method.
        super(database, swgDialogData, false);
        this.createFunction = quadFunction;
    }

    /**
     * Returns true only when the dialog was confirmed and every database step succeeded; cancel or
     * an SQLException yields false. Index 0 of the arrays is the left port, index 1 the second
     * ports of the PPVs.
     */
    @Override
    public boolean merge(PortInstance poiLeft, List<PpvConnect> ppvList, List<List<PoiPpv>>[] transList,
            List<NetObject>[] swgListe, List<NetObject>[] swgTmpListe) {
        // Ports ohne Signalweg als leere Einträge ergänzen

        for (int i = 0; i < 2; i++) {
            // Example with two PPVs: for i = 0 the body runs once and checks poiLeft with the
            // first PPV; for i = 1 it runs twice and checks the second port of each PPV. With an
            // empty ppvList neither side receives a placeholder.
            for (int j = 0; j < ppvList.size(); j++) {
                PortInstance poi = poiLeft;
                Ppv ppv = ppvList.get(j).getPpv();

                if (i == 0) {
                    // Forcing j to the end makes the left side run a single pass, because there is
                    // only one left port however many PPVs exist.
                    j = ppvList.size();
                } else {
                    poi = ppv.getPortInstance2();
                }

                boolean found = false;
                for (NetObject no : swgListe[i]) {
                    // Entries that are not SwgAs or have no port compare with id 0.
                    long poiId_l = 0;
                    if (no instanceof SwgAs) {
                        PortInstance poi_s = ((SwgAs) no).getPoi();
                        if (poi_s != null) {
                            poiId_l = poi_s.getId();
                        }
                    }

                    if (poiId_l == poi.getId()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // Placeholder with id 0 and an empty name, so the dialog can also offer ports
                    // without a path; it keeps the port and the PPV leading to it.
                    SwgAs swg = new SwgAs(0L, "");
                    swg.setPoi(poi);
                    swg.setPpv(ppv);
                    swgListe[i].add(swg);
                }
            }
        }

        VereinigenDialogAs dlg = new VereinigenDialogAs(this.signalData.getParent());
        dlg.initModel(ppvList.size(), swgListe, swgTmpListe);
        dlg.setExtraChecked(isExtraChecked);
        boolean bRet;
        // bRet stays false on cancel; if the merge throws SQLException it is logged and bRet is
        // set to false.
        if (bRet = (dlg.doModal() == JOptionPane.OK_OPTION)) {

            // Taken over only on OK, so a cancelled dialog leaves the remembered setting
            // unchanged.
            isExtraChecked = dlg.isExtraChecked();

            // The dialog's lists, not the ones passed in, carry the actions and target ids the
            // user chose.
            List<NetObject>[] swgListeV = dlg.getConnections();
            try {
                bRet = this.vereinigeSignalwege(ppvList, transList, swgListeV);
            } catch (SQLException ex) {
                Logger.getLogger(SwgMerger.class.getName()).log(Level.SEVERE, null, ex);
                bRet = false;
            }
        }

        // Disposed on every path, including cancel and a failed merge.
        dlg.dispose();

        return bRet;
    }

    /**
     * Führt die im Dialog gewählten Aktionen aus: zuerst werden neue
     * Signalwege erzeugt und verbreitet, danach werden Signalwege vereinigt,
     * gelöscht oder fortgesetzt und zuletzt die bei "fortsetzen und löschen"
     * überflüssigen Signalwege entfernt.
     *
     * @param ppvList die PPVs der Verbindung
     * @param transList die transitierten POIs je Seite, sortiert nach PPV-Reihenfolge
     * @param swgListe die Signalwege beider Seiten
     * @return
     * @throws SQLException
     */
    private boolean vereinigeSignalwege(List<PpvConnect> ppvList,
            List<List<PoiPpv>>[] transList, List<NetObject>[] swgListe) throws SQLException {

        // Every loop condition checks bRet, so the first false result ends all later steps and is
        // returned.
        boolean bRet = true;

        ConnectionMethods cm = ConnectionMethods.getInstance(database);

        for (int i = 0; bRet && i < swgListe[0].size(); i++) {

            NetObject no = swgListe[0].get(i);

            // Each entry is cast to SwgAs, so both lists must hold only SwgAs objects.
            SwgAction action = ((SwgAs) no).getSwg_action();
            long swgIdNew = ((SwgAs) no).getSwg_id_neu();
            PortInstance poi = ((SwgAs) no).getPoi();

            // Neuer Signalweg - erzeugen
            if (SwgAction.SWG_Neu.equals(action) && swgIdNew < 0L) {

                // PPV suchen
                Ppv ppv = null;
                // A negative swg_id_neu marks a path still to be created; left and right entries
                // with the same value belong to the same new path, and the PPV of the first
                // matching right entry is the one it is created on.
                for (NetObject no2 : swgListe[1]) {
                    SwgAction action2 = ((SwgAs) no2).getSwg_action();
                    long swgIdNew2 = ((SwgAs) no2).getSwg_id_neu();
                    if (SwgAction.SWG_Neu.equals(action2) && swgIdNew == swgIdNew2) {
                        ppv = ((SwgAs) no2).getPpv();
                        break;
                    }
                }

                // Without a matching right entry no path is created and the left entry stays
                // unchanged.
                if (ppv != null) {
                    // Automatic numbering is used only when it is switched on and getSchaltNum()
                    // is already above zero.
                    boolean autoSwg = signalData.isSwgAutoIncrement() && signalData.getSchaltNum() > 0;
                    boolean checkUnique = signalData.getPatchOptions().isUniqueNameSwg();
                    bRet = createFunction.createNewSignalpathData(swgDialogData, signalData, checkUnique, autoSwg);
                    if (bRet) {
                        bRet = cm.createNewSwg(ppv.getId(), swgDialogData);
                    }
                    if (bRet && poi != null) {
                        // Increased only after the path exists in the database and the left entry
                        // has a port.
                        signalData.incrementSchaltNum();

                        // Schaltklassen setzen
                        List<PoiPpv> trans = transList[0].get(0);
                        // Resetting every class to -1 makes verbreiteSignalweg assign fresh
                        // classes to these entries instead of reusing earlier values.
                        for (PoiPpv poi_ppv : trans) {

                            poi_ppv.setEquiClass(-1);
                        }

                        // Built before incrementName changes swgDialogData, so left and right
                        // propagation both use the name of the path just created.
                        String fullname = SignalAs.getFullSwgName(swgDialogData.getType().getSgArt().equals(SgArt.TeleCommunication), swgDialogData.getName(), swgDialogData.getSubnet());
                        // Verbreiten ab PPV
                        bRet = verbreiteSignalweg(swgDialogData.getId(), fullname, poi, trans);

                        // Prepares swgDialogData for the next new path in this loop.
                        SignalUtil.incrementName(swgDialogData);

                        // SW als erledigt markieren

                        ((SwgAs) no).setSwg_id_neu(swgDialogData.getId());
                        ((SwgAs) no).setSwg_action(SwgAction.SWG_DoNothing);

                        // Jetzt haben wir die Sw-PPV und TransList (Poi und PPVList),
                        // nun versuchen wir einen Signalweg anzuschliessen

                        for (int j = 0; bRet && j < swgListe[1].size(); j++) {
                            // Only right entries with the same negative id are attached; they are
                            // then marked SWG_DoNothing, so the later switch skips them.
                            NetObject no2 = swgListe[1].get(j);

                            SwgAction action2 = ((SwgAs) no2).getSwg_action();
                            long swgIdNew2 = ((SwgAs) no2).getSwg_id_neu();
                            PortInstance poi2 = ((SwgAs) no2).getPoi();
                            if (SwgAction.SWG_Neu.equals(action2) && swgIdNew == swgIdNew2) {

                                Ppv ppv2 = ((SwgAs) no2).getPpv();

                                // PPV anschließen in swg_ppv
                                if (!ppv.equals(ppv2)) {
                                    // The PPV the path was created on is skipped; every other
                                    // paired PPV is attached in swg_ppv.
                                    bRet = cm.insertSwgPpv(swgDialogData.getId(), ppv2.getId());
                                }

                                if (bRet && poi2 != null) {
                                    // Schaltklassen setzen
                                    int index = this.getIndexOf(ppvList, ppv2);

                                    // A PPV missing from ppvList has no transit list and ends the
                                    // whole run with false.
                                    bRet = index >= 0;
                                    if (bRet) {

                                        trans = transList[1].get(index);
                                        for (PoiPpv poi_ppv : trans) {
                                            poi_ppv.setEquiClass(-1);
                                        }

                                        bRet = verbreiteSignalweg(swgDialogData.getId(), fullname, poi2, trans);

                                        // SW als erledigt markieren
                                        ((SwgAs) no2).setSwg_id_neu(swgDialogData.getId());
                                        ((SwgAs) no2).setSwg_action(SwgAction.SWG_DoNothing);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Jetzt die anderen Signalwege bearbeiten
        for (int seite = 0; bRet && seite < 2; seite++) {
            // Second phase, per side: apply the remaining actions to existing paths, walking each
            // list from its end.
            for (int i = swgListe[seite].size() - 1; bRet && i >= 0; i--) {
                NetObject no = swgListe[seite].get(i);

                SwgAction action = ((SwgAs) no).getSwg_action();
                long swgIdNew = ((SwgAs) no).getSwg_id_neu();

                Ppv ppv = null;
                if (seite == 0) {
                    // On the left the target PPV comes from the right entry whose own id equals
                    // the chosen target id; on the right each entry carries its own PPV.
                    ppv = getPpvBySwgIdInSwgListe(swgIdNew, swgListe[1]);
                } else {
                    ppv = ((SwgAs) no).getPpv();
                }

                switch (action) {

                    case SWG_Vereinigen:
                    case SWG_Loeschen:

                        // Both actions need a PPV and an existing target with a positive id,
                        // otherwise the run ends with false; merge also attaches the PPV to the
                        // target first.
                        bRet = ppv != null && swgIdNew > 0L;
                        if (bRet) {
                            if (action == SwgAction.SWG_Vereinigen) {

                                // PPV anschließen in swg_ppv
                                bRet = cm.insertSwgPpv(swgIdNew, ppv.getId());
                            }

                            // Sw mit anderem Sw vereinen
                            if (bRet) {
                                bRet = cm.signalwegVereinigen(swgIdNew, no.getId());
                            }
                        }
                        break;

                    case SWG_Fortsetzen:
                    case SWG_FortsetzenLoeschen:

                        bRet = ppv != null && swgIdNew > 0L;
                        if (bRet) {

                            // Signalweg am neuen PPV anschließen
                            bRet = cm.insertSwgPpv(swgIdNew, ppv.getId());
                            if (bRet) {
                                // The left side has a single transit list at index 0; on the right
                                // the list is found by the PPV's position in ppvList.
                                int index = seite == 0 ? 0 : this.getIndexOf(ppvList, ppv);

                                bRet = index >= 0;
                                if (bRet) {
                                    String name = no.getName();
                                    long swgId = no.getId();
                                    PortInstance poi = ((SwgAs) no).getPoi();

                                    // Verbreiten ab PPV
                                    List<PoiPpv> trans = transList[seite].get(index);
                                    // Schaltklassen neu zuordnen: PPVs, die noch nicht
                                    // zum Signalweg swgId gehören, erhalten Klasse 1
                                    for (int j = 0; j < trans.size(); j++) {
                                        // Example: a PPV the entry's path already runs over gives
                                        // count above zero and keeps class -1; a PPV not yet on
                                        // that path gets class 1.
                                        int equiClass = -1;

                                        PoiPpv poiPpv = trans.get(j);

                                        int count = cm.getCountSwgPpvFromSwgPpv(swgId, poiPpv.getPpv().getId());
                                        if (count == 0) {
                                            equiClass = 1;
                                        }

                                        // Schaltklassen setzen
                                        poiPpv.setEquiClass(equiClass);
                                    }

                                    // Propagates under the target id swgIdNew but with the name of
                                    // the entry's own path, and is skipped for entries without a
                                    // port.
                                    if (poi != null) {
                                        bRet = verbreiteSignalweg(swgIdNew, name, poi, trans);
                                    }
                                }
                            }
                        }

                        break;

                    default:
                        break;
                }
            }

            // Jetzt die zu löschenden Signalwege (bei fortsetzen) entfernen
            for (int i = 0; bRet && i < swgListe[seite].size(); i++) {

                // Runs only after the continue steps of the same side have finished.
                NetObject no = swgListe[seite].get(i);
                SwgAction action = ((SwgAs) no).getSwg_action();
                long swgId = no.getId();

                if (SwgAction.SWG_FortsetzenLoeschen.equals(action)) {
                    // Signalweg löschen
                    bRet = cm.deleteSignalweg(swgId);
                }
            }
        }

        return bRet;
    }

    /**
     * Lässt bei mehreren PPVs einen auswählen.
     *
     * @param swgName
     * @param ppvList
     * @return der gewählte PPV oder null
     */
    @Override
    public Ppv getPpv(String swgName, List<NetObject> ppvList) {

        // Returns null for a null or empty list; a single PPV is returned without asking.
        boolean ok = Objects.nonNull(ppvList) && !ppvList.isEmpty();
        Ppv ppv = null;

        // Auswahldialog zeigen
        if (ok && ppvList.size() > 1) {
            AuswahlDialog dlg = new AuswahlDialog(signalData.getParent(),
                    "Signal.DisabledIcon", "Signal.EnabledIcon");
            String header = RESOURCE.getString("c3e40146-9922-4dd0-87c8-3c0c7364df73");
            String label = String.format(RESOURCE.getString("486e0b34-4535-4386-aa1d-0903917adbd0"), swgName);
            dlg.setData(ppvList, header, label);

            // Cancel leaves ok false and returns null; on OK the selection replaces the list and
            // its first element is returned.
            if (ok = dlg.doModal() == JOptionPane.OK_OPTION) {
                ppvList = dlg.getSelection();
            }
            dlg.dispose();
        }

        if (ok) {
            // Entries are cast to Ppv, so the list must hold Ppv objects.
            ppv = (Ppv) ppvList.get(0);
        }

        return ppv;
    }

    /**
     * Liefert den PPV des Signalweges mit der angegebenen Id.
     *
     * @param swg_id
     * @param swgListe
     * @return der PPV oder null
     */
    private Ppv getPpvBySwgIdInSwgListe(long swg_id, List<NetObject> swgListe) {
        // Matches on the entry's own id, not its target id, and returns the PPV of the first match
        // or null.
        Ppv ppv = null;

        for (NetObject no : swgListe) {
            if (swg_id == no.getId()) {
                ppv = ((SwgAs) no).getPpv();
                break;
            }
        }

        return ppv;
    }

    /**
     * Liefert den Index des PPV in der Liste oder -1.
     *
     * @param list
     * @param ppv
     * @return
     */
    private int getIndexOf(List<PpvConnect> list, Ppv ppv) {
        // Compares with ppv.equals, so ppv must not be null; the first equal entry wins.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {

            Ppv pv = list.get(i).getPpv();
            if (ppv.equals(pv)) {
                index = i;
                break;
            }
        }

        return index;
    }
    
    /**
     * Erzeugt die Daten eines neuen Signalweges.
     *
     * @param <D>
     * @param <S>
     * @param <U>
     * @param <A>
     * @param <R>
     */
    @FunctionalInterface
    public static interface SignalpathDataCreator<D, S, U, A, R> {

        /**
         * In this class D is SignalPath, S is SignalData, U and A are the unique-name and
         * auto-numbering flags, and R is the Boolean success result.
         */
        R createNewSignalpathData(D signalPath, S data, U checkUnique, A autoSwg);
    }
}
