/*
 * Lets the user pick a host signal path by choosing one end port, on side 0 or side 1, from a rack
 * scene view, from the tree or from the building port dialog. Each of these routes sets the
 * selection side in the shared MuxPatchData and hands the chosen PortInstance to initSwgHost.
 * initSwgHost finds the signal paths through that port, lets the user choose one when there are
 * several, and checks that the port is a signal end. It then looks up the opposite end and stores
 * both ports, their root instances and the path, firing a host-ports change only when a port
 * differs. The panel is built either as SMALL/BIG cards with show/hide buttons or as a collapsible
 * titled pane, and the open or closed state is kept in app data.
 */
package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.filter.ObservableFilterListener;
import de.daldavik.core.ui.image.DefaultResizableIcon;
import de.daldavik.core.ui.pane.CollapsibleState;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.ui.ribbon.Ribbon;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.event.PatchenImpl;
import de.daldavik.infocable.modules.connections.gui.util.CardUtil;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.muxpatch.db.MuxPatchMethods;
import de.daldavik.infocable.modules.connections.muxpatch.model.GAuswahl;
import de.daldavik.infocable.modules.connections.muxpatch.model.MuxPatchData;
import de.daldavik.infocable.modules.connections.patch.view.SimpleSelectionlDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Panel for selecting the host signal path by one of its end ports,
 *  chosen from a rack view, from the tree or from the building port dialog.
 *
 *  Keeps both host ports, their root instances and the host signal path
 *  in the MuxPatchData and informs it when the host ports change.
 */
public class HostSignalweg extends JPanel implements PatchenImpl
{
    private static final long serialVersionUID = 8379477099722201358L;
    /**
     * Built from the package path of MuxPatchen plus "/muxpatch"; every visible text and tooltip
     * in this panel is looked up by key from this bundle.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle( FileUtil.getPackagePath(MuxPatchen.class.getName())+"/muxpatch");

    /**
     * Icon keys passed to ConnectionSupport.getIcon; each icon is fetched at both ImgSize.SMALL
     * and ImgSize.LARGE for its action.
     */
    public static final String KEY_DOWNPANE_ICON = "HostSignalweg.DownPaneIcon";
    public static final String KEY_UPPANE_ICON = "HostSignalweg.UpPaneIcon";
    public static final String KEY_SELECTRACKRED_ICON = "HostSignalweg.SelectRackRedIcon";
    public static final String KEY_SELECTRACK_ICON = "HostSignalweg.SelectRackIcon";
    public static final String KEY_SELECTTREE_ICON = "HostSignalweg.SelectTreeIcon";
    public static final String KEY_GAUSWAHL_ICON = "HostSignalweg.GAuswahlIcon";

    /**
     * Each side's rack toggle button is stored on its RibbonAction under the key at that side's
     * index, so setTextBigLabel can reach the button later through the action alone.
     */
    private static final String[] HOST_RACK_BTN_KEYS= new String[]{"HostRackBtn1","HostRackBtn2"};

    /**
     * App data branch for this panel; KEY_SELECTHOSTCARD holds "BIG" or "SMALL" there, so the
     * expanded or collapsed choice is restored when the panel is built again.
     */
    private static final String DIALOGBRANCH = "muxpatchen/hostSignalweg";
    private static final String KEY_SELECTHOSTCARD = "SHSC";

    private final AppData appData;
    /**
     * Chooses the layout and the dialog class: true gives SMALL/BIG cards with
     * GebaeudePortauswahlAs, false gives a titled pane with GebaeudePortauswahl.
     */
    private final boolean asVersion;

    /**
     * Shared model that this panel writes host ports, root instances, the host path and the
     * current selection side into.
     */
    private final MuxPatchData muxpatchData;

    /**
     * Only created in the card layout; ShowHideHandler tells the two apart by comparing the event
     * source with these fields.
     */
    private RibbonAction cmdHide = null;
    private RibbonAction cmdShow = null;

    private JPanel bigPanel;
    private JLabel bigLabel;
    private final ShowHideHandler shHandler = new ShowHideHandler();
    /**
     * One rack selection action per side, indexed by side; entries stay null until getRibbonTask
     * has run for that side.
     */
    private final RibbonAction[] cmdHostRack = new RibbonAction[2];

    // host port names, index 0 = side 1, 1 = side 2
    private final JTextField[] portname = new JTextField[2];

