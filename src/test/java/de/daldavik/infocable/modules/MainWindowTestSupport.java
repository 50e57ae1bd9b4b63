package de.daldavik.infocable.modules;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.ribbon.Ribbon;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.infocable.model.Planning;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.server.StandInDatabase;

/**
 * The program's start on the database stand-in, for tests of what the main window reaches: starts
 * the stand-in in this JVM on a new directory (alias "standin" of the test dbalias.properties), logs
 * on through IfcaMain with -alias, -user and -password, takes the first project and its PLV planning and
 * gives the main window; buttons are found by the text of their action, which is the bundle key.
 */
public final class MainWindowTestSupport
{
  /**
   * One minute, the limit of every await.
   */
  private static final long TIMEOUT_MS = 60000;

  /**
   * An area of the project with one network node, so that the project has a locality to show; and
   * rack 2411 with switch 2412, whose ports P1 and P2 are patched with each other by patch cable
   * 2414 in the planning (the switch with its front symbol, the rack without one).
   */
  private static final String[] FIXTURE =
  {
    "insert into COMPFILE (CPF_ID, CPF_FNAME, CPF_GEB) values (1, 'Areal', 'N')",
    "insert into PRO_CPF (CPF_ID, PRO_ID) values (1, 1)",
    "insert into NETZKN (NKN_ID, PLV_ID, TKN_ID) values (1, 1, 1)",
    "insert into TKN_CPF (CPF_ID, ETG_ID, PLV_ID, TKN_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z) values (1, 0, 1, 1, 0, 0, 0)",
    "insert into KATALOGOBJEKT (KT_ID, KT_KURZBEZ, KT_LANGBEZ) values (2401, 'Schrank', 'Schrank'), (2402, 'Switch', 'Switch'), (2403, 'Patchkabel', 'Patchkabel')",
    "insert into KT_ST (KT_ID, ST_ID) values (2401, 91), (2402, 4), (2403, 27)",
    "insert into KT_SYMBOLS (ID, SYMBOL, TYP) values (2401, 'schrank.dxf', '0'), (2402, 'switch.dxf', '0')",
    "insert into DXF_CELLS (DC_NAME, DC_DATA) values ('switch.dxf', X'" + zippedDxf("switch.dxf",
      "0\nSECTION\n2\nENTITIES\n0\nLWPOLYLINE\n8\n0\n70\n1\n10\n0\n20\n0\n10\n0.48\n20\n0\n10\n0.48\n20\n0.044\n10\n0\n20\n0.044\n0\nENDSEC\n0\nEOF\n") + "')",
    "insert into KTI (KTI_ID, KT_ID, KTI_NAME, PLV_ID, HE_ID, LI_ID) values (2411, 2401, 'Schrank 1', 1, 1, 1), (2412, 2402, 'Switch 1', 1, 1, 1), (2414, 2403, 'Patch 1', 1, 1, 1)",
    "insert into KTI_KTI (KTI_ID, PLV_ID, KTI_ID_CH) values (2411, 1, 2412)",
    "insert into KTI_EINBAU (KTI_ID, PLV_ID, KTI_ID_CH, KIE_DIFFBREI, KIE_DIFFHOE, KIE_WINKEL) values (2411, 1, 2412, 0.06, 1.8, 0)",
    "insert into PORTTYP (PT_ID, PT_TYP, PT_SEX) values (2401, 'RJ45', 'f')",
    "insert into PORT (PO_ID, KT_ID, PO_NAME, PO_EINBAU, PO_LAGE, PO_MAXBELEGT, PO_EPORT) values (2421, 2402, 'P1', 'j', 'v', 1, 'p'), (2422, 2402, 'P2', 'j', 'v', 1, 'p')",
    "insert into PO_PT (PO_ID, PT_ID) values (2421, 2401), (2422, 2401)",
    "insert into PORTEINBAU (PO_ID, PT_ID, PE_DIFFBREI, PE_DIFFHOE, PE_WINKEL) values (2421, 2401, 0.05, 0.02, 0), (2422, 2401, 0.1, 0.02, 0)",
    "insert into POI (POI_ID, KTI_ID, PLV_ID, PO_ID, POI_NAME, POI_BELEGT, POI_EINBAU, POI_LAGE, POI_MAXBELEGT) values"
      + " (2431, 2412, 1, 2421, 'P1', 'j', 'j', 'v', 1), (2432, 2412, 1, 2422, 'P2', 'j', 'j', 'v', 1)",
    "insert into PPV (PPV_ID, PLV_ID, POI_ID_1, POI_ID_2, PPV_NAME, PPV_TYP) values (2451, 1, 2431, 2432, 'PPV 1', 'P')",
    "insert into PPV_KTI (KTI_ID, PLV_ID, PPV_ID, POI_ID_1, POI_ID_2) values (2414, 1, 2451, 2431, 2432)"
  };

