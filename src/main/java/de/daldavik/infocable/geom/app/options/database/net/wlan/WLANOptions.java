/*
 * Keeps the WLAN view settings in one shared object that fronts separate option singletons
 * (display flags, diagram scale, test-point size) and the ColorOption constants inherited from
 * WpoChannelColors and WlanPpvColorOption. Each getter and setter only forwards to its option, so
 * the values live in those objects and not here. loadOptions reads each value through
 * ProfileMethods under the key optionKey + "." + the option's name, with a default for each, and
 * passes it to the matching setter. saveOptions writes the current values back under the same
 * keys. SQL errors in both directions are logged and not rethrown.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Color;
import java.sql.SQLException;

/**
 * Implementing the two interfaces brings their ColorOption constants into scope by simple name.
 * Interface fields are static, so every class implementing these interfaces sees the same colour
 * values.
 */
public class WLANOptions extends AbstractDatabaseOptions implements WpoChannelColors, WlanPpvColorOption {

    private WLANOptions() {
        // The super call receives the running application's name and the simple class name
        // "WLANOptions". The no-argument load and save read these back through getApplicationName
        // and getOptionKey from the base class.
        super(Version.getCurrentVersion().getAppName(), WLANOptions.class.getSimpleName());
    }

    /**
     * Returns the one instance built by the holder class. The JVM initialises the holder on first
     * access under its class-initialisation lock, so concurrent first calls still get a single
     * object.
     */
    public static WLANOptions getInstance() {
        return WLANOptionsHolder.INSTANCE;
    }

    private static class WLANOptionsHolder {

        private static final WLANOptions INSTANCE = new WLANOptions();
    }

    /**
     * Setters like this one change a process-wide option singleton, so every reader of that option
     * sees the change, not only users of this object.
     */
    public void setShowFixedRadioLinks(boolean showFixedRadioLinks) {
        WLANFixedRadioLinkOption.getInstance().setValue(showFixedRadioLinks);
    }

    public boolean showFixedRadioLinks() {
        return WLANFixedRadioLinkOption.getInstance().getValue();
    }

    public void setShowDiagram(boolean showRange) {
        DiagramShowOption.getInstance().setValue(showRange);
    }

    public boolean showDiagram() {
        return DiagramShowOption.getInstance().getValue();
    }

    public void setShowDiagramHatch(boolean showHatch) {
        DiagramHatchOption.getInstance().setValue(showHatch);
    }

    public boolean showDiagramHatch() {
        return DiagramHatchOption.getInstance().getValue();
    }

    /**
     * WTestShowOption registers a property-change listener that toggles the WLAN test layer in
     * each open net view whenever a change event fires.
     */
    public void setMessWertShow(boolean showMessWerte) {
        WTestShowOption.getInstance().setValue(showMessWerte);
    }

    public boolean showMessWerte() {
        return WTestShowOption.getInstance().getValue();
    }

    /**
     * This goes through WTestShowHatchOption.setValue, which also forces on or reloads
     * VisualizeNetOptions.Filling, so this call does more than store the flag.
     */
    public void setShowMessWertHatch(boolean showMessWertHatch) {
        WTestShowHatchOption.getInstance().setValue(showMessWertHatch);
    }

    public boolean showMessWertHatch() {
        return WTestShowHatchOption.getInstance().getValue();
    }

    public void setDiagramScale(double correctionScale) {
        DiagramScaleOption.getInstance().setValue(correctionScale);
    }

    public double getDiagramScale() {
        return DiagramScaleOption.getInstance().getValue();
    }

    /**
     * Returns the value held by WTestDiameterOption, which loadOptions defaults to 0.4.
     * WTestDiameterOption.getRadiusM is the method that halves that value.
     */
    public double getMessWertRadius() {
        return WTestDiameterOption.getInstance().getValue();
    }

    public void setMessWertRadius(double radiusM) {
        WTestDiameterOption.getInstance().setValue(radiusM);
    }

    /**
     * Values are packed ARGB ints, as produced by Color.getRGB, and are stored directly in the
     * shared WPO_KANAL2_4GHZ_COLOR_1_2_3 constant.
     */
    public void setWPO_KANAL2_4GHZ_COLOR_1_2_3(int rgb) {
        WPO_KANAL2_4GHZ_COLOR_1_2_3.setValue(rgb);
    }

    public int getWPO_KANAL2_4GHZ_COLOR_1_2_3() {
        return WPO_KANAL2_4GHZ_COLOR_1_2_3.getValue();
    }

    public void setWPO_KANAL2_4GHZ_COLOR_4_5_6(int rgb) {
        WPO_KANAL2_4GHZ_COLOR_4_5_6.setValue(rgb);
    }

    public int getWPO_KANAL2_4GHZ_COLOR_4_5_6() {
        return WPO_KANAL2_4GHZ_COLOR_4_5_6.getValue();
    }

    public void setWPO_KANAL2_4GHZ_COLOR_7_8_9(int rgb) {
        WPO_KANAL2_4GHZ_COLOR_7_8_9.setValue(rgb);
    }

