/*
 * Provides a frame window bound for life to one database, with a ribbon placed in its menu bar and
 * a start task holding a close button. The constructor builds the ribbon, then runs the init hook,
 * creates the close handler and finally fills the ribbon, so subclasses extend it by overriding
 * init, createCloseHandler or the createRibbon methods. Closing the window or pressing the close
 * button only hides the window.
 */
package de.daldavik.infocable.modules;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseCompound;
import de.daldavik.core.ui.FrameWindow;
import de.daldavik.core.ui.ribbon.Ribbon;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;

public class IfcaWindow extends FrameWindow implements DatabaseCompound<Database>
{
  /*-------------------------------------------------------------------------------------------------------------------
   *  Klassenvariablen (static)
   *-----------------------------------------------------------------------------------------------------------------*/

  private static final long serialVersionUID = -2008560283345098860L;

  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle
  (
    FileUtil.getPackagePath(IfcaWindow.class.getName()) + "/res"
  );

  /*-------------------------------------------------------------------------------------------------------------------
   *  Instanzvariablen
   *-----------------------------------------------------------------------------------------------------------------*/

  private final Database database;

  private final Ribbon ribbon;

  /**
   * Set by createStartStandardRibbonBand; null until the ribbon is built.
   */
  protected RibbonAction closeRibbonAction;
  
  /**
   * Set by createCloseHandler; one object serves both the window close request and the close
   * button.
   */
  protected CloseHandler closeHandler;

  /*-------------------------------------------------------------------------------------------------------------------
   *  Konstruktoren
   *-----------------------------------------------------------------------------------------------------------------*/

  public IfcaWindow(String name,Database database)
  {
    // The cast passes a null array rather than an array holding one null, so init then receives
    // null as its argument.
    this(name,database,(Object[])null);
  }
  
  public IfcaWindow(String name,Database database,Object... o)
  {
    super(name);
    this.database = database;
    this.ribbon = new Ribbon();
    JMenuBar mb = new JMenuBar();
    this.setJMenuBar(mb);
    mb.add(this.ribbon);
    // init runs inside this constructor, before any subclass field initializers, so an override
    // cannot rely on those fields, and values it assigns to fields that have initializers are
    // overwritten afterwards.
    this.init(o);
    // Must precede createRibbon: the close button gets its listener only if closeHandler is
    // already set.
    this.createCloseHandler();
    this.createRibbon();
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Methoden (protected): Spezialisierte Methoden
   *-----------------------------------------------------------------------------------------------------------------*/
  
  protected void init(Object... o)
  {
  }

  protected void createCloseHandler()
  {
    this.closeHandler = new CloseHandler();
    this.addWindowListener(this.closeHandler);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Methoden (public): 
   *-----------------------------------------------------------------------------------------------------------------*/

  public Ribbon getRibbon()
  {
    return(this.ribbon);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Methoden (public): Implementierungen aus DatabaseCompound (bzw. Compound)
   *-----------------------------------------------------------------------------------------------------------------*/

  @Override
  public Database getDatabase()
  {
    return(this.database);
  }

  public void setDatabase(Database database)
  {
    // The database field is final and fixed by the constructor, so every call fails.
    throw new UnsupportedOperationException("Database must be set while invoking constructor.");
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Methoden (protected): Erzeugung der Standardmenueeintraege
   *-----------------------------------------------------------------------------------------------------------------*/

  protected void createRibbon()
  {
    this.createStartRibbonTask();
  }

  /**
   * Gets the start task by its resource title and adds the standard band to it; the task is
   * returned so subclasses can add more bands.
   */
  protected RibbonTask createStartRibbonTask()
  {
    RibbonTask rt = this.ribbon.getTask(RESOURCE.getString("208e0023-b818-4701-b605-ec14e6e37540"),true);
    this.createStartStandardRibbonBand(rt);
    return(rt);
  }

  protected RibbonBand createStartStandardRibbonBand(RibbonTask rt)
  {
    this.closeRibbonAction = new RibbonAction
    (
      RESOURCE.getString("14bff881-9842-477c-bc53-e6fa21167b74"),
      IfcaImg.getIcon(IconName.CLOSE,ImgSize.SMALL),
      IfcaImg.getIcon(IconName.CLOSE,ImgSize.LARGE),
      RESOURCE.getString("656b4abf-7f28-49b0-8bac-1c038cf193ef")
    );
    
    // If an overridden createCloseHandler leaves the field null, the button is added with no close
    // listener attached.
    if(this.closeHandler != null)
    {
      this.closeRibbonAction.addActionListener(this.closeHandler);
    }
    
    RibbonBand rb = rt.getBand(RESOURCE.getString("eef70651-c69b-42f1-846b-af6e884e4cc1"),true);
    RibbonButton btn = new RibbonButton(this.closeRibbonAction);
    rb.add(btn);    
    return(rb);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Behandlung der "Schliessen"-Aktion
   *-----------------------------------------------------------------------------------------------------------------*/

  protected class CloseHandler extends WindowAdapter implements ActionListener
  {

    @Override
    public void windowClosing(WindowEvent e)
    {
      // Only hides the frame; it is not disposed here, so it can be shown again.
      IfcaWindow.this.setVisible(false);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // The ribbon close button has the same effect as the window close request.
      IfcaWindow.this.setVisible(false);
    }
  }
}
