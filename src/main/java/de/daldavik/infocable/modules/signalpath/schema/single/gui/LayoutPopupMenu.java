package de.daldavik.infocable.modules.signalpath.schema.single.gui;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.blink.ShowSignalpathUtil;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.gui.SignalPathPopupUtil;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.BackgroundLabel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DCompoundNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgEdge;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.J2DSwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.model.SwgHeadPainter;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout;
import de.daldavik.infocable.modules.signalpath.selection.model.SelectedSignalPathObject;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathType;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunction;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Context menu for the layout view. It offers layout entries for signal path heads and bundled
 * edges, and a blink entry for signal paths.
 */
public class LayoutPopupMenu implements NetObjectPopupMenuFunction, PopupMenuFunction {
    protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(
            FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
    private final LayoutView layoutView;

    public LayoutPopupMenu(LayoutView lview) {
        this.layoutView = lview;
    }

    /**
     * Only the first J2DNode among the picked objects is used, and only for clicks on a
     * LayoutView; otherwise the list is empty.
     */
    public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint,
            Object[] pickedPopupData) {
        List<Component> componentList = new ArrayList<Component>(2);
        if (mouseEventComponent instanceof LayoutView) {
            Arrays.stream(pickedPopupData).filter(J2DNode.class::isInstance).findFirst()
                    .map(clicked -> createPopupMenuComponents(mouseEventComponent, mouseEventPoint, null, clicked))
                    .ifPresent(componentList::addAll);
        }
        return componentList;
    }

