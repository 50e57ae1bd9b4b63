/*
 * Renders a Tkn as its display text from IfcaStringConverter and its ID, followed by the text of
 * each of its TknLocations from TknLocationInformation.
 */
package de.daldavik.infocable.geom.app.view.info.model;

import de.daldavik.cafm.geom.scene.model.info.IfcaModelInformation;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

public class TknInformation implements IfcaModelInformation<Tkn>  {

    private TknInformation(){}

    public static TknInformation getInstance(){
        return TknInformationHolder.INSTANCE;
    }

    private static class TknInformationHolder {
        private static final TknInformation INSTANCE = new TknInformation();
    }

    @Override
    public String getInfo(Tkn tkn) {
        return IfcaModelInformation.super.getInfo(tkn)
                + getStringInfo("Name:", IfcaStringConverter.getText(tkn).orElse(""))
                + getNumberInfo("TKN_ID:", tkn.getId())
                + tkn.getTknLocations().stream().sorted((l1, l2) -> Long.compare(l1.getCpfId(), l2.getCpfId())).map(TknLocationInformation.getInstance()::getInfo).reduce((t, u) -> t + "\n" + u).orElse("");
    }

}
