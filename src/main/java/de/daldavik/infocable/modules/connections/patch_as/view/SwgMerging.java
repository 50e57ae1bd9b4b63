package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grundlage für das Vereinigen und Verbreiten von Signalwegen.
 */
public abstract class SwgMerging {

    /**
     * Sollte, kann aber bei einigen Operationen derzeit fehlen!!
     */
    protected SignalData signalData;
    protected SignalPath swgDialogData;

    protected final IfcaDatabase database;

    /**
     * Fixed per instance; SwgMerger passes false, so updateSwgBez does nothing there.
     */
    protected final boolean updateSwgBez;

    /**
     *
     * @param database
     * @param swgDialogData
     * @param updateSwgBez
     */
    public SwgMerging(IfcaDatabase database, SignalPath swgDialogData, boolean updateSwgBez) {
        this.database = database;
        this.swgDialogData = swgDialogData;
        this.updateSwgBez = updateSwgBez;
    }

    /**
     * Wählt aus mehreren PPVs einen aus.
     *
     * @param swgName
     * @param ppvList
     * @return
     */
    public abstract Ppv getPpv(String swgName, List<NetObject> ppvList);

    public abstract boolean merge(PortInstance poiLeft, List<PpvConnect> ppvList,
            List<List<PoiPpv>>[] transList, List<NetObject>[] swgListe, List<NetObject>[] swgTmpListe);

    public void setSignalData(SignalData signalData) {
        this.signalData = signalData;
    }

    public SignalPath getSwgDialogData() {
        return swgDialogData;
    }

    public void setSwgDialogData(SignalPath swgDialogData) {
        this.swgDialogData = swgDialogData;
    }

    /**
     *
     * @param swg_id
     * @throws java.sql.SQLException
     */
    public void updateSwgBez(long swg_id) throws SQLException {

        if (this.updateSwgBez) {
            ConnectionMethods connectionMethods = ConnectionMethods.getInstance(database);
            connectionMethods.updateSwgBez(swg_id, swgDialogData.getName());
            connectionMethods.updateSignalpathType(swg_id, swgDialogData.getType().getId());

            // Advances the name so the next path gets a different name.
            SignalUtil.incrementName(swgDialogData);
        }

    }

