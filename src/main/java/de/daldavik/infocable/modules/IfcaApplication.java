/*
 * Connects the application to a database, first directly from a given alias and credentials,
 * otherwise through a dialog that retries until connecting succeeds or the user cancels. Both
 * paths read aliases from dbalias.properties, split an alias value into host, service and port,
 * and build the JDBC URL with patchURL. A listener from addDBListener shows connection errors only
 * while attempts run.
 */
package de.daldavik.infocable.modules;

import de.daldavik.core.app.Application;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.FrameWindow;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.SwingUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class IfcaApplication extends Application
{
  /*-------------------------------------------------------------------------------------------------------------------
   *  Klassenvariablen (static)
   *-----------------------------------------------------------------------------------------------------------------*/

  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle
  (
    FileUtil.getPackagePath(IfcaApplication.class.getName()) + "/res");

  /*-------------------------------------------------------------------------------------------------------------------
   *  Konstruktoren
   *-----------------------------------------------------------------------------------------------------------------*/

  public IfcaApplication(String[] args)
  {
    super(args);
  }

  /**
   * Tries a direct connection only when all three arguments are non-null and the alias is defined;
   * otherwise, or if connecting fails, the dialog login decides the result, possibly for another
   * alias.
   */
  protected DatabaseInfo login(FrameWindow window, Database database, String alias, String username, String password)
  {
    boolean connected = false;
    DatabaseInfo dbi = null;

    if(Objects.nonNull(alias)&Objects.nonNull(username)&Objects.nonNull(password))
    {
      Properties dbAliasProperties = new Properties();

      try
      {
        // On a read error the trace is printed and the empty properties match no alias, so the
        // dialog follows.
        dbAliasProperties.load(FileUtil.getRootPath("dbalias.properties").openStream());
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }

      String aliasDetails = (String)dbAliasProperties.get(alias);

      if(Objects.nonNull(aliasDetails))
      {
        // The value needs three space-separated tokens in the order host, service, port, for
        // example "db1 ORCL 1521".
        StringTokenizer st = new StringTokenizer(aliasDetails," ",false);

        // Registered only around this one connect call, then removed again.
        DatabaseListener dbl = addDBListener(window,database);
        dbi = new DatabaseInfo("oracle.jdbc.driver.OracleDriver",patchURL(st.nextToken(),st.nextToken(),st.nextToken()),username,password);
        dbi.setName(alias);
        connected = database.connect(dbi);
        database.removeDatabaseListener(dbl);
      }
    }

    if(!connected)
    {
      dbi = this.login(window,database);
    }

    return dbi;
  }

  private DatabaseListener addDBListener(final FrameWindow window, Database database)
  {
    DatabaseListener dbl = new DatabaseListener()
    {
      @Override
      public void databaseConnectingError(Database database, String message)
      {
        SwingUtil.showErrorDialog(window,message);
      }
    };

    database.addDatabaseListener(dbl);
    return dbl;
  }

  /**
   * Retries for as long as OK is chosen; on cancel the window is hidden, Exit.exit is called with
   * status 0 and the result is null.
   */
  protected DatabaseInfo login(FrameWindow window, Database database)
  {
    DatabaseInfo dbi = null;

    Properties dbAliasProperties;

    dbAliasProperties = new Properties();

    try
    {
      dbAliasProperties.load(FileUtil.getRootPath("dbalias.properties").openStream());
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }

    /* 1.  Panel fuer die Dialogbox bauen */

    JPanel panel = new JPanel(new RiverLayout());

    JTextField  txtName  = new JTextField(15);
    JPasswordField txtPwd = new JPasswordField(15);
    JComboBox<String> cbxDB  = new JComboBox<String>(this.getDbAliasNames(dbAliasProperties)); 

    panel.add(new JLabel(RESOURCE.getString("445b8961-b7dc-450b-bf74-3a725ff9b4cc")));
    panel.add("tab hfill",txtName);
    panel.add("br",new JLabel(RESOURCE.getString("14e71861-50ef-4b9a-ad38-889115a46131")));
    panel.add("tab hfill",txtPwd);
    panel.add("br",new JLabel(RESOURCE.getString("ed3d90ec-1c5e-4767-a052-bb17d79a8b1a")));
    panel.add("tab hfill",cbxDB);

    /* 2.  Login */

    boolean loginCancel = true;

    // One listener spans the whole loop, so each failed attempt shows its error before the dialog
    // reappears.
    DatabaseListener dbl = this.addDBListener(window,database);

    while(SwingUtil.showOkCancelDialog(window,panel,
                                       RESOURCE.getString("64f843f8-eb25-426d-a056-605b6173a4a8"))==JOptionPane.OK_OPTION)
    {
      String alias = (String)cbxDB.getSelectedItem();

      StringTokenizer st = new StringTokenizer((String)dbAliasProperties.get(alias)," ",false);

      dbi = new DatabaseInfo("oracle.jdbc.driver.OracleDriver",patchURL(st.nextToken(),st.nextToken(),st.nextToken()),txtName.getText(),new String(txtPwd.getPassword()));
      dbi.setName(alias);

      boolean connected = database.connect(dbi);

      if(connected)
      {
        loginCancel = false;
        // Only a success clears loginCancel, so info from a failed attempt is discarded if the
        // user then cancels.
        break;
      }
    }

    database.removeDatabaseListener(dbl);

    // 2a. Programm beenden, wenn "Cancel" gewahlt wurde

    if(loginCancel)
    {
      dbi = null;
      window.setVisible(false);
      Exit.exit(0);
    }

    return (dbi);
  }

  private String[] getDbAliasNames(Properties dbAliasProperties)
  {
    // Ignoring case, keys prod, Dev, test are listed as Dev, prod, test.
    return(dbAliasProperties.stringPropertyNames().stream().sorted(String.CASE_INSENSITIVE_ORDER).toArray(String[]::new));
  }


  /**
   * The port string holds one port or two joined by a slash; host db1, service ORCL, port 1521
   * gives jdbc:oracle:thin:@//db1:1521/ORCL. With 1521/1522 both ports become TCP addresses on the
   * same host, the service is used as SID and source routing is on. Extra slash parts are ignored.
   */
  protected String patchURL(String host,String service,String port)
  {
    String url = "";

    String[] ports = port.split("/");

    if(ports.length==1)
    {
      url = MessageFormat.format("jdbc:oracle:thin:@//{0}:{1}/{2}",host,ports[0],service);
    }
    else {
      url = MessageFormat.format
      (
        "jdbc:oracle:thin:@(description=(address_list=" +
        "(address=(protocol=tcp)(port={0})(host={1}))" +
        "(address=(protocol=tcp)(port={2})(host={1}))" +
        ")(connect_data=(sid={3}))(source_route=yes))",

        ports[0],host,ports[1],service
      );
    }

    return url;
  }

}
