/*
 * Defines five shared ribbon buttons for working on group members: selecting, adding, deleting and
 * moving up or down. Each constant builds its button lazily on the first getRibbonAbstractButton
 * call, gives it a tooltip from the resource bundle and starts it disabled, so every caller of the
 * same constant works on one button instance. Select overrides the creation hook to build a toggle
 * button and clears its selection when it is disabled; the other constants get a plain
 * RibbonButton. Action listeners attach only to RibbonButton instances and item listeners only to
 * toggle buttons.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.Icon;

public enum SchrankEditButtons {
    Select(IfcaImg.getIcon(IfcaIconType.MOUSE, ImgSize.SMALL), "05fdfc39-e56d-49ed-b25d-581c0fcadaa5") {
        @Override
        public void setEnabled(boolean b) {
            // a disabled toggle button must not stay selected
            if (!b && ((RibbonToggleButton)this.getRibbonAbstractButton()).isSelected()) {
                ((RibbonToggleButton)this.getRibbonAbstractButton()).setSelected(false);
            }

            // Runs after the deselect, so the toggle is already cleared before the base method
            // compares and changes the enabled state.
            super.setEnabled(b);
        }

        protected RibbonAbstractButton createAbstractButton(Icon icon) {
            String tooltip = SchrankGruppenResourceUtil.getString(Select.ttResourceKey);
            RibbonAction ribbonAction = new RibbonAction(null, icon, icon, tooltip);
            return new RibbonToggleButton(ribbonAction);
        }
    },
    Add(IfcaImg.getIcon(IfcaIconType.ADD, ImgSize.SMALL), "71ade095-239b-4d4e-8412-11a01ce81988"),
    Delete(IfcaImg.getIcon(IfcaIconType.SUB, ImgSize.SMALL), "ca7a5701-a39f-40ca-9c45-8a1bcc9fe374"),
    Up(ImgUtil.createIcon("up.svg", ImgSize.SMALL.getSize()), "a2cc19f3-81bf-4f62-bfc2-5f0e3c74182b"),
    Down(ImgUtil.createIcon("down.svg", ImgSize.SMALL.getSize()), "82bbdb36-a58f-48cc-95d6-5f13b4a0a676");

    private final Icon icon;
    private final String ttResourceKey;
    /**
     * Null until the first getRibbonAbstractButton call, then kept in this constant for as long as
     * the enum lives.
     */
    private RibbonAbstractButton ribbonAbstractButton;

    private SchrankEditButtons(Icon icon, String ttResourceKey) {
        this.icon = icon;
        this.ttResourceKey = ttResourceKey;
    }

    public void setEnabled(boolean b) {
        // Only forwards a real change. Reading the state also creates the button, so on a fresh
        // constant setEnabled(false) stops here because new buttons start disabled.
        if (this.isEnabled() != b) {
            this.getRibbonAbstractButton().setEnabled(b);
        }

    }

    public boolean isEnabled() {
        return this.getRibbonAbstractButton().isEnabled();
    }

    public void addActionListener(ActionListener actionListener) {
        // Silently does nothing when the button is not a RibbonButton instance.
        if (this.getRibbonAbstractButton() instanceof RibbonButton) {
            ((RibbonButton)this.getRibbonAbstractButton()).addActionListener(actionListener);
        }

    }

    public void addItemListener(ItemListener itemListener) {
        // Silently does nothing when the button is not a RibbonToggleButton instance.
        if (this.getRibbonAbstractButton() instanceof RibbonToggleButton) {
            ((RibbonToggleButton)this.getRibbonAbstractButton()).addItemListener(itemListener);
        }

    }

    public RibbonAbstractButton getRibbonAbstractButton() {
        if (Objects.isNull(this.ribbonAbstractButton)) {
            this.ribbonAbstractButton = this.createAbstractButton(this.icon);
            this.ribbonAbstractButton.setToolTipText(SchrankGruppenResourceUtil.getString(this.ttResourceKey));
            // Every new button starts disabled and stays so until setEnabled(true) is called.
            this.ribbonAbstractButton.setEnabled(false);
        }

        return this.ribbonAbstractButton;
    }

    /**
     * Creation hook, called once per constant from getRibbonAbstractButton and overridden by
     * Select.
     */
    protected RibbonAbstractButton createAbstractButton(Icon icon) {
        return new RibbonButton(icon);
    }
}
