/*
 * Builds the six signal-path actions and a Swing panel with one icon-only button for each. The
 * actions are created on the first stream request and cached in the actions field. The panel is
 * built once, on the first getComponent call, and reads the actions through streamActions, so its
 * buttons and getAction share the same action objects. Each action's tooltip text is looked up by
 * key in a resource bundle that sits beside SignalpathMerger's package. The buttons are placed in
 * one horizontal row in a fixed mirrored order, with rigid gaps between them.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui.action;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.connections.signalpaths.SignalpathMerger;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SignalpathActionComponent {

    /**
     * Loaded once when the class initializes; if the bundle is missing, getBundle throws and the
     * class cannot be used. Each later getString throws if its key is absent.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalpathMerger.class.getName()) + "/signalpaths");

    /**
     * Null until the first getComponent call, then the same panel is returned on every call.
     */
    private Component component;
    /**
     * Null until createActions runs, then holds exactly one action per SignalpathActionType, in
     * creation order.
     */
    private Collection<SignalpathAction> actions;

    public Component getComponent() {

        // Built lazily so that no buttons are created unless the panel is actually shown.
        if (component == null) component = createComponent();
        return component;

    }

    public Stream<SignalpathAction> streamActions() {
        // Creates the actions on first use, so callers can stream or look up actions without
        // calling getComponent first.
        createActions();
        return actions.stream();
    }

    /**
     * Every enum value gets exactly one action in createActions, so any non-null type yields a
     * present Optional. A null type matches nothing and yields an empty Optional.
     */
    public Optional<SignalpathAction> getAction(SignalpathActionType type) {
        return streamActions().filter(a -> a.getType().equals(type)).findFirst();
    }

    private void createActions() {

        // The null check makes the list get built once; later calls leave the cached actions
        // untouched.
        if (actions == null) {
            actions = new ArrayList<>(2);

            // All six icons use the small size, and each action passes its icon as both its small
            // and its large icon.
            ImgSize imgSize = ImgSize.SMALL;

            //shift to right command
            Icon icon = IfcaImg.getIcon(IconName.SHIFT_RIGHT, imgSize);
            SignalpathAction cmdShiftRight = new SignalpathAction("ShiftRight", icon, icon,
                    RESOURCE.getString("3d8d4965-a8a2-41da-a7bc-2c2461fa7c2c"), SignalpathActionType.LEFT_RIGHT);
            actions.add(cmdShiftRight);

            //shift to left command
            icon = IfcaImg.getIcon(IconName.SHIFT_LEFT, imgSize);
            SignalpathAction cmdShiftLeft = new SignalpathAction("ShiftLeft", icon, icon,
                    RESOURCE.getString("1e9e5152-1d78-4e76-9d19-ec25e7f6f463"), SignalpathActionType.RIGHT_LEFT);
            actions.add(cmdShiftLeft);

            //remove signalpath
            icon = IfcaImg.getIcon(IconName.MINUS_RED, imgSize);
            SignalpathAction cmdMinus = new SignalpathAction("Minus", icon, icon,
                    RESOURCE.getString("873e35be-51e2-4dde-9ee2-7fed13b531ae"), SignalpathActionType.RESET);
            actions.add(cmdMinus);

            //new signalpath
            icon = IfcaImg.getIcon(IconName.PLUS, imgSize);
            SignalpathAction cmdPlus = new SignalpathAction("New", icon, icon,
                    RESOURCE.getString("5e88c078-180d-4e91-b244-32089ca946c3"), SignalpathActionType.NEW);
            actions.add(cmdPlus);

            //shift signalpath to right and add a new signalpath
            icon = IfcaImg.getIcon(IconName.SHIFT_RIGHT_PLUS, imgSize);
            SignalpathAction cmdShiftRightPlus = new SignalpathAction("ShiftRightPlus", icon, icon,
                    RESOURCE.getString("4c674742-4d0a-41c1-a81e-b65e2a0d4103"), SignalpathActionType.LEFT_RIGHT_PLUS);
            actions.add(cmdShiftRightPlus);

            //shift signalpath to left and add a new signalpath
            icon = IfcaImg.getIcon(IconName.SHIFT_LEFT_PLUS, imgSize);
            SignalpathAction cmdShiftLeftPlus = new SignalpathAction("ShiftLeftPlus", icon, icon,
                    RESOURCE.getString("99d39b73-0aea-42c0-97e0-f97fb3a33336"), SignalpathActionType.RIGHT_LEFT_PLUS);
            actions.add(cmdShiftLeftPlus);

        }

    }

    private Component createComponent() {

        // Buttons are keyed by type so the panel can place them in its own order, independent of
        // the order of the action list.
        Map<SignalpathActionType, JButton> actionButtons = new HashMap<>();

        streamActions().forEach(a -> {
            JButton rb = new JButton(a);
            // Clears any text the button took from its action, so only the icon is shown and the
            // description serves as the tooltip.
            rb.setText(null);
            actionButtons.put(a.getType(), rb);
        });

        JPanel buttonPanel = new JPanel();
        // LINE_AXIS lays the buttons out horizontally, in the order they are added.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));

        // Mirrored layout with gaps of 25, 10, 5, 10 and 25 pixels: shift right, shift right plus,
        // reset, new, shift left plus, shift left. A type with no button would make get return
        // null, so every type added here must be created in createActions.
        buttonPanel.add(actionButtons.get(SignalpathActionType.LEFT_RIGHT));
        buttonPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        buttonPanel.add(actionButtons.get(SignalpathActionType.LEFT_RIGHT_PLUS));
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(actionButtons.get(SignalpathActionType.RESET));
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        buttonPanel.add(actionButtons.get(SignalpathActionType.NEW));
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(actionButtons.get(SignalpathActionType.RIGHT_LEFT_PLUS));
        buttonPanel.add(Box.createRigidArea(new Dimension(25, 0)));
        buttonPanel.add(actionButtons.get(SignalpathActionType.RIGHT_LEFT));

        // The outer panel keeps JPanel's default FlowLayout, so the button row keeps its preferred
        // size and stays centred instead of stretching.
        JPanel panel = new JPanel();
        panel.add(buttonPanel);

        return panel;

    }

    /**
     * Each constant is the key that ties one action to its button and to getAction lookups.
     */
    public enum SignalpathActionType {
        LEFT_RIGHT, RIGHT_LEFT, LEFT_RIGHT_PLUS, RIGHT_LEFT_PLUS, RESET, NEW;
    }

    /**
     * A non-static inner class, so each action belongs to one SignalpathActionComponent instance.
     * Its type is fixed at construction.
     */
    public class SignalpathAction extends RibbonAction {

        private final SignalpathActionType shiftAction;

        public SignalpathAction(String name, Icon smallIcon, Icon largeIcon, String shortDescription, SignalpathActionType shiftAction) {
            super(name, smallIcon, largeIcon, shortDescription);
            this.shiftAction = shiftAction;
        }

        public SignalpathActionType getType() {
            return shiftAction;
        }

    }

}
