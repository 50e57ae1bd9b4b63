/*
 * Resolves the choice with a modal ChooseKabelPortsDialog over the signal's parent. It returns the
 * dialog's selection only when doModal yields 0, meaning confirmed; otherwise it returns null. The
 * dialog is disposed in both cases.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;

import java.util.List;

public class CablePortChooserHelper implements CablePortChooser.CablePortChoosing {

    @Override
    public List<Port>[] getCablePortSubLists(SignalData signalData, List<Port> left, List<Port> right, int reqLeft, int reqRight) {
        List<Port>[] kkPorts = null;
        ChooseKabelPortsDialog dlg = new ChooseKabelPortsDialog(signalData.getParent());
        dlg.initModels(new List[]{left, right}, new int[]{reqLeft, reqRight});
        if (dlg.doModal() == 0) {
            kkPorts = dlg.getSelection();
        }
        dlg.dispose();
        return kkPorts;
    }
}