    /**
     * <p>
     * Wenn Signalweg entlang Strecke am Port vereinigt wird, muss er bis zum
     * Ende verbreitet werden.</p>
     *
     * @param swg_id
     * @param swgName
     * @param poi
     * @param transList Wenn nicht vorhanden, wird dies neu bestimmt
     * @return
     * @throws java.sql.SQLException
     */
    public boolean verbreiteSignalweg(long swg_id, String swgName, PortInstance poi, List<PoiPpv> transList) throws SQLException {

        boolean bRet = true;

        ConnectionMethods cm = ConnectionMethods.getInstance(database);

        List<PoiPpv> poiList = new ArrayList<>(2);
        PoiPpv poi_ppv = new PoiPpv(poi);
        poiList.add(poi_ppv);
        while (bRet && poiList.size() > 0) {
            poi_ppv = poiList.get(0);
            poiList.remove(0);

            // Nach Transitport suchen
            if (transList == null) {

                transList = new ArrayList<>(2);

                long poi_id = poi_ppv.getPoi().getId();

                // Prüfen, ob am Port Transitpunkte sind
                if (bRet) {
                    bRet = cm.getTransitPorts(poi_ppv.getPoi(), transList);
                }

                if (bRet) {
                    // Jetzt mit trans_id die PPV bestimmen

                    Ppv ppv = poi_ppv.getPpv();
                    // A port without a PPV passes 0 as the PPV id.
                    long ppv_id = ppv == null ? 0L : ppv.getId();

                    bRet = cm.findMultiPPV(poi_id, ppv_id, 0L, transList);
                }
            }

            if (bRet) {
                int equiClass = -1;

                // Bei mehreren Transit-PPV muss entschieden werden, welcher Weg es ist
                if (transList.size() > 0) {
                    // Prüfen, ob Signalweg schon existiert
                    int countPPV = cm.getCountPpvfromSwgPpv(swg_id, transList);
                    bRet = countPPV >= 0;

                    // Classes are only computed when the path is on none of these PPVs; otherwise
                    // equiClass stays -1 and the walk stops at this port.
                    if (bRet && countPPV == 0) {
                        // Nur wenn der Signalweg noch an keinem PPV der transList liegt

                        for (int i = 0; bRet && i < transList.size(); i++) {
                            PoiPpv poi_ppv_t = transList.get(i);

                            // Each unclassified entry starts a new class; later entries whose port
                            // is among its EVEN transit ports join that class. Example: entries
                            // A,B,C where B is A's transit port give A=0, B=0, C=1.
                            if (poi_ppv_t.getEquiClass() < 0) {

                                List<PortInstance> trans = new ArrayList<>(2);
                                bRet = cm.getTransitPorts(poi_ppv_t.getPoi().getId(), ConnectionMethods.PortOccupyKey.EVEN.getKey(), trans);
                                if (bRet) {
                                    // Neue Klasse für trans(i) und die dazu gehörenden trans(j)
                                    equiClass++;

                                    // Schaltklassen setzen
                                    poi_ppv_t.setEquiClass(equiClass);
                                    // Schaltklassen im PoiPPV setzen

                                    for (int j = i + 1; j < transList.size(); j++) {
                                        PoiPpv poi_ppv_q = transList.get(j);
                                        if (poi_ppv_q.getEquiClass() < 0) {
                                            for (PortInstance p : trans) {
                                                if (poi_ppv_q.getPoi().getId() == p.getId()) {
                                                    // Schaltklassen setzen
                                                    poi_ppv_q.setEquiClass(equiClass);
                                                    // Port gefunden, weitersuchen ist nicht nötig
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Without a PPV prompt only class 0 is followed, so the choice below is
                        // skipped.
                        if (!signalData.isPpvQuestion()) {
                            // Ohne PPV-Abfrage nur die Klasse 0 verfolgen
                            equiClass = 0;
                        }
                    }
                }

                boolean nimmAlle = false;

                // More than one class means the branch is ambiguous: follow all if the port has
                // several PPVs, otherwise ask the user.
                if (bRet && equiClass > 0) {

                    // Bestimmen, wieviele PPV am Port sind;
                    // bei mehreren werden alle verfolgt

                    PoiPpv poi_ppv_t = transList.get(0);
                    int[] anz = new int[1];
                    bRet = cm.getAnzPPV(poi_ppv_t.getPoi().getId(), anz);
                    if (!bRet) {
                        equiClass = -1;
                    } else {
                        // anz is a one-element array used as an output parameter.
                        if (anz[0] > 1) {
                            nimmAlle = true;
                        } else {
                            // Prüfen, mit welchem PPV an den anderen Ports der Weg verfolgt werden soll (Equiclass)
                            Ppv ppv = null;

                            List<NetObject> ppvList = new ArrayList<>(2);

                            bRet = cm.getPPV4VerbreiteSwg(poi_ppv_t.getPoi().getId(), poi_ppv.getPoi().getId(),
                                    transList, ppvList);

                            if (bRet && ppvList.size() > 0) {

                                ppv = this.getPpv(swgName, ppvList);
                            }

                            // equiClass bestimmen: den ppv in transList finden
                            // und dessen equiClass übernehmen

                            if (bRet) {
                                if (ppv != null) {
                                    // A chosen PPV not in transList yields -1 and stops the walk
                                    // here.
                                    equiClass = -1;

                                    for (PoiPpv poi_ppv_q : transList) {
                                        if (poi_ppv_q.getPpv().getId() == ppv.getId()) {
                                            equiClass = poi_ppv_q.getEquiClass();
                                            break;
                                        }
                                    }
                                } else {
                                    // Kein PPV gewählt: die Verbreitung wird hier gestoppt
                                    equiClass = -1;
                                }
                            }
                        }
                    }
                }

                if (equiClass >= 0) {
                    for (int i = 0; bRet && i < transList.size(); i++) {
                        PoiPpv poi_ppv_t = transList.get(i);

                        // With nimmAlle every entry is followed regardless of class.
                        if (poi_ppv_t.getEquiClass() == equiClass || nimmAlle) {

                            bRet = cm.insertSwgPpv(swg_id, poi_ppv_t.getPpv().getId());

                            if (bRet) {
                                // Anderen Port bestimmen

                                PortInstance[] otherPoi = new PortInstance[1];
                                bRet = cm.getOtherPoi(poi_ppv_t, otherPoi);
                                if (bRet) {
                                    PoiPpv pv = new PoiPpv(otherPoi[0]);
                                    // Carrying the PPV lets the next round exclude the PPV it came
                                    // from when looking up transit PPVs.
                                    pv.setPpv(poi_ppv_t.getPpv());
                                    poiList.add(pv);
                                }
                            }
                        }
                    }
                }

                transList = null;
            }
        }

        return bRet;
    }
}
