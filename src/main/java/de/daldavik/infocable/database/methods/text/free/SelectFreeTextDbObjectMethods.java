/*
 * Loads the free texts stored for the instances and ports of one scene from the TEXT_KTI~ and
 * TEXT_POI~ tables and attaches each as a text object to its owner. selectSelectFreeTextDbObjects
 * picks the queries by scene type. A Net scene reads instance texts tied to the root locality's
 * CPF_ID, with coordinates and height divided by that CPF's UOR. Rack and Schacht scenes read
 * instance texts without a CPF_ID and all port texts, dividing heights, and for Rack also
 * positions, by the drawing scale. Ids are queried in batches from an IdIterator, and rows whose
 * text id the owner already has are skipped.
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.model.text.TextDbObjects;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

/**
 * Holds no state beyond the database passed to the superclass, and one instance is shared per
 * database through getInstance. The three select methods below differ in their table, their filter
 * on CPF_ID and how they scale values, but they read the same column order.
 */
public class SelectFreeTextDbObjectMethods extends FreeTextDbObjectMethods implements TextDbObjects {

    /**
     * RuntimeExceptions thrown while a batch is read are logged here at SEVERE, and the load
     * continues with the next batch.
     */
    private static final Logger LOG = Logger.getLogger(SelectFreeTextDbObjectMethods.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private SelectFreeTextDbObjectMethods(IfcaDatabase database) {
        super(database);
    }

    /**
     * Returns the instance registered on the database, creating and registering one on first use,
     * so later calls with the same database get that same object.
     */
    public static SelectFreeTextDbObjectMethods getInstance(IfcaDatabase database) {
        SelectFreeTextDbObjectMethods selectFreeTextDbObjectMethods = database.getDatabaseMethods(SelectFreeTextDbObjectMethods.class);
        if (Objects.isNull(selectFreeTextDbObjectMethods)) {
            selectFreeTextDbObjectMethods = new SelectFreeTextDbObjectMethods(database);
            database.addDatabaseMethods(selectFreeTextDbObjectMethods);
        }
        return selectFreeTextDbObjectMethods;
    }

    /**
     * instanceMap is keyed by KTI id and portTextDbObjectMap by POI id; the keys become the IN
     * lists of the queries. Scene types other than Net, Rack and Schacht load nothing. A private
     * loader that is interrupted restores the thread's interrupt flag and returns quietly, so the
     * final check is what throws InterruptedException to the caller and reports the load as
     * cancelled instead of complete.
     */
    public void selectSelectFreeTextDbObjects(SceneObject sceneRoot,
                                              Map<Long, Instance> instanceMap,
                                              Map<Long, PortTextDbObject> portTextDbObjectMap) throws SQLException, InterruptedException {
        if (sceneRoot.getSceneType() == SceneType.Net) {
            selectNetInstanceFreeTextDbObjects(LocalityUtil.getSceneRootLocality(sceneRoot), instanceMap);
        } else if (sceneRoot.getSceneType() == SceneType.Rack || sceneRoot.getSceneType() == SceneType.Schacht) {
            selectFrontInstanceFreeTextDbObjects(sceneRoot, instanceMap);
            selectPortInstanceFreeTextDbObjects(sceneRoot, portTextDbObjectMap);
        }
        ThreadUtil.checkCurrentThreadIsntInterrupted();
    }

    /**
     * The join with CPF_UOR divides X, Y, Z and the height by the locality's UOR inside the query;
     * updateNetTextKti multiplies the position by UOR again when writing. Only rows whose CPF_ID
     * equals the root locality's CPF_ID are read, so texts of other localities for the same
     * instances are ignored.
     */
    private void selectNetInstanceFreeTextDbObjects(Locality locality, Map<Long, Instance> instanceMap) throws SQLException {
        IfcaDatabase db = getDatabase();
        String format = "select KTI_ID, TXT_ID, TXT_LABEL, "
                + "      TXT_X/UOR, TXT_Y/UOR, TXT_Z/UOR, "
                + "      TXT_QUAT1 X, TXT_QUAT2 Y, TXT_QUAT3 Z, TXT_QUAT0 W, "
                + "      TXT_ABSETZPUNKT, TXT_HOEHE/UOR, "
                + "      TXT_ANZEIGEN, TXT_FREITEXT, TXT_FREITEXTAN, "
                + "      TXT_SKALIERUNG, TXT_FARBE, TXT_FONT, "
                + "      TXT_WEIGHT, TXT_FONTTYP "
                + "from INFOCABLE.CPF_UOR cu, INFOCABLE.TEXT_KTI~ i "
                + "where KTI_ID in (%s) and "
                + "i.CPF_ID is not null and "
                + "i.CPF_ID=%d and "
                + "i.CPF_ID=cu.CPF_ID";
        // Each call to nextIds yields a group of ids for the IN clause, and each group runs as its
        // own query until hasNext is false. An empty map runs no query at all.
        IdIterator<Long> idIterator = new IdIterator(instanceMap.keySet().stream());
        long cpfId = locality.getCpfId();
        while (idIterator.hasNext()) {
            // The ids and cpfId are written into the SQL text with String.format rather than bound
            // as parameters, so a fresh Statement is made for each batch.
            String sql = String.format(format, idIterator.nextIds(), cpfId);
            try (Statement s = db.createStatement()) {
                try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                    while (rs.next()) {
                        // Cancelling the loading thread throws here. That exception is caught
                        // below, the interrupt is kept, and loading stops.
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        long ktiId = rs.getLong(1);
                        long txtId = rs.getLong(2);
                        Instance instance = instanceMap.get(ktiId);
                        // A new object is built only when existsFreeText reports no text with this
                        // TXT_ID on the instance, so rows already attached by an earlier load are
                        // not added a second time.
                        if (!existsFreeText(instance, txtId)) {
                            String txtLabel = rs.getString(3);
                            Point3d translation3dMM = new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6));
                            // The quaternion columns are selected in X, Y, Z, W order to match the
                            // Quat4d constructor, which means TXT_QUAT0 is used as the w
                            // component.
                            Quat4d quat4d = new Quat4d(rs.getFloat(7), rs.getFloat(8), rs.getFloat(9), rs.getFloat(10));
                            int txtAbsetzpunkt = rs.getInt(11);
                            double txtHoehe = rs.getDouble(12);
                            // The flag columns hold strings; only exactly "j" gives true, so null
                            // or any other value gives false.
                            boolean txtAnzeigen = Objects.equals("j", rs.getString(13));
                            String txtFreitext = rs.getString(14);
                            boolean txtFreitextan = Objects.equals("j", rs.getString(15));
                            double txtSkalierung = rs.getDouble(16);
                            Color color = getColor(rs.getInt(17));
                            // Columns 19 and 20 are read here, while column 18 is converted with
                            // SceneType.getSceneType directly in the call below.
                            int txtWeight = rs.getInt(19);
                            int txtFontType = rs.getInt(20);
                            // The CPF id is kept on the object because updateNetTextKti binds it
                            // to look up the UOR again when the text is saved.
                            addInstanceFreeTextDbObject(instance,
                                    txtId,
                                    cpfId,
                                    txtLabel,
                                    translation3dMM,
                                    quat4d,
                                    txtAbsetzpunkt,
                                    txtHoehe,
                                    txtAnzeigen,
                                    txtFreitext,
                                    txtFreitextan,
                                    txtSkalierung,
                                    color,
                                    SceneType.getSceneType(rs.getInt(18)),
                                    txtWeight,
                                    txtFontType);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // Catching the exception clears the interrupt flag, so it is set again before the
                // remaining batches are abandoned; the caller's final check then throws.
                Thread.currentThread().interrupt();
                return;
            } catch (RuntimeException ex) {
                // Only the current batch is lost here. SQLException is not caught, so a database
                // error ends the whole load and reaches the caller.
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Reads only rows whose CPF_ID is null. The height is divided by the scene's drawing scale,
     * and the position only in a Rack scene, so Schacht positions stay as stored. For example,
     * with a drawing scale of 10, a stored height of 50 becomes 5, and in a Rack scene a stored X
     * of 200 becomes 20. The object gets cpfId 0 because these rows have no CPF.
     */
    private void selectFrontInstanceFreeTextDbObjects(SceneObject sceneRoot, Map<Long, Instance> instanceMap) throws SQLException {
        IfcaDatabase db = getDatabase();
        String format = "select KTI_ID, TXT_ID, TXT_LABEL, TXT_X, TXT_Y, TXT_Z, "
                + "      TXT_QUAT1 X, TXT_QUAT2 Y, TXT_QUAT3 Z, TXT_QUAT0 W, "
                + "      TXT_ABSETZPUNKT, TXT_HOEHE, "
                + "      TXT_ANZEIGEN, TXT_FREITEXT, TXT_FREITEXTAN, "
                + "      TXT_SKALIERUNG, TXT_FARBE, TXT_FONT, "
                + "      TXT_WEIGHT, TXT_FONTTYP "
                + "from INFOCABLE.TEXT_KTI~ where KTI_ID in (%s) and CPF_ID is null";
        IdIterator<Long> idIterator = new IdIterator(instanceMap.keySet().stream());
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement()) {
                try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                    while (rs.next()) {
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        long ktiId = rs.getLong(1);
                        long txtId = rs.getLong(2);
                        Instance instance = instanceMap.get(ktiId);
                        if (!existsFreeText(instance, txtId)) {
                            String txtLabel = rs.getString(3);
                            Point3d point3dMM = new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6));
                            Quat4d quat4d = new Quat4d(rs.getFloat(7), rs.getFloat(8), rs.getFloat(9), rs.getFloat(10));
                            int txtAbsetzpunkt = rs.getInt(11);
                            double txtHoehe = rs.getDouble(12) / getMdlDrawingScale(sceneRoot.getSceneType());
                            boolean txtAnzeigen = Objects.equals("j", rs.getString(13));
                            String txtFreitext = rs.getString(14);
                            boolean txtFreitextan = Objects.equals("j", rs.getString(15));
                            double txtSkalierung = rs.getDouble(16);
                            Color color = getColor(rs.getInt(17));
                            int txtWeight = rs.getInt(19);
                            int txtFontType = rs.getInt(20);
                            if (sceneRoot.getSceneType() == SceneType.Rack) {
                                // Point3d.scale changes the point in place, multiplying all three
                                // coordinates, Z included, by the reciprocal of the drawing scale.
                                point3dMM.scale(1.0 / getMdlDrawingScale(sceneRoot.getSceneType()));
                            }
                            addInstanceFreeTextDbObject(instance,
                                    txtId,
                                    0L,
                                    txtLabel,
                                    point3dMM,
                                    quat4d,
                                    txtAbsetzpunkt,
                                    txtHoehe,
                                    txtAnzeigen,
                                    txtFreitext,
                                    txtFreitextan,
                                    txtSkalierung,
                                    color,
                                    SceneType.getSceneType(rs.getInt(18)),
                                    txtWeight,
                                    txtFontType);
                        }
                    }
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            } catch (RuntimeException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Builds the instance free text from the row values and hands it to the text support that
     * TextDbObjectSupportFactory returns for that instance, which is where the text is attached to
     * the instance.
     */
    private void addInstanceFreeTextDbObject(Instance instance,
                                             long txtId,
                                             long cpfId,
                                             String txtLabel,
                                             Point3d translation,
                                             Quat4d quat4d,
                                             int txtAbsetzpunkt,
                                             double txtHoehe,
                                             boolean txtAnzeigen,
                                             String txtFreitext,
                                             boolean txtFreitextan,
                                             double txtSkalierung,
                                             Color txtColor,
                                             SceneType sceneType,
                                             int txtWeight,
                                             int txtFontType) {
        InstanceFreeTextDbObject instanceFreeTextDbObject = new InstanceFreeTextDbObject(instance,
                txtId,
                cpfId,
                txtLabel,
                translation,
                quat4d,
                txtAbsetzpunkt,
                txtHoehe,
                txtAnzeigen,
                txtFreitext,
                txtFreitextan,
                txtSkalierung,
                txtColor,
                sceneType,
                txtWeight,
                txtFontType);
        TextDbObjectSupportFactory.getTextDbObjectSupport(instance).addTextDbObject(instanceFreeTextDbObject);
    }

    /**
     * Port texts are read for every POI id in the map, with no filter on CPF_ID, and are scaled
     * the same way as front instance texts. Colours are resolved through GeometryAttributeMethods
     * here, whereas the instance loaders use the inherited getColor.
     */
    private void selectPortInstanceFreeTextDbObjects(SceneObject sceneRoot,
                                                     Map<Long, PortTextDbObject> portTextDbObjectMap) throws SQLException {
        IfcaDatabase db = getDatabase();
        GeometryAttributeMethods lineStyleMethods = GeometryAttributeMethods.getInstance(db);
        String format = "select POI_ID, TXT_ID, TXT_LABEL, TXT_X, TXT_Y, TXT_Z, "
                + "      TXT_QUAT1 X, TXT_QUAT2 Y, TXT_QUAT3 Z, TXT_QUAT0 W, "
                + "      TXT_ABSETZPUNKT, TXT_HOEHE, "
                + "      TXT_ANZEIGEN, TXT_FREITEXT, TXT_FREITEXTAN, "
                + "      TXT_SKALIERUNG, TXT_FARBE, TXT_FONT, "
                + "      TXT_WEIGHT, TXT_FONTTYP "
                + "from INFOCABLE.TEXT_POI~ where POI_ID in (%s)";
        IdIterator<Long> idIterator = new IdIterator(portTextDbObjectMap.keySet().stream());
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement()) {
                try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                    while (rs.next()) {
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        long poiId = rs.getLong(1);
                        long txtId = rs.getLong(2);
                        // The row's POI_ID is always one of the queried map keys, so the lookup
                        // finds an entry; its text net object is cast to PortInstance, which is
                        // the owner the new text is added to.
                        PortInstance portInstance = (PortInstance) portTextDbObjectMap.get(poiId).getTextNetObject();
                        if (!existsFreeText(portInstance, txtId)) {
                            String txtLabel = rs.getString(3);
                            Point3d point3dMM = new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6));
                            Quat4d quat4d = new Quat4d(rs.getFloat(7), rs.getFloat(8), rs.getFloat(9), rs.getFloat(10));
                            int txtAbsetzpunkt = rs.getInt(11);
                            double txtHoehe = rs.getDouble(12) / getMdlDrawingScale(sceneRoot.getSceneType());
                            boolean txtAnzeigen = Objects.equals("j", rs.getString(13));
                            String txtFreitext = rs.getString(14);
                            boolean txtFreitextan = Objects.equals("j", rs.getString(15));
                            double txtSkalierung = rs.getDouble(16);
                            Color color = lineStyleMethods.getColor(rs.getInt(17));
                            int txtWeight = rs.getInt(19);
                            int txtFontType = rs.getInt(20);
                            if (sceneRoot.getSceneType() == SceneType.Rack) {
                                point3dMM.scale(1.0 / getMdlDrawingScale(sceneRoot.getSceneType()));
                            }
                            addPortInstanceFreeTextDbObject(portInstance,
                                    txtId,
                                    txtLabel,
                                    point3dMM,
                                    quat4d,
                                    txtAbsetzpunkt,
                                    txtHoehe,
                                    txtAnzeigen,
                                    txtFreitext,
                                    txtFreitextan,
                                    txtSkalierung,
                                    color,
                                    SceneType.getSceneType(rs.getInt(18)),
                                    txtWeight,
                                    txtFontType);

                        }
                    }
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            } catch (RuntimeException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Port counterpart of addInstanceFreeTextDbObject: port texts carry no CPF id, and the object
     * is attached through the support that the factory returns for the port.
     */
    private void addPortInstanceFreeTextDbObject(PortInstance portInstance,
                                                 long txtId,
                                                 String txtLabel,
                                                 Point3d translation,
                                                 Quat4d quat4d,
                                                 int txtAbsetzpunkt,
                                                 double txtHoehe,
                                                 boolean txtAnzeigen,
                                                 String txtFreitext,
                                                 boolean txtFreitextan,
                                                 double txtSkalierung,
                                                 Color txtColor,
                                                 SceneType sceneType,
                                                 int txtWeight,
                                                 int txtFontType) {
        PortFreeTextDbObject textElement = new PortFreeTextDbObject(portInstance,
                txtId,
                txtLabel,
                translation,
                quat4d,
                txtAbsetzpunkt,
                txtHoehe,
                txtAnzeigen,
                txtFreitext,
                txtFreitextan,
                txtSkalierung,
                txtColor,
                sceneType,
                txtWeight,
                txtFontType);
        TextDbObjectSupportFactory.getTextDbObjectSupport(portInstance).addTextDbObject(textElement);
    }
}
