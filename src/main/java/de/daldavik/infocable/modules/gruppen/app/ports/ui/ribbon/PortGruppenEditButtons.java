package de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Icon;

/**
 * Same lazy, shared button pattern as PortEditButtons, but every constant is a plain RibbonButton.
 */
public enum PortGruppenEditButtons {
    NewPortGroup(IfcaImg.getLayeredIcon(IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL), IfcaIconType.NEW), "d955a4be-cbe4-4c15-bb8d-8cbdf387ebec"),
    DeletePortGroup(IfcaImg.getLayeredIcon(IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL), IfcaIconType.DELETE), "9cb09f70-6fc9-4caf-9249-5dfc70e93be4");

    private final Icon icon;
    private final String ttResourceKey;
    /**
     * Created on first call to getRibbonButton and reused afterwards.
     */
    private RibbonButton ribbonButton;

    PortGruppenEditButtons(final Icon icon, final String ttResourceKey) {
        this.icon = icon;
        this.ttResourceKey = ttResourceKey;
    }

    /**
     * Methode zum Aktivieren bzw. deaktivieren des Button.
     * @param enabled   true = activ, false = deaktiv
     */
    public void setEnabled(final boolean enabled) {
        // Skips the call when the state is already the requested one.
        if (isEnabled() != enabled) getRibbonButton().setEnabled(enabled);
    }

    /**
     * Methode zum ermitteln des Aktivierungsstatus.
     * @return  true bei aktivem Button, sonst false
     */
    public boolean isEnabled(){
        return getRibbonButton().isEnabled();
    }

    /**
     * Methode zum Hinzufügen eines ActionListeners
     * @param actionListener    der hinzuzufügende ActionListener
     */
    public void addActionListener(final ActionListener actionListener) {
        // Listeners accumulate; adding the same one twice makes it run twice per click.
        getRibbonButton().addActionListener(actionListener);
    }

    /**
     * Methode zum ermitteln des Buttons.
     * @return  der Button
     */
    public RibbonButton getRibbonButton() {
        if (Objects.isNull(ribbonButton)){
            ribbonButton = new RibbonButton(icon);
            ribbonButton.setToolTipText(PortGruppenResourceUtil.getString(ttResourceKey));
            // The button starts disabled until its owner enables it.
            ribbonButton.setEnabled(false);
        }
        return ribbonButton;
    }
}
