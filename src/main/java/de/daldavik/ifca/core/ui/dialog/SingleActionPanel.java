/*
 * Action panel with a single button, built from the given action type. The action is created
 * inside the super constructor through initActions, then added to an initially empty list when the
 * base class builds its buttons. Callers attach behaviour with addSingleActionListener and can
 * find the button by its action with getOptionalButton.
 */
package de.daldavik.ifca.core.ui.dialog;

import de.daldavik.core.ui.ribbon.RibbonAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

public class SingleActionPanel extends ActionPanel {

    private static final long serialVersionUID = 8380213068129612142L;
    private static final BiPredicate<Component, RibbonAction> ACTION_BUTTON =
            (component, action) -> component instanceof AbstractButton && Objects.equals(((AbstractButton) component).getAction(), action);

    /**
     * Has no initializer because it is set during the super constructor; an initializer would run
     * afterwards and overwrite it.
     */
    private RibbonAction singleAction;

    public SingleActionPanel(ActionType actionType) {

        super(actionType);
    }

    @Override
    void initActions(ActionType... actionTypes) {
        if (Objects.nonNull(actionTypes) && actionTypes.length > 0) {
            this.singleAction = actionTypes[0].createRibbonAction(getImgSize());
        }
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
        // Starts mutable and empty; getRibbonActions adds the single action to it.
        return new ArrayList<>(2);
    }

    @Override
    protected final Collection<RibbonAction> getRibbonActions() {

        final Collection<RibbonAction> ribbonActions = super.getRibbonActions();
        // The contains check keeps repeated calls from adding the action twice. A null action is
        // still added, but ActionPanel's null filter skips it.
        if (!ribbonActions.contains(this.getSingleAction())) {
            ribbonActions.add(this.getSingleAction());
        }

        return ribbonActions;
    }

    public final void addSingleActionListener(ActionListener l) {
        this.getSingleAction().addActionListener(l);
    }

    public final RibbonAction getSingleAction() {
        return singleAction;
    }

    /**
     * Searches breadth-first through all nested components by appending each container's children
     * to the list being walked. For example, this panel first yields the button panel, whose
     * buttons are appended and tested next. Returns the first button whose action equals
     * ribbonAction.
     */
    public final Optional<AbstractButton> getOptionalButton(RibbonAction ribbonAction) {
        List<Component> components = Arrays.stream(this.getComponents()).collect(Collectors.toCollection(ArrayList::new));
        for (int i = 0; i < components.size(); i++) {
            if (ACTION_BUTTON.test(components.get(i), ribbonAction)) {
                return Optional.of((AbstractButton) components.get(i));
            } else {
                if (components.get(i) instanceof Container) {
                    components.addAll(Arrays.asList(((Container) components.get(i)).getComponents()));
                }
            }
        }
        return Optional.empty();
    }
}
