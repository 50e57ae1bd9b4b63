package de.daldavik.infocable.database.methods.geom.oda;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.core.app.Application;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Methoden, um aus Datenbanktabellen z.B. die DXF-Zellen zum Anzeigen eines CAD-Symbols zu lesen.
 */
public class OdaDXFCellsDatabaseMethods extends IfcaDatabaseMethods {


  /**
   * logger.
   */
  private static final Logger LOG = Logger.getLogger(OdaDXFCellsDatabaseMethods.class.getName());

  static {
    LOG.addHandler(LoggingHandler.getInstance());
  }

  /**
   * Basisname des ResourceBundles im Package der DXFCellsDatabaseMethods.
   */
  private static final String BASE_NAME = FileUtil.getPackagePath(DXFCellsDatabaseMethods.class.getName()) + "/cells";

  /**
   * ResourceBundle mit den Texten dieser Klasse.
   */
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);


  /**
   * Konstruktor.
   *
   * @param database database
   */
  private OdaDXFCellsDatabaseMethods(Database database) {
    super(database);
  }


  /**
   * Liefert die einmalig erzeugte Instanz der OdaDXFCellsDatabaseMethods-Klasse für die übergebene Dabase.
   *
   * @param database database
   * @return instance
   */
  public static OdaDXFCellsDatabaseMethods getInstance(Database database) {
    OdaDXFCellsDatabaseMethods odaCellsDatabaseMethods = database.getDatabaseMethods(OdaDXFCellsDatabaseMethods.class);
    // The check and the registration are not synchronized, so concurrent first calls for one
    // database could each create an instance.
    if (odaCellsDatabaseMethods == null) {
      odaCellsDatabaseMethods = new OdaDXFCellsDatabaseMethods(database);
      database.addDatabaseMethods(odaCellsDatabaseMethods);
    }
    return odaCellsDatabaseMethods;
  }


  /**
   * Erzeugt aus den gespeicherten Daten des Symbols eine neue ODA Database Instanz.
   *
   * @param odaTransaction     odaTransaction
   * @param pointOfView        pointOfView
   * @param symbolName         symbolName (Wert des Symbol-Parameter)
   * @return odaDatabase
   * @throws SQLException SQLException
   * @throws IOException  IOException
   */
  public OdDbDatabase loadOdaDatabase(OdaMemoryTransaction odaTransaction, PointOfView pointOfView, String symbolName)
          throws SQLException, IOException {

    // The stream is closed when this block ends, so the ODA database must be fully loaded from it
    // before returning.
    try (InputStream zipDxfFileInputStream = getSymbolFileInputStream(pointOfView, symbolName)) {
      if (Objects.nonNull(zipDxfFileInputStream)) {
        return OdaSystemServices.loadOdaDatabaseFromInputStream(odaTransaction, zipDxfFileInputStream);
      }
    }
    catch (RuntimeException ex) {
      showRuntimeExceptionErrorMessage(symbolName);
    }
    // Null means either no stored data for the symbol or a load failure already shown to the user.
    return null;
  }


  /**
   * Zeigt eine Fehlermeldung zum nicht ladbaren Symbol an.
   *
   * @param symbolName symbolName (Wert des Symbol-Parameter)
   */
  private void showRuntimeExceptionErrorMessage(String symbolName) {
    String message = String.format(RESOURCE.getString("e293a970-733e-402a-aadb-698c3fbea74f"), symbolName);
    // Den Dialog auf dem DesktopPane zentrieren,
    //  ansonsten wird das Zentrieren des Dialogs auf den Bildschirm bezogen
    JOptionPane.showMessageDialog((Component) Application.getInstance().getDesktopPane().orElse(null),
            message, symbolName, JOptionPane.ERROR_MESSAGE
    );
  }


  /**
   * Liefert einen InputStream auf die Dateiinhalte eines CAD - Symbols aus der DXF-Zelle.
   *
   * @param pointOfView        pointOfView
   * @param instance           instance
   * @return inputStream
   * @throws SQLException SQLException
   * @throws IOException  IOException
   */
  public InputStream getDXFFileInputStream(PointOfView pointOfView, Instance instance) throws SQLException, IOException {
    DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(getDatabase());
    String symbolName = dxfCellsDatabaseMethods.getSymbolName(instance.getCatalogObject(), pointOfView);
    return getSymbolFileInputStream(pointOfView, symbolName);
  }


  /**
   * Liefert den Dateinhalt (InputStream) des im Symbol-Parameter definierten Symbols.
   *
   * @param pointOfView pointOfView
   * @param symbolName  symbolName
   * @return inputStream Datei mit Dateiinhalte des im Symbol-Parameter definierten Symbols als InputStream (evtl. null)
   * @throws SQLException SQLException
   * @throws IOException  IOException
   */
  public InputStream getSymbolFileInputStream(PointOfView pointOfView, String symbolName) throws SQLException, IOException {
    // A null symbol name yields null without touching the database or the cache.
    if (Objects.nonNull(symbolName)) {
      Blob blob = selectBlobFromDxfCells(pointOfView, symbolName);
      if (Objects.nonNull(blob)) {
        return blob.getBinaryStream();
      }
    }
    return null;
  }


  /**
   * Liest ein Blob für einen bestimmten CAD-Namen (ohne Dateiendung, ohne Beachtung der Groß-/Kleinschreibung)
   * aus der DXF_CELLS-Tabelle. Bereits gelesene Blobs werden in der {@link OdaBlobFactory} zwischengespeichert.
   *
   * @param pointOfView pointOfView
   * @param symbolName  symbolName
   * @return BLOB aus DXF_CELLS (oder null)
   * @throws SQLException SQLException
   * @throws IOException  IOException
   */
  private Blob selectBlobFromDxfCells(PointOfView pointOfView, String symbolName) throws SQLException, IOException {

    IfcaDatabase db = getDatabase();
    OdaBlobFactory odaBlobFactory = OdaBlobFactory.getFactory(db, OdaBlobFactory.class);

    Blob odaBlob = odaBlobFactory.getBlob(symbolName);
    if (Objects.isNull(odaBlob)) {
      // The regex strips the file extension from DC_NAME case-insensitively, and both sides are
      // lowercased, so "Abc.DXF" in the table matches the symbol name "abc".
      String sql = String.format("select DC_NAME, DC_DATA from DXF_CELLS where lower(REGEXP_REPLACE(DC_NAME, '%s', '', 1, 0, 'i'))=?", OdaSymbolNameUtil.getFileExtensionRegex());

      String baseName = OdaSymbolNameUtil.getBaseName(symbolName);

      // The statement is cached per point of view, so each view gets its own prepared statement
      // under a distinct key.
      String key = OdaDXFCellsDatabaseMethods.class.getName() + "#selectBlobFromDxfCells." + pointOfView;
      PreparedStatement ps = db.getPreparedStatement(key, sql);

      // The cached prepared statement is shared, so setting the parameter and executing must
      // happen under one lock; otherwise another thread could overwrite the parameter between
      // these two steps.
      synchronized (ps) {
        ps.setString(1, baseName.toLowerCase());
        try (ResultSet rs = ps.executeQuery()) {
          // Only the first matching row is used; if several names differ only by extension or
          // case, which one wins depends on row order.
          if (rs.next()) {
            odaBlob = rs.getBlob(2);
            // The cache key is the unmodified symbol name, not the lowercased base name, so
            // spellings that differ only in case or extension are cached as separate entries.
            odaBlobFactory.putBlob(symbolName, odaBlob);
          }
          else {
            // A miss is not cached, so every later request for the same missing symbol runs the
            // query again.
            LOG.log(Level.INFO, "Keine Daten für Symbol {0} und DC_NAME {1} in der Ansicht {2} in DXF_CELLS!!",
                    new Object[]{symbolName, baseName.toLowerCase(), pointOfView.name()});
          }
        }
      }
    }
    return odaBlob;
  }

}
