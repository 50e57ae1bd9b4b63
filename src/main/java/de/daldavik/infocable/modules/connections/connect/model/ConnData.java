/*
 * Holds the shared state of one connection or patching run: the cable, catalog product,
 * manufacturer and supplier, the connection type, task, direction, installation type and protocol,
 * naming and wiring flags, and a list of Ppv objects. Callers fill it through setters and read it
 * back through getters, and fields start at the defaults set below. The decimal format built in
 * the constructor writes numbers without grouping and with a dot as decimal separator.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

/** Data transfer object for connection and patching processes
 */
public class ConnData {

    public static final String S_COMMA = ",";
    /**
     * S_DOT supplies the decimal separator forced onto the format in the constructor.
     */
    public static final String S_DOT = ".";
    private Instance cable;
    private CatalogObjectPk product;
    private Company manufacturer;
    private Company supplier;
    
    private CableNameHandler cableNameHandler;
    
    private double poiDistance;
    /**
     * The default connType T11 matches ConnectionTask.T11.getConnType(), but the two setters are
     * independent, so nothing here keeps connType and connTask in step after either one changes.
     */
    private ConnType connType = ConnType.T11;
    private ConnectionTask connTask = ConnectionTask.T11;
    private InstType instType = InstType.NEW;
    private ConnDir connDir = ConnDir.LEFT;
    /**
     * Defaults to the shared NO_PROTOCOL instance with id 0, which is fully built during class
     * initialisation before any ConnData exists.
     */
    private Protocol protocol = NO_PROTOCOL;
    private boolean swgAutoIncrement = true; // default connector name increments
    private boolean b1nSwgAutoContinue = true; // default connector name continuation
    private boolean connectWire = false; // default: no wire connection
    private boolean alphaConnection = true; // alpha stike connection
    private Component parent;
    private DecimalFormat decimalForm;
    /**
     * Stays null until getPpvList creates it or setPpvList stores a list.
     */
    private List<Ppv> ppvList;

    /**
     * RESOURCE must stay declared above NO_PROTOCOL, because static initialisers run in textual
     * order and NO_PROTOCOL reads its label from this bundle.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ConnData.class.getName()) + "/res/data");
    
    public static final Protocol NO_PROTOCOL = new Protocol(0L, RESOURCE.getString("e6666cb7-c1e5-44bd-b431-ef5272dcb780"));

    /** Creates a new instance of ConnData
     */
    public ConnData(Component parent) {
        this.parent = parent;
        // Starts from the default-locale number format, then turns off grouping and forces a dot
        // separator, so 1234.5 formats as 1234.5 even where the locale would group digits or use a
        // comma.
        this.decimalForm = (DecimalFormat) NumberFormat.getInstance();
        this.decimalForm.setGroupingUsed(false);
        // getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
        // the symbols are set back on the format below.
        DecimalFormatSymbols dfs = decimalForm.getDecimalFormatSymbols();
        dfs.setDecimalSeparator(S_DOT.charAt(0));
        decimalForm.setDecimalFormatSymbols(dfs);
    }

    /** setter for property parent.
     * @param parent New value of property parent.
     */
    public void setParent(Component parent) {
        this.parent = parent;
    }

    /** Getter for property parent.
     * @return Value of property parent.
     */
    public Component getParent() {
        return this.parent;
    }

    /**
     * Returns the shared format instance itself, so changes to it affect every later reader of
     * this ConnData.
     */
    public DecimalFormat getDecimalForm() {
        return decimalForm;
    }

    public Instance getCable() {
        return cable;
    }

    public void setCable(Instance cable) {
        // A KKabel is not stored itself: the kept cable is whatever its getInstance_2 returns, so
        // getCable never yields the KKabel passed in. Other values, including null, are stored
        // unchanged.
        if (cable instanceof KKabel) {
            KKabel kk = (KKabel) cable;
            cable = kk.getInstance_2();
        }
        this.cable = cable;
    }

    /** Getter for property product.
     * @return Value of property product.
     */
    public CatalogObjectPk getProduct() {
        return this.product;
    }

    /** Setter for property product.
     * @param product New value of property product.
     */
    public void setProduct(CatalogObjectPk product) {
        this.product = product;
    }

    /** Getter for property manufacturer.
     * @return Value of property manufacturer.
     */
    public Company getManufacturer() {
        return this.manufacturer;
    }

    /** Setter for property manufacturer.
     * @param hersteller New value of property hersteller.
     */
    public void setManufacturer(Company hersteller) {
        this.manufacturer = hersteller;
    }

    /** Getter for property supplier.
     * @return Value of property supplier.
     */
    public Company getSupplier() {
        return this.supplier;
    }

    /** Setter for property supplier.
     * @param lieferant New value of property lieferant.
     */
    public void setSupplier(Company lieferant) {
        this.supplier = lieferant;
    }
    
    public CableNameHandler getCableNameHandler() {
        return cableNameHandler;
    }

    public void setCableNameHandler(CableNameHandler cableNameHandler) {
        this.cableNameHandler = cableNameHandler;
    }

    public double getPoiDistance() {
        return poiDistance;
    }

    public void setPoiDistance(double poiDistance) {
        this.poiDistance = poiDistance;
    }
    
    public ConnType getConnType() {
        return this.connType;
    }

    public void setConnType(ConnType connType) {
        this.connType = connType;
    }

    public ConnectionTask getConnTask() {
        return this.connTask;
    }

    public void setConnTask(ConnectionTask connTask) {
        this.connTask = connTask;
    }

    public InstType getInstType() {
        return this.instType;
    }

    public void setInstType(InstType instType) {
        this.instType = instType;
    }

    public ConnDir getConnDir() {
        return this.connDir;
    }

    public void setConnDir(ConnDir connDir) {
        this.connDir = connDir;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public boolean isSwgAutoIncrement() {
        return this.swgAutoIncrement;
    }

    public void setSwgAutoIncrement(boolean swgAutoIncrement) {
        this.swgAutoIncrement = swgAutoIncrement;
    }

    public boolean is1nSwgAutoContinue() {
        return b1nSwgAutoContinue;
    }

    public void set1nSwgAutoContinue(boolean set1nSwgAutoContinue) {
        this.b1nSwgAutoContinue = set1nSwgAutoContinue;
    }

    public boolean isConnectWire() {
        return connectWire;
    }

    public void setConnectWire(boolean connectWire) {
        this.connectWire = connectWire;
    }

    public boolean isAlphaConnection() {
        return alphaConnection;
    }

    public void setAlphaConnection(boolean alphaConnection) {
        this.alphaConnection = alphaConnection;
    }
    
    public List<Ppv> getPpvList() {
        // Creates an empty ArrayList on first access, also after setPpvList(null), and returns the
        // live list, so callers add entries to it directly.
        if (Objects.isNull(ppvList)) {
            ppvList = new ArrayList<>();
        }
        return ppvList;
    }    

    public void setPpvList(List<Ppv> ppvList) {
        // Stores the given list itself, so later changes made by the caller show up here.
        this.ppvList = ppvList;
    }
    
}