    public int getWPO_KANAL2_4GHZ_COLOR_7_8_9() {
        return WPO_KANAL2_4GHZ_COLOR_7_8_9.getValue();
    }

    public void setWPO_KANAL2_4GHZ_COLOR_10_11_12(int rgb) {
        WPO_KANAL2_4GHZ_COLOR_10_11_12.setValue(rgb);
    }

    public int getWPO_KANAL2_4GHZ_COLOR_10_11_12() {
        return WPO_KANAL2_4GHZ_COLOR_10_11_12.getValue();
    }

    public void setWPO_KANAL2_4GHZ_COLOR_13(int rgb) {
        WPO_KANAL2_4GHZ_COLOR_13.setValue(rgb);
    }

    public int getWPO_KANAL2_4GHZ_COLOR_13() {
        return WPO_KANAL2_4GHZ_COLOR_13.getValue();
    }

    
    public int getWlanPpvColor(){
        return WLAN_PPV_COLOR.getValue();
    }

    public void setWlanPpvColor(int rgb){
        WLAN_PPV_COLOR.setValue(rgb);
    }
    
    public int getWPO_KANAL5_0GHZ_COLOR_20() {
        return WPO_KANAL5_0GHZ_COLOR_20.getValue();
    }

    public void setWPO_KANAL5_0GHZ_COLOR_20(int colorAsInt) {
        WPO_KANAL5_0GHZ_COLOR_20.setValue(colorAsInt);
    }

    public int getWPO_KANAL5_0GHZ_COLOR_40() {
        return WPO_KANAL5_0GHZ_COLOR_40.getValue();
    }

    public void setWPO_KANAL5_0GHZ_COLOR_40(int colorAsInt) {
        WPO_KANAL5_0GHZ_COLOR_40.setValue(colorAsInt);
    }

    public int getWPO_KANAL5_0GHZ_COLOR_80() {
        return WPO_KANAL5_0GHZ_COLOR_80.getValue();
    }

    public void setWPO_KANAL5_0GHZ_COLOR_80(int colorAsInt) {
        WPO_KANAL5_0GHZ_COLOR_80.setValue(colorAsInt);
    }

    public int getWPO_KANAL5_0GHZ_COLOR_150() {
        return WPO_KANAL5_0GHZ_COLOR_150.getValue();
    }

    public void setWPO_KANAL5_0GHZ_COLOR_150(int colorAsInt) {
        WPO_KANAL5_0GHZ_COLOR_150.setValue(colorAsInt);
    }

    public void setAPOnlyShow(boolean showAPOnly) {
        APOnlyShowOption.getInstance().setValue(showAPOnly);
    }

    public boolean showAPOnly() {
        return APOnlyShowOption.getInstance().getValue();
    }

    public void setWTestOnlyShow(boolean wTestOnlyShow) {
        WTestOnlyShowOption.getInstance().setValue(wTestOnlyShow);
    }

    public boolean showWTestOnly() {
        return WTestOnlyShowOption.getInstance().getValue();
    }

    /**
     * Convenience overload that loads with this object's own application name and option key.
     */
    public void loadOptions(Database database) {
        loadOptions(database, getApplicationName(), getOptionKey());
    }

