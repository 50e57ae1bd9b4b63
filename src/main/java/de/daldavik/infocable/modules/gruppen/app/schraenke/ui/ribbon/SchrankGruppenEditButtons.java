/*
 * Holds three shared ribbon buttons for NewRackGroup, NewPatchGroup and DeleteGroup. Each one is
 * built lazily once per enum constant, with its tooltip from the resource bundle, and starts
 * disabled. Callers switch it with setEnabled and react through addActionListener; both go through
 * getRibbonButton, so whichever comes first creates the button.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Icon;

public enum SchrankGruppenEditButtons {
    /**
     * Each icon lays an overlay of the given IfcaIconType over a small base icon. These icons are
     * built when the enum class initializes, not when a button is first requested.
     */
    NewRackGroup(IfcaImg.getLayeredIcon(IfcaImg.getIcon("catalog/schrank.svg", ImgSize.SMALL), IfcaIconType.NEW), "fe961b1f-68d2-462a-a2a8-9e55ad387d47"),
    NewPatchGroup(IfcaImg.getLayeredIcon(IfcaImg.getIcon("catalog/kkabel.svg", ImgSize.SMALL), IfcaIconType.NEW), "50662feb-17d1-45b0-8841-10b2b9ee13c3"),
    DeleteGroup(IfcaImg.getLayeredIcon(IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL), IfcaIconType.DELETE), "e897755e-1eac-4f5d-b262-c5f4dfd7aaff");

    private final Icon icon;
    private final String ttResourceKey;
    private RibbonButton ribbonButton;

    private SchrankGruppenEditButtons(Icon icon, String ttResourceKey) {
        this.icon = icon;
        this.ttResourceKey = ttResourceKey;
    }

    public void setEnabled(boolean b) {
        // Skips the call when the state already matches; since a fresh button is disabled,
        // setEnabled(false) on it changes nothing.
        if (this.isEnabled() != b) {
            this.getRibbonButton().setEnabled(b);
        }

    }

    public boolean isEnabled() {
        return this.getRibbonButton().isEnabled();
    }

    public void addActionListener(ActionListener actionListener) {
        // Registering a listener creates the button if it does not exist yet.
        this.getRibbonButton().addActionListener(actionListener);
    }

    public RibbonButton getRibbonButton() {
        if (Objects.isNull(this.ribbonButton)) {
            this.ribbonButton = new RibbonButton(this.icon);
            this.ribbonButton.setToolTipText(SchrankGruppenResourceUtil.getString(this.ttResourceKey));
            this.ribbonButton.setEnabled(false);
        }

        return this.ribbonButton;
    }



}
