/*
 * Each enum constant lazily owns one ribbon button for editing the members of a port group.
 * getRibbonAbstractButton builds that button on its first call through createAbstractButton, sets
 * its tooltip from the resource key and leaves it disabled. setEnabled, isEnabled and both
 * listener methods go through that getter, so whichever of them runs first creates the button.
 * Select overrides creation to make a toggle button and clears its selection before disabling it.
 * The other four constants get a plain RibbonButton. The button sits in a field of the constant,
 * so every caller shares the same instance.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.Icon;

public enum PortEditButtons {
    Select(IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), "20cd8212-cad9-4664-8514-23c6044de3e9") {

        @Override
        public void setEnabled(final boolean enabled) {
            // The cast holds because this constant's createAbstractButton returns a
            // RibbonToggleButton. Clearing the selection first keeps the toggle from staying
            // pressed while it is disabled.
            if (!enabled && ((RibbonToggleButton) getRibbonAbstractButton()).isSelected()) {
                ((RibbonToggleButton) getRibbonAbstractButton()).setSelected(false);
            }
            // The inherited method still applies the check that skips calls which would not change
            // the state.
            super.setEnabled(enabled);
        }

        @Override
        protected RibbonAbstractButton createAbstractButton(final Icon icon) {
            // This reads the same key that getRibbonAbstractButton later uses to set the tooltip,
            // so the action and the button carry the same text.
            final String tooltip = PortGruppenResourceUtil.getString(Select.ttResourceKey);
            // With a null name the action shows only its icon, in both icon slots.
            final RibbonAction ribbonAction = new RibbonAction(null, icon, icon, tooltip);
            return new RibbonToggleButton(ribbonAction);
        }

    },
    Add(IfcaImg.getIcon(IfcaIconType.ADD, ImgSize.SMALL), "03f2eb75-bb63-4929-95ee-cb8497558fff"),
    Delete(IfcaImg.getIcon(IfcaIconType.SUB, ImgSize.SMALL), "4fa8fc39-8beb-42d8-bbe2-a2346aa640ea"),
    Up(ImgUtil.createIcon("up.svg", ImgSize.SMALL.getSize()), "7d6fcda9-201c-477a-ba36-573b88b0fd84"),
    Down(ImgUtil.createIcon("down.svg", ImgSize.SMALL.getSize()), "2191d64b-677e-4356-81ca-434b69298f32");

    private final Icon icon;
    private final String ttResourceKey;
    /**
     * This stays null until the first call to getRibbonAbstractButton creates the button.
     */
    private RibbonAbstractButton ribbonAbstractButton;

    PortEditButtons(final Icon icon, final String ttResourceKey) {
        this.icon = icon;
        this.ttResourceKey = ttResourceKey;
    }

    /**
     * Methode zum Aktivieren bzw. deaktivieren des Button.
     * @param enabled   true = activ, false = deaktiv
     */
    public void setEnabled(final boolean enabled) {
        // The button's enabled state changes only when it differs from the requested value. If the
        // button does not exist yet, isEnabled creates it first.
        if (isEnabled() != enabled) getRibbonAbstractButton().setEnabled(enabled);
    }

    /**
     * Methode zum ermitteln des Aktivierungsstatus.
     * @return  true bei aktivem Button, sonst false
     */
    public boolean isEnabled(){
        return getRibbonAbstractButton().isEnabled();
    }

    /**
     * Methode zum Hinzufügen eines ActionListeners
     * @param actionListener    der hinzuzufügende ActionListener
     */
    public void addActionListener(final ActionListener actionListener) {
        // A listener given to a button that is not a RibbonButton is dropped without notice.
        if (getRibbonAbstractButton() instanceof RibbonButton) ((RibbonButton)getRibbonAbstractButton()).addActionListener(actionListener);
    }

    /**
     * Methode zum Hinzufügen eines ItemListeners
     * @param itemListener    der hinzuzufügende ItemListener
     */
    public void addItemListener(final ItemListener itemListener) {
        // Only toggle buttons accept item listeners; for any other button the call does nothing.
        if (getRibbonAbstractButton() instanceof RibbonToggleButton) ((RibbonToggleButton)getRibbonAbstractButton()).addItemListener(itemListener);
    }

    /**
     * Methode zum ermitteln des Buttons.
     * @return  der Button
     */
    public RibbonAbstractButton getRibbonAbstractButton() {
        if (Objects.isNull(ribbonAbstractButton)){
            ribbonAbstractButton = createAbstractButton(icon);
            ribbonAbstractButton.setToolTipText(PortGruppenResourceUtil.getString(ttResourceKey));
            // Every new button starts disabled, so callers must enable it explicitly before it can
            // be used.
            ribbonAbstractButton.setEnabled(false);
        }
        return ribbonAbstractButton;
    }

    /**
     * Methode zum Erzeugen des erforderlichen Buttons
     * @param icon  das Icon des Buttons
     * @return  der erzeugte Button
     */
    protected RibbonAbstractButton createAbstractButton(final Icon icon) {
        // This is the default for every constant except Select, which overrides it.
        return new RibbonButton(icon);
    }
}
