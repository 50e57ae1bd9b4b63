/*
 * Shows PPV layouts in a Java2D view: layouts come from a lazily created PPVLayouter, are loaded
 * into the scene through a PPVLayoutLoader wrapped in an AbstractLayoutLoader, and new selections
 * are handed to PPVSchemaModule for layouting. A HistoryHandler registered with the connection
 * module's data support reacts to changed data by clearing layout history and dropping deleted
 * objects from stored selections; it is taken off in removeNotify and put back in addNotify. One
 * shared listener on PPVLayoutViewOptions and on the layout option panel's options makes
 * OptionsHandler refresh the view on the Swing event thread, refitting when alignment or two-sided
 * ports change. Header and footer text are painted by a HeaderPaintListener, and the fitting
 * rectangle leaves room for them.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.data.Data;
import de.daldavik.core.app.data.DataChangeEvent;
import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.records.DataChangeProgress;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.function.ProxyFunction;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutLoader;
import de.daldavik.infocable.geom.j2d.view.schema.AbstractLayoutView;
import de.daldavik.infocable.geom.j2d.view.schema.DefaultSvgIconHandler;
import de.daldavik.infocable.geom.j2d.view.schema.HeaderHelperUtil;
import de.daldavik.infocable.geom.j2d.view.schema.HeaderPaintListener;
import de.daldavik.infocable.geom.j2d.view.schema.picking.SchemaLayoutViewPicking;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.schema.LayoutHandler;
import de.daldavik.infocable.model.schema.LayoutReplacer;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.schema.j2d.J2DNodeInstanceFactory;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVLayouter;
import de.daldavik.infocable.modules.signalpath.schema.ppv.PPVSchemaModule;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.ViewControlPanel;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model.J2DRootNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVLayout;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVSelection;

import java.awt.Color;
import java.awt.Container;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Abstrakte View für das PPV-Layout. Setzte das Layout um.
 */
public abstract class PPVLayoutView extends AbstractLayoutView<PPVSelection, PPVLayout> {

