/*
 * Base panel that shows one button per ribbon action, in a row on its east side. The constructor
 * first lets a subclass prepare actions from the given action types. It then builds the buttons
 * from an action collection that is created lazily.
 */
package de.daldavik.ifca.core.ui.dialog;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class ActionPanel extends JPanel {

    private static final long serialVersionUID = 5240517019985527352L;

    private transient Collection<RibbonAction> ribbonActions;

    protected ActionPanel(final ActionType... actionTypes) {
        super(new BorderLayout());

        // This runs inside the super constructor, before subclass field initializers run, so
        // subclasses must keep its results in fields that have no initializer.
        initActions(actionTypes);
        initUi();
    }

    void initActions(ActionType... actionTypes) { }

    private void initUi() {
        JPanel buttonPanel = new JPanel();
        // Null actions are skipped and get no button.
        getRibbonActions().stream()
                .filter(Objects::nonNull)
                .map(this::createButtonComponent)
                .forEach(buttonPanel::add);

        add(BorderLayout.EAST, buttonPanel);
    }

    protected JComponent createButtonComponent(final RibbonAction ribbonAction) {
        return new JButton(ribbonAction);
    }

    protected Collection<RibbonAction> getRibbonActions() {
        if (Objects.isNull(ribbonActions)) {
            // The collection is created once, on first use. A null from createRibbonActions throws
            // NullPointerException.
            this.ribbonActions = Objects.requireNonNull(createRibbonActions());
        }

        return this.ribbonActions;
    }

    protected abstract Collection<RibbonAction> createRibbonActions();

    protected ImgSize getImgSize() { return ImgSize.LARGE; }
}