    @Override
    public void loadOptions(Database database, String applicationName, String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            setShowFixedRadioLinks(profileMethods.loadBooleanOption(optionKey + "." + WLANFixedRadioLinkOption.getInstance().getName(), applicationName, true));
            setDiagramScale(profileMethods.loadDoubleOption(optionKey + "." + DiagramScaleOption.getInstance().getName(), applicationName, 1.0));
            setShowDiagram(profileMethods.loadBooleanOption(optionKey + "." + DiagramShowOption.getInstance().getName(), applicationName, true));
            setShowDiagramHatch(profileMethods.loadBooleanOption(optionKey + "." + DiagramHatchOption.getInstance().getName(), applicationName, false));
            // For example, with an optionKey of "K" this reads the key "K.MEASURE", the name
            // WTestShowOption returns, and falls back to true when nothing is stored.
            setMessWertShow(profileMethods.loadBooleanOption(optionKey + "." + WTestShowOption.getInstance().getName(), applicationName, true));
            setShowMessWertHatch(profileMethods.loadBooleanOption(optionKey + "." + WTestShowHatchOption.getInstance().getName(), applicationName, false));
            // The default 0.4 equals WTestDiameterOption.MIN_DIAMETER_M. This line and the colour
            // lines pass optionKey where the boolean lines pass applicationName. saveOptions uses
            // the same pairing for each key, so each value is read back from where it was written.
            setMessWertRadius(profileMethods.loadDoubleOption(optionKey + "." + WTestDiameterOption.getInstance().getName(), optionKey, 0.4));

            // Defaults come from Color.getRGB, which packs alpha, red, green and blue into one int
            // with alpha 255. For example, new Color(0, 0, 195) gives 0xFF0000C3.
            setWPO_KANAL2_4GHZ_COLOR_1_2_3(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_1_2_3.getName(), optionKey, new Color(238, 223, 178).getRGB()));
            setWPO_KANAL2_4GHZ_COLOR_4_5_6(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_4_5_6.getName(), optionKey, new Color(90, 205, 162).getRGB()));
            setWPO_KANAL2_4GHZ_COLOR_7_8_9(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_7_8_9.getName(), optionKey, new Color(0, 133, 205).getRGB()));
            setWPO_KANAL2_4GHZ_COLOR_10_11_12(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_10_11_12.getName(), optionKey, new Color(0, 0, 195).getRGB()));
            setWPO_KANAL2_4GHZ_COLOR_13(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_13.getName(), optionKey, new Color(139, 0, 139).getRGB()));

            // All four defaults are the same red. Its getRGB value is 0xFFFF0000, which is -65536
            // as an int.
            setWPO_KANAL5_0GHZ_COLOR_20(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_20.getName(), optionKey, Color.RED.getRGB()));
            setWPO_KANAL5_0GHZ_COLOR_40(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_40.getName(), optionKey, Color.RED.getRGB()));
            setWPO_KANAL5_0GHZ_COLOR_80(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_80.getName(), optionKey, Color.RED.getRGB()));
            setWPO_KANAL5_0GHZ_COLOR_150(profileMethods.loadIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_150.getName(), optionKey, Color.RED.getRGB()));
            /*PPV*/
            setWlanPpvColor(profileMethods.loadIntOption(optionKey+"."+WLAN_PPV_COLOR.getName(), optionKey, Color.ORANGE.getRGB()));

            /*hide/view*/
            setAPOnlyShow(profileMethods.loadBooleanOption(optionKey + "." + APOnlyShowOption.getInstance().getName(), applicationName, true));
            // The fallback is true for the access-point-only flag and false for the test-only
            // flag.
            setWTestOnlyShow(profileMethods.loadBooleanOption(optionKey + "." + WTestOnlyShowOption.getInstance().getName(), applicationName, false));
        } catch (SQLException ex) {
            // Logging instead of rethrowing means a failure midway leaves the options set so far
            // with loaded values and the rest with whatever they held before.
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Convenience overload that saves with this object's own application name and option key.
     */
    public void saveOptions(Database database) {
        saveOptions(database, getApplicationName(), getOptionKey());
    }

    @Override
    public void saveOptions(Database database, String applicationName, String optionKey) {
        // Writes each option in a separate call, using the same key and the same applicationName
        // or optionKey argument as loadOptions uses for it.
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            profileMethods.saveBooleanOption(optionKey + "." + WLANFixedRadioLinkOption.getInstance().getName(), applicationName, showFixedRadioLinks());
            profileMethods.saveDoubleOption(optionKey + "." + DiagramScaleOption.getInstance().getName(), applicationName, getDiagramScale());
            profileMethods.saveBooleanOption(optionKey + "." + DiagramShowOption.getInstance().getName(), applicationName, showDiagram());
            profileMethods.saveBooleanOption(optionKey + "." + DiagramHatchOption.getInstance().getName(), applicationName, showDiagramHatch());

            profileMethods.saveBooleanOption(optionKey + "." + WTestShowOption.getInstance().getName(), applicationName, showMessWerte());
            profileMethods.saveBooleanOption(optionKey + "." + WTestShowHatchOption.getInstance().getName(), applicationName, showMessWertHatch());
            profileMethods.saveDoubleOption(optionKey + "." + WTestDiameterOption.getInstance().getName(), optionKey, getMessWertRadius());

            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_1_2_3.getName(), optionKey, getWPO_KANAL2_4GHZ_COLOR_1_2_3());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_4_5_6.getName(), optionKey, getWPO_KANAL2_4GHZ_COLOR_4_5_6());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_7_8_9.getName(), optionKey, getWPO_KANAL2_4GHZ_COLOR_7_8_9());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_10_11_12.getName(), optionKey, getWPO_KANAL2_4GHZ_COLOR_10_11_12());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL2_4GHZ_COLOR_13.getName(), optionKey, getWPO_KANAL2_4GHZ_COLOR_13());

            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_20.getName(), optionKey, getWPO_KANAL5_0GHZ_COLOR_20());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_40.getName(), optionKey, getWPO_KANAL5_0GHZ_COLOR_40());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_80.getName(), optionKey, getWPO_KANAL5_0GHZ_COLOR_80());
            profileMethods.saveIntOption(optionKey + "." + WPO_KANAL5_0GHZ_COLOR_150.getName(), optionKey, getWPO_KANAL5_0GHZ_COLOR_150());

            /*PPV*/
            profileMethods.saveIntOption(optionKey+"."+WLAN_PPV_COLOR.getName(), optionKey, getWlanPpvColor());

            /*hide/view*/
            profileMethods.saveBooleanOption(optionKey + "." + WTestOnlyShowOption.getInstance().getName(), applicationName, showWTestOnly());
            profileMethods.saveBooleanOption(optionKey + "." + APOnlyShowOption.getInstance().getName(), applicationName, showAPOnly());
        } catch (SQLException ex) {
            // A failed write skips all later writes, and this method does not undo the writes made
            // before it.
            OdErrorLogger.logThrowable(ex);
        }
    }
}
