package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbTextStyleTableRecord;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbTextStyleTableRecord}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>name short</li>
 * <li>name</li>
 * <li>font</li>
 * </ul>
 */
public class OdDbTextStyleTableRecordInfoPlugin extends AbstractOdDbObjectInfoPlugin {

    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbTextStyleTableRecordInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbTextStyleTableRecordInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to append the name of the {@link OdDbTextStyleTableRecord}.
     */
    @Override
    public String getShortName(Object object) {
        // Runs without a transaction; gives "base ➜ name" for matching records.
        if (test(object) == true) {
            // wrap object
            OdDbTextStyleTableRecord odDbTextStyleTableRecord = OdDbTextStyleTableRecord.cast((OdDbObject) object);
            // return result
            return String.format("%s \u279c %s", super.getShortName(object), odDbTextStyleTableRecord.getName());
        }
        // Null for non-style records.
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbTextStyleTableRecord}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // The name line is followed by an extra newline, then the font lines.
        if (test(object) == true) {
            // wrap object
            OdDbTextStyleTableRecord odDbTextStyleTableRecord = OdDbTextStyleTableRecord.cast((OdDbObject) object);
            // return result
            return  getStringInfo("Name:", odDbTextStyleTableRecord.getName()) + "\n" + 
                    getFontInfo(odDbTextStyleTableRecord);
        }
        // Null for non-style records.
        return null;
    }
    
    /**
     * Creates the right part of the information with the required font information.
     * @param odDbTextStyleTableRecord - {@link OdDbTextStyleTableRecord}
     * @return String with the information
     */
    private String getFontInfo(OdDbTextStyleTableRecord odDbTextStyleTableRecord) {
        // initialize strings for information
        String[] typeface = { "" };
        // initialize booleans for information
        boolean[] bold = { false };
        // One-element arrays act as out parameters: font writes its results into index 0 of each.
        boolean[] italic = { false };
        // initialize number for information
        int[] charset = { 0 };
        // Starting values stay in the output if font leaves an array unchanged.
        int[] pitchAndFamily = { 0 };
        // get information
        odDbTextStyleTableRecord.font(typeface,
                                      bold,
                                      italic,
                                      charset,
                                      pitchAndFamily);
        // return information
        return getStringInfo("Windows-font:", typeface[0]) + 
               getBooleanInfo("bold:", bold[0]) + 
               getBooleanInfo("italic:", italic[0]) + 
               getNumberInfo("charset:", charset[0]) + 
               getNumberInfo("pitchAndFamily:", pitchAndFamily[0]);
    }
    
    /**
     * True for OdDbTextStyleTableRecord and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbTextStyleTableRecord.desc());
    }
}
