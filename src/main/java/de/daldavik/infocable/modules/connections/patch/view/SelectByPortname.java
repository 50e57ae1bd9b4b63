/*
 * Builds the patch dialog's panel for finding ports by name on two connection sides, left with
 * index 0 and right with index 1. Each side has four part fields, and their document changes are
 * joined by getText into that side's long field: '%' follows each non-empty part for alpha
 * connections, '.*' otherwise. Enter in a long field, or that side's loupe button, runs search,
 * which opens ChoosePortDialog and hands the chosen ports to fillPortList, which updates PatchData
 * and fires its events. For alpha connections the panel is a card stack whose collapsed or
 * expanded state is kept under the dialog's AppData branch. A property change can clear and lock
 * the right side.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.gui.util.CardUtil;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

/**
 * SelectByPortname
 *
 */
public class SelectByPortname
            extends JPanel
            implements ActionListener,
                       DocumentListener,
                       KeyListener
{
    
/**
### ResurcenBundle ###
*/
 
  private static final long serialVersionUID  = 5455092371372768988L;
  /**
   * The bundle path is built from PatchDialog's package path plus "/patch", so this panel reads
   * its texts from the same bundle as the patch dialog.
   */
  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle( FileUtil.getPackagePath( PatchDialog.class.getName() ) + "/patch" );

/**
### Icon-Ressorcen-Schlüssel ###

@see ConnectionSupport#getIcon
*/
  public static final String KEY_DOWNPANE_ICON  = "SelectByPortname.DownPaneIcon";
  /**
   * Like the other icon keys, this one is resolved through ConnectionSupport.getIcon in a small
   * and a large size.
   */
  public static final String KEY_UPPANE_ICON    = "SelectByPortname.UpPaneIcon";
  public static final String KEY_LOUPE_ICON     = "SelectByPortname.LoupeIcon";

/**
### Statische Konstanten ###
*/
  private static final String CARDS_TITLE       = SelectByPortname.RESOURCE.getString("9ec92efe-9e2c-4969-ad29-80f3da67d463");

  /**
   * Branch name handed to DefaultAppData, under which the card state is stored between uses.
   */
  private static final String DIALOGBRANCH      = "patchen/selectByPortname";
  /**
   * Property key holding "BIG" or "SMALL"; init reads it with "BIG" as the default and
   * actionPerformed writes it.
   */
  private static final String KEY_SBPNC         = "SBPNC";
  /**
   * Document property holding the side index as an Integer, so the shared document and key
   * listeners can tell which side a field belongs to.
   */
  private static final String KEY_SBPS          = "SelectByPortnameSide";
  /**
   * Four rows of two strings, one row per part field; createPartTextFields formats each row into
   * one tooltip.
   */
  private final String[][] tfTooltips =  {{SelectByPortname.RESOURCE.getString("acabe0bd-bb19-4c98-93d2-f13169a927ac"), SelectByPortname.RESOURCE.getString("45dee3a4-2ac9-4af1-b6b7-1263cd802b5b")},
                                          {SelectByPortname.RESOURCE.getString("5549a2c4-8618-421d-a20b-3b5cba833dc7"), SelectByPortname.RESOURCE.getString("c6296ca8-3102-451b-be87-fcab27350b0c")},
                                          {SelectByPortname.RESOURCE.getString("dfea1b02-64f8-4ba8-878e-136a69c654fc"), SelectByPortname.RESOURCE.getString("dda8bc43-ffcb-4151-a363-83b86545243d")},
                                          {SelectByPortname.RESOURCE.getString("0dccd2ea-3f30-4c82-9c69-c3d44a30b673"), SelectByPortname.RESOURCE.getString("638467fb-6f09-47d9-afe6-2a191efbf800")}};

/**
### Attribute ###
*/
  private final AppData       appData;
  /**
   * Shared model: it tells whether the connection is alpha and receives the selected instances and
   * the fired events.
   */
  private final PatchData     patchData;

  /**
   * cmdHide and cmdShow are created only for alpha connections, in createBigPanel and
   * createSmallPanel, so they stay null otherwise.
   */
  private RibbonAction        cmdHide    = null;
  private RibbonAction        cmdShow    = null;
  /**
   * Indexed by side; actionPerformed maps each action back to search(0) or search(1).
   */
  private final RibbonAction[] cmdSearch  = new RibbonAction[2];
                                           
  /**
   * tfL and tfR hold the four part fields of the left and right side.
   */
  private final JTextField[]  tfL        = new JTextField[4];
  private final JTextField[]  tfR        = new JTextField[4];   
  /**
   * One combined search field per side, indexed by side; it is filled from the part fields and
   * read by search.
   */
  private final JTextField[]  tfLong     = new JTextField[2];
  
  /**
   * Kept as a field so connTappered can walk its children.
   */
  private JPanel              rightPortByString;
  /**
   * Created lazily by getPropertyChangeListener.
   */
  private PropertyChangeListener propertyChangeHandler = null;

/**
### Konstruktor ###
*/


/**
Konstruktor der Klasse

@param patchData    die zentrale Datenklasse
*/
  public SelectByPortname(PatchData patchData)
  {
    // Must be set before init, since init asks it whether the connection is alpha.
    this.patchData = patchData;
    // The AppData is created before init because init reads the stored card state from it.
    this.appData   = new DefaultAppData(SelectByPortname.DIALOGBRANCH);

    // Nun aufbauen
    init();
  }

  /**
   * Returns the same handler on every call, so a caller can register it and later remove that same
   * instance.
   */
  public PropertyChangeListener getPropertyChangeListener() 
  {
    if (this.propertyChangeHandler == null) 
    {
      this.propertyChangeHandler = new PropertyChangeHandler();
    }
    return this.propertyChangeHandler;
  }
  

/**
Initialisiert die Anschlusssuche 
<br> 
Die Suchmodule werden erzeugt 
und die Veränderungen in der Darstellung nach dem Letzten Stand eingetragen

*/
  private void init()
  {
    // Alpha connections get two cards, a collapsed header "SMALL" and a full panel "BIG"; other
    // connections show only the search area and have no show or hide buttons.
    if ( this.patchData.isAlphaConnection() )
    {
      this.setLayout( new CardLayout() );
      this.add( createSmallPanel(), "SMALL" );
      this.add( createBigPanel(), "BIG" );
    }
    else
    {
      this.setLayout( new BorderLayout( ) );
      this.add( createCenter() , BorderLayout.CENTER);
    }
    
    // The stored card decides the start state, and anything other than "BIG" counts as collapsed;
    // with no stored value the panel starts expanded.
    String card = appData.getProperty( KEY_SBPNC, "BIG");
    CardUtil.showHideFloatPanel(this, card.equals("BIG") ); 
  }
  
  /**
   * Collapsed card: only a grey title row with a button that expands the panel.
   */
  private JPanel createSmallPanel()
  {
    JPanel small = new JPanel();
    small.setLayout( new BorderLayout() );
    
    // The anonymous subclass gives 5 pixels of left and right padding and none at top or bottom.
    JPanel topsmall = new JPanel()
    {
    /**
    ### Standard ###
    */
      private static final long serialVersionUID = 1L;
    
      @Override
      public Insets getInsets()
      {
        return new Insets(0,5,0,5);
      }
    };
        
    topsmall.setLayout( new BorderLayout(5, 0) );

    // Grey title marks the collapsed state; the expanded card shows the same title in blue.
    topsmall.add( new JLabel("<html><font color='gray'>"+ SelectByPortname.CARDS_TITLE+ "</font></html>"), BorderLayout.WEST );
    topsmall.add( new JToolBar.Separator(), BorderLayout.CENTER );

     String show_tt = SelectByPortname.RESOURCE.getString("628560da-4ef9-4fe4-97e6-d694a6eb42bd");

    JToolBar tb = new JToolBar();
    tb.setFloatable( false );
    
    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    // The Show action is also the key actionPerformed compares against to expand.
    cmdShow = new RibbonAction("Show", connSupp.getIcon( SelectByPortname.KEY_DOWNPANE_ICON, ImgSize.SMALL.getSize() ),
                                       connSupp.getIcon( SelectByPortname.KEY_DOWNPANE_ICON, ImgSize.LARGE.getSize() ),  show_tt);
    cmdShow.addActionListener( this );
    RibbonButton btn = new RibbonButton( cmdShow );    
    btn.setTextPosition(  RibbonAbstractButton.TextPosition.NONE);
    tb.add( btn  );  
    
    topsmall.add( tb, BorderLayout.EAST );
    
    small.add( topsmall, BorderLayout.NORTH );
    
    return small;
  }

  /**
   * Builds a one-row, two-column grid with a 30 pixel gap: the left and right side each get a row
   * of labels, a row of four part fields, and a row with the long field and the loupe button. It
   * runs once per panel, either directly or from createBigPanel.
   */
  private JPanel createCenter()
  {
    JPanel floatPanel = new JPanel();   
    floatPanel.setLayout( new GridLayout(1, 2,30,0) );

    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    String search_tt = SelectByPortname.RESOURCE.getString("6b727514-ff8d-4796-a85c-2f89daa841d1");

    // ### Linke Seite ###   
    cmdSearch[0] = new RibbonAction( "Search1", 
                                     connSupp.getIcon( SelectByPortname.KEY_LOUPE_ICON, ImgSize.SMALL.getSize() ),
                                     connSupp.getIcon( SelectByPortname.KEY_LOUPE_ICON, ImgSize.LARGE.getSize() ),
                                     search_tt);
    cmdSearch[0].addActionListener( this );
    RibbonButton btn = new RibbonButton( cmdSearch[0] );
    btn.setTextPosition(  RibbonAbstractButton.TextPosition.NONE);
    
    // The part fields must exist before the CenterLabels are built, because each label takes its
    // width from its field.
    createPartTextFields( tfL, 0);
    
    // The four label texts share one prefix with the digits 1 to 4 appended.
    String part  = SelectByPortname.RESOURCE.getString("e3826633-5a78-446a-8012-680ab380b583");
    String part1 = part + "1";
    String part2 = part + "2";
    String part3 = part + "3";
    String part4 = part + "4";
    
    JPanel leftPortByString = new JPanel();
    leftPortByString.setLayout( new RiverLayout() );
    leftPortByString.add( Box.createHorizontalGlue() );    
    leftPortByString.add( new CenterLabel( part1, tfL[0] ) );
    leftPortByString.add( "tab"          , new CenterLabel( part2, tfL[1] ) );
    leftPortByString.add( "tab"          , new CenterLabel( part3, tfL[2] ) );
    leftPortByString.add( "tab"          , new CenterLabel( part4, tfL[3] ) );
    
    leftPortByString.add( "br"           , Box.createHorizontalGlue() );
    leftPortByString.add(                  tfL[0] ); 
    leftPortByString.add( "tab vcenter"  , tfL[1]);
    leftPortByString.add( "tab vcenter"  , tfL[2]);
    leftPortByString.add( "tab vcenter"  , tfL[3]);    
    
    leftPortByString.add( "br"           , Box.createHorizontalGlue() );
    // The long field is created only after the part fields, so the part fields are already in the
    // panel when it measures them for its width.
    createLongTextField( tfLong, 0);
    leftPortByString.add(                  tfLong[0] ); 
    
    leftPortByString.add( btn  ); 
    
    floatPanel.add( leftPortByString );

    // ### Rechte Seite ### 
    
    cmdSearch[1] = new RibbonAction( "Search2", 
                                     connSupp.getIcon( SelectByPortname.KEY_LOUPE_ICON, ImgSize.SMALL.getSize() ),
                                     connSupp.getIcon( SelectByPortname.KEY_LOUPE_ICON, ImgSize.LARGE.getSize() ),
                                     search_tt);
    cmdSearch[1].addActionListener( this );
    btn = new RibbonButton( cmdSearch[1] );
    btn.setTextPosition(  RibbonAbstractButton.TextPosition.NONE);

    // The right side's fields are tagged with side 1 in their documents.
    createPartTextFields( tfR, 1);
    
    // Unlike the left panel, this one is kept so connTappered can clear and disable the right
    // side.
    this.rightPortByString = new JPanel();
    this.rightPortByString.setLayout( new RiverLayout() );
    this.rightPortByString.add( Box.createHorizontalGlue() );        
    this.rightPortByString.add( "tab", new CenterLabel( part1, tfR[0] ) );
    this.rightPortByString.add( "tab"          , new CenterLabel( part2, tfR[1] ) );
    this.rightPortByString.add( "tab"          , new CenterLabel( part3, tfR[2] ) );
    this.rightPortByString.add( "tab"          , new CenterLabel( part4, tfR[3] ) );
    
    this.rightPortByString.add( "br"           , Box.createHorizontalGlue() );
    this.rightPortByString.add( "tab vcenter", tfR[0] ); 
    this.rightPortByString.add( "tab vcenter"  , tfR[1]);
    this.rightPortByString.add( "tab vcenter"  , tfR[2]);
    this.rightPortByString.add( "tab vcenter"  , tfR[3]);
    
    this.rightPortByString.add( "br"           , Box.createHorizontalGlue() );
    // The long field sits in the same panel as tfR so its width can follow them.
    createLongTextField( tfLong, 1);
    this.rightPortByString.add( "tab"          , tfLong[1] );    
    this.rightPortByString.add( btn  );    
    
    floatPanel.add( this.rightPortByString );
    
    return floatPanel;
  }

/**
Erzeugt den großen Kartenstapel

@return  das fertig bestückte große Kartenpanel
*/  
  private  JPanel createBigPanel()
  {
    // Expanded card: a blue title with a hide button, the search area, and a separator below.
    JPanel big = new JPanel()
    {
    /**
    ### Standard ###
    */
      private static final long serialVersionUID = 1L;
    
      @Override
      public Insets getInsets()
      {
        return new Insets(0,5,0,5);
      }
    };
        
    big.setLayout( new BorderLayout() );

    JPanel topbig = new JPanel();
    topbig.setLayout( new BorderLayout(5, 0) );

    // Blue title marks the expanded state.
    topbig.add( new JLabel("<html><font color='blue'>"+ SelectByPortname.CARDS_TITLE+ "</font></html>"), BorderLayout.WEST );
    topbig.add( new JToolBar.Separator(), BorderLayout.CENTER );

    String hide_tt = SelectByPortname.RESOURCE.getString("8ac998cd-253e-48c0-91a9-d06318be48d4");

    JToolBar tb = new JToolBar();
    tb.setFloatable( false );
    
    ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
    // The Hide action is what actionPerformed compares against to collapse.
    cmdHide = new RibbonAction("Hide", connSupp.getIcon( SelectByPortname.KEY_UPPANE_ICON, ImgSize.SMALL.getSize() ),
                                       connSupp.getIcon( SelectByPortname.KEY_UPPANE_ICON, ImgSize.LARGE.getSize() ), hide_tt);
    cmdHide.addActionListener( this );
    RibbonButton btn = new RibbonButton( cmdHide );    
    btn.setTextPosition(  RibbonAbstractButton.TextPosition.NONE);
    tb.add( btn  );
    
    topbig.add( tb, BorderLayout.EAST );
    
    big.add( topbig, BorderLayout.NORTH );
    // The search area is built here only for alpha connections; otherwise init adds it directly.
    big.add( createCenter(), BorderLayout.CENTER );
    big.add( new JToolBar.Separator(), BorderLayout.SOUTH );
    
    return big;
  }
  
/**
Erzeugt Textfelder mit Tooltip und Documentlistener 
 
Die Nummer der Seite wird im Dokument verankert. 
 
@param tf    das auszutzuende Feld
@param seite die Nummer der Anschlussseite
*/
  private void createPartTextFields( JTextField[] tf, int seite )
  {
    // The format string gets the two strings of the matching tfTooltips row as its arguments.
    String ttformat = SelectByPortname.RESOURCE.getString("79e419fd-e0d6-4345-acfb-1700dce81125");
    for (int i = 0; i < 4; i++) 
    {
      String tooltip = String.format(ttformat, SelectByPortname.this.tfTooltips[i][0], SelectByPortname.this.tfTooltips[i][1]);
      
      // Six columns wide; only these part fields register this panel as a document listener.
      tf[i] = new JTextField(6);
      tf[i].setToolTipText( tooltip );
      PlainDocument doc = (PlainDocument) tf[i].getDocument();
      // Tagging the document with the side lets changedUpdate pick tfL or tfR from the event
      // alone.
      doc.putProperty(SelectByPortname.KEY_SBPS, Integer.valueOf(seite));
      doc.addDocumentListener( this );
      
    }
  }
  
  
  /**
   * Adds or removes this panel as the key listener of tf[seite]. When adding, it first scans the
   * field's current listeners and skips the add if this panel is already one, so the panel is
   * registered at most once and a repeated add has no effect.
   */
  private void setKeyListenerTextField(JTextField[] tf, int seite, boolean add)
  {
    
    if ( add )
    {
      add = true;
      KeyListener[] kl = tf[seite].getKeyListeners();
      for (KeyListener k : kl) 
      {
        if ( k == this )
        {
          add = false;
          break;
        }
      }
      
      if ( add )
      {
        tf[seite].addKeyListener( this );
      }
    }
    else
    {
      // Removing a listener that is not registered leaves the field unchanged.
      tf[seite].removeKeyListener( this );
    }
  }


/**
Ermittelt dynamisch  die Abmessungen zur Ausdehnung des LongTextfeldes  

@param tf    das auszutzuende Feld
@param seite die Nummer der Anschlussseite
*/
  private void createLongTextField(JTextField[] tf, final int seite)
  {
    // The long field's preferred width spans its sibling part fields: the smallest left edge to
    // the largest right edge of siblings whose class this field is an instance of.
    tf[seite] = new JTextField()
    {
    /**
    ### Standard ###
    */
      private static final long serialVersionUID = 1L;
      
      @Override
      public Dimension getPreferredSize()
      {
        // The height stays the normal text field height; only the width is replaced.
        Dimension dim = super.getPreferredSize();
        
        Component parent = this.getParent();
        if (parent instanceof JPanel) 
        {
          int cc = ((JPanel)parent).getComponentCount();
          int minX = Integer.MAX_VALUE;
          int maxX = 0;
          
          for (int i = 0; i < cc; i++) 
          {
            Component c = ((JPanel)parent).getComponent(i);
            // Siblings count when this field is an instance of their class, so the plain
            // JTextField part fields match while labels, glue and the button do not.
            if ( c != this && c.getClass().isInstance( this) ) // das sind die gleichen Objekte
            {
              // getBounds gives the positions from the previous layout pass. Example: parts at
              // x=10, 80, 150 and 220, each 60 wide, give 280 - 10 = 270.
              Rectangle r = c.getBounds();
              if ( r.x  < minX)
              {
                minX = r.x;
              }
              if ( (r.x + r.width) > maxX) 
              {
                maxX = r.x + r.width;
              }
            }
          }
          dim.width = maxX - minX;
        }
        return dim;
      }
    };
    
    PlainDocument doc = (PlainDocument) tf[seite].getDocument();
    // The long field gets the side tag but no document listener, so writing its text in
    // changedUpdate fires no further updates from this panel.
    doc.putProperty(SelectByPortname.KEY_SBPS, Integer.valueOf(seite));
    
    // Enter in the long field reaches keyReleased through this key listener.
    setKeyListenerTextField(tfLong, seite, true);
    setKeyListenerTextField(tfLong, seite, true);
  }
  
/**
Zusammensetzen der Text aus den Anschlussteilen - getrennt durch Platzhalter in der Jeweiligen Darstellung

@param tfs   das auszutzuende Feld
@return      der Text aus allen in den Feldern enthaltenen Texten
*/
  private String getText(JTextField[] tfs) 
  {
    // Empty parts are skipped. Example: parts "A", "", "3", "" give "A%3%" for alpha connections
    // and "A.*3.*" otherwise.
    StringBuilder sb = new StringBuilder();
    final int mIndex = 4; 
    for (int i = 0; i < mIndex; i++) 
    {
      String text = tfs[i].getText();
      if ( text.length() > 0 ) 
      {
          if (this.patchData.isAlphaConnection()) 
          {
            sb.append(text).append('%');
          } else 
          {
                sb.append(text).append(".*");
          }
      }
    }
     
    return sb.toString();
  }  
  
/**
Sucht nach Anschlüssen mit dem Suchtext im tfLong 
*/
  private void search(int seite)
  {
    // An empty long field starts no search.
    String portName = tfLong[seite].getText();
    if ( portName.length() > 0 )
    {
      // Remembers which long field had focus so only that field gets its key listener back
      // afterwards.
      boolean[] hasFocus = new boolean[2];
      
      // KeyListener ausschalten
      for (int i = 0; i < 2; i++) 
      {
        hasFocus[i] = tfLong[i].hasFocus();
        // While the modal dialog is open and just after it closes, a key release on the focused
        // field cannot start another search.
        if ( hasFocus[i] ) setKeyListenerTextField(tfLong, i, false);
      }

      
      ChoosePortDialog dlg = new ChoosePortDialog(this, patchData);    
      // Only a result of 0 is taken as a confirmed choice; any other result leaves the lists
      // unchanged.
      if (dlg.doModal( portName, seite) == 0) 
      {
          List<PortInstance> poiList = dlg.getSelection();
          this.fillPortList(seite, poiList);
      }
      // The dialog is disposed in both cases.
      dlg.dispose();     
      
      // KeyListener ggf. wieder einschalten
      for (int i = 0; i < 2; i++) 
      {
        if ( hasFocus[i] )
        {
          // The listener is restored on a separate thread after a 100 ms pause in AddKeyListener,
          // not at once.
          Thread t1 = new Thread(new AddKeyListener( i ));
          t1.start();
        }
      }

    }

  }

/**
Listet die gefundenen Anschlüsse auf 

@param seite        die Seite, für die die Liste befüllt wird
@param poiList      die Portliste einer Instanz
*/
  private void fillPortList(int seite, List<PortInstance> poiList) 
  {
    // An empty selection changes nothing in PatchData and fires no events.
    if (poiList.size() > 0)
    {
      List<Instance> ktiList = patchData.getKtiList(seite);
 
      // The side is marked as the selection side and its comp file reset before the list is
      // rebuilt.
      patchData.setSelectionSide( seite );
      patchData.setCompFile(null, seite );
      ktiList.clear();
      
      // The instance list is rebuilt from the ports' parent instances, each added once in port
      // order. Example: ports p1 and p2 of instance A and p3 of B give [A, B].
      poiList.stream().map(poi -> poi.getParentInstance())
                      .filter(inst -> ktiList.contains(inst) == false)
                      .forEachOrdered(inst -> ktiList.add(inst));
         
      // Listeners get the port list first, then the synch notice.
      patchData.fireFillPortlist(seite, poiList);
      // Listener informieren
      patchData.fireSynchCompAuswahl();
    }
  }
  
/**
Leert bzw. sperrt die Anschlussteile der rechten Seite
 
@param isConnTapperd ob ein Anschluss gefüllt ist
*/
  private void connTappered(Boolean isConnTapperd)
  {
    // Every child of the right panel is handled: text fields are emptied, and labels, fields and
    // the button are disabled for true and enabled for false.
    for (Component comp : rightPortByString.getComponents()) 
    {
      // Emptying tfR fires document events that rewrite the right long field; that field is itself
      // a child and is emptied in turn.
      if ( comp instanceof JTextField  ) ((JTextField) comp).setText("");
      comp.setEnabled(isConnTapperd == false);
    }
  }
  
/**
Wird ausgelöst, sobald sich die Auswahl ändert

Der Portfilter wird rückgesetzt

*/
  public void selectionChanged() 
  {
    // Only the long field of the current selection side is emptied; its part fields keep their
    // text.
    int seite = this.patchData.getSelectionSide();  
    this.tfLong[seite].setText("");
  }



 /*--------------------Action, Key- und PropertyChangeListener--------------*/

@Override
public void actionPerformed(ActionEvent e)
{
  Object o = e.getSource();
  
  // Show and Hide store the new card before switching it, so init restores the same state next
  // time.
  if ( o.equals( this.cmdShow )) 
  {
    appData.setProperty( KEY_SBPNC, "BIG" );
    CardUtil.showHideFloatPanel(this, true);
  }
  else if (o.equals( this.cmdHide)) 
  {
    appData.setProperty( KEY_SBPNC, "SMALL" );
    CardUtil.showHideFloatPanel(this, false);
  }  
  else if (o.equals( this.cmdSearch[0])) 
  {
    this.search(0);
  }
  else if (o.equals( this.cmdSearch[1])) 
  {
    this.search(1);
  }
}

/**
 * Runs for any text change in a part field: the side is read from the document, and all four parts
 * of that side are joined again into its long field.
 */
@Override
public void changedUpdate(DocumentEvent e)
{
  PlainDocument doc = (PlainDocument) e.getDocument();
  JTextField[] tfs = this.tfL;
  
  Object o = doc.getProperty(SelectByPortname.KEY_SBPS);
  // Documents without the side tag are ignored.
  if ( o != null )
  {
    int seite = ((Integer) o).intValue();
    
    // Any side other than 1 uses the left fields.
    if (seite == 1) tfs = this.tfR;
    
    this.tfLong[seite].setText( getText(tfs) );
  }
  
}

@Override
public void insertUpdate(DocumentEvent e)
{
  // Insert and remove rebuild the same way as an attribute change.
  this.changedUpdate( e );
  
}

@Override
public void removeUpdate(DocumentEvent e)
{
  this.changedUpdate( e );
  
}

@Override
public void keyTyped(KeyEvent e)
{
}

@Override
public void keyPressed(KeyEvent e)
{
}

@Override
public void keyReleased(KeyEvent e)
{
  // Only Enter starts a search; other keys are ignored.
  if ( e.getKeyCode() == KeyEvent.VK_ENTER ) 
  {
     
    Object o = e.getSource();
    if ( o instanceof JTextField ) 
    {
      PlainDocument doc = (PlainDocument) ((JTextField) o).getDocument();
      
      // The side comes from the field's document tag, so one listener serves both long fields.
      o = doc.getProperty( SelectByPortname.KEY_SBPS );
      
      if ( o != null )
      {
        int seite = ((Integer) o).intValue();      
        this.search(seite);
      } 
    }
  }
}

/**
 * Passes the new value of "KEY_CONNTAPERED" changes to connTappered; events without a name or with
 * another name are ignored.
 */
class PropertyChangeHandler implements PropertyChangeListener 
{

    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
      String key = evt.getPropertyName();

      if ( key != null ) 
      {
        if (key.equals( "KEY_CONNTAPERED" ) )
        {
          // The new value must be a Boolean.
          connTappered( (Boolean) evt.getNewValue() );
        }

      }
    }
  }
  
  /**
   * Puts this panel back as the key listener of one long field after a short wait; search starts
   * it only for fields that had focus.
   */
  private  class AddKeyListener implements Runnable
  {
    int seite;
    public AddKeyListener( int seite)
    {
      this.seite = seite;
    }

    @Override
    public void run()
    {
      try
      {
        Thread.sleep(100);
        // The duplicate check in setKeyListenerTextField keeps the listener from being added
        // twice.
        setKeyListenerTextField(SelectByPortname.this.tfLong, seite, true);
      }
      catch (InterruptedException ex) 
      {
        // When interrupted during the wait, the exception is logged and the listener stays off.
        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
      }
      
    }

  }

/**
Klasse um den Text eines Components mittig auszurichten
<br>
Als Vorlage dient eine Komponente, deren Breite übernommen wird

*/
  class CenterLabel extends JLabel 
  {
    /**
    # Standard #
    */
      private static final long serialVersionUID = 1L;
      
      /**
       * Field whose preferred width this label copies, so the label stays centred over it.
       */
      JComponent comp;
      
      /**
       * Erzeugt ein Objekt für die SelectByPortname-Klasse 
       * 
       * @param text
       * @param comp 
       */
      public CenterLabel(String text, JComponent comp) 
      {
        super(text);
        this.comp = comp;
        this.init();
      }

      
      
      private void init()
      {
        // Centring only lines the text up with the field below because the width is copied from
        // comp.
        this.setHorizontalAlignment( SwingConstants.CENTER );
      }
      
      /**
       * @return Dimension
       */
      @Override
      public Dimension getPreferredSize()
      {
        Dimension dim = super.getPreferredSize();
        
        // The height stays the label's own; only the width is taken from comp.
        dim.width = comp.getPreferredSize().width;
        
        return dim; 
      }
      

        
  }
  

  

  


}
