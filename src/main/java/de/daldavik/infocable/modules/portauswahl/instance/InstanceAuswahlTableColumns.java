/*
 * Names the columns of the instance selection table. Three titles are read from localized
 * resources when the interface is initialized, and the KTI_ID title is a fixed string.
 */
package de.daldavik.infocable.modules.portauswahl.instance;

import de.daldavik.core.util.debug.DebugUtil;
import de.daldavik.infocable.modules.portauswahl.res.PortAuswahlResourceUtil;

/**
 * Column names of the instance selection table
 */
public interface InstanceAuswahlTableColumns {

    public String COLUMN_COMPONENT = PortAuswahlResourceUtil
            .getString("e53669c8-cbc1-44b5-be4d-22cf3e182328");
    public String COLUMN_TYPE = PortAuswahlResourceUtil
            .getString("4dbd40bf-c905-4c8e-ba6a-f73715e1d2c4");
    public String COLUMN_CATALOG_NAME = PortAuswahlResourceUtil
            .getString("b8988ca7-af75-457a-a2e3-95f9813a545f");
    public String COLUMN_KTI_ID = "KTI_ID";

    /**
     * Returns four names in debug mode and three otherwise; the model reads this once in its
     * constructor, so a later change of debug mode does not alter an existing model.
     */
    default String[] getTableColumnNames() {
        // column KTI_ID is displayed in debug mode only
        if (DebugUtil.isDebug()) {
            return new String[] {
                    COLUMN_COMPONENT,
                    COLUMN_TYPE,
                    COLUMN_CATALOG_NAME,
                    COLUMN_KTI_ID
                };
        } else {
            return new String[] {
                    COLUMN_COMPONENT,
                    COLUMN_TYPE,
                    COLUMN_CATALOG_NAME
                };
        }
    }

}
