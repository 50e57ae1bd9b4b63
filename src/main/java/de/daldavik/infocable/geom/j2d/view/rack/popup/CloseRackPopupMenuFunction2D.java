/*
 * Adds close entries to the rack view's popup menu for scene objects that pass the rack predicate
 * and whose scene graph parent has neither an instance nor a slot instance.
 * createPopupMenuComponents acts only when the clicked component is a J2DRackView and the net
 * object passes the SCHRANK/GESTELL structure test. It then adds a close-this-rack item, followed
 * by a separator. When the view holds more than one rack node, close-other-racks and
 * close-all-racks items come between them. Each item carries a listener bound to the view and,
 * where needed, the clicked rack instance.
 */
package de.daldavik.infocable.geom.j2d.view.rack.popup;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.core.ui.popup.menu.PopupMenuUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.selection.PredicateRackObject;
import de.daldavik.infocable.geom.app.view.popup.IfcaViewPopupMenuFunction;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.popup.PopupUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Diese Klasse erzeugt Popup-Menüeinträge zum Schließen von Racks.
 */
public class CloseRackPopupMenuFunction2D extends IfcaViewPopupMenuFunction {

    /**
     * Constructs a CloseRackPopupMenuFunction2D.
     */
    public CloseRackPopupMenuFunction2D() {
        // The predicate is installed in init only after the superclass constructor has finished.
        super();
        init();
    }

    /**
     * Initialise this CloseRackPopupMenuFunction2D.
     */
    private void init() {
        // A scene object qualifies only if it is a rack object and isInstallation is false for it;
        // both conditions must hold.
        this.setPredicateSceneObject(sceneObject -> (PredicateRackObject.IS_RACK_OBJECT.test(sceneObject) && !isInstallation(sceneObject)));
    }

    /**
     * Determines whether the specified sceneObject is an installation.
     * 
     * @param sceneObject
     * @return {@code true} the specified sceneObject is an installation, {@code false}
     *         otherwise.
     */
    private static boolean isInstallation(final SceneObject sceneObject) {
        // A scene object that is not a SceneGraphNode has no parent to inspect, so null is passed
        // on to the SceneObjectWizard lookups.
        final SceneGraphNode parentSceneGraphNode = sceneObject instanceof SceneGraphNode ? ((SceneGraphNode) sceneObject).getSceneGraphParent() : null;
        return Objects.nonNull(SceneObjectWizard.getInstance(parentSceneGraphNode)) || Objects.nonNull(SceneObjectWizard.getSlotInstance(parentSceneGraphNode));
    }

    /**
     * Returns an empty list when the component is not a J2DRackView or the structure test fails;
     * otherwise it returns two or four components.
     */
    @Override
    public List<Component> createPopupMenuComponents(final Component mouseEventComponent, final Point mouseEventPoint, final NetObject[] netObjects, final Object... additionalInfo) {
        /* 
         * create arrayList for Component-objects
         */
        final List<Component> componentList = new ArrayList<>(2);

        /*
         * create the close menu items for cabinets and racks
         */
        if (mouseEventComponent instanceof J2DRackView) {
            // getNetObject picks the object tested here, while the menu items below cast
            // netObjects[0] to Instance.
            final NetObject netObject = getNetObject(netObjects);

            if (StructureConstants.testNetObject(netObject, "SCHRANK", "GESTELL")) {
                // The Iterable is iterated once, and forEach copies each created component into
                // the list in stream order.
                createCloseRackMenuItems(((J2DRackView) mouseEventComponent), ((Instance) netObjects[0])).forEach(componentList::add);
            }
        }

        return componentList;
    }

    private Iterable<JComponent> createCloseRackMenuItems(final J2DRackView j2DRackView, final Instance rackInstance) {
        // The rack count is read when the menu opens. With two open racks this returns four
        // components: close rack, close others, close all, then the separator.
        if (j2DRackView.getRackNodes().size() > 1) {
            // Each call to iterator() runs Stream.of again, so the menu items are built fresh on
            // every iteration rather than once.
            return () -> Stream.of(createCloseRackMenuItem(j2DRackView, rackInstance), //
                    createCloseOtherRacksMenuItem(j2DRackView, rackInstance), //
                    createCloseAllRacks(j2DRackView), //
                    createJSeparator()).iterator();
        } else {
            // With a single rack, close-others and close-all would do the same as closing that
            // rack, so only the close item and separator are returned.
            return () -> Stream.of(createCloseRackMenuItem(j2DRackView, rackInstance), //
                    createJSeparator()).iterator();
        }
    }

    private JComponent createJSeparator() {
        final JSeparator jSeparator = new JSeparator();
        // Popup priority 0, the same value passed as the third argument to createPopupMenuItem for
        // the items.
        jSeparator.putClientProperty(POPUP_MENU_PRIORITY, 0);
        return jSeparator;
    }

    private JComponent createCloseRackMenuItem(final J2DRackView j2DRackView, final Instance rackInstance) {
        // The icon depends on the rack's catalog structure, combined with the small size and the
        // remove icon type.
        final Icon icon = IfcaImg.getIcon(rackInstance.getCatalogObject().getStructure(), ImgSize.SMALL, IfcaIconType.REMOVE);
        // The resource string is used as a MessageFormat pattern, with the rack's complete
        // formatted name as argument {0}.
        final String txt = MessageFormat.format(RackResourceUtil.getString("a7acd25c-9613-4080-a647-d3c188494a95"), PopupUtil.getCompleteFormatedName(rackInstance));

        return PopupMenuUtil.createPopupMenuItem(txt, icon, 0, new CloseRackActionListener2D(j2DRackView, rackInstance));
    }

    private JMenuItem createCloseOtherRacksMenuItem(final J2DRackView j2DRackView, final Instance rackInstance) {
        return PopupMenuUtil.createPopupMenuItem(RackResourceUtil.getString("55defb99-b6cd-40f9-886b-152af88ff398"), IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.SMALL), 0, new CloseOtherRacksActionListener2D(
                j2DRackView, rackInstance));
    }

    private JMenuItem createCloseAllRacks(final J2DRackView j2DRackView) {
        return PopupMenuUtil.createPopupMenuItem(RackResourceUtil.getString("2ff5c406-f220-4b7f-b34c-2a69cd69f5f4"), IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.SMALL), 0, new CloseAllRacksActionListener2D(j2DRackView));
    }

}