    /**
     * Read-only field showing the name of the chosen host signal path, filled by initSwgHost and
     * emptied by clearData.
     */
    private JTextField hostSwg;

    /**
     * A single dialog is shared by both sides; gauswahl keeps a separate dialog state per side, so
     * reopening the dialog for a side restores that side's last choice.
     */
    private AbstractBuildungPorts gpaDialog;
    private final GAuswahl[] gauswahl = new GAuswahl[2];


    /**
     * init reads asVersion and appData, so both must be assigned before it is called.
     */
    public HostSignalweg( MuxPatchData muxpatchData, boolean asVersion)
    {
        this.muxpatchData= muxpatchData;
        this.asVersion= asVersion;
        appData= new DefaultAppData(DIALOGBRANCH);
        init();
    }

    private void init()
    {
        // Both states exist before the dialog is used, so the null check in cmdSelectPortInDialog
        // passes on the first call for either side.
        gauswahl[0] = new GAuswahl();
        gauswahl[1] = new GAuswahl();
        if( asVersion )
        {
            setLayout(new CardLayout());
            add( createSmallPanel(), "SMALL");
            add( createBigPanel(), "BIG");
            gpaDialog = new GebaeudePortauswahlAs( this);
            // Falls back to "BIG" when nothing is stored; only the exact value "BIG" opens the big
            // card, any other value shows the small one.
            String card= appData.getProperty( KEY_SELECTHOSTCARD, "BIG");
            CardUtil.showHideFloatPanel( this, card.equals( "BIG"));
        }
        else
        {
            setLayout(new BorderLayout());
            add( createTitledPane(), BorderLayout.CENTER);
            gpaDialog = new GebaeudePortauswahl( this);
        }
        // Single selection, so the first entry of getSelection() is the one port the user picked.
        gpaDialog.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private JPanel createSmallPanel()
    {
        JPanel small= new JPanel();
        small.setLayout(new BorderLayout());
        // Insets give 5 px left and right padding and none at top and bottom.
        JPanel topsmall= new JPanel() {
            private static final long serialVersionUID = 1L;
            @Override
            public Insets getInsets() {
                return new Insets( 0, 5, 0, 5);
            }
        };

        topsmall.setLayout( new BorderLayout( 5, 0));
        topsmall.add( new JLabel( "<html><font color='gray'>"+RESOURCE.getString("340f2e46-e63c-4074-a3f2-4555900654a9") + "</font></html>"), BorderLayout.WEST);
        topsmall.add( new JToolBar.Separator(), BorderLayout.CENTER);
        String show_tt = RESOURCE.getString( "a85b5b22-f529-4aeb-8e60-46f99700fae9");
        JToolBar tb = new JToolBar();
        tb.setFloatable( false);
        ConnectionSupport connSupp= ConnectionModule.getInstance().getConnectionSupport();
        // The show action uses the same icon key at two sizes; the button hides its text, so the
        // tooltip is the only label.
        cmdShow = new RibbonAction( "Show",
                        connSupp.getIcon( KEY_DOWNPANE_ICON, ImgSize.SMALL.getSize()),
                        connSupp.getIcon( KEY_DOWNPANE_ICON, ImgSize.LARGE.getSize()),
                        show_tt);
        cmdShow.addActionListener( shHandler);
        RibbonButton btn= new RibbonButton( cmdShow);
        btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);
        tb.add( btn);
        topsmall.add( tb, BorderLayout.EAST);
        small.add( topsmall, BorderLayout.NORTH);
        return small;
    }

    private JPanel createBigPanel()
    {
        // Kept in a field so isBigPanelVisable can find this card among the panel's children.
        bigPanel = new JPanel() {
            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets( 0, 5, 0, 5);
            }
        };
        bigPanel.setLayout(new BorderLayout());

