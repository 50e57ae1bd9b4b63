/*
 * Handles signalpath merging when patch ports are connected. An AutomaticMerger is tried first,
 * unless the direction is HAND, and its status is reported to the connection listener. On
 * MANUAL_MERGE, same-named existing signalpaths of both sides are paired, the listener is told
 * that user interaction starts, and the patch data is laid out in a MergeDialog. The dialog, its
 * SpMergeSupport and its layout view are built on the first manual merge and reused afterwards.
 */
package de.daldavik.infocable.modules.connections.signalpaths;

import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.connections.connect.Connection;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.AutomaticMerger;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.PatchDataController;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.SignalpathActionListener;
import de.daldavik.infocable.modules.connections.signalpaths.gui.MergeDialog;
import de.daldavik.infocable.modules.connections.signalpaths.gui.PatchDataTableComponent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.SignalpathPatchUI;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpathComparator;
import de.daldavik.infocable.modules.connections.signalpaths.layout.view.J2DSpEdgeFactory;
import de.daldavik.infocable.modules.connections.signalpaths.layout.view.SpMergeLayoutView;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSPComparator;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSPComparator;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;
import de.daldavik.infocable.modules.schema.j2d.ColorSchemes;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;
import de.daldavik.infocable.modules.signalpath.schema.options.AlignmentOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.EdgeOptionsPPV;
import de.daldavik.infocable.modules.signalpath.schema.options.PPVLayoutOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.gui.PPVLayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.util.PortComparator;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * Manages the merge of signalpaths between connected {@code Ppv}s.
 *
 */
public class SignalpathMerger {

    /**
     * Returned by the merge layout view's getDatabase override.
     */
    private final IfcaDatabase database;
    private final AutomaticMerger automaticMerger;
    /**
     * Both stay null until the first manual merge builds them in getMergeDialog. support is also
     * read by the view's refresh, the hide handler and the action listeners.
     */
    private SpMergeSupport support;
    private MergeDialog mergeDialog;

    /**
     * Constructs a new instance of this class for the given database and
     * {@link SignalpathCreator}
     *
     * @param database the database
     * @param creator the signalpath creator
     */
    public SignalpathMerger(IfcaDatabase database, SignalpathCreator creator) {
        this.database = database;
        this.automaticMerger = new AutomaticMerger(creator);
    }

    /**
     * Tries to merge the signalpaths of the given patch data automatically and
     * opens the merge dialog if a manual merge is required.
     *
     * @param parent the parent component
     * @param patchData patch data
     * @param mergeListener ConnectionListener
     * @param connDir the direction
     * @param createNSignalpaths true if a new signalpath shall be created for
     * each single end
     * @param existing1n true if an existing 1:n connection is extended
     */
    public void mergeSignalpaths(Component parent, SignalpathPatchData patchData, Connection.ConnectionListener mergeListener, ConnDir connDir, boolean createNSignalpaths, boolean existing1n) {

        // HAND skips the automatic attempt and goes straight to the dialog. Otherwise LEFT becomes
        // dirLeft=true and any other direction becomes false.
        AutomaticMerger.MergeStatus status = connDir.equals(ConnDir.HAND) ? AutomaticMerger.MergeStatus.MANUAL_MERGE
                : automaticMerger.merge(patchData, connDir.equals(ConnDir.LEFT), createNSignalpaths, existing1n);

        // Each outcome is reported to the listener: CANCELED as canceled, MERGED as connected, and
        // MANUAL_MERGE through mergeManually, which calls userInteractionStarted before laying out
        // the dialog.
        switch (status) {
            case CANCELED:
                mergeListener.canceled();
                break;
            case MERGED:
                mergeListener.connected();
                break;
            case MANUAL_MERGE:
                mergeManually(parent, patchData, mergeListener, createNSignalpaths);
                break;
            default:
                mergeListener.canceled();
                break;
        }
    }

    private void mergeManually(Component parent, SignalpathPatchData patchData, Connection.ConnectionListener mergeListener, boolean createNSignalpaths) {

        PatchDataController controller = PatchDataController.getInstance();

        // Before the dialog opens, each left-side existing signalpath is paired with every
        // right-side one that is a different object with the same name. Each pair goes to
        // replaceSignalpath as (left, right). For example, two distinct paths both named SP1, one
        // on each side, yield one replacement call.
        getExistingSignalpaths(patchData, true)
                .forEach(left -> {
                    getExistingSignalpaths(patchData, false).stream()
                            .filter(right -> !right.getExisting().equals(left.getExisting()) && right.getExisting().getName().equals(left.getExisting().getName()))
                            .forEach(right -> {
                                controller.replaceSignalpath(patchData, left, right);
                            });
                });
        mergeListener.userInteractionStarted();

        // The createNSignalpaths option is passed on to the dialog, so the manual merge sees the
        // same setting as the automatic attempt.
        getMergeDialog(parent).doLayout(patchData, mergeListener, createNSignalpaths);
    }

