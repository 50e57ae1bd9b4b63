/*
 * Titled section for the DXF reference settings of a net view, with its title taken from the
 * references resource bundle. It fills itself with one choice panel picked by view type: an
 * OdaNetView gets the ODA-specific panel, and any other scene view panel gets the general DXF
 * panel.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.DXFReferenceChoicePanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.OdaReferenceChoicePanel;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;

public class DXFReferencesOptionsTitledPane extends TitledPane {

    private static final long serialVersionUID = -6262297960480251345L;

    public DXFReferencesOptionsTitledPane(JSceneViewPanel<?, ?> netViewPanel) {
        super(DxfReferencesResourceUtil.getString("4589badc-e05d-4062-ab78-48ddcd53c4c2"), true);
        initUi(netViewPanel);
    }
    
    private void initUi(JSceneViewPanel<?, ?> netViewPanel) {
        setLayout(new RiverLayout());
        // The ODA panel needs the OdaNetView type, hence the cast after this check.
        if(netViewPanel instanceof OdaNetView) {
            add("hfill", new OdaReferenceChoicePanel((OdaNetView)netViewPanel));
        } else {
            add("hfill", new DXFReferenceChoicePanel(netViewPanel));
        }
    }
}
