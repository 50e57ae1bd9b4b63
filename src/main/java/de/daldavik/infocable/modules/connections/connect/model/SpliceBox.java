/*
 * Wraps a splice box Instance together with optional prefabricated cable data, which stays null
 * until it is set.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.instance.Instance;

public class SpliceBox {
    private Instance box;
    private PreFabCableData cableData;

    public SpliceBox(Instance spliceBox) {
        this.box = spliceBox;
    }

    public Instance getSpliceBox() {
        return box;
    }

    public PreFabCableData getCableData() {
        return cableData;
    }

    public void setCableData(PreFabCableData cableData) {
        this.cableData = cableData;
    }

    /**
     * Two boxes are equal when they are the same object, when their wrapped instances are equal,
     * or else when their names are equal. Two different instances with the same name therefore
     * count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean bRet = super.equals(obj);
        if (!bRet) {
            if (obj instanceof SpliceBox) {
                bRet = getSpliceBox().equals(((SpliceBox) obj).getSpliceBox());
                if (!bRet) {
                    bRet = getSpliceBox().getName().equals(((SpliceBox) obj).getSpliceBox().getName());
                }
            }
        }
        return bRet;
    }
}
