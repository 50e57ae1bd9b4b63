package de.daldavik.infocable.modules.signalpath.schema.gui;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.ui.popup.PopupUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Utility class for creating Popup menu items.
 */
public class SignalPathPopupUtil {
    /** 
     * Resource bundle for this module.
     */
    protected static final ResourceBundle RESOURCE = 
        ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
    
    /**
     * Private constructor to prevent instantiation.
     */
    private SignalPathPopupUtil() {
    }
    
    /**
     * Creates the popup entry for highlighting signal paths. A single path
     * yields one menu item; several paths yield a sub menu with one item per
     * path (sorted by name) plus an item for all paths.
     *
     * @param signalPaths the signal paths to offer
     * @param blinkFunction creates the action listener for a list of paths
     * @return the menu item or sub menu, or {@code null} if the list is empty
     */
    public static JComponent getJMenuItemBlink(List<SignalPath> signalPaths, Function<List<SignalPath>,ActionListener> blinkFunction) {
        JComponent itemBlink = null;
        List<JComponent> menuComponents;    
        // Sorted case-insensitively by name; Objects.compare treats two null names as equal but
        // passes a single null name to the comparator.
        menuComponents = signalPaths.stream()
                .sorted((s1,s2) -> Objects.compare(s1.getName(), s2.getName(), String.CASE_INSENSITIVE_ORDER))
                .map((signalPath) -> {
                // Each item gets its own one-element list, so its listener acts on that path
                // alone.
                List<SignalPath> singleSwg = new ArrayList<>(2);
                singleSwg.add(signalPath);
                JMenuItem jMenuItem1 = new JMenuItem(signalPath.getName());
                jMenuItem1.addActionListener(blinkFunction.apply(singleSwg));
                return jMenuItem1;
            }).collect(Collectors.toList());
        // With exactly one path the plain item is reused and its text is rewritten into the
        // resource sentence around the formatted name, so no sub menu is built.
        if (menuComponents.size() == 1) {
            JMenuItem jMenuItem = (JMenuItem) menuComponents.get(0);
            jMenuItem.setText(
                    String.format(RESOURCE.getString("a63840af-c540-4b15-a1bc-4ed293d2349c"), 
                            PopupUtil.formatName(jMenuItem.getText())));
            Icon icon = createTinyShowSignalPathIcon();
            if (icon != null) {
                jMenuItem.setIcon(icon);
            }
        } else if (menuComponents.size() > 1) {
            // The "all paths" item is appended last, after the sorted per-path items, and is
            // handed the caller's list unsorted.
            JMenuItem jMenuItem = new JMenuItem(
                    RESOURCE.getString("51ebc180-7e86-47d5-86e0-0217fbb23a24"));
            jMenuItem.addActionListener(blinkFunction.apply(signalPaths));
            menuComponents.add(jMenuItem);
        }

        // An empty input leaves menuComponents empty and the method returns null; callers must
        // check for that before adding it to a popup.
        if (menuComponents.size() > 0) {
            if (menuComponents.size() > 1) {
                JMenu menu = new JMenu(
                        RESOURCE.getString("39e80876-698b-4964-9f09-17671b7fd978"));
                Icon icon = createTinyShowSignalPathIcon();
                if (icon != null) {
                    menu.setIcon(icon);
                }
                // The cast is sound because every entry is a JMenuItem.
                menuComponents.forEach(it -> menu.add((Component)it));
                itemBlink = menu;
            } else {
                itemBlink = menuComponents.get(0);
            }
        } 
        return itemBlink;
    }

    private static Icon createTinyShowSignalPathIcon() {
        return IfcaImg.getIcon(IfcaIconType.HIGHLIGHT, ImgSize.SMALL);
    }
    
    /**
     * Creates the popup menu item that copies the object's name to the system
     * clipboard. If the object has no name, the return value is {@code null}.
     *
     * @param obj the object whose name is copied
     * @param owner the clipboard owner
     * @return the menu item or {@code null}
     */
    public static JMenuItem getClipBoardJMenuItemName(NetObject obj, ClipboardOwner owner) {
        JMenuItem jMenuItem = null;
        
        String copyText = obj.getName();
        // Objects without a name get no clipboard item; the caller receives null.
        if (copyText != null) {
            jMenuItem = createJMenuItem(
                    String.format(RESOURCE.getString("2a13a69f-a7c0-4c5b-aa63-d86b645a02f3"), copyText)
                    , IfcaImg.getIcon(IconName.CLIPBOARD, ImgSize.SMALL)
                    , e -> Toolkit.getDefaultToolkit()
                            .getSystemClipboard()
                            .setContents(new StringSelection(copyText), owner)
            );
        }
        return jMenuItem;
    }
    
    /**
     * Utility function for creating popup menu items.
     *
     * @param text the item's text.
     * @param icon the item's icon.
     * @param action the action to be performed.
     * @return a new popup menu item.
     */
    private static JMenuItem createJMenuItem(String text, Icon icon, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        if (icon != null) {
            item.setIcon(icon);
        }
        item.addActionListener(action);
        return item;
    }
}