  /**
   * main and window are static, shared by every test of the JVM run, and set only inside the
   * synchronized open.
   */
  private static IfcaMain main;

  private static IfcaMainWindow window;

  private MainWindowTestSupport()
  {
  }

  /**
   * The main window, opened on the first call and shared by all tests of the run, on the PLV
   * planning 1 that holds the fixture (the logon offers the project's BEZ planning first). A test that made
   * an application of its own since leaves the program's start the application again.
   */
  public static synchronized IfcaMainWindow open() throws Exception
  {
    // Only the first call starts the database and the program; later calls reuse them.
    if(main == null)
    {
      // Alias, user and password match the IfcaMain arguments below. The new temporary directory
      // gives each run an empty database before the fixture.
      StandInDatabase.main(new String[] {"--alias","standin","--user","ifca","--password","ifca",
        "--dir",Files.createTempDirectory("standin").toString()});
      // The fixture goes in before the logon, so the program reads the project with its locality.
      execute(FIXTURE);
      main = new IfcaMain(new String[] {"-alias","standin","-user","ifca","-password","ifca"});
      SwingUtilities.invokeLater(main::start);
      // The logon's planning combo. Index 1 chooses PLV planning 1, since the BEZ planning comes
      // first.
      JComboBox<?> plannings = await(() -> find(JComboBox.class,c -> c.getItemCount() > 1 && c.getItemAt(0) instanceof Planning));
      SwingUtilities.invokeAndWait(() -> plannings.setSelectedIndex(1));
      // Confirms the logon.
      answer(JOptionPane.OK_OPTION);
      // Waits until the main frame shows, not merely exists.
      window = await(() -> main.getMainFrame().filter(Component::isShowing).map(IfcaMainWindow.class::cast).orElse(null));
    }

    // Reflection sets Application's static instance back to main on every call, because a test
    // that made an application of its own replaced it.
    Field instance = Application.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null,main);
    return(window);
  }

  /**
   * The hexadecimal digits of a zip holding the drawing as its one entry, as the symbols are
   * stored in DXF_CELLS.
   */
  private static String zippedDxf(String name, String dxf)
  {
    // The zip is built in memory; closing the ZipOutputStream writes its directory before the
    // bytes are read.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    try(ZipOutputStream zip = new ZipOutputStream(bytes))
    {
      zip.putNextEntry(new ZipEntry(name));
      // The DXF text is plain ASCII, so US-ASCII keeps every character.
      zip.write(dxf.getBytes(StandardCharsets.US_ASCII));
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }

    // Hex digits, as the X'...' literal of the insert takes them.
    return(HexFormat.of().formatHex(bytes.toByteArray()));
  }

  /**
   * Runs the statements on the stand-in as the user of the logon, in the schema INFOCABLE.
   */
  public static void execute(String... statements) throws Exception
  {
    Properties aliases = new Properties();

    try(InputStream in = MainWindowTestSupport.class.getResourceAsStream("/dbalias.properties"))
    {
      aliases.load(in);
    }

    // The alias value holds host, database name and port, separated by single spaces.
    String[] alias = aliases.getProperty("standin").split(" ");

    try(Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://" + alias[0] + ":" + alias[2] + "/" + alias[1],"IFCA","ifca");
        Statement s = c.createStatement())
    {
      // The fixture names its tables without a schema, so they resolve in INFOCABLE.
      s.execute("set schema INFOCABLE");

      for(String sql : statements)
      {
        s.execute(sql);
      }
    }
  }

  /**
   * Clicks the buttons or menu items whose action or text is each of the keys in turn, the way a
   * user does: the ribbon task of a button is selected first, and a later key may name an item of
   * the popup or window that the click before opened. The clicks run later on the event thread, so
   * a modal dialog they open does not block the test.
   */
  public static void click(String... keys) throws Exception
  {
    for(String key : keys)
    {
      // Ribbon buttons carry the key as their action name; other buttons and menu items carry it
      // as text.
      AbstractButton button = await(() -> find(AbstractButton.class,b -> key.equals(b.getText())
        || b.getAction() != null && key.equals(b.getAction().getValue(Action.NAME))));
      SwingUtilities.invokeAndWait(() ->
      {
        // The task of the button is selected first, as a user would do before clicking.
        RibbonTask task = (RibbonTask)SwingUtilities.getAncestorOfClass(RibbonTask.class,button);

        if(task != null)
        {
          ((Ribbon)task.getParent()).setSelectedComponent(task);
        }
      });
      // invokeLater, so a modal dialog opened by the click does not block this thread. The empty
      // invokeAndWait returns once the click has started, because a modal dialog still runs queued
      // events.
      SwingUtilities.invokeLater(button::doClick);
      SwingUtilities.invokeAndWait(() -> {});
    }
  }

  /**
   * The component of the frame selected in the desktop pane, a view.
   */
  public static Component getSelectedView() throws Exception
  {
    // Null until a frame is selected, so await keeps polling.
    return(await(() -> Optional.ofNullable(window.getDesktopPane().getSelectedFrame()).map(f -> f.getContentPane().getComponent(0)).orElse(null)));
  }

  /**
   * Presses the key with the modifiers (InputEvent masks) on the component, as the user does.
   */
  public static void press(Component component, int modifiers, int keyCode) throws Exception
  {
    // Only KEY_PRESSED is sent; no typed or released event follows.
    SwingUtilities.invokeLater(() -> component.dispatchEvent(new KeyEvent(component,KeyEvent.KEY_PRESSED,
      System.currentTimeMillis(),modifiers,keyCode,KeyEvent.CHAR_UNDEFINED)));
    SwingUtilities.invokeAndWait(() -> {});
  }

  /**
   * Chooses the option of the next option pane (message, confirm or input dialog) that shows.
   */
  public static void answer(Object option) throws Exception
  {
    JOptionPane pane = await(() -> find(JOptionPane.class,p -> true));
    // Setting the value closes the pane's dialog with that option as its answer.
    SwingUtilities.invokeAndWait(() -> pane.setValue(option));
  }

  /**
   * The first component of the type that shows in any window and meets the test, or null.
   */
  public static <T extends Component> T find(Class<T> type, Predicate<T> test)
  {
    AtomicReference<T> found = new AtomicReference<>();
    // Only showing windows are searched, depth first, and the first match wins.
    Arrays.stream(Window.getWindows()).filter(Window::isShowing).forEach(w -> find(w,type,test,found));
    return(found.get());
  }

  private static <T extends Component> void find(Component c, Class<T> type, Predicate<T> test, AtomicReference<T> found)
  {
    // Stops the walk once something is found.
    if(found.get() != null)
    {
      return;
    }

    // The children of a matching component are not searched, only those of a container that does
    // not match.
    if(type.isInstance(c) && test.test(type.cast(c)))
    {
      found.set(type.cast(c));
    }
    else if(c instanceof Container)
    {
      Arrays.stream(((Container)c).getComponents()).forEach(child -> find(child,type,test,found));
    }
  }

  /**
   * The first component of the type that shows in any window.
   */
  public static <T extends Component> T await(Class<T> type) throws Exception
  {
    // Only a component that shows counts.
    return(await(() -> find(type,c -> c.isShowing())));
  }

  /**
   * Waits for the value, polling on the event thread, and fails after a minute.
   */
  public static <T> T await(Supplier<T> supplier) throws Exception
  {
    long end = System.currentTimeMillis() + TIMEOUT_MS;
    AtomicReference<T> value = new AtomicReference<>();

    while(System.currentTimeMillis() < end)
    {
      // The supplier runs on the event thread, where Swing components are read.
      SwingUtilities.invokeAndWait(() -> value.set(supplier.get()));

      // Null means not yet there, so a supplier cannot return null as its answer.
      if(Objects.nonNull(value.get()))
      {
        return(value.get());
      }

      // Polls every 100 ms, about 600 times within the minute.
      Thread.sleep(100);
    }

    throw new AssertionError("Nothing showed within " + TIMEOUT_MS + " ms");
  }

  /**
   * Disposes the windows that show, but the main window.
   */
  public static void closeWindows() throws Exception
  {
    // The main window stays open for the next test.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
      .filter(w -> w != window && w.isShowing()).forEach(Window::dispose));
  }
}
