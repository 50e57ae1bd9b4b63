/*
 * Builds the connection tab of the main window's ribbon and wires each button to the dialog,
 * handler or option page it drives. install makes the connection support, registers it with the
 * connection module and then constructs the task, whose constructor fills a working band and an
 * options band. One ConnectOptions object from the support is handed to most connection dialogs
 * and is also shown as an option page. Most dialogs are made lazily on first use and then reused,
 * and each registers one planning listener on the database. Selection-dependent actions read the
 * views' current selection when clicked, not when the tab is built.
 */
package de.daldavik.infocable.modules.connections;

import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.records.KabelVerlegen;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.modules.IfcaMainWindow;
import de.daldavik.infocable.modules.connections.device_connect.DeviceConnect;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.kabelauflegen.Kabelauflegen;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanel;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.PatchSimple;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;
import de.daldavik.infocable.modules.connections.state.ActiveState;
import de.daldavik.infocable.modules.connections.state.StateCheckAction;
import de.daldavik.infocable.modules.infocable.AllowanceOptionPane;
import de.daldavik.infocable.modules.infocable.UniqueNameOptionPane;
import de.daldavik.infocable.modules.route.cable.Route;
import de.daldavik.infocable.modules.route.cable.model.RouteData;
import de.daldavik.infocable.modules.route.cable.model.RouteResults;
import de.daldavik.infocable.modules.route.cable.model.RouteResultsStatus;
import de.daldavik.infocable.modules.route.cable.res.RouteResourceUtil;
import de.daldavik.infocable.modules.route.cable.ui.RouteLengthDialog;
import de.daldavik.infocable.modules.route.cable.ui.ShowRoute;
import de.daldavik.infocable.modules.route.cable.ui.ShowRouteLengthListener;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JOptionPane;

/**
 * The connection task of the main window: the dialogs to patch, connect devices, terminate,
 * multiplex and disconnect cables, the route of a cable over the cable tray nodes selected in the
 * views, the active state and the connection option pages. The dialogs get their ribbon action and
 * the main window's status bar; a toggle button shows its dialog while it is selected.
 */
public class ConnectionRibbonTask extends RibbonTask {

    private static final long serialVersionUID = 1L;

