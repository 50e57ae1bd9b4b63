/*
 * Static entry points, per the class comment, so that the database can import the cable import
 * class and call it. Each method creates a fresh ImportCableImpl with its no-argument constructor
 * and delegates one call to it, so these methods keep no state of their own between calls. main is
 * a standalone run that opens an Oracle JDBC connection, with the URL from the db.url system
 * property and the user from db.user. It initialises a planning, imports one sample cable and
 * prints the error text if the returned status is non-zero.
 */
package de.daldavik.infocable.oracle.imports.cable;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.infocable.database.IfcaDatabase;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper für ImportCableImpl damit die Klasse von Oracle importiert werden
 * kann.
 *
 */
public class ImportCable
{
    /**
     * Because each call uses a new instance, an earlier call's error text reaches this method only
     * if it is kept outside the instance, as ImportCableErrorHandler does in a static field.
     */
    public static String  lastErrorText() throws Exception 
    {
        return (new ImportCableImpl()).lastErrorText();
    }

    public static String  getVersion() throws Exception 
    {
        return (new ImportCableImpl()).getVersion();
    }

    /**
     * Returns an int status from the implementation, and main calls this method before any import.
     */
    public static int initPlanning(long plvId) throws Exception 
    {
        return (new ImportCableImpl()).initPlanning(plvId);
    }

    public static int initLocale( String langCode) throws Exception 
    {
        return (new ImportCableImpl()).initLocale(langCode);
    }

    public static long checkCableMatchKKabel( String poiId1List,  String poiId2List, long ktId) throws Exception 
    {
        return (new ImportCableImpl()).checkCableMatchKKabel(poiId1List, poiId2List, ktId);
    }

    public static double getCableLengthKKabel( String poiId1List,  String poiId2List, double additional) throws Exception 
    {
        return (new ImportCableImpl()).getCableLengthKKabel(poiId1List, poiId2List, additional);
    }

    public static String  getCableListKKabel( String poiId1List,  String poiId2List, double additional) throws Exception 
    {
        return (new ImportCableImpl()).getCableListKKabel(poiId1List, poiId2List, additional);
    }

    /**
     * length is an array so that a value can be handed back to the caller, in the way OUT
     * parameters are mapped to arrays in Java stored procedures; callers pass an array with at
     * least one element, as main does with new double[1].
     */
    public static int checkRunWay(final long ktiId1, final long ktiId2, 
                                  final long ktId, final int cCable, final long nzId,  final String tknIdList, 
                                  final long ktiId, final double additionalAbs, 
                                  final double additionalRel, double[] length) throws Exception 
    {
        return (new ImportCableImpl()).checkRunWay(ktiId1, ktiId2, ktId, cCable, nzId, tknIdList,
                                                   ktiId, additionalAbs, additionalRel, length);
    }

    public static long getFirstTknIdOnRun(final long ktiIdRoot, final String cableTrayName, 
                                   final boolean sameFloor) throws Exception 
    {
        return (new ImportCableImpl()).getFirstTknIdOnRun(ktiIdRoot, cableTrayName, sameFloor);
    }

    /**
     * Passes all arguments through in the same order; main treats a non-zero result as a failure
     * and then reads lastErrorText.
     */
    public static int importCable( String poiId1List,  String poiId2List,
                                   int cableClass, long ktId, long heId, long liId,  String cableName, 
                                   double freiLae, int cCable, int cConnections, 
                                   long algIdCore, long algIdWire, long ltId, long nzId,
                                   long usId,  String tknIdList, long ktiId, double additionalAbs, 
                                   double additionalRel, boolean virtual,
                                   int portNameType,
                                   long sgId,  String swgName
                                 ) throws Exception 
    {
        return new ImportCableImpl().importCable(poiId1List, poiId2List, cableClass, ktId, heId, liId, cableName, freiLae,
                                                 cCable, cConnections, algIdCore, algIdWire, ltId, nzId, usId,
                                                 tknIdList, ktiId, additionalAbs, additionalRel, virtual, portNameType,
                                                 sgId,swgName); 

    }

    /**
     * Unlike the static wrappers, main builds one ImportCableImpl on its own connection and reuses
     * it for all calls.
     */
    public static void main( String[] args)
    {
        try
        {
            Connection connection;
            DatabaseInfo dbi = new DatabaseInfo("oledev1");
            dbi.setDriverManager("oracle.jdbc.driver.OracleDriver");
            // The URL has no default, while the user falls back to "importuser" when db.user is
            // not set.
            dbi.setUrl(System.getProperty("db.url"));
            dbi.setUser(System.getProperty("db.user", "importuser"));

            String passwd="<password>";
            // parseArgs
            if( args.length>1 )
            {
                if( args[0].equals("-p"))
                {
                    passwd=args[1];
                }
            }

            if( Objects.nonNull(passwd))
            {
                dbi.setPasswd(passwd);
            } else 
            {
                System.out.println("Missing Password!\nUsage: -p pwd");
                System.exit(1);
            }

            // Loads the driver class named above; a ClassNotFoundException is caught by the outer
            // handler together with SQLException.
            IfcaDatabase.loadDriver(dbi.getDriverManager());
            Properties info = new Properties();

            info.put("user", dbi.getUser());
            info.put("password", dbi.getPasswd());

            // Sets this Oracle driver property in the same Properties object that carries the
            // credentials, before the connection is opened.
            info.put("oracle.jdbc.javaNetNio", "false");
            connection = DriverManager.getConnection(dbi.getUrl(), info);


            // Comma-separated id lists in the string form the K-cable methods take; they are used
            // only by getCableLengthKKabel below.
            String poi1List = "1257728, 1257730, 1257732, 1257734, 1257736, 1257738, "+
                "1257740, 1257742, 1257744, 1257746, "+
                "1257748, 1257750, 1257752, 1257754, "+
                "1257756, 1257758, 1257760, 1257762, "+
                "1257764, 1257766, 1257768, 1257770, "+
                "1257772, 1257774";

            String poi2List = "1257776, 1257778, 1257780, 1257782, 1257784, 1257786, 1257788, 1257790, "+
                "1257792, 1257794, 1257796, 1257798, "+
                "1257800, 1257802, 1257804, 1257806, "+
                "1257808, 1257810, 1257812, 1257814, "+
                "1257816, 1257818, 1257820, 1257822";

            long ktId = 10982;
            double[] length = new double[1];
            ImportCableImpl ic = new ImportCableImpl(connection);

            System.out.println("Version : "+ Version.getCurrentVersion().getVersionString());
            // Selects the planning before importing, matching the order used by the static
            // wrappers.
            ic.initPlanning(1000L);

            int status = ic.importCable("468965,468966,468967,468968", "483667,483668,483669,483670", 
                                        3, 3064L, 1L,1L, 
                                        "IKabel003", 0.0, 
                                        1, 4, 1003L, 1005L, 1001L,
                                        0L, 1002L, "", 0L, 1.0, 5.0, false,1,1L,"SwgName001");
            if( status!=0 )
            {
                System.out.println(ic.lastErrorText());
            }

            // The computed length is stored in length[0] and not printed.
            length[0]=ic.getCableLengthKKabel(poi1List, poi2List, 1.0);

            try {
                // Blocks until input arrives, which keeps the process running after the calls.
                System.in.read();
            } catch (IOException ex) {
                Logger.getLogger(ImportCable.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (ClassNotFoundException | SQLException e)
        {
            Logger.getLogger(ImportCable.class.getName()).log(Level.SEVERE, null, e);
        }
    }


}
