/*
 * Holds two shared ribbon buttons, OpenRacks and OpenNetView, each created lazily once per
 * constant with a resource-bundle tooltip and left disabled until setEnabled(true). Enabling and
 * listener registration both go through getRibbonButton, so whichever is called first creates the
 * button, and all callers share that one instance.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Icon;

public enum SchrankGruppenOpenButtons {
    OpenRacks(IfcaImg.getIcon("catalog/schrank.svg", ImgSize.SMALL), "8109002f-7178-439d-bde3-315a41ea8727"),
    OpenNetView(IfcaImg.getIcon(IfcaIconType.HIGHLIGHT, ImgSize.SMALL), "39114900-82fa-4203-93be-07d1c66be91a");

    private final Icon icon;
    private final String ttResourceKey;
    /**
     * Null until the first getRibbonButton call.
     */
    private RibbonButton ribbonButton;

    private SchrankGruppenOpenButtons(Icon icon, String ttResourceKey) {
        this.icon = icon;
        this.ttResourceKey = ttResourceKey;
    }

    public void setEnabled(boolean b) {
        // Avoids a redundant setEnabled call when the state already matches.
        if (this.isEnabled() != b) {
            this.getRibbonButton().setEnabled(b);
        }

    }

    public boolean isEnabled() {
        return this.getRibbonButton().isEnabled();
    }

    public void addActionListener(ActionListener actionListener) {
        this.getRibbonButton().addActionListener(actionListener);
    }

    public RibbonButton getRibbonButton() {
        if (Objects.isNull(this.ribbonButton)) {
            this.ribbonButton = new RibbonButton(this.icon);
            this.ribbonButton.setToolTipText(SchrankGruppenResourceUtil.getString(this.ttResourceKey));
            // Starts disabled, so isEnabled returns false until a caller enables the button.
            this.ribbonButton.setEnabled(false);
        }

        return this.ribbonButton;
    }
}
