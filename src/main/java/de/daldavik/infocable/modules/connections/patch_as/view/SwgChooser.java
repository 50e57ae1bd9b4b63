/*
 * Implements SwgChoosing by opening a SignalwegAuswahlDialog over the given lists and returning
 * what the user selected, or an empty list when the dialog does not end with 0.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.connections.connect.view.SignalwegAuswahlDialog;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class SwgChooser extends SwgChoosing {
    
    public SwgChooser(Component parent) {
        super(parent);
    }

    @Override
    public List<NetObject> getSwgList(String poiName, List<NetObject> swgList, List<NetObject> swgGreyList) {
        // This variant also passes the grey list and the poiName to the dialog.
        SignalwegAuswahlDialog dlg = new SignalwegAuswahlDialog(parent);
        dlg.setData(swgList, swgGreyList, poiName);
        return getSelection(dlg);
    }

    @Override
    public List<NetObject> getSwgList(List<NetObject> swgList) {
        SignalwegAuswahlDialog dlg = new SignalwegAuswahlDialog(parent);
        dlg.setData(swgList);
        return getSelection(dlg);
    }

    private List<NetObject> getSelection(SignalwegAuswahlDialog dlg) {
        // The result stays the immutable empty list unless doModal returns 0; the dialog is
        // disposed in both cases.
        List<NetObject> swgList = Collections.EMPTY_LIST;
        if (dlg.doModal() == 0) {
            swgList = dlg.getSelection();
        }
        dlg.dispose();
        return swgList;
    }
}