    /**
     * Bundle found under the package path of PPVSchemaModule plus "/resource"; updateHeaderText
     * reads its header strings from it by key.
     */
    protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PPVSchemaModule.class.getName())
            + "/resource");

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = -5783556948744637007L;
    /**
     * Key under which setBackground stores the current background color in appdata.
     */
    private static final String KEY_BGCOLOR = "BgColor";
    private static final String OPTIONS_KEY = "PPVLView";
    /**
     * Per-view application data named "ppvlayoutview"; setBackground writes the background color
     * into it.
     */
    private final AppData appdata;
    private Layouter<PPVLayout> layouter;
    /**
     * Created lazily in getOptionPanel; it is always non-null whenever propertyChangeListener is
     * non-null, which removeNotify depends on.
     */
    private ViewControlPanel panel = null;
    /**
     * One listener registered on two sources, the view options singleton and the layout option
     * panel's options; non-null means it is registered on both.
     */
    private PropertyChangeListener propertyChangeListener;
    private HistoryHandler historyHandler;
    /**
     * True only between removeNotify and addNotify, so the history handler is added back once and
     * never registered twice.
     */
    private boolean historyHandlerRemoved;

    public PPVLayoutView() {
        super();
        // setBackground checks appdata for null, which covers any call made before this
        // assignment.
        this.appdata = new DefaultAppData("ppvlayoutview");

        initLayoutView();
    }

    private void initLayoutView() {
        setBackground(Color.WHITE);

        headerPaintListener = new HeaderPaintListener();
        addPaintListener(headerPaintListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeNotify() {
        // Both registrations are removed together and the field cleared, so a later getOptionPanel
        // call registers a fresh listener.
        if (Objects.nonNull(propertyChangeListener)) {
            PPVLayoutViewOptions.getInstance().removePropertyChangeListener(propertyChangeListener);
            panel.getLayoutOptionPanel().getOption().removePropertyChangeListener(propertyChangeListener);
            propertyChangeListener = null;
        }
        // The history handler is taken off the shared data support while the view is removed and
        // registered again in addNotify.
        if (Objects.nonNull(historyHandler) && !historyHandlerRemoved) {
            ConnectionModule.getInstance().getConnectionSupport().getDataSupport()
                    .removeDataClient(historyHandler, DataState.Information);
            historyHandlerRemoved = true;
        }
        super.removeNotify();
    }

    /** {@inheritDoc} */
    @Override
    public void addNotify() {
        super.addNotify();
        // On the first addNotify the flag is still false, so the handler registered by
        // createLayoutHandler is not added a second time.
        if (historyHandlerRemoved) {
            ConnectionModule.getInstance().getConnectionSupport().getDataSupport()
                    .addDataClient(historyHandler, DataState.Information);
            historyHandlerRemoved = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void addAddDefaultAwtEventListeners() {
        super.addAddDefaultAwtEventListeners();

        this.addAwtEventListener(new ViewOptionsDialogControlListener<PPVLayoutViewOptions>(this) {
            @Override
            protected PPVLayoutViewOptions createDefaultOptions() {
                // The database is set on the options singleton each time default options are
                // requested, so it matches this view.
                PPVLayoutViewOptions.getInstance().setDatabase(PPVLayoutView.this.getDatabase());
                return PPVLayoutViewOptions.getInstance();
            }

            public Container getOptionPanel() {
                if (Objects.isNull(panel)) {
                    panel = new ViewControlPanel();
                }
                // The listener is created only once per attachment; without this check reopening
                // the panel would stack duplicate registrations.
                if (Objects.isNull(propertyChangeListener)) {
                    OptionsHandler handler = new OptionsHandler();

                    // Events from either option source end up in layoutViewOptionChanged, which
                    // defers the refresh to the event thread.
                    propertyChangeListener = l -> handler.layoutViewOptionChanged();
                    PPVLayoutViewOptions.getInstance().addPropertyChangeListener(propertyChangeListener);
                    panel.getLayoutOptionPanel().getOption().addPropertyChangeListener(propertyChangeListener);
                }
                return panel.getContainer();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    protected Layouter<PPVLayout> getLayouter() {
        // One PPVLayouter per view, created on first use.
        if (this.layouter == null) {
            this.layouter = new PPVLayouter();
        }
        return this.layouter;
    }

    /** {@inheritDoc} */
    @Override
    protected UserModelLoaderListener2D createLayoutLoader() {
        PPVLayoutLoader multiLoader = new PPVLayoutLoader();
        multiLoader.setIconHandler(DefaultSvgIconHandler.getInstance());
        // The wrapper binds the PPV loader to this view; icons come from the shared
        // DefaultSvgIconHandler instance.
        return new AbstractLayoutLoader<>(this, multiLoader);
    }

    /** {@inheritDoc} */
    @Override
    protected LayoutHandler<PPVSelection, PPVLayout> createLayoutHandler() {
        final LayoutHandler<PPVSelection, PPVLayout> layoutHandler = super.createLayoutHandler();

        // Registered for the Information state; removeNotify and addNotify take it off and put it
        // back with the same state.
        historyHandler = new HistoryHandler();
        ConnectionModule.getInstance().getConnectionSupport().getDataSupport()
                .addDataClient(historyHandler, DataState.Information);

        return layoutHandler;
    }

    /** {@inheritDoc} */
    @Override
    public void interruptLayouting() {
        PPVSchemaModule.getInstance().stopPPVLayout();
    }

    /** {@inheritDoc} */
    @Override
    public void layoutSelection(PPVSelection selection) {
        PPVSchemaModule.getInstance().layoutPPVSelection(this, selection);
    }

    /** {@inheritDoc} */
    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);

        if (this.appdata != null) {
            this.appdata.setColor(KEY_BGCOLOR, bg);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Rectangle2D getFittingRectangle() {
        Rectangle2D rect = super.getFittingRectangle();

        // The header height and a fixed 25-pixel footer are cut from the rectangle: with a height
        // of 600 and a header of 40, y moves down by 40 and the height becomes 535.
        double headerHeight = this.headerPaintListener.getHeaderHeight();
        double footerHeight = 25;
        double newHeight = rect.getHeight() - (headerHeight + footerHeight);

        // If the header and footer use up the whole height (for example a height of 60 with a
        // header of 40), the rectangle is returned unchanged.
        if (newHeight > 0) {
            rect.setRect(rect.getX(), rect.getY() + headerHeight, rect.getWidth(), newHeight);
        }
        return rect;
    }

    /** {@inheritDoc} */
    @Override
    protected void goTo(Point3d modelPoint, J2DNode node) {
        // A root node is passed on as null, so the superclass navigates by the model point alone.
        if (node instanceof J2DRootNode) {
            node = null;
        }
        super.goTo(modelPoint, node);
    }

    @Override
    protected J2DPicking createDefaultJ2DPicking() {
        SchemaLayoutViewPicking j2DLayoutViewPicking = new SchemaLayoutViewPicking(this);
        j2DLayoutViewPicking.setProxyFunction(getPickingProxyFunction());
        return j2DLayoutViewPicking;
    }

    // Picks the enclosing port node instead of its child
    private ProxyFunction<J2DNode> getPickingProxyFunction() {
        return given -> {
            J2DNode j2DNode = given;
            // When a picked node sits directly inside a port node, the port node is returned, so
            // picking a child selects the whole port.
            if (j2DNode != null && j2DNode.getSceneGraphParent() instanceof J2DNodeInstanceFactory.J2DPortNode) {
                return j2DNode.getSceneGraphParent();
            }

            return j2DNode;
        };
    }

    /** {@inheritDoc} */
    @Override
    public void updateHeaderText() {
        String noSignalPath = RESOURCE.getString("3ef7723a-a058-4a62-b17f-5dae4ccddbf6");
        String searchingForSignalPath = RESOURCE.getString("99bb7b8d-d07f-4ffd-a626-91ff69ce74b0");
        String signalweganzeige = RESOURCE.getString("e7b4a171-f853-46fc-af87-da3f02bca90a");
        // True only when a current layout exists, has a selection and holds at least one graph;
        // HeaderHelperUtil uses it to pick the header lines.
        boolean lgraphCreated = lgraphCreated();

        List<String[]> sList = HeaderHelperUtil.help(noSignalPath, searchingForSignalPath, this, lgraphCreated);

        this.headerPaintListener.setHeaderText(signalweganzeige, sList);
        // The footer repeats the title string used for the header.
        this.headerPaintListener.setFooterText(signalweganzeige);
    }

    private boolean lgraphCreated() {
        PPVLayout curLayout = getCurrentLayout();
        return curLayout != null && curLayout.getSelection() != null && curLayout.getGraphs().size() > 0;
    }

    private class HistoryHandler extends LayoutReplacer<PPVSelection, PPVLayout> implements DataClient<IfcaData> {

        /** {@inheritDoc} */
        @Override
        protected PPVLayout createDummyLayout(PPVSelection selection) {
            return new DummyLayout(selection);
        }

        /** {@inheritDoc} */
        @Override
        protected boolean canHaveLayout(PPVSelection selection) {
            // A selection without any objects gets no layout.
            return selection.streamObjects().count() > 0;
        }

        /** {@inheritDoc} */
        @Override
        protected void doLayout(PPVSelection selection, PPVLayout layout) {
            //== Aktualisiere Selection ==//
            if (Objects.nonNull(selection)) {
                // A selection takes precedence: it is sent through PPVSchemaModule for a new
                // layout run; otherwise a stored layout is set directly, and with neither the view
                // is cleared.
                layoutSelection(selection);

            } else if (Objects.nonNull(layout)) {
                setNewLayout(layout, false);

            } else {
                setNewLayout(null, false);
            }
        }

        /** {@inheritDoc} */
        @Override
        protected boolean removeNetObject(PPVSelection selection, Object no) {
            // Only the first object equal to no is removed; the selection is opened around the
            // removal and closed again afterwards, and the result reports whether anything was
            // found.
            Optional<NetObject> oso = selection.streamObjects().filter(s -> s.equals(no)).findFirst();
            boolean clear = oso.isPresent();
            if (clear) {
                selection.setClosed(false);
                selection.removeObject(oso.get());
                selection.setClosed(true);
            }

            return clear;
        }

        public void dataIsChanging(DataChangeEvent<IfcaData> dataChangeEvent) {
            // Only events that have reached the Changed progress are handled; earlier progress
            // stages are ignored.
            if (dataChangeEvent.getProgress() == DataChangeProgress.Changed) {
                connectionChanged(dataChangeEvent.getData());
            }
        }

        private void connectionChanged(Collection<IfcaData> changes) {
            //==clear Historie==//
            boolean clear = changes.stream().map(Data::getData)
                    .anyMatch(netObject -> netObject instanceof SignalPath || netObject instanceof Ppv);

            //== search deleted NetObjects ==//
            List<NetObject> deletedObjects = getDeletedNetObjects(changes);

            // The inherited clear receives the view's layout handler, the flag and the objects
            // deleted in this change.
            clear(PPVLayoutView.this.getLayoutHandler(), clear, deletedObjects);
        }

        private List<NetObject> getDeletedNetObjects(Collection<IfcaData> changedIfcaData) {
            // Only data whose current state is Deleted is collected, mapped to its underlying
            // object.
            return changedIfcaData.stream().filter(d -> d.getCurrentDataState() == DataState.Deleted)
                    .map(Data::getData).collect(Collectors.toList());
        }
    }

    /**
     * Ein Dummy-Layouts, das allein das Speichern und Zurückspringen in der View verwaltet.
     */
    public static class DummyLayout extends PPVLayout {

        /**
         * Konstruktor.
         *
         * @param sel
         *            die Selection
         */
        protected DummyLayout(PPVSelection sel) {
            // The second constructor argument is null; hasLayout still returns true, so the layout
            // counts as present without any content of its own.
            super(sel, null);
        }

        /** {@inheritDoc} */
        @Override
        public boolean hasLayout() {
            return true;
        }
    }

    /**
     * Verwaltet die Options-Änderungen.
     */
    private class OptionsHandler {

        private PPVLayoutOptions options;

        public OptionsHandler() {
            // A copy is kept so that the next change can be compared against the previous values
            // instead of the live option object.
            options = PPVLayoutOptionsPanel.getInstance().getOption().getCopy();
        }

        private void layoutOptionsChanged() {
            PPVLayoutOptions oldValue = options;
            options = PPVLayoutOptionsPanel.getInstance().getOption().getCopy();
            // Fitting is needed only for structural changes: switching left-right alignment from
            // true to false refits, while changing only the node width refreshes without
            // refitting.
            boolean doFitting = needFitting(oldValue, options);

            refresh(doFitting);
        }

        private boolean needFitting(PPVLayoutOptions oldValue, PPVLayoutOptions newValue) {
            // With a missing snapshot on either side no comparison is possible, so no fitting is
            // requested.
            if (Objects.isNull(oldValue)) {
                return false;
            }

            if (Objects.isNull(newValue)) {
                return false;
            }

            return isAlignmentChanged(oldValue, newValue) || isPortTwoSidedChanged(oldValue, newValue);
        }

        private boolean isAlignmentChanged(PPVLayoutOptions oldValue, PPVLayoutOptions newValue) {
            return oldValue.getAlignmentOptions().isLeftRight() != newValue.getAlignmentOptions().isLeftRight();
        }

        private boolean isPortTwoSidedChanged(PPVLayoutOptions oldValue, PPVLayoutOptions newValue) {
            return oldValue.getPortOptions().isTwoSided() != newValue.getPortOptions().isTwoSided();
        }

        private void layoutViewOptionChanged() {
            // Options may change outside the event thread; invokeLater runs the comparison and
            // refresh on the Swing event thread after the firing listener returns.
            SwingUtilities.invokeLater(this::layoutOptionsChanged);
        }
    }
}