    private ConnectionRibbonTask(IfcaMainWindow window, ConnectionSupportImpl support, RibbonStatusbar statusbar) {
        super(ConnectionModule.RESOURCE.getString("52b5af3c-fe3f-4650-9ab7-8179157ba128"));
        IfcaDatabase db = window.getIfcaDatabase();
        ConnectOptions options = support.getPatchOptions();
        // The first band is named after the task itself; the options band is added later under a
        // name of its own.
        RibbonBand rb = getBand(getName(), true);

        RibbonAction patch = IfcaMainWindow.createRibbonAction(ConnectionModule.RESOURCE.getString("7d418127-e6fc-45ab-b273-f5370d40691d"), IconName.PATCHDIALOG);
        // The supplier runs only on the first selection, so the PatchDialog and its planning
        // listener are created once; later selections reopen the same dialog with the current
        // selection.
        rb.add(createToggleButton(patch, () -> {
            PatchDialog dialog = new PatchDialog(window, Optional.of(statusbar), patch);
            dialog.setPatchOptions(options);
            addPlanningListener(db, dialog.getPlanningListener());
            return dialog;
        }, dialog -> dialog.openDialog(getSelectedNetObject())));

        RibbonAction patchSimple = IfcaMainWindow.createRibbonAction(ConnectionModule.RESOURCE.getString("d39b5f3e-9244-4279-be25-b196a7f07195"), IconName.PATCHSIMPLE);
        // PatchSimple is constructed and not kept here; it receives the action, and the plain
        // toggle button added below gets no item listener in this class.
        new PatchSimple(window, statusbar, patchSimple, options);
        rb.add(new RibbonToggleButton(patchSimple));

        // The bundle base name is built inline the same way getBundle does it: the package path of
        // DeviceConnect followed by "/deviceConnect".
        ResourceBundle deviceConnect = ResourceBundle.getBundle(FileUtil.getPackagePath(DeviceConnect.class.getName()) + "/deviceConnect");
        RibbonAction device = IfcaMainWindow.createRibbonAction(deviceConnect.getString("f22da04e-8e28-45ea-98a7-bea7c4cae6ad"), IconName.CONNECTDEVICE);
        new DeviceConnect(window, statusbar, device, options);
        rb.add(new RibbonToggleButton(device));
        RibbonAction wlan = IfcaMainWindow.createRibbonAction(deviceConnect.getString("9afb603a-c869-4fb7-bdf6-70a8195bcaaf"), IconName.CONNECTWLANDEVICE);
        // A second DeviceConnect shares the options and status bar but gets its own action, the
        // WLAN icon and an extra true argument.
        new DeviceConnect(window, statusbar, wlan, options, true);
        rb.add(new RibbonToggleButton(wlan));

        // A one-element array lets the listener assign the dialog, because a lambda may only
        // capture effectively final locals; the first click creates PatchAs and adds its planning
        // listener, and later clicks reuse it.
        PatchAs[] patchAs = new PatchAs[1];
        RibbonAction patchAsAction = IfcaMainWindow.createRibbonAction(getBundle(PatchAs.class, "patchas").getString("d9300121-66be-4068-8703-75f826c558ff"), IconName.PATCH);
        patchAsAction.addActionListener(e -> {
            if (patchAs[0] == null) {
                patchAs[0] = new PatchAs(window);
                patchAs[0].setPatchOptions(options);
                addPlanningListener(db, patchAs[0]);
            }
            patchAs[0].openDialog(getSelectedNetObject());
        });
        // A plain button rather than a toggle, so nothing closes this dialog from the ribbon.
        rb.add(new RibbonButton(patchAsAction));

        RibbonAction mux = IfcaMainWindow.createRibbonAction(getBundle(MuxPatchen.class, "muxpatch").getString("2dc97a16-d571-4ad2-9cbd-bcc6fb906701"), IconName.MUXPATCH);
        rb.add(createToggleButton(mux, () -> {
            MuxPatchen dialog = new MuxPatchen(window, Optional.of(statusbar), mux);
            dialog.setPatchOptions(options);
            addPlanningListener(db, dialog);
            return dialog;
        }, MuxPatchen::openDialog));

        RibbonAction ka = IfcaMainWindow.createRibbonAction(getBundle(Kabelauflegen.class, "kabelauflegen").getString("74fc14c1-b627-470f-b6d3-f9f023651966"), IconName.KABELAUFLEGEN);
        rb.add(createToggleButton(ka, () -> {
            Kabelauflegen dialog = new Kabelauflegen(window, Optional.of(statusbar), ka);
            dialog.setPatchOptions(options);
            addPlanningListener(db, dialog.getPlanningHandler());
            return dialog;
        }, dialog -> dialog.openDialog(getSelectedNetObject())));

        // The disconnect action picks the cables and ports in the views; the dialog shows the picked ones.
        // Its options are those of the connection options page, which take the store chosen in the dialog.
        RibbonAction dc = IfcaMainWindow.createRibbonAction(getBundle(Disconnect.class, "disconnect").getString("c2f33909-5ec7-4844-bc60-c53d2f64ff12"), IconName.DISCONNECT);
        // Created eagerly, unlike the toggle dialogs, so its planning listener is registered as
        // soon as the tab is built.
        Disconnect disconnect = new Disconnect(window, statusbar, false);
        // A separate options object from the shared ConnectOptions; the same instance is later
        // offered as an option page.
        ConnectOptionsPanel connectOptions = new ConnectOptionsPanel();
        disconnect.setPatchOptions(connectOptions);
        disconnect.createSelectionHandler(dc);
        addPlanningListener(db, disconnect);
        // The toggle button gets no item listener here; the action is wired to Disconnect by the
        // selection handler created just above.
        rb.add(new RibbonToggleButton(dc));

        RibbonAction route = IfcaMainWindow.createRibbonAction(RouteResourceUtil.getString("6c1eb41e-b2b9-47b8-9ad4-5f095de10c7a"), IconName.ROUTE);
        // The route is computed from the selection present at the moment of the click.
        route.addActionListener(e -> showRoute(window, statusbar));
        rb.add(new RibbonButton(route));

        RibbonBand ob = getBand(ConnectionModule.RESOURCE.getString("6a194739-dd79-463a-ae7a-3e5dc2508d40"), true);
        RibbonAction state = IfcaMainWindow.createRibbonAction(getBundle(ActiveState.class, "state").getString("4a8bd026-b176-4593-af7f-322701f94ec4"), IconName.STATUS);
        state.addActionListener(e -> {
            // A new ActiveState is made on every click. Its check action is read once setVisible
            // returns, and only SESSION calls setStateValues on the shared options.
            ActiveState activeState = new ActiveState(window);
            activeState.setVisible(true);
            if (activeState.getCheckAction() == StateCheckAction.SESSION) {
                options.setStateValues();
            }
        });
        ob.add(new RibbonButton(state));
        // The cast needs the support's ConnectOptions to implement ConfigOptionPane, or building
        // the tab throws ClassCastException.
        ob.add(createOptionButton(window, ConnectionModule.RESOURCE.getString("740a7f49-d4b8-48af-a54e-383a6f03a7f2"), (ConfigOptionPane) options));
        ob.add(createOptionButton(window, ConnectionModule.RESOURCE.getString("ea87e4bf-6408-47dd-a9fb-e8be9d31389d"), connectOptions));
        // A null name makes createOptionButton take the title from the pane's own name.
        ob.add(createOptionButton(window, null, AllowanceOptionPane.getInstance(db)));
        ob.add(createOptionButton(window, null, new UniqueNameOptionPane(db)));
    }