        JPanel topbig= new JPanel();
        topbig.setLayout( new BorderLayout( 5, 0));
        bigLabel = new JLabel();
        // bigLabel must exist before setTextBigLabel runs; at this point createContent has not
        // run, so the cmdHostRack entries are null and only the label text is set.
        setTextBigLabel();
        topbig.add( bigLabel, BorderLayout.WEST);
        topbig.add( new JToolBar.Separator(), BorderLayout.CENTER);
        String hide_tt = RESOURCE.getString( "121b5684-7e5e-4829-8e9b-5bd681a5d89f");
        JToolBar tb = new JToolBar();
        tb.setFloatable( false);
        ConnectionSupport connSupp= ConnectionModule.getInstance().getConnectionSupport();
        cmdHide= new RibbonAction( "Hide",
                        connSupp.getIcon( KEY_UPPANE_ICON, ImgSize.SMALL.getSize()),
                        connSupp.getIcon( KEY_UPPANE_ICON, ImgSize.LARGE.getSize()),
                        hide_tt);
        cmdHide.addActionListener( shHandler);
        RibbonButton btn= new RibbonButton( cmdHide);
        btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);

        tb.add( btn);
        topbig.add( tb, BorderLayout.EAST);
        bigPanel.add( topbig, BorderLayout.NORTH);
        // createContent builds both side tasks, which is where cmdHostRack and portname get
        // filled.
        bigPanel.add( createContent(), BorderLayout.CENTER);
        return bigPanel;
    }

    private TitledPane createTitledPane()
    {
        // In the titled-pane layout this label is the pane header, so it has to be opaque with its
        // own small border.
        bigLabel = new JLabel();
        bigLabel.setOpaque( true);
        bigLabel.setBorder( BorderFactory.createEmptyBorder( 0, 1, 0, 1));
        setTextBigLabel();
        TitledPane titledPane= new TitledPane( bigLabel, true);
        // Handles the same cases as ShowHideHandler: expanding stores "BIG" and refreshes the
        // label, while collapsing clears all host data first and stores "SMALL". Both then notify
        // MuxPatchData with the current big-panel visibility.
        titledPane.addCollapseListener( (source, state) ->
        {
            if( state.equals( CollapsibleState.Expanded))
            {
                appData.setProperty( KEY_SELECTHOSTCARD, "BIG");
                setTextBigLabel();
                muxpatchData.fireHostPortsChanged( isBigPanelVisable());
            }
            else
            {
                clearData();
                appData.setProperty( KEY_SELECTHOSTCARD, "SMALL");
                muxpatchData.fireHostPortsChanged( isBigPanelVisable());
            }
        });
        titledPane.setLayout(new BorderLayout());
        titledPane.add( createContent(), BorderLayout.CENTER);
        // The stored state is read after the listener is attached; a stored "SMALL" collapses the
        // pane, while any other value, or none, leaves it expanded.
        String card= appData.getProperty( KEY_SELECTHOSTCARD, "BIG");
        boolean expanded= card.equals("BIG");
        if( !expanded )
        {
            titledPane.collapse();
        }
        return titledPane;
    }

    /**
     * Shows blue text and the normal rack icon when MuxPatchData holds a host path, and red text
     * with the red rack icon otherwise. For example, after clearData getSwgHost is null, so the
     * label turns red. The chosen icon goes onto both sides' rack buttons.
     */
    public void setTextBigLabel()
    {
        ConnectionSupport connSupp= ConnectionModule.getInstance().getConnectionSupport();
        DefaultResizableIcon icon= new DefaultResizableIcon(
                connSupp.getIcon( KEY_SELECTRACKRED_ICON,ImgSize.SMALL.getSize()));
        if( null!=muxpatchData.getSwgHost() )
        {
            bigLabel.setText( "<html><font color='blue'>"+RESOURCE.getString("442ecea4-0bd6-4ca9-b44d-3e853a3e428c") + "</font></html>");
            icon = new DefaultResizableIcon(
                    connSupp.getIcon( KEY_SELECTRACK_ICON, ImgSize.SMALL.getSize()));
        }
        else
        {
            bigLabel.setText( "<html><font color='red'>"+RESOURCE.getString("9b33c2de-dbef-4bd2-830e-43f38a34410f") + "</font></html>");
        }
        // These guards are needed because the label is first set while the panels are being built,
        // before getRibbonTask has created the actions.
        if( !Objects.isNull(cmdHostRack[0]) )
        {
            Object obj= cmdHostRack[0].getValue( HOST_RACK_BTN_KEYS[0]);
            if( obj instanceof  RibbonAbstractButton)
            {
                ((RibbonAbstractButton) obj).setIcon( icon);
                ((RibbonAbstractButton) obj).repaint();
            }
        }
        if( !Objects.isNull(cmdHostRack[1]) )
        {
            Object obj= cmdHostRack[1].getValue( HOST_RACK_BTN_KEYS[1]);
            if( obj instanceof  RibbonAbstractButton )
            {
                ((RibbonAbstractButton) obj).setIcon( icon);
                ((RibbonAbstractButton) obj).repaint();
            }
        }
    }

    private JPanel createContent()
    {
        JPanel panel= new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel ports= new JPanel();
        // One row with two columns and a 30 px gap: side 0 on the left, side 1 on the right.
        ports.setLayout( new GridLayout(1, 2, 30, 0));
        for( int i = 0; i<2; i++)
        {
            ports.add( getRibbonTask(i));
        }
        panel.add( ports, BorderLayout.NORTH);
        JPanel center= new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        center.setBorder( BorderFactory.createEmptyBorder( 5, 0, 0, 0));

        JPanel pSwg = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 0));
        // Titled border with an empty title, plus 2 px vertical padding around the path label and
        // field.
        pSwg.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder( 2, 0, 2, 0)));
        pSwg.add( new JLabel( RESOURCE.getString("b27f4113-5ad7-47ac-85bb-dc7ea7401144")));
        pSwg.add( hostSwg = new JTextField(100));
        hostSwg.setEditable( false);
        center.add( pSwg);
        panel.add( center, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Builds one side's ribbon band: the rack toggle, an optional tree button, the building dialog
     * button and a read-only port name field. It replaces cmdHostRack[side] and portname[side], so
     * it must run once per side before initSwgHost writes to them. The RibbonTask is returned as
     * the panel.
     */
    protected JPanel getRibbonTask( int side )
    {

        Ribbon ribbon= new Ribbon();
        RibbonTask rt= ribbon.getTask( "task", true);
        RibbonBand rb;

        // Side 0 and side 1 get different band titles from the bundle; any side other than 0 takes
        // the second title.
        if( side == 0 )
        {
            rb= rt.getBand( RESOURCE.getString( "7225a02e-b434-4c77-a2c8-084f0af7ada0"), true);
        }
        else
        {
            rb= rt.getBand( RESOURCE.getString( "73d32023-89d8-425c-99b8-40c82264fd33"), true);
        }
        ConnectionSupport connSupp= ConnectionModule.getInstance().getConnectionSupport();

        // 1. Rackauswahl
        String ttRack = RESOURCE.getString( "391c7733-3f8e-455e-8b08-3e3430c75dd2");
        String ttTree = RESOURCE.getString( "57e5e3f7-4a47-4589-93b4-3ebfb42118f2");
        String ttGeb  = RESOURCE.getString( "62b2d546-d29c-443d-a492-2e6d975557bc");

        cmdHostRack[side] = new RibbonAction("HostRackSelection",
                connSupp.getIcon( KEY_SELECTRACK_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon( KEY_SELECTRACK_ICON, ImgSize.LARGE.getSize()),
                ttRack);
        // The listener is not kept in a field; it gets the side's action and the side index, and
        // its callbacks act on this panel.
        new RackSelectionMouseMonitorListener(cmdHostRack[side], side );
        // Starts unselected; the button is put on the action under its side key so setTextBigLabel
        // can swap its icon.
        RibbonAbstractButton btn = new RibbonToggleButton(cmdHostRack[side], false);

        btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);
        cmdHostRack[side].putValue( HOST_RACK_BTN_KEYS[side], btn);
        rb.add( btn);

        // 2. Baumauswahl
        if( connSupp.getTreeSelectionSupport().canHandle())
        {
            RibbonAction cmdTree = new RibbonAction("HostTreeSelection",
                connSupp.getIcon( KEY_SELECTTREE_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon( KEY_SELECTTREE_ICON, ImgSize.LARGE.getSize()),
                ttTree);
            cmdTree.addActionListener( new TreeSelectionHandler( side));
            btn= new RibbonButton( cmdTree);
            btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);
            rb.add( btn);
        }

        // 3. Gebaeudeauswahldialog
        RibbonAction cmdGeb= new RibbonAction("HostGebSelection",
                connSupp.getIcon( KEY_GAUSWAHL_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon( KEY_GAUSWAHL_ICON, ImgSize.LARGE.getSize()),
                ttGeb);
        cmdGeb.addActionListener( new GebAuswahlHandler( side));
        btn= new RibbonButton( cmdGeb);
        btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);
        rb.add( btn);

        // The port name field is added to the band with the "br" constraint; it is read-only and
        // filled by initSwgHost.
        rb.add( "br", portname[side] = new JTextField(50));
        portname[side].setEditable( false);

        return rt;
    }

    /**
     * Remembers the side it was built for and opens the building port dialog for that side.
     */
    class GebAuswahlHandler implements ActionListener {
        int seite;

        public GebAuswahlHandler( int seite ) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            cmdSelectPortInDialog( seite );
        }
    }

    /**
     * Remembers the side it was built for and starts a port-only tree selection for that side.
     */
    class TreeSelectionHandler implements ActionListener
    {
        int seite;

        public TreeSelectionHandler( int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            cmdSelectPortAtTree( seite);
        }
    }

    /**
     * One handler serves both cmdShow and cmdHide. On hide, clearData runs before the card
     * switches, so MuxPatchData holds no host path or ports by the time the change is fired.
     */
    class ShowHideHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object o= e.getSource();
            if( o.equals( cmdShow))
            {
                appData.setProperty( KEY_SELECTHOSTCARD, "BIG");
                CardUtil.showHideFloatPanel( HostSignalweg.this,  true);
                setTextBigLabel();
                muxpatchData.fireHostPortsChanged( isBigPanelVisable());
            }
            else if( o.equals( cmdHide) )
            {
                clearData();
                appData.setProperty( KEY_SELECTHOSTCARD, "SMALL");
                CardUtil.showHideFloatPanel( HostSignalweg.this, false);
                muxpatchData.fireHostPortsChanged( isBigPanelVisable());
            }
        }
    }

    // determines the host signal path through the given port and both of its end ports
    private void initSwgHost(PortInstance poi)
    {
        // Callers set the selection side before calling. The given port goes to that side and the
        // path's other end to the opposite side: picking side 1 gives pois[1] = poi and pois[0] =
        // the found end.
        int seite= muxpatchData.getSelectionSide();
        PortInstance[] pois= new PortInstance[2];
        pois[seite]= poi;
        MuxPatchMethods mpm= MuxPatchMethods.getInstance(
                ConnectionModule.getInstance().getConnectionSupport().getDatabase());

        // A null list changes nothing and shows nothing; an empty list shows an error message; one
        // path is taken directly; several are offered in a selection dialog.
        List<SignalPathAuswahl> swgs= mpm.getSwgByPortId( poi.getId());
        if( null!= swgs )
        {
            if( swgs.isEmpty())
            {
                JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( this),
                        RESOURCE.getString( "2b7184f8-7495-4b48-8a71-3bccb3392559"),
                        RESOURCE.getString( "f02e9393-3c79-49db-ad61-bc15e995fdaf"), JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                SignalPathAuswahl swg;
                if (swgs.size() > 1) {
                    swg = SimpleSelectionlDialog.getSelectedItem(
                            SwingUtilities.getWindowAncestor(this),
                            swgs,
                            RESOURCE.getString("b27f4113-5ad7-47ac-85bb-dc7ea7401144"),
                            RESOURCE.getString("cbbaed35-f96a-45ba-a76f-270b7410db52"));
                } else {
                    swg = swgs.get(0);
                }
                // A null result, for example when the selection dialog gives no item, ends here
                // with nothing stored.
                if (null != swg )
                {
                    //check, if port is signal end from swg
                    if (!mpm.checkIsPortSignalEnd(poi.getId(), swg.getId()))
                    {
                        String msg = String.format(
                                RESOURCE.getString( "f8401bb7-6360-4c14-9e93-5fcdae50ca27"),
                                poi.getName(), swg.getName());
                        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                msg, RESOURCE.getString( "f02e9393-3c79-49db-ad61-bc15e995fdaf"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // 1-seite maps side 0 to 1 and side 1 to 0, so the opposite end fills the
                        // other slot.
                        pois[1-seite]= mpm.getSwgEndport( poi,  swg.getId());
                        // When no opposite end is found, nothing is stored and no event is fired.
                        if( null!= pois[1-seite] )
                        {
                            boolean fire= false;
                            try {
                                // fire only if a host port has changed
                                for( int i=0; i<2; i++)
                                {
                                    // fire becomes true if either port differs from the stored
                                    // one; choosing the same path again with identical ends sends
                                    // no change event.
                                    fire|= !pois[i].equals( muxpatchData.getHostPoi( i));
                                    // For each side, the root instance of the port's parent
                                    // instance is stored as that side's host root, next to the
                                    // port itself.
                                    IfcaDatabase db= ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                                    InstanceHierarchyMethods ihm= InstanceHierarchyMethods.getInstance( db);
                                    Instance kti= ihm.getRootInstance( pois[i].getParentInstance());
                                    muxpatchData.setHostRootKti( i, kti);
                                    muxpatchData.setHostPoi( i, pois[i]);
                                    portname[i].setText(pois[i].getName());
                                    portname[i].setToolTipText( pois[i].getName());
                                    portname[i].setCaretPosition(0);
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // The path and label are updated even when neither port changed; only
                            // the event depends on fire.
                            muxpatchData.setSwgHost( swg);
                            hostSwg.setText( swg.getName());
                            setTextBigLabel();
                            if( fire  )
                            {
                                muxpatchData.fireHostPortsChanged( true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the host path, both host ports and both root instances in MuxPatchData to null and
     * empties the text fields. It fires no event, so callers notify MuxPatchData afterwards.
     */
    public void clearData()
    {
        muxpatchData.setSwgHost( null);
        hostSwg.setText( "");
        for( int i=0; i<2; i++)
        {
            muxpatchData.setHostPoi( i, null);
            muxpatchData.setHostRootKti( i, null);
            portname[i].setText("");
        }
    }

    /**
     * Looks for bigPanel among the direct children and returns its visibility; if bigPanel is not
     * a child, the result is false.
     */
    public boolean isBigPanelVisable()
    {
        boolean isVisable=false;
        for( int i=0; i<getComponentCount(); i++)
        {
            Component comp= getComponent( i);
            if( comp.equals( bigPanel) )
            {
                isVisable= comp.isVisible();
                break;
            }
        }
        return isVisable;
    }

    /**
     * Opens the building port selection dialog for the given side
     * and takes the selected port as host port via initSwgHost(poi).
     * @param seite
     */
    private void cmdSelectPortInDialog( int seite)
    {
        // The side is stored first, so initSwgHost later places the chosen port on this side.
        muxpatchData.setSelectionSide(seite);
        if( null!=gauswahl[seite])
        {
            gpaDialog.setGAuswahl( gauswahl[seite]);
        }

        // Only OK adopts a result: the dialog state is saved for this side and the first selected
        // port is processed; on cancel both stay as they were.
        if( gpaDialog.doModal() == JOptionPane.OK_OPTION )
        {
            gauswahl[seite] = gpaDialog.getGAuswahl();
            PortInstance poi= gpaDialog.getSelection().get(0);
            if( null != poi )
                initSwgHost( poi);
        }
    }

    /**
     * Starts a tree selection restricted to port instances,
     * the result arrives via treeSelectionChanged(NetObject obj).
     * @param seite
     */
    private void cmdSelectPortAtTree( int seite)
    {
        // The side is stored before the tree selection starts, because the result arrives later
        // through treeSelectionChanged with no side attached.
        muxpatchData.setSelectionSide( seite);
        ConnectionModule.getInstance().getConnectionSupport().getTreeSelectionSupport()
                .startTreeSelection( this, new ObservableFilter<NetObject>() {
                    public void setEnabled(boolean enabled) {

                    }

                    public void removeFilterListener(ObservableFilterListener<NetObject> listener) {

                    }

                    public boolean isEnabled() {
                        return true;
                    }

                    public void addFilterListener(ObservableFilterListener<NetObject> listener) {

                    }

                    @Override
                    public boolean test(NetObject t) {
                        return t instanceof PortInstance;
                    }
                });
    }

    /**
     * Passes a planning change on to the port selection dialog.
     */
    public void planningChanged()
    {
        gpaDialog.planningChanged();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // PatchenImpl - Callbacks

    @Override
    public void treeSelectionChanged( NetObject obj ) {
        // treeSelectionChanged checks the type again, and any selection that is not a PortInstance
        // is ignored.
        if( obj instanceof PortInstance ) {
            initSwgHost((PortInstance) obj);
        }
    }

    /**
     * Forwards to the enclosing window, cast to MuxPatchen, so showing or hiding this panel shows
     * or hides the whole window; the window ancestor must be a MuxPatchen.
     */
    @Override
    public void setVisible( boolean visible )
    {
        ((MuxPatchen)SwingUtilities.getWindowAncestor( this)).setVisible( visible);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // inner Classes
    public static class SignalPathAuswahl extends SignalPath
    {
        public SignalPathAuswahl(long id, String name) {
            super(id, name);
        }

        @Override
        public String toString()
        {
            return (null!=getName())?getName():"";
        }
    }

    /**
     * One instance per side, tied to that side's rack action; it turns a port picked in a rack
     * scene view into a host port selection for that side.
     */
    private class RackSelectionMouseMonitorListener extends IfcaSelectionMouseMonitorListener
    {
        private final int side;

        private RackSelectionMouseMonitorListener(Action action, int seite ) {
            super(action, SceneViewSelectionType.Primitive);
            side= seite;
            init();
        }

        private void init()
        {
            setPredicate(predicateObject());
        }

        /**
         * Accepts only scene objects that supply a PortInstance whose port occupy symbol is not
         * 'w'; every other object is rejected.
         */
        private Predicate<SceneObject> predicateObject()
        {
            return sceneObject ->
            {
                if( sceneObject instanceof InstanceSupplier)
                {
                    Object nodeInstance= ((InstanceSupplier)sceneObject).getInstance();
                    if( nodeInstance instanceof PortInstance) {
                        return (((PortInstance) nodeInstance).getPortOccupy().getSymbol() != 'w');
                    }
                }
                return false;
            };
        }

        /**
         * When any rack or shaft front view exists, the dialog window is hidden and existing
         * selections in the monitored views are cleared. Otherwise a no-rack-view message is shown
         * and monitoring is stopped.
         */
        @Override
        protected void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels)
        {
            super.viewMonitoringStarted(jSceneViewPanels);
            if( SceneViewObserver.getInstance().stream( AbstractOdaFrontView.class,
                            SceneType.Rack, SceneType.Schacht).count()>0 )
            {
                SwingUtilities.getWindowAncestor( HostSignalweg.this).setVisible( false);
                jSceneViewPanels.stream()
                                .map(jSceneViewPanel -> jSceneViewPanel.getSceneSelectionModel())
                                .forEach(SceneSelectionModel::clearSelectedObjects);
            }
            else
            {
                ConnectionModule.getInstance().showMsgNoRackview(
                        SwingUtilities.getWindowAncestor( HostSignalweg.this));
                // The stop is run with invokeLater, so it happens after this start callback has
                // returned.
                SwingUtilities.invokeLater( () -> stopMouseMonitor());
            }
        }

        /**
         * The MuxPatchen window is shown again before the superclass finishes stopping.
         */
        @Override
        protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> views)
        {
            ((MuxPatchen)SwingUtilities.getWindowAncestor( HostSignalweg.this)).setVisible( true);
            super.viewMonitoringStopped(views);
        }

        /**
         * While the mouse is inside a view, selection is single so one click picks one port;
         * leaving the view sets the mode back to FENCE.
         */
        @Override
        public void mouseEntered(JSceneViewPanel<?, ?> jSceneGraphViewPanel, Point3d viewModelCoordinates, int modifiers) {
            super.mouseEntered(jSceneGraphViewPanel, viewModelCoordinates, modifiers);
            jSceneGraphViewPanel.getSceneSelectionModel().setSelectionMode( SceneSelectionMode.SINGLE);
        }

        @Override
        public void mouseExited(JSceneViewPanel<?, ?> jSceneGraphViewPanel) {
            jSceneGraphViewPanel.getSceneSelectionModel().setSelectionMode( SceneSelectionMode.FENCE);
            super.mouseExited(jSceneGraphViewPanel);
        }

        @Override
        public boolean acceptSceneView(JSceneViewPanel<?, ?> viewPanel)
        {
            // Only rack scene views are monitored; shaft views count for the start check above but
            // are not accepted here.
            return viewPanel.getSceneType()== SceneType.Rack;
        }


        /**
         * Stops the mouse monitor and takes the first selected port as host port.
         * @param selectionModel
         * @param sceneObjects the selected scene objects
         */
        public void selectionAdded( SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects, boolean ctrlDownMask)
        {
            stopMouseMonitor(); // only one selection per monitor run: stop and take the first selected port
            for( SceneObject sceneObject : sceneObjects)
            {
                // Takes the first object that yields a PortInstance. The side is set here because
                // the rack route, unlike the dialog and tree routes, does not set it before
                // monitoring starts.
                PortInstance portInstance= SceneObjectWizard.getPortInstance(sceneObject);
                if( Objects.nonNull(portInstance))
                {
                    HostSignalweg.this.muxpatchData.setSelectionSide( side);
                    HostSignalweg.this.initSwgHost( portInstance);
                    break;
                }
            }
        }
    }
}