    @Override
    public List<Component> createPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint,
            NetObject[] netObjects, Object... additionalInfo) {
        List<Component> componentList = new ArrayList<Component>(2);
        // When the view does not allow interaction, no entries are offered at all.
        if (layoutView.allowInteraction()) {
            Optional<Object> clicked = Arrays.stream(additionalInfo).filter(J2DNode.class::isInstance).findAny();
            if (clicked.isPresent()) {
                componentList.addAll(getClickedComponents(layoutView, (J2DNode) clicked.get()));
            }
            NetObject netObject = getNetObject(netObjects);
            // The blink entry is added even when no node was clicked; the clicked node is then
            // null and the given signal path is used.
            if (Objects.nonNull(netObject) && netObject instanceof SignalPath) {
                componentList.addAll(getSignalpathBlinkComponents(layoutView, (SignalPath) netObject,
                        (J2DNode) clicked.orElse(null)));
            }
        }
        return componentList;
    }

    /***
     * eigentliche Hilfsmethode für createPopupMenuComponents: hier muss verschiedenes über das Herkunftsobjekt
     * getestet und dann Unterfunktionen aufgerufen werden.
     * @param lview:Ursprungsview, zur Übergabe an Subroutinen erforderlich.
     * @param node:Objekt, auf dem geklickt wurde.
     * @return Eine Liste mit Popupcomponenten.
     */

    private List<Component> getClickedComponents(LayoutView lview, J2DNode node) {
        // Walks up the scene graph from the clicked node. It stops at the first BackgroundLabel
        // that sits directly under a SwgHeadPainter and shows a SignalPath.
        List<Component> clickedComps = new ArrayList<Component>(2);
        // Nach oben nach einem SwgHeadPainter suchen, dessen BackgroundLabel einen SignalPath zeigt:
        J2DNode recNode = node;
        SwgHeadPainter swgHeadPainter = null;
        while (Objects.nonNull(recNode) && Objects.isNull(swgHeadPainter)) {
            if (recNode instanceof BackgroundLabel
                    && (recNode.getSceneGraphParent() instanceof SwgHeadPainter)
                    && (((BackgroundLabel) recNode)
                            .getInstance() instanceof SignalPath)) {
                swgHeadPainter = (SwgHeadPainter) recNode.getSceneGraphParent();
            }
            recNode = recNode.getSceneGraphParent();
        }

        // Auch auf einem Signalpath-Edge kann zu einem Sammel-Swg geklickt worden sein- nach
        // einem Edge suchen:
        SwgEdge edge = null;
        // A second, independent walk from the same node looks for the nearest enclosing
        // J2DSwgEdge.
        recNode = node;
        while (Objects.nonNull(recNode) && Objects.isNull(edge)) {
            if (recNode instanceof J2DSwgEdge)
                edge = ((J2DSwgEdge) recNode).getInstance();
            recNode = recNode.getSceneGraphParent();
        }
        // Die gefundenen Einzelkomponenten zusammenstöpseln und fertig:
        // Edge:
        if (Objects.nonNull(edge) && edge.isHostSwg()) {
            clickedComps.addAll(getMultiplexComponents(lview, edge));
        }
        // Swg-Header-Painter:
        if (Objects.nonNull(swgHeadPainter))
            clickedComps.addAll(getSwgHeadComponents(lview, swgHeadPainter));
        return clickedComps;
    }

    /***
     * Hilfsmethode aus getClickedComponents: Menüeintrag zum Layouten des Swg
     * eines Swg-Kopfes.
     * @param lview Ursprungsview
     * @param head  der angeklickte Swg-Kopf
     */

    private List<Component> getSwgHeadComponents(LayoutView lview, SwgHeadPainter head) {
        List<Component> spComps = new ArrayList<Component>(2);
        // No entry is added when proposeLayoutSingleSwg declines and returns null.
        SignalPath sp = head.getSwgHead().getSwg();
        JMenuItem mi = getJMenuItemLayoutSingleSwg(lview, sp);
        if (Objects.nonNull(mi))
            spComps.add(setPriority(mi, 550));
        return spComps;
    }

    /***
     * Hilfsmethode aus createPopupMenuComponents: Ermittle eine Liste von
     * signalpaths darunter. Nachher dann natürlich zur generischen
     * Blinkermethode!
     * @param lview      Ursprungsview
     * @param signalpath der Signalpath, falls keiner gefunden wird
     * @param clicked    der angeklickte Knoten
     */

    private List<Component> getSignalpathBlinkComponents(LayoutView lview, SignalPath signalpath, J2DNode clicked) {
        List<Component> componentList = new ArrayList<Component>(2);
        // alle Signalpaths herausfinden, die für diese Auswahl relevant sind- zuerst ganz nach der Vorgabe:
        List<SignalPath> signalpaths = new ArrayList<SignalPath>(2);

        // Stops at the first ancestor that yields any signal paths, so the innermost matching node
        // wins over its parents.
        while (Objects.nonNull(clicked) && signalpaths.isEmpty()) {// Sichergehen, dass der unterste Knoten behandelt
                                                                   // wird
            if (clicked instanceof J2DSwgEdge)
                signalpaths.add(((J2DSwgEdge) clicked).getInstance().getSwg());
            else if (clicked instanceof J2DSwgNode)
                signalpaths.addAll(((J2DSwgNode) clicked).getInstance().streamSignalpaths().collect(Collectors.toList()));
            else if (clicked instanceof J2DCompoundNode)
                signalpaths.addAll(((J2DCompoundNode) clicked).getCompoundNode().streamSignalpaths()
                        .collect(Collectors.toList()));
            clicked = clicked.getSceneGraphParent();
        }
        // Falls kein anderer Signalpath gefunden wird, zumindest den aktuellen einbeziehen:
        if (signalpaths.isEmpty()) {
            signalpaths.add(signalpath);
        }
        // The entry may be null, in which case nothing is added; priority 25 places it apart from
        // the layout entries.
        Optional.ofNullable(SignalPathPopupUtil.getJMenuItemBlink(signalpaths, swgs -> l -> highlight(lview, swgs)))
                .ifPresent(jComponent -> {
                    jComponent.putClientProperty(POPUP_MENU_PRIORITY, 25);
                    componentList.add(jComponent);
                });
        return componentList;
    }

    // Hebt die Signalpaths im aktuellen Layout hervor:
    private void highlight(LayoutView lview, List<SignalPath> swgs) {
        // With no current layout, the highlight call does nothing.
        SwgLayout.SwgSelectionLayout l = lview.getCurrentLayout();
        if (Objects.nonNull(l))
            ShowSignalpathUtil.getInstance().showAllSignalpaths(l.streamSwgNodes(), swgs);
    }

    // Ein oder mehrere Komponenten für einen Edge zusammenbasteln. Passt, wenn er
    // ein Sammel-Edge ist:

    // Herausfinden der relevanten Menüeinträge. Mehrere können das sein:
    //
    // Choix 1: LayoutSwg-Host ohne die Kinder
    // Choix 2: LayoutSwg-Host multi
    private List<JComponent> getMultiplexComponents(LayoutView lview, SwgEdge swgEdge) {
        // Entries are only offered for a host edge that has children; otherwise the list is empty.
        // The two separators bracket the group at the same priority.
        List<JComponent> components = new ArrayList<JComponent>(2);
        if (swgEdge.isHostSwg() && swgEdge.getSwg().getChildCount() > 0) {
            components.add(createSeparator(540));
            // Choix 1: LayoutSwg-Host
            if (proposeLayoutMultiplexAll(lview, swgEdge)) {
                Icon icon = IfcaImg.getIcon(IfcaIconType.SCHEMA, ImgSize.SMALL);
                JMenuItem mi = createJMenuItem(RESOURCE.getString("c0e38f13-1706-4c19-8c16-ec53f8ec93ad"), icon,
                        l -> SignalPathModule.getInstance().layoutSwgHost(lview, swgEdge.getSwg()));
                components.add(setPriority(mi, 540));
            }
            // Choix 2: LayoutSwg-Multi
            Icon icon = IfcaImg.getIcon(IfcaIconType.SCHEMA, ImgSize.SMALL);
            // Unlike the entry above, this passes the edge itself rather than its signal path.
            JMenuItem mi = createJMenuItem(RESOURCE.getString("f1a0362b-4c94-47d9-a4ae-279a7c84c1c5"), icon,
                    l -> SignalPathModule.getInstance().layoutSwgHost(lview, swgEdge));
            components.add(setPriority(mi, 540));
            components.add(createSeparator(540));
        }
        return components;
    }

    private JMenuItem createJMenuItem(String text, Icon icon, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        if (Objects.nonNull(icon))
            item.setIcon(icon);
        item.addActionListener(action);
        return item;
    }

    /**
     * Returns true only if there is a layout with a selection, and no selection entry has the same
     * host id with as many selected children as the host has.
     */
    private boolean proposeLayoutMultiplexAll(LayoutView lview, SwgEdge swgEdge) {
        boolean ret = false;
        // Ist dieser Swg bereits im Layout vorhanden?
        SwgLayout.SwgSelectionLayout layout = lview.getCurrentLayout();
        if ((Objects.nonNull(layout)) && (Objects.nonNull(layout.getSelection())) && (swgEdge.isHostSwg())) {
            SwgSelection sel = layout.getSelection();
            // jetzt die selection durchgehen: was wurde bereits per Multiplex angezeigt?
            ret = !sel.streamSelection().map(so -> so.getSignalpaths()).anyMatch(
                    s -> Objects.nonNull(s.getHost()) && (s.getHost().getId() == swgEdge.getSwg().getId())
                            && (Objects.nonNull(s.getSelectedChildSignalPaths()))
                            && (s.getSelectedChildSignalPaths().size() == swgEdge.getSwg().getChildCount()));
        }
        return ret;
    }

    private JMenuItem getJMenuItemLayoutSingleSwg(LayoutView lview, SignalPath swg) {
        JMenuItem mi = null;
        // Without a current layout, no entry is proposed.
        SwgLayout.SwgSelectionLayout layout = lview.getCurrentLayout();
        SelectedSignalPathObject so = Objects.nonNull(layout) ? proposeLayoutSingleSwg(layout, swg) : null;
        if (Objects.nonNull(so)) {
            mi = createJMenuItem(RESOURCE.getString("9383fa45-d9a0-4e0c-9658-55828b403598"),
                    IfcaImg.getIcon(IfcaIconType.SCHEMA, ImgSize.SMALL),
                    l -> SignalPathModule.getInstance().layoutObject(lview, so));
        }
        return mi;
    }

    // Hat es wirklich Sinn, (zumindest) einen Layout-Swg vorzuschlagen?
    // Vielleicht gibt es den ja schon im Layout und es gibt nur den ersten dort. In dem Falle
    // sollte angeboten werden, bearbeiten zu können!

    private SelectedSignalPathObject proposeLayoutSingleSwg(SwgLayout.SwgSelectionLayout layout, SignalPath swg) {
        SelectedSignalPathObject selObj = null;

        // Vorschlagen, wenn das Layout mehrere Swg-Köpfe enthält:
        boolean prop = layout.getSwgHeads().size() > 1;
        boolean hasSum = false;
        // Selectionobjekt gesetzt?
        if (!prop) {
            // vielleicht ist das gleiche schon vorhanden?
            SwgSelection sel = layout.getSelection();
            if (Objects.nonNull(sel))
                hasSum = sel.streamSelection().map(so -> so.getSignalpaths())
                        .anyMatch(s -> s.getType().equals(SignalpathType.SUM));
            // Davon, dass schon ein Multiplex gesetzt ist, ist der Einzel-Swg ja nicht
            // ausgenommen!
            prop = hasSum;
        }
        if (prop) {
            // Einzelner Swg anzeigen:
            selObj = new SelectedSignalPathObject(swg);
            // hasSum is only computed when there is at most one head. With several heads, the type
            // is therefore always NORMAL.
            if (hasSum && swg.getChildCount() > 0) {
                selObj.getSignalpaths().setType(SignalpathType.HOSTONLY);
                selObj.getSignalpaths().setHost(swg);
            } else if (hasSum && swg.getParent().isPresent()) {
                selObj.getSignalpaths().setType(SignalpathType.SINGLE);
                selObj.getSignalpaths().addSelectedChildSignalPath(swg);
            } else
                selObj.getSignalpaths().setType(SignalpathType.NORMAL);
        }
        return selObj;
    }

    private JComponent createSeparator(int priority) {
        return setPriority(new JSeparator(JSeparator.HORIZONTAL), priority);
    }

    /**
     * Returns the same component, so calls can be chained while the priority client property is
     * set.
     */
    private JComponent setPriority(JComponent component, int priority) {
        component.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, priority);
        return component;
    }

}