    /**
     * Adds the connection task to the main window's ribbon; the connection module gets its support
     * first.
     */
    public static void install(IfcaMainWindow window) {
        // The cast requires the window's status bar to be a RibbonStatusbar.
        RibbonStatusbar statusbar = (RibbonStatusbar) window.getStatusbar();
        ConnectionSupportImpl support = new ConnectionSupportImpl(window.getIfcaDatabase(), statusbar);
        // The support is registered on the module before the task is built, and the same support
        // object is passed to the constructor.
        ConnectionModule.getInstance().setConnectionSupport(support);
        ConnectionRibbonTask task = new ConnectionRibbonTask(window, support, statusbar);
        // The tab title is the task name that the constructor got from the resource bundle.
        window.getRibbon().addTab(task.getName(), task);
    }

    private static ResourceBundle getBundle(Class<?> clazz, String name) {
        // The base name is FileUtil's package path of the class, a slash and the given name, so
        // the properties must be found under that path.
        return ResourceBundle.getBundle(FileUtil.getPackagePath(clazz.getName()) + "/" + name);
    }

    /**
     * A toggle button whose selection opens the dialog of the supplier, made on the first
     * selection; deselecting it closes the dialog the way its close box does. The dialogs deselect
     * the action themselves when they are closed or hidden by another connection dialog.
     */
    private static <W extends Window> RibbonToggleButton createToggleButton(RibbonAction action, Supplier<W> supplier, Consumer<W> opener) {
        // The reference holds the single dialog for this button. updateAndGet calls the supplier
        // only while it is still null, so every later selection passes the same window to the
        // opener.
        AtomicReference<W> dialog = new AtomicReference<>();
        action.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                opener.accept(dialog.updateAndGet(d -> d == null ? supplier.get() : d));
            } else if (dialog.get() != null && dialog.get().isShowing()) {
                dialog.get().dispatchEvent(new WindowEvent(dialog.get(), WindowEvent.WINDOW_CLOSING));
            }
        });
        return new RibbonToggleButton(action);
    }

    private static void addPlanningListener(IfcaDatabase db, PlanningListener listener) {
        // Only PROPERTY_PLANNING events are forwarded, and their old and new values are ignored.
        // Each call adds another listener, so a dialog registered twice would be notified twice.
        db.addPropertyChangeListener(IfcaDatabase.PROPERTY_PLANNING, e -> listener.planningChanged());
    }

    /**
     * The first object selected in the views, with which a dialog opens, or null.
     */
    private static NetObject getSelectedNetObject() {
        // Scene objects without a net object are skipped. The order of getAllSelectedSceneObjects
        // decides which one counts as first, and an empty selection gives null.
        return ConnectionModule.getInstance().getAllSelectedSceneObjects().stream().map(SceneObjectWizard::getNetObject)
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * A button showing the option page; OK keeps its values, else they are dropped. A page without
     * a name of its own is titled with the given one.
     */
    private static RibbonButton createOptionButton(Window owner, String name, ConfigOptionPane pane) {
        // The pane's getName is evaluated only when no name is given.
        String title = Objects.requireNonNullElseGet(name, pane::getName);
        RibbonAction action = IfcaMainWindow.createRibbonAction(title, IconName.PREFERENCES);
        action.addActionListener(e -> {
            // Closing the dialog with its close box returns CLOSED_OPTION, which takes the cancel
            // branch like the Cancel button.
            if (JOptionPane.showConfirmDialog(owner, pane.getPane(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                pane.apply();
            } else {
                pane.cancel();
            }
        });
        return new RibbonButton(action);
    }

    /**
     * Routes a cable over the cable trays from the first to the last cable tray node selected in the
     * views, through the ones between: the route is shown with its length, which the user may
     * lengthen and confirm into the status bar; a route that fails shows the edges at fault.
     */
    private static void showRoute(IfcaMainWindow window, RibbonStatusbar statusbar) {
        // Only cable tray nodes among the selected scene objects are kept. With one node selected
        // the size is 1, so the message is shown and nothing is routed.
        List<Tkn> nodes = new ArrayList<>(SceneObjectWizard.getInstanceObjects(ConnectionModule.getInstance().getAllSelectedSceneObjects(), Tkn.class));
        if (nodes.size() < 2) {
            ConnectionModule.getInstance().showMsgNoView(window);
            return;
        }
        // The node list is wrapped by List.of into a one-element list, and the view cursor is
        // driven through Route's setViewCursor during routing.
        RouteResults rr = Route.getInstance().route(Route.getInstance()::setViewCursor, new RouteData(window.getIfcaDatabase(),
                KabelVerlegen.Automatisch, true, true, false, 0., new Use[0], List.of(nodes), 0L, null, null), null);
        // The last target is the end of the route; for targets A, B, C that is C. An empty target
        // list gives null.
        CTVertex target = rr.getTargets().isEmpty() ? null : rr.getTargets().get(rr.getTargets().size() - 1);
        // Cancelling leaves the status bar unchanged; applying writes the confirmed length.
        ShowRouteLengthListener listener = new ShowRouteLengthListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void apply(CTVertex vertex, double length) {
                // The length is formatted to two decimals in the default locale, so 12.345 becomes
                // "12.35", or "12,35" under a comma-decimal locale.
                statusbar.setStatusTextAndIcon(String.format("%.2f", length), IfcaImg.getIcon(IconName.CABLELENGTH, ImgSize.SMALL));
            }
        };
        // The length dialog needs both a successful status and a target. Otherwise the root ids of
        // the faulty edges are shown with the status name as text.
        if (rr.getStatus() == RouteResultsStatus.RR_SUCCESS && target != null) {
            new RouteLengthDialog(window, AllowanceOptions.getInstance(), listener).showRequiredLengthAndRoute(rr.getRootEdges(target), target, rr.getLength(target));
        } else {
            new ShowRoute(window, listener).showRoute(rr.getCorruptEdges().stream().map(edge -> edge.getRoot_id()).toList(), rr.getStatus().name());
        }
    }
}
