/*
 * Builds a working copy of a patch order's signal-path data from a PatchData, or from a KaData,
 * and then carries per-run state for later processing. The PatchData constructor copies the
 * parent, the options, the per-side selection lists, the PPV list and the connection settings. The
 * KaData constructor runs all of that first and then adds the wire-related settings. Afterwards
 * callers read the per-side lists by side index, count switch steps through incrementSchaltNum,
 * toggle the dialog flags and record the outcome in the shared SignalStatus.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.KaData;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SignalData extends ConnData {
    private ConnectOptions patchOptions;
    private final SignalStatus signalStatus = new SignalStatus();
    private int schaltNum = 0;
    /**
     * All four dialog flags start true and change only through their setters.
     */
    private boolean ppvQuestion = true, showChooseSwg = true, vereinigenDlg = true, showElectroMsg = true;
    private boolean isWlanConnection;
    private PortNameAction pnAction = PortNameAction.NOCHANGE;
    /**
     * Each of these arrays holds two lists, with index 0 and 1 for the two sides. The getters
     * accept only 0 or 1, and any other index throws ArrayIndexOutOfBoundsException.
     */
    private final List<PoiConnect>[] poiList = new List[2];
    private final List<PortType>[] ptList = new List[2];
    private final List<PortInstance>[] kkpoiList = new List[2];
    /**
     * Stays null unless setWireMap is called, which the KaData constructor does; after the
     * PatchData constructor alone, getWireMap returns null.
     */
    private Map<Wire, Integer> wireMap = null;

    /**
     * Die Klasse beschreibt den Signal(track)-Weg eines Patchauftrages. Diese Klasse übernimmt außerdem Typ und Richtung aus den PatchData.
     *
     * @param patchData : Daten des Patchauftrages
     */
    public SignalData(PatchData patchData) {
        super(patchData.getParent()); // Location bzw. parent ist congruent zum PatchEdit
        // The options object is shared with patchData, not copied, so a change made through either
        // one shows in both.
        patchOptions = patchData.getPachOptions(); // Referenzierung ist ok
        // The per-side lists are copied into new ArrayLists, so editing them here does not change
        // the selection held in patchData.
        setPoiList(patchData);
        setPtList(patchData);
        setKkpoiList(patchData);
        setPpvList(patchData.getPpvList());
        initPatchData(patchData);
    }

    public SignalData(KaData kaData) {
        // Casts kaData to PatchData, so KaData must be a PatchData subtype. The full PatchData
        // setup runs first, and initKaData then adds the wire and port-name settings on top.
        this((PatchData) kaData);
        initKaData(kaData);
    }

    /**
     * Kopiere einige Felder aus dem PatchData in das SignalData, welches weiterverarbeitet wird.
     *
     * @param patchData : die Quelldaten
     */
    private void initPatchData(PatchData patchData) {
        setSwgAutoIncrement(patchData.isSwgAutoIncrement());
        set1nSwgAutoContinue(patchData.is1nSwgAutoContinue());
        setAlphaConnection(patchData.isAlphaConnection());
        setCable(patchData.getCable());
        setProduct(patchData.getProduct());
        setManufacturer(patchData.getManufacturer());
        setSupplier(patchData.getSupplier());
        setCableNameHandler(patchData.getCableNameHandler());
        setConnType(patchData.getConnType());
        setConnTask(patchData.getConnTask());
        setInstType(patchData.getInstType());
        setConnDir(patchData.getConnDir());
        setProtocol(patchData.getProtocol());
        setPoiDistance(patchData.getPoiDistance());
        setIsWlanConnection(patchData.isWlanConnection());
    }

    // Daten für ka holen
    private void initKaData(KaData kaData) {
        setConnectWire(kaData.isConnectWire());
        setPnAction(kaData.getPnAction());
        setWireMap(kaData.getWireMapSelected());
    }

    public int getSchaltNum() {
        return schaltNum;
    }

    /**
     * Starts at 0 and grows by one per call; nothing in this class resets it.
     */
    public void incrementSchaltNum() {
        schaltNum++;
    }


    public ConnectOptions getPatchOptions() {
        return patchOptions;
    }

    /**
     * Ist für KaData, wenn ein Kabel angelegt wird.
     *
     * @return : PortNameAction
     */
    public PortNameAction getPnAction() {
        return pnAction;
    }

    /**
     * Set the action for renaming a PortInstance
     *
     * @param pnAction : an action
     */
    public void setPnAction(PortNameAction pnAction) {
        this.pnAction = pnAction;
    }

    public List<PoiConnect> getPoiList(int seite) {
        return poiList[seite];
    }


    private void setPoiList(PatchData patchData) {
        // If getPoiListSelected returns null, the ArrayList copy constructor throws
        // NullPointerException.
        poiList[0] = new ArrayList<>(patchData.getPoiListSelected(0));
        poiList[1] = new ArrayList<>(patchData.getPoiListSelected(1));
    }

    public List<PortType> getPtList(int seite) {
        return ptList[seite];
    }

    private void setPtList(PatchData patchData) {
        ptList[0] = new ArrayList<>(patchData.getPtListSelected(0));
        ptList[1] = new ArrayList<>(patchData.getPtListSelected(1));
    }

    public List<PortInstance> getKkpoiList(int seite) {
        return kkpoiList[seite];
    }

    private void setKkpoiList(PatchData patchData) {
        kkpoiList[0] = new ArrayList<>(patchData.getKkpoiListSelected(0));
        kkpoiList[1] = new ArrayList<>(patchData.getKkpoiListSelected(1));
    }

    public Map<Wire, Integer> getWireMap() {
        return wireMap;
    }

    public void setWireMap(Map<Wire, Integer> wireMap) {
        // Copying into a LinkedHashMap keeps the given map's iteration order and detaches the
        // result from the caller's map. A null argument throws NullPointerException.
        this.wireMap = new LinkedHashMap<>(wireMap);
    }

    public boolean isPpvQuestion() {
        return ppvQuestion;
    }

    public void setPpvQuestion(boolean ppvQuestion) {
        this.ppvQuestion = ppvQuestion;
    }

    public boolean isShowChooseSwg() {
        return showChooseSwg;
    }

    public void setShowChooseSwg(boolean showChooseSwg) {
        this.showChooseSwg = showChooseSwg;
    }

    public boolean isVereinigenDlg() {
        return vereinigenDlg;
    }

    public void setVereinigenDlg(boolean vereinigenDlg) {
        this.vereinigenDlg = vereinigenDlg;
    }

    public boolean isShowElectroMsg() {
        return showElectroMsg;
    }

    public void setShowElectroMsg(boolean showElectroMsg) {
        this.showElectroMsg = showElectroMsg;
    }

    /**
     * Returns the same SignalStatus object on every call, so callers update the status in place
     * rather than replacing it.
     */
    public SignalStatus getStatus() {
        return signalStatus;
    }

    public boolean isWlanConnection() {
        return isWlanConnection;
    }

    public void setIsWlanConnection(boolean isWlanConnection) {
        this.isWlanConnection = isWlanConnection;
    }

}
