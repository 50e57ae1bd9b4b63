/*
 * Builds a Swing panel where the user picks cable type, protocol, direction and an auto-increment
 * flag for a patch operation, and writes each choice into the shared PatchData. A single
 * ActionHandler routes the combo box and checkbox events to small setter methods that copy the
 * selection into patchData. The cable type also switches a CardLayout between an empty spacer, a
 * signal-path checkbox and a new-cable checkbox. Outside code reaches the panel through two lazily
 * created listeners: the PatchDataListener pulls checkbox states into patchData, and the
 * ActionPanelListener reloads protocols from the database and enables the connect action. The
 * connect action runs the start handler given to the constructor, and close fires a window-closing
 * event through patchData.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.ActionPanelListener;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Zeigt die Einstellungen und Aktionen zum Patchen.
 */
public class PatchActionPanel extends JPanel {

  private static final long serialVersionUID = 3188399848629555019L;
  /**
   * Loaded from the package path of PatchAs plus "/patchas"; every label and title text of the
   * panel is looked up in it by key.
   */
  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchAs.class.
           getName()) + "/patchas");
    //-- Key des Verbinden-Icons
  public static final String KEY_CONNECT_ICON = "Patchpanel.ConnectIcon";
  //-- Cards innerhalb der CardLayout
  private static final String CARD_EMPTY = "CARD_EMPTY";
  /**
   * These card names are the keys under which init adds components to cardPanel and setCableType
   * shows them, so both places must use the same constants.
   */
  private static final String CARD_SIGNALPATH = "CARD_SIGNALPATH";
  private static final String CARD_NEWCABLE = "CARD_NEWCABLE";

  /**
   * Shared model; every selection change in this panel is written into it, and other components
   * read it from there.
   */
  private final PatchData patchData;
  
  private JComboBox<ConnType> cbCable;
  private JComboBox<Protocol> cbProt;
  private JComboBox<ConnDir> cbDir;  
  private ConnectClosePanel connectClosePanel;
  private JPanel cardPanel;
  /**
   * cbSignalPath and cbSwgAutoInc have no listener of their own; their state reaches patchData
   * only when the PatchDataListener callback runs.
   */
  private JCheckBox cbSignalPath, cbNewCable, cbSwgAutoInc;
  
  private final ActionListener actionHandler;
  private PatchDataListener patchDataListener = null;
  private ActionPanelListener actionPanelListener = null;
  
  /**
   * Initialisiert das Panel.
   * @param startHandler  ActionListener zum Starten der Funktion
   */
  public PatchActionPanel(PatchData patchData, ActionListener startHandler) {
      this.patchData = patchData;
      // Created before init because init registers this field on the combo boxes and the new-cable
      // checkbox; a null field at that point would leave them without a handler.
      this.actionHandler = new ActionHandler();
      init(startHandler);
      // Set directly rather than through cbCable, so no card switch happens here; CardLayout
      // initially shows the first card added, CARD_EMPTY.
      this.patchData.setConnType(ConnType.T11);
  }
   
    /**
     * Created once and reused; its setPatchData callback copies the current checkbox states into
     * patchData on demand.
     */
    public PatchDataListener getPatchDataListener() {
        if (this.patchDataListener == null) {
            this.patchDataListener = new PatchDataAdapter() {
                @Override
                public void setPatchData() {
                    patchData.setSwgAutoIncrement(cbSwgAutoInc.isSelected());
                    // True only when the signal-path box is ticked and the type is T1N, so a
                    // ticked box with T11 still yields false; getConnType must not be null here,
                    // which the constructor ensures by setting T11.
                    patchData.set1nSwgAutoContinue(cbSignalPath.isSelected() && patchData.getConnType().equals(ConnType.T1N) );
                }
            };
        }
        return this.patchDataListener;
    }

    /**
     * Lazily created bridge that lets outside code reload protocols and toggle the connect action.
     */
    public ActionPanelListener getActionPanelListener() {
        if (this.actionPanelListener == null){
            this.actionPanelListener = new ActionPanelHandler();
        }
        return this.actionPanelListener;
    }

  private void init(ActionListener startHandler) {
    setBorder(new TitledBorder(RESOURCE.getString("0daefd14-900b-4fb7-9b08-edd6ea4164d3")));
    setLayout(new BorderLayout(0, 0));
    
    JPanel panel = new JPanel();
    panel.setLayout(new RiverLayout());

    cbProt = new JComboBox<Protocol>();
    // Until setProtokolle loads a list, the combo box holds only NO_PROTOCOL.
    Protocol pr = PatchData.NO_PROTOCOL;
    cbProt.setModel(new DefaultComboBoxModel<>(new Protocol[] {pr}));
    cbProt.addActionListener(actionHandler);
    cbProt.setRenderer(new DefaultListCellRenderer() {
    private static final long serialVersionUID = 1L;
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Shows the protocol name instead of the object's toString; other values keep the default
      // text.
      if (value instanceof Protocol) {
        setText(((Protocol) value).getName());
      }
      return this;
    }
  });
    
    // The preferred width is copied from cbProt so both controls line up, which is why cbProt has
    // to be built first.
    cbDir = new JComboBox<ConnDir>(ConnDir.values()) {
      private static final long serialVersionUID = 1L;
      @Override
      public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.width = cbProt.getPreferredSize().width;
        return dim;
      }
    };
    cbDir.addActionListener(actionHandler);
    // The listener is already registered, so this selection runs setConnDir and LEFT is written
    // into patchData during construction.
    cbDir.setSelectedItem(ConnDir.LEFT);
    cbDir.setRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ConnDir) {
          ConnDir cdir = (ConnDir) value;
          // Direction entries render as an icon only; the text is cleared and the tooltip carries
          // the description.
          setText("");
          setIcon(ConnectionModule.getInstance().getConnectionSupport().getIcon(cdir.getName(),
              cdir.getIconDimension()));
          setToolTipText(cdir.getTooltip());
        }
        return this;
      }
    });

    this.cbCable = new JComboBox<>(ConnType.values());
    this.cbCable.addActionListener(this.actionHandler);
    this.cbCable.setRenderer(new DefaultListCellRenderer() {
      private static final long serialVersionUID = 1L;
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ConnType) {
          setText(((ConnType) value).getName());
        }
        return this;
      }
    });
    
    this.cbSignalPath = new JCheckBox(RESOURCE.getString("79f0f5ea-65b7-4e2a-a52d-0b8a7d7ed764"));
    this.cbNewCable = new JCheckBox(RESOURCE.getString("34ad7754-24a1-4e07-bec4-98d8bae2822b"));
    // The checkboxes start from the values already held in patchData, so the panel reflects the
    // model rather than overwriting it.
    this.cbNewCable.setSelected(this.patchData.isNewCableNN());
    this.cbNewCable.addActionListener(this.actionHandler);
    
    this.cardPanel = new JPanel();
    this.cardPanel.setLayout(new CardLayout());
    // The empty card holds only a 20x20 spacer, so type T11 shows no checkbox.
    this.cardPanel.add(Box.createRigidArea(new Dimension(20, 20)), CARD_EMPTY);
    this.cardPanel.add(this.cbSignalPath, CARD_SIGNALPATH);  
    this.cardPanel.add(this.cbNewCable, CARD_NEWCABLE);
    
    this.cbSwgAutoInc = new JCheckBox();
    this.cbSwgAutoInc.setSelected(this.patchData.isSwgAutoIncrement());
    
    panel.add(new JLabel(RESOURCE.getString("ee43a937-f7bb-4fb1-b891-8dab3e1abff9")));
    panel.add("tab vcenter", this.cbCable); 
    panel.add("vcenter", this.cardPanel);

    panel.add("br", new JLabel(RESOURCE.getString("7fa3e8ec-50d0-4cfa-b382-c070995cf921")));
    panel.add("tab vcenter", cbProt);
    
    panel.add("br", new JLabel(RESOURCE.getString("99971ef4-0863-4028-bbda-df6167d152d8")));
    panel.add("tab vcenter", cbDir);
    
    JLabel lbl = new JLabel(RESOURCE.getString("32d4e535-f71d-449e-a82e-407015f055c6"));
    panel.add("br", lbl);
    panel.add("tab vcenter", this.cbSwgAutoInc);

    add(panel, BorderLayout.NORTH);

    connectClosePanel = new ConnectClosePanel();
    // The window is looked up when close is clicked, so the event's source is whatever window
    // contains the panel at that moment.
    this.connectClosePanel.addSingleActionListener(e -> patchData.fireWindowClosing(
           new WindowEvent(SwingUtilities.getWindowAncestor(this), WindowEvent.WINDOW_CLOSING)));
    this.connectClosePanel.getConnectAction().addActionListener(startHandler);
    // The connect action starts disabled; only enableConnectAction through the ActionPanelListener
    // turns it on.
    this.connectClosePanel.getConnectAction().setEnabled(false);
    add(new JToolBar.Separator(), BorderLayout.CENTER);
    add(connectClosePanel, BorderLayout.SOUTH);
  }

    /**
     * Writes the chosen type into patchData and shows the matching card; types not listed in the
     * switch leave the current card in place.
     */
    private void setCableType() {
        ConnType connType = (ConnType) this.cbCable.getSelectedItem();
        if (connType != null) {
            this.patchData.setConnType(connType);
            CardLayout cl = (CardLayout) this.cardPanel.getLayout();
            switch (connType) {
                case T11:
                    cl.show(this.cardPanel, CARD_EMPTY);
                    break;
                case T1N:
                    cl.show(this.cardPanel, CARD_SIGNALPATH);
                    break;
                case TNN:
                    cl.show(this.cardPanel, CARD_NEWCABLE);
                    break;
            }
            // Runs on every cable-type change, so the signal-path box is ticked again even when
            // another card is shown.
            this.cbSignalPath.setSelected(true);
        }
    }
  /**
   * Setzt im Combobox den letzten ausgewählten Protokoll.
   */
  public static void setPrSelection(JComboBox<Protocol> cb, Protocol protocol) {
      // Searches the model linearly for an equal entry and selects it; if none matches, index 0 is
      // selected (NO_PROTOCOL in lists built by getProtocols), and an empty model gets no
      // selection call.
      DefaultComboBoxModel dcm = (DefaultComboBoxModel) cb.getModel();
      int index = 0;
      for (int i=0; i < dcm.getSize(); i++) {
          Protocol pr = (Protocol) dcm.getElementAt(i);
          if (pr != null && pr.equals(protocol)) {
              index = i;
              break;
          }
      }
      if (dcm.getSize() > 0) {
          cb.setSelectedIndex(index);
      }
  }
    /**
     * liefert alle Protokolle, deren IDs in "prList" angegeben sind.
     *
     * @param prList Liste von Protokollen
     * @return eine neue Liste mit Objekten vom Typ {@link Protocol}
     */
    private List<Protocol> getProtocols(Collection<Protocol> prList) {
        // Stays null and is returned as null if the result set is null or the query fails.
        List<Protocol> data = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

        String sql = PatchStatements.getQuery("selPROTOCOL");
        StringBuilder sb = new StringBuilder();
        Object[] params = new Object[] {""};
        if (prList != null) {
            // The ids are joined with commas: for protocols with ids 3 and 5, sb becomes "3,5,"
            // and the trailing comma is removed below, giving "where PR_ID in (3,5)".
            prList.forEach(pr -> sb.append(pr.getId()).append(","));
        }

        if (sb.length() > 0) {
            params = new Object[] {"where PR_ID in (" + sb.deleteCharAt(sb.length() - 1).toString() + ")"};
        }
        // With a null or empty list the parameter stays an empty string, so the query is built
        // without a PR_ID filter.
        sql = MessageFormat.format(sql, params);
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql));) {
            if (rs != null) {
                //-- Spaltenindex suchen
                int index_pr_id = rs.findColumn("PR_ID");
                int index_pr_name = rs.findColumn("PR_NAME");
                //-- neue Liste vorbereiten, erstes Element ist NO_PROTOCOL
                data = new ArrayList<>(2);
                // NO_PROTOCOL is always the first entry, so the combo box offers "no protocol" at
                // index 0 ahead of the rows read from the database.
                data.add(PatchData.NO_PROTOCOL);
                //-- Datenobjekte erstellen
                while (rs.next()) {
                    Protocol pr = new Protocol(rs.getLong(index_pr_id), rs.getString(index_pr_name));
                    data.add(pr);
                }
            }
        } catch (SQLException ex) {
            // The error is only logged; the caller sees null and keeps its current model.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }

    /**
     * Füllt {@link #cbProt} mit allen Protokollen, deren ID in "prList" angegeben ist.
     *
     * @param prList Liste von Protokollen
     * @see #setProtokoll()
     */
    public void setProtokolle(Collection<Protocol> prList) {
        // Read before the model is replaced so the previous choice can be selected again in the
        // new list.
        Protocol selected = (Protocol) this.cbProt.getSelectedItem();
        List<Protocol> newData = getProtocols(prList);
        if (newData != null) {
            cbProt.setModel(new DefaultComboBoxModel<Protocol>(newData.toArray(new Protocol[newData.size()])));
            // Without an earlier selection the model is reset directly to NO_PROTOCOL; otherwise
            // setPrSelection's index change fires the handler and setProtokoll stores the selected
            // entry.
            if (selected == null) {
                this.patchData.setProtocol(PatchData.NO_PROTOCOL);
            } else {
                setPrSelection(cbProt, selected);
            }
        }
    }

    /**
     * Übernimmt das gewählte Protokoll in {@link #patchData}.
     */
    private void setProtokoll() {
        Protocol pr = (Protocol) this.cbProt.getSelectedItem();
        if (pr != null) {
            this.patchData.setProtocol(pr);
        }
    }

    /**
     * Übernimmt die gewählte Richtung in {@link #patchData}.
     */
    private void setConnDir() {
        ConnDir cd = (ConnDir) this.cbDir.getSelectedItem();
        if (cd != null) {
            this.patchData.setConnDir(cd);
            // The tooltip follows the selection because the closed combo box shows only an icon.
            this.cbDir.setToolTipText(cd.getTooltip());
        }
    }
    
    private void setNewCableCheck() {
        this.patchData.setNewCableNN(this.cbNewCable.isSelected());
    }

 /* ============================ action handling ===================================== */
  /**
   * Überträgt Änderungen der Auswahlfelder in {@link #patchData}.
   */
  class ActionHandler implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      Object o =  e.getSource();
      // Routes by the event source; each branch copies exactly one control's value into patchData.
      if (o.equals(cbCable)) {
        setCableType();
      } else if (o.equals(cbProt)) {
        setProtokoll();
      } else if (o.equals(cbDir)) {
        setConnDir();
      } else if (o.equals(cbNewCable)) {
        setNewCableCheck();
      }
    }
  }
  
    /**
     * Used by outside code through getActionPanelListener to push a new protocol list and to
     * toggle the connect button.
     */
    class ActionPanelHandler implements ActionPanelListener {
        
        @Override
        public void protocolsChanged(Collection<Protocol> prList) {
            setProtokolle(prList);
        }
        
        @Override
        public void enableConnectAction(boolean enable) {
            connectClosePanel.getConnectAction().setEnabled(enable);
        }
    }

  /**
   * Panel mit Action-Buttons &quot;Verbinden&quot; und &quot;Schließen&quot;
   */
  private static class ConnectClosePanel extends SingleActionPanel {
    private static final long serialVersionUID = -7107416975455514492L;

    private RibbonAction connectAction;

    public ConnectClosePanel() {
      super(ActionType.CLOSE);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
      // Returns a one-element list that holds the same connect action the outer panel enables and
      // wires to the start handler.
      return Stream.of(getConnectAction())
          .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Creates the action on first use and then reuses it; the field has no initializer, so an
     * action created here is not reset by field initialization even if this runs during the
     * superclass constructor.
     */
    private RibbonAction getConnectAction() {
      if (Objects.isNull(connectAction)) {
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        String name = RESOURCE.getString("d59e240e-e38a-4822-82da-7204b451a61d");
        Icon icon = connSupp.getIcon(KEY_CONNECT_ICON, ImgSize.LARGE.getSize());
        connectAction = new RibbonAction(name, icon, icon, name);
      }
      return connectAction;
    }
  }
}
