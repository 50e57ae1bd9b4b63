/*
 * List-backed table model for reservations with three columns: name, logon and placed cable. Their
 * localized header strings also serve as the column keys that the renderers and the table compare
 * against.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;

class NamenReservierungsTableModel extends AbstractListTableModel<NamenReservierung> {

    private static final long serialVersionUID = 5611628031542414040L;

    static final String COLUMN_NRE_NAME;
    static final String COLUMN_LOGON;
    static final String COLUMN_CABLE_PLATZIERT;
    
    static {
        // Looked up once at class initialization; a missing key throws, and the class then fails
        // to load.
        COLUMN_NRE_NAME = NamenReservierungsModulResourceUtil.getString("39e3c1e8-f90b-4ec6-98fc-5889e983c349");
        COLUMN_LOGON = NamenReservierungsModulResourceUtil.getString("e898f0b2-3568-4f39-aaaa-ebe3ddf988e9");
        COLUMN_CABLE_PLATZIERT = NamenReservierungsModulResourceUtil.getString("d61f5e7d-4bc4-4c1d-a305-f37f2169a3d1");
    }

    NamenReservierungsTableModel() {
        // Column order here sets the model indices: name is 0, logon 1, placed 2.
        setColumnIdentifiers(new String[]{COLUMN_NRE_NAME, COLUMN_LOGON, COLUMN_CABLE_PLATZIERT});
    }

    // Every column gets the whole entry; the renderer picks what to show per column.
    @Override
    public Object getValue(NamenReservierung nummernBand, int columnIndex) {
        return nummernBand;
    }

    @Override
    public void setValue(NamenReservierung namenReservierung, int columnIndex, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
