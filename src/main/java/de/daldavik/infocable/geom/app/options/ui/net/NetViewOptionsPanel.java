/*
 * Builds the panel that holds the net view option sections, stacked in order during construction:
 * the zone section, the attachment section and, for some views, the DXF references section. The
 * first two are always added. The references section depends on the type of the view panel and on
 * its locality.
 */
package de.daldavik.infocable.geom.app.options.ui.net;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.infocable.geom.app.options.ui.JSceneViewOptionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.attachment.AttachmentOptionsTitledPane;
import de.daldavik.infocable.geom.app.options.ui.net.reference.DXFReferencesOptionsTitledPane;
import de.daldavik.infocable.geom.app.options.ui.net.zone.ZoneOptionsTitledPane;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Locality;

/**
 * Panel mit allen Netzansicht-Optionen
 *
 */
public class NetViewOptionsPanel extends JSceneViewOptionPanel {
    
    // Attribute
    // *********
    /**Serial version UID**/
    private static final long serialVersionUID = -880305154513097707L;

    // Konstruktoren
    // *************
    /**
     * Konstruktor mit {@link JSceneViewPanel}
     */
    public NetViewOptionsPanel(JSceneViewPanel<?, ?> netViewPanel) {
        super(netViewPanel);
        initNetViewOptionPanel();
    }

    // Instanzmethoden - privat
    // ************************
    
    private void initNetViewOptionPanel() {
        add("br hfill", new ZoneOptionsTitledPane(getJSceneViewPanel()));
        add("br hfill", new AttachmentOptionsTitledPane());
        // The references section appears only for an OdaNetView whose locality is not a Building;
        // any other view panel, or a Building, gets just the first two sections.
        if(getJSceneViewPanel() instanceof OdaNetView) {
            Locality locality = ((OdaNetView)getJSceneViewPanel()).getInstance();
            if(!(locality instanceof Building)) {
        	add("br hfill", new DXFReferencesOptionsTitledPane(getJSceneViewPanel()));
            }
        }
    }
}