    /**
     * Flattens the per-port map of existing signalpaths of one side into a set. A path reachable
     * from several patch ports therefore counts once, by the equals of ExistingSignalpath.
     */
    private Collection<ExistingSignalpath> getExistingSignalpaths(SignalpathPatchData patchData, boolean left) {
        return patchData.streamPatchPorts(left)
                .flatMap(p -> PatchDataUtil.getExistingSignalpaths(patchData, p.getPort()).values().stream())
                .flatMap(v -> v.stream())
                .collect(Collectors.toSet());
    }

    private MergeDialog getMergeDialog(Component parent) {

        // Built once and reused. The parent component is only used on this first call; later calls
        // with another parent get the existing dialog.
        if (mergeDialog == null) {

            SignalpathPatchUI ui = new SignalpathPatchUI(new ColorSchemes.LightPPVColorScheme(true));
            RenameableSPComparator rComp = new RenameableSPComparator(false, RenameableSPComparator.CompareOldNew.OLD_FIRST);
            ExistingSPComparator eComp = new ExistingSPComparator(false, rComp);

            PPVLayoutOptions o = createLayoutOptions();
            // The view subclass wires the layout to this merger: getDatabase returns the merger's
            // database, and refreshLayouts defers support.refresh to the Swing event thread via
            // invokeLater. Because support is assigned only after the view is built, the field is
            // read when the task runs.
            SpMergeLayoutView view = new SpMergeLayoutView(new J2DSpEdgeFactory<>(true, eComp, rComp, ui), o) {

                private static final long serialVersionUID = -2907993316644654959L;

                @Override
                public IfcaDatabase getDatabase() {
                    return SignalpathMerger.this.database;
                }

                @Override
                public void refreshLayouts() {
                   SwingUtilities.invokeLater(() -> SignalpathMerger.this.support.refresh());
                }

                @Override
                protected UserModelLoaderListener2D getDocumentModelListener() {
                    return super.getDocumentModelListener();
                }

                @Override
                public void updateHeaderText() {
                }
            };

            // The table comparator reuses the same existing and renameable comparators as the edge
            // factory, so graph and table are built with the same comparators.
            TableSignalpathComparator tComp = new TableSignalpathComparator(new PortComparator(), eComp, rComp);

            // support is assigned here, before the hide handler and the refresh callback that read
            // the field are registered.
            support = new SpMergeSupport(view, new PatchDataTableComponent(tComp, tComp, ui));

            mergeDialog = new MergeDialog(parent, support, getSignalpathCreator());

            mergeDialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    support.stopSelectionHandler();
                }
            });

            // Shared callback that refreshes the support after an action; ofNullable skips the
            // refresh while the field is null.
            SignalpathActionListener.Listener dl = (s, d) -> Optional.ofNullable(support).ifPresent(sup -> sup.refresh());

            // The RESET, NEW and SHIFT action listeners are each registered for their own event
            // type, and each carries the same refresh callback.
            SignalpathActionListener l = new SignalpathActionListener.ResetListener();
            l.addListener(dl);
            mergeDialog.addListener(SignalpathActionEvent.Type.RESET, l);

            l = new SignalpathActionListener.NewSignalpathListener();
            l.addListener(dl);
            mergeDialog.addListener(SignalpathActionEvent.Type.NEW, l);

            l = new SignalpathActionListener.ShiftActionListener();
            l.addListener(dl);
            mergeDialog.addListener(SignalpathActionEvent.Type.SHIFT, l);

        }
        return mergeDialog;
    }

    /**
     * Exposes the creator held by the automatic merger, which is also handed to the merge dialog.
     */
    public SignalpathCreator getSignalpathCreator() {
        return automaticMerger.getSignalpathCreator();
    }

    /**
     * Derives merge-specific layout options from the global PPV layout panel. The edge options
     * come from getCopy and get variable label sides with labels at the end. The node options are
     * passed through as the same object.
     */
    private PPVLayoutOptions createLayoutOptions() {

        PPVLayoutOptions schemaOptions = PPVLayoutOptionsPanel.getInstance().getOption();

        EdgeOptionsPPV edgeOptions = schemaOptions.getEdgeOptions().getCopy();

        edgeOptions.setLabelSideHeuristic(DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE);
        edgeOptions.setLabelSide(SideLabel.LabelPosition.END);

        // These two listeners forward later changes of edge length and label alignment from the
        // panel's edge options to edgeOptions.
        schemaOptions.getEdgeOptions().addPropertyChangeListener("edgeLength", e -> edgeOptions.setEdgeLength(schemaOptions.getEdgeOptions().getEdgeLength()));
        schemaOptions.getEdgeOptions().addPropertyChangeListener("edgeLabelAlignment", e -> edgeOptions.setEdgeLabelOrientation(schemaOptions.getEdgeOptions().getEdgeLabelOrientation()));

        return new PPVLayoutOptions(schemaOptions.getNodeOptions(), new AlignmentOptions(true), edgeOptions, new PPVLayoutOptions.PortOptions(true, DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE));
    }

}
