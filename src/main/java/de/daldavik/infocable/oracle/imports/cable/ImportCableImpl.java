package de.daldavik.infocable.oracle.imports.cable;

import de.daldavik.core.app.Version;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.CoreMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.catalog.WireTypeMethods;
import de.daldavik.infocable.database.methods.graph.PathWayRouteMethods;
import de.daldavik.infocable.database.methods.imports.ImportCableMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.naming.AlgGueltType;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.route.CTEdge;
import de.daldavik.infocable.model.route.CTVertex;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.route.cable.model.RouteResults;
import de.daldavik.infocable.modules.route.cable.model.RouteResultsStatus;
import de.daldavik.infocable.oracle.JavaPlSql;
import de.daldavik.infocable.oracle.imports.res.ImportResourceUtil;
import de.daldavik.infocable.oracle.model.ImportStatus;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** This is the implementation class for all public procedures or functions. */
public class ImportCableImpl
    extends JavaPlSql {

    public ImportCableImpl() throws SQLException {}

    public ImportCableImpl(Connection connection)
        throws SQLException {
        super(connection);
    }

    /** Returns the last error text of stored procedures, functions or packages.
     *
     * @return Last error text or empty string, if no error occurs. */
    public String lastErrorText() {
        return ImportCableErrorHandler.getInstance().lastErrorText();
    }

    /** Set a new error text for pl/sql.
     *
     * @param errorText The new error text or empty string. */
    private void setLastErrorText(final String errorText) {
        ImportCableErrorHandler.getInstance().setLastErrorText(errorText);
    }

    /** Returns the current version of cable import.
     *
     * @return Version as string. */
    public String getVersion() {
        return Version.getCurrentVersion().getVersionString();
    }

    /** Use the given planning-version as current.
     *
     * @param plvId Id of planning version to use (activate).
     * @return 0, if an error occurs or planning version couldn't read, 1 for success. */
    public int initPlanning(final long plvId)
        throws SQLException {

        setLastErrorText("");

        // The error text is cleared first, so a value of 0 always comes with the text of this call
        // and not an earlier one.
        final IfcaDatabase database = initDatabase(plvId);
        if (Objects.isNull(database)) {
            setLastErrorText(ImportResourceUtil.getString("fa553ac9-0918-4cad-be5b-2be600eae455"));
            return 0;
        }

        if (Objects.isNull(database.getPlanning())) {
            setLastErrorText(String.format(ImportResourceUtil.getString("d3b49675-4d34-459b-ade9-059a62dc364c"),
                                           plvId));
            return 0;
        }

        return 1;
    }

    /** Set the locale for message resources or default locale.
     *
     * @param langcode Language code for locale.
     * @return 1 if success, 0 otherwise. */
    public int initLocale(final String langcode) {

        setLastErrorText("");

        // A null language code makes this switch throw a NullPointerException instead of returning
        // 0.
        switch (langcode) {
            case "de":
                Locale.setDefault(Locale.GERMAN);
                break;
            case "en":
                Locale.setDefault(Locale.ENGLISH);
                break;
            default:
                setLastErrorText(String.format("Language code: '%s' not supported!", langcode));
                return 0;
        }

        // The resources are recreated after the default locale changes, so later messages use the
        // new language.
        ImportResourceUtil.createResource();

        return 1;
    }

    /** Checks whether the connections will work with wire type 'BEZ_KABEL'.
     *
     * @param poiId1    List of ids of port instances at end 1.
     * @param poiId2    List of ids of port instances at end 2.
     * @param ktId      Id of object to import cable with.
     * @return Check status as integer. */
    public int checkCableMatchKKabel(final String poiId1,
                                     final String poiId2,
                                     final long ktId)
        throws SQLException {

        return ImportCableSupport.getInstance(getDatabase()).checkCableMatchKKabel(poiId1, poiId2, ktId);
    }

    /** Returns the length of cable between port instances.
     *
     * @param poiId1    List of ids of port instances at end 1.
     * @param poiId2    List of ids of port instances at end 2.
     * @param frei_lae  Additional value passed to the length calculation.
     * @return Length of cable. */
    public double getCableLengthKKabel(final String poiId1,
                                       final String poiId2,
                                       final double frei_lae)
        throws SQLException {

        return ImportCableSupport.getInstance(getDatabase()).getCableLengthKKabel(poiId1, poiId2, frei_lae);
    }

    /** Returns a comma separated list with ktiIds of possible cables.
     *
     * @param poiId1    List of ids of port instances at end 1.
     * @param poiId2    List of ids of port instances at end 2.
     * @param freiLae   Additional value passed to the length calculation.
     * @return A comma separated list of ktiIds. */
    public String getCableListKKabel(final String poiId1,
                                     final String poiId2,
                                     final double freiLae)
        throws SQLException {

        return ImportCableSupport.getInstance(getDatabase()).getCableListKKabel(poiId1, poiId2, freiLae);
    }

    /** Returns the status if a route can be performed between two ports.
     * It is possible to route a connection between two ports or to route a copy of a cable.
     *
     * @param ktiId1        Id of instance at end 1.
     * @param ktiId2        Id of instance at end 2.
     * @param ktIdCable     Object id of cable to import.
     *                      The id of cable is needed to get cross section of cable from catalog object.
     * @param cCable        Number of wires at cable to import.
     *                      This value is used to get cross section of cable.
     * @param nzId          Id of usage of cable.
     * @param tknIdList     A comma separated list of ids of trays to use or 0.
     * @param cableId       Id of instance used for copying its route.
     *                      If not set, a route using trays is calculated.
     * @param addAbs_       Additional absolute length of cable.
     * @param addRel_       Additional relative length of cable.
     * @param length        Contains the calculated cable length of cable route.
     * @return RouteResultsStatus as integer */
    public int checkRunWay(final long ktiId1,
                           final long ktiId2,
                           final long ktIdCable,
                           final int cCable,
                           final long nzId,
                           final String tknIdList,
                           final long cableId,
                           final double addAbs_,
                           final double addRel_,
                           final double[] length)
        throws SQLException {

        setLastErrorText("");

        // The length output is set to -1.0 first, so callers see -1.0 whenever the method returns
        // before a route has written a length.
        length[0] = -1.0;

        final ImportCableRoute cableRoute = ImportCableRoute.getInstance(getDatabase());
        final ImportCableMethods cableMethods = ImportCableMethods.getInstance(getDatabase());
        final CatalogObjectMethods objectMethods = CatalogObjectMethods.getInstance(getDatabase());

        final CatalogObject object = objectMethods.getCatalogObject(ktIdCable);
        if (Objects.isNull(object)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("712ec14c-c73e-4c31-8387-f8ae741282e2"),
                                           ktIdCable));
            return RouteResultsStatus.RR_ERROR.getValue();
        }

        final ImportStatus checkTknIds = cableRoute.checkTknList(tknIdList);
        if (checkTknIds != ImportStatus.SUCCESS) {
            // Internal error(status)
            return checkTknIds.getValue();
        }

        Instance copyRoute = null;
        // A positive cableId selects copying the route of an existing cable; zero or negative
        // means a route over trays is calculated below.
        if (cableId > 0) {
            // If cable id is set, read existing cable instance.
            final Map.Entry<ImportStatus,Instance> getInstanceResult = this.getInstance(cableId, true);
            if (!getInstanceResult.getKey().equals(ImportStatus.SUCCESS)) {
                return ImportStatus.ERROR.getValue();
            }
            copyRoute = getInstanceResult.getValue();
        }

        final Map.Entry<ImportStatus,Instance> getInstanceResult1 = this.getInstance(ktiId1, false);
        final Map.Entry<ImportStatus,Instance> getInstanceResult2 = this.getInstance(ktiId2, false);
        // If either end instance is missing, ERROR is returned and the error text names the second
        // missing id when both are missing, since the second lookup overwrites the first message.
        if (getInstanceResult1.getKey().equals(ImportStatus.SUCCESS) &&
            getInstanceResult2.getKey().equals(ImportStatus.SUCCESS)) {

            final double crossSection = cableMethods.getCrossSection(object, cCable);
            final Use[] useArray = cableMethods.getUsage(nzId);

            RouteResults routeResults;

            // This branch uses the same cableId test as above, so copyRoute is non-null exactly
            // when getCopyRoute is called.
            if (cableId <= 0) {  // Without 'cableId' calculate absolute route using kabeltrassen.
                routeResults = cableRoute.getTknRoute
                                                (getInstanceResult1.getValue(), getInstanceResult2.getValue(),
                                                 tknIdList, crossSection, useArray,
                                                 addAbs_, addRel_, false, length);
            } else {  // Else use existing route from 'copyRoute'.
                routeResults = cableRoute.getCopyRoute
                                                (getInstanceResult1.getValue(), getInstanceResult2.getValue(),
                                                 copyRoute, crossSection, useArray,
                                                 addAbs_, addRel_, length);
            }
            return routeResults.getStatus().getValue();
        }

        return ImportStatus.ERROR.getValue();
    }

    /** Returns the id of the next tray on run way where the cable overlaps.
     *
     * @param ktiIdRoot     Id of root instance of routing the cable.
     * @param bez_kiw       Name of cable way at the cable way net.
     * @param sameFloor     Use cable trays only at same floor contains ktiIdRoot
     * @return  The tkn-id of the next tray. */
    public long getFirstTknIdOnRun(final long ktiIdRoot,
                                   final String bez_kiw,
                                   final boolean sameFloor)
        throws SQLException {

        return ImportCableRoute.getInstance(getDatabase()).getFirstTknIdOnRun(ktiIdRoot, bez_kiw, sameFloor);
    }

    /** Import cable to system.
     *
     * @param poiId1List    List of ids of port instances at end 1.
     * @param poiId2List    List of ids of port instances at end 2.
     * @param cableClass    Class of cable to import:
     *                      1=PATCHES,2=KABEL_AUF_TASSE, 3=KABEL_BANDLAENGEN
     * @param ktId          Id of object to import cable with.
     * @param heId          Id of the cable's HE value, 0 is replaced by 1.
     * @param liId          Id of the cable's LI value, 0 is replaced by 1.
     * @param cableName     Name of cable.
     * @param freiLae       If greater than the calculated length, it replaces the cable length.
     * @param cCable        Entry of KT_SPEZ.C_X (WERK_x_X), must be greater than 0.
     * @param cConnections  The wanted number of connections to port instance.
     * @param algIdCore_    ID of a system algorithm or 0.
     *                      If set, a core ID algorithm is used.
     * @param algIdWire_    ID of a system algorithm or 0.
     *                      If set, a wire ID algorithm is used.
     * @param ltId          Wire type of cable, type of object (KATALOG).
     *                      Only used if cClass='3'
     * @param nzId          The usage of cable.
     * @param statusId_     Id of active state to use
     * @param tknIdList     A comma separated list of ids of trays to use or 0.
     * @param ktiIdOriginal Id of a original instance to copy route.
     * @param adAbs         Additional absolute length of cable.
     * @param adRel         Additional relative length of cable.
     * @param virtualRoute  If true, a virtual route is used.
     * @param portNameType  The way how port names are set.
     *                      1=ignore port names,
     *                      2=append PORTNAME to port instance name
     *                      3=replace port instance name with PORTNAME.
     * @param sgId_         ID of signal path type.
     * @param swgBez_       Name of SWG_BEZ. This value will be used, if not empty, only.
     * @return {@link ImportStatus} */
    public int importCable(final String poiId1List,
                           final String poiId2List,
                           final int cableClass,
                           final long ktId,
                           final long heId,
                           final long liId,
                           final String cableName,
                           final double freiLae,
                           final int cCable,
                           final int cConnections,
                           final long algIdCore_,
                           final long algIdWire_,
                           final long ltId,
                           final long nzId,
                           final long statusId_,
                           final String tknIdList,
                           final long ktiIdOriginal,
                           final double adAbs,
                           final double adRel,
                           final boolean virtualRoute,
                           final int portNameType,
                           final long sgId_,
                           final String swgBez_)
        throws SQLException {

        setLastErrorText("");

        int status = 0;

        final ImportCableRoute cableRoute = ImportCableRoute.getInstance(getDatabase());
        final ImportCableSupport cableSupport = ImportCableSupport.getInstance(getDatabase());
        final ImportCableMethods cableMethods = ImportCableMethods.getInstance(getDatabase());
        final CatalogObjectMethods objectMethods = CatalogObjectMethods.getInstance(getDatabase());

        final List<PortInstance> list1 = cableSupport.getPortInstancesFromString(poiId1List);
        final List<PortInstance> list2 = cableSupport.getPortInstancesFromString(poiId2List);
        // A null list from either parsed string falls through to the final ERROR return without
        // setting an error text.
        if (!Objects.isNull(list1) && !Objects.isNull(list2)) {
            if (list1.isEmpty() || list2.isEmpty()) {
                setLastErrorText(ImportResourceUtil.getString("2a45a3fd-fbe1-40da-966b-999df168171f"));
                return ImportStatus.ERROR.getValue();
            }

            if (list1.size() != list2.size()) {
                setLastErrorText(ImportResourceUtil.getString("5f8fe8eb-5b8c-4a93-ae60-ecd57b35d335"));
                return ImportStatus.ERROR.getValue();
            }

            // The number of port pairs must equal the wanted number of connections; together with
            // the checks above, this means both lists hold exactly cConnections entries.
            if (list1.size() != cConnections) {
                setLastErrorText(ImportResourceUtil.getString("29d474b0-f95d-478a-939f-34e1a7aa521b"));
                return ImportStatus.ERROR.getValue();
            }

            // Read catalog object.
            //
            final CatalogObject object = objectMethods.getCatalogObject(ktId);
            if (Objects.isNull(object)) {
                setLastErrorText(String.format(ImportResourceUtil.getString("712ec14c-c73e-4c31-8387-f8ae741282e2"), ktId));
                return ImportStatus.ERROR.getValue();
            }

            // Valid cable classes are 1 to 3.
            if (cableClass < 1 || cableClass > 3) {
                setLastErrorText(String.format(ImportResourceUtil.getString("81efaf36-5c27-43e2-abb1-f07e31788e70"), cableClass));
                return ImportStatus.ERROR.getValue();
            }

            // Valid values for cCable are higher than 0.
            //
            if (cCable <= 0) {
                if (cableClass == 3) {
                    setLastErrorText(ImportResourceUtil.getString("68432cb8-64c2-40fa-97bb-85fbe85bc1a1"));
                } else {
                    setLastErrorText(ImportResourceUtil.getString("f338d530-10f9-4674-9f54-33d98c7c2e2c"));
                }
                return ImportStatus.ERROR.getValue();
            }

            // Importing a cable between 2 ports always uses the kabeltrassen and trays.
            // For importing patches no tray list is used.
            //
            Instance cableRouteObject = null;

            // An original cable instance takes priority. When one is given, the tray list is not
            // checked even for classes 2 and 3.
            if (ktiIdOriginal > 0) {
                // If cable id is set, read existing cable instance.
                final Map.Entry<ImportStatus,Instance> getInstanceResult = this.getInstance(ktiIdOriginal, true);
                if (!getInstanceResult.getKey().equals(ImportStatus.SUCCESS)) {
                    return ImportStatus.ERROR.getValue();
                }
                cableRouteObject = getInstanceResult.getValue();
            } else if (cableClass > 1) {  // Check tray list
                final ImportStatus checkTknIds = cableRoute.checkTknList(tknIdList);
                if (checkTknIds != ImportStatus.SUCCESS) {  // Internal error(status)
                    return checkTknIds.getValue();
                }
            }

            // Add ports of object for patches and cables in trays.
            //
            if (cableClass < 3) {
                PortMethods.getInstance(getDatabase()).addPorts(object);
            }

            Status activeStatus = null;
            // A status id of 0 or less means no active state is set; a positive id that cannot be
            // read aborts the import.
            if (statusId_ > 0) {
                activeStatus = cableSupport.getStatus(statusId_);
                if (Objects.isNull(activeStatus)) {
                    return ImportStatus.ERROR.getValue();
                }
            }

            // Determination and check of signal path type.
            //
            final SignalPathType type = cableSupport.getSignalPathType(sgId_);
            if (Objects.isNull(type)) {
                return ImportStatus.ERROR.getValue();
            }

            final Use[] useArray = cableMethods.getUsage(nzId);

            // Create SignalPath object. It will be used later, too.
            //
            final SignalPath signalPath = new SignalPath(0L, swgBez_);
            signalPath.setType(type);
            boolean bezFilled = true;
            // Without a user-given signal path name, a placeholder name is set and then replaced
            // by the automatic name; bezFilled tells later steps that the name was generated.
            if (Objects.isNull(swgBez_) || swgBez_.isEmpty()) {  // Not set from user.
                signalPath.setName("SWG_0");
                ImportCableSupport.getInstance(getDatabase()).getAutomaticSignalPathName(signalPath);
                bezFilled = false;
            }

            // Set to 1, if not set
            final long he_Id = heId == 0 ? 1 : heId;
            final long li_Id = liId == 0 ? 1 : liId;

            // =========================================================================================================

            switch (cableClass) {  // See above.
                case 1:  // Importing patches to ports.
                    status = importPatches
                                            (list1, list2, object,
                                             he_Id, li_Id, cableName,
                                             freiLae,
                                             cCable, cConnections,
                                             activeStatus,
                                             adAbs, signalPath, bezFilled);
                    break;

                case 2:  // Importing cables to cable trays.
                case 3:  // Importing cables, connect cores to ports.
                    status = importCableInTray
                                            (list1, list2, cableClass, object,
                                             he_Id, li_Id, cableName,
                                             freiLae,
                                             cCable, cConnections,
                                             algIdCore_, algIdWire_, ltId, useArray,
                                             activeStatus, tknIdList,
                                             cableRouteObject,
                                             adAbs, adRel, virtualRoute, portNameType, signalPath, bezFilled);
                    break;
                default:
                    break;
            }  // End switch

            return status;
        }

        return ImportStatus.ERROR.getValue();
    }

    /** Creates cables in tray and/ or connect the cables to the given ports.
     *
     * @param poiList1      List of port instances at end 1.
     * @param poiList2      List of port instances at end 2.
     * @param cableClass    Class of cable to import:
     *                      2=KABEL_AUF_TASSE, 3=KABEL_BANDLAENGEN
     * @param object        Object representation of import cable(wire-type).
     * @param he_Id         Id of the cable's HE value.
     * @param li_Id         Id of the cable's LI value.
     * @param cableNr       The cable name.
     * @param freiLae       If greater than the calculated length, it replaces the cable length.
     * @param cCable        Entry of KT_SPEZ.C_X (WERK_x_X).
     * @param entryNumber   The wanted number of connections to port instance(s).
     * @param algIdCore_    ID of a system algorithm or 0.
     *                      If set, a core ID algorithm is used.
     * @param algIdWire_    ID of a system algorithm or 0.
     *                      If set, a wire ID algorithm is used.
     * @param ltId          Wire type of cable, type of object (KATALOG).
     *                      Only used if cClass=3
     * @param useArray      The usage of cable.
     * @param activeStatus  Active state to use or null.
     * @param tknIdList     A comma separated list of ids of trays to use or 0.
     * @param original      Reference to copied route instance.
     *                      If 'original' is NULL, a route using cable trays is calculated.
     * @param adAbs         Additional absolute length of cable.
     * @param adRel         Additional relative length of cable.
     * @param virtualRoute  If true, a virtual route is used.
     * @param portNameType  The way how port names are set.
     *                      1=ignore port names,
     *                      2=append PORTNAME to port instance name
     *                      3=replace port instance name with PORTNAME.
     * @param signalPath    Object representation of import signal path.
     * @param bezFilled     Name of SWG_BEZ is set in signalPath param.
     *                      False, if swgBez is empty.
     * @return {@link ImportStatus}
     * @throws SQLException
     * @see #importCable */
    private int importCableInTray(final List<PortInstance> poiList1,
                                  final List<PortInstance> poiList2,
                                  final int cableClass,
                                  final CatalogObject object,
                                  final long he_Id,
                                  final long li_Id,
                                  final String cableNr,
                                  final double freiLae,
                                  final int cCable,
                                  final int entryNumber,
                                  final long algIdCore_,
                                  final long algIdWire_,
                                  final long ltId,
                                  final Use[] useArray,
                                  final Status activeStatus,
                                  final String tknIdList,
                                  final Instance original,
                                  final double adAbs,
                                  final double adRel,
                                  final boolean virtualRoute,
                                  final int portNameType,
                                  final SignalPath signalPath,
                                  final boolean bezFilled)
        throws SQLException {

        final ImportCableRoute cableRoute = ImportCableRoute.getInstance(getDatabase());
        final ImportCableSupport cableSupport = ImportCableSupport.getInstance(getDatabase());
        final ImportCableMethods cableMethods = ImportCableMethods.getInstance(getDatabase());

        // Determine how port names are set.
        final PortNameAction poiBez = PortNameAction.getByValue(portNameType);
        // An unknown port name type is rejected before any routing or database change.
        if (Objects.isNull(poiBez)) {
            setLastErrorText(String.format(ImportResourceUtil.getString("3efa5379-0184-418b-88d8-a5bb9ea9276d"), portNameType));
            return ImportStatus.ERROR.getValue();
        }

        // Determine the root instances at both ends.
        //
        Instance root1 = cableSupport.getRoot(poiList1, 1);
        Instance root2 = cableSupport.getRoot(poiList2, 2);
        // The root lookup may return null for either end; nothing is created in that case.
        if (Objects.isNull(root1) || Objects.isNull(root2)) {
            return ImportStatus.ERROR.getValue();
        }

        // Calculate the cable length and cable route using either routing over cable trays or starting at original route.

        final double crossSection = cableMethods.getCrossSection(object, cCable);
        final double[] cableLength = new double[1];

        RouteResults results;

        if (Objects.isNull(original)) {
            // Create cable run using 2 single roots.
            results = cableRoute.getTknRoute
                                            (root1, root2, tknIdList, crossSection, useArray,
                                             adAbs, adRel, virtualRoute, cableLength);
        } else {
            // Create a run using the given cable as template.
            results = cableRoute.getCopyRoute
                                            (root1, root2, original, crossSection, useArray,
                                             adAbs, adRel, cableLength);
        }

        // A successful status with no targets still counts as a failure, because the first target
        // is read below and the route edges are built from it; the route status is passed back
        // unchanged.
        if (results.getStatus() != RouteResultsStatus.RR_SUCCESS || results.getTargets().size() <= 0) {
            return results.getStatus().getValue();
        }

        ImportStatus status = ImportStatus.SUCCESS;

        // Override the length of cable.
        if (freiLae > 0) {
            if (freiLae > cableLength[0]) {
                cableLength[0] = freiLae;
            }
        }

        // Only the first target is used; the edges leading to it become the pathways of the new
        // cables.
        final CTVertex target = results.getTargets().get(0);
        final List<CTEdge> edgeList = results.getEdges(target);  // All edges as new pathways.

        final Tkn old = cableMethods.getTkn(root1);
        final Tkn end = cableMethods.getTkn(root2);

        // Collect the pathways of the route edges.
        final PathWayRouteMethods routeMethods = PathWayRouteMethods.getInstance(getDatabase());
        Collection<PathWay> pathWayList = routeMethods.getPathWays(edgeList);

        // The pending work is committed and a new transaction is started before any cable is
        // created, so the later rollback undoes only this import and never earlier work on the
        // connection.
        try {
            getDatabase().commitTransaction();
            getDatabase().startTransaction();

            if (Objects.nonNull(activeStatus)) {  // Active state if set by user.
                getDatabase().setActiveState(activeStatus);
            }

            // For a virtual route, a virtual pathway is created for the first edge.
            //
            if (virtualRoute && Objects.nonNull(edgeList) && !edgeList.isEmpty()) {
                final CTEdge edgeMaybe = edgeList.get(0);
                if (edgeMaybe.getHtr_id() < 0) {
                    final long ktId = PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId();
                    final PathWay pathWay = cableMethods.createPathWay(ktId, old, end, edgeMaybe);
                    pathWayList = Collections.singletonList(pathWay);
                }
            }

            // Now create all cables as list.
            final List<Instance> cableList = cableMethods.createCables(object, he_Id, li_Id, cableNr, cCable, pathWayList, old, end, cableLength[0], useArray);

            // Class 2 only loads the port instances of the created cables; class 3 adds cores and
            // wires instead. Either way, connecting runs only if this step succeeded.
            if (cableClass == 2) {
                status = getPortInstances(cableList);        // Read port instances of the cables.
            } else if (cableClass == 3) {
                status = prepareCable(cableList, algIdCore_, algIdWire_, ltId, entryNumber);  // Add cores and wires.
            }

            if (status.equals(ImportStatus.SUCCESS)) {
                status = cableSupport.connectCables
                                        (poiList1, poiList2,
                                         cableClass,
                                         cableList,
                                         signalPath,
                                         bezFilled,
                                         poiBez);
            }

            if (status.equals(ImportStatus.SUCCESS)) {
                getDatabase().commitTransaction();
            } else {
                getDatabase().rollbackTransaction();
            }

            // The active state is reset after both commit and rollback, so a status chosen for
            // this import never carries over to later calls on the same database.
            getDatabase().setActiveState(null);

        } catch (SQLException throwable) {

            // On an SQL failure the partial import is rolled back and the active state reset
            // before the exception is rethrown, keeping the same end state as the non-exception
            // error path.
            getDatabase().rollbackTransaction();
            getDatabase().setActiveState(null);

            throw throwable;
        }

        return status.getValue();
    }

    /** Importing patches. The patch(es) won't be inserted to trays.
     *
     * @param poiList1      List of port instances at end 1.
     * @param poiList2      List of port instances at end 2.
     * @param object        Object representation of import patch(wire-type).
     * @param he_Id         Id of the patch's HE value.
     * @param li_Id         Id of the patch's LI value.
     * @param cableNr       The patch name.
     * @param frei_lae      Free length passed to patching.
     * @param cCable        Entry of KT_SPEZ.C_X (WERK_x_X).
     * @param entryNumber   The wanted number of connections to port instance(s).
     * @param activeStatus  Active state to use or null.
     * @param Length        Additional absolute length of patch.
     * @param signalPath    Object representation of import signal path.
     * @param bezFilled     Name of SWG_BEZ is set in signalPath param.
     *                      False, if swgBez is empty.
     * @return {@link ImportStatus}
     * @throws SQLException
     * @see #importCable */
    private int importPatches(final List<PortInstance> poiList1,
                              final List<PortInstance> poiList2,
                              final CatalogObject object,
                              final long he_Id,
                              final long li_Id,
                              final String cableNr,
                              final double frei_lae,
                              final int cCable,
                              final int entryNumber,
                              final Status activeStatus,
                              final double Length,
                              final SignalPath signalPath,
                              final boolean bezFilled) throws SQLException {

        ImportStatus status = ImportStatus.SUCCESS;

        final ImportCableSupport cableSupport = ImportCableSupport.getInstance(getDatabase());

        // Committing first and then starting a new transaction gives the patch import its own unit
        // of work, so a rollback on failure discards only the patches created here.
        try {
            getDatabase().commitTransaction();
            getDatabase().startTransaction();

            if (Objects.nonNull(activeStatus)) {  // Active state if set by user.
                getDatabase().setActiveState(activeStatus);
            }

            status = cableSupport.patchCables
                                            (poiList1, poiList2, object,
                                             he_Id, li_Id, cableNr,
                                             frei_lae,
                                             cCable, entryNumber,
                                             Length,
                                             signalPath,
                                             bezFilled);

            if (status.equals(ImportStatus.SUCCESS)) {
                getDatabase().commitTransaction();
            } else {
                getDatabase().rollbackTransaction();
            }

            getDatabase().setActiveState(null);

        } catch (SQLException throwable) {

            getDatabase().rollbackTransaction();
            getDatabase().setActiveState(null);

            throw throwable;
        }

        return status.getValue();
    }

    /** Adds cores and wires to list of Cables.
     *
     * @param cableList     Created list of cables.
     * @param algIdCore     ID of a system algorithm or 0.
     * @param algIdWire     ID of a system algorithm or 0.
     * @param ltId          ID Wire type of cable, type of object (KATALOG).
     * @param entryNumber   The wanted number of connections to port instance(s).
     * @return {@link ImportStatus}
     * @throws SQLException */
    private ImportStatus prepareCable(final List<Instance> cableList,
                                      final long algIdCore,
                                      final long algIdWire,
                                      final long ltId,
                                      final int entryNumber) throws SQLException {

        final ImportCableSupport cableSupport = ImportCableSupport.getInstance(getDatabase());

        final Algorithm coreAlgorithm = cableSupport.getAlgorithm(algIdCore, AlgGueltType.CORE);
        final Algorithm wireAlgorithm = cableSupport.getAlgorithm(algIdWire, AlgGueltType.WIRE);

        // Both algorithms must resolve, including when the given id is 0, or no cores or wires are
        // added.
        if (Objects.isNull(coreAlgorithm) || Objects.isNull(wireAlgorithm)) {
            return ImportStatus.ERROR;
        }

        // Load cores and wire types of the cable's catalog object.
        //
        final CatalogObject object = cableList.get(0).getCatalogObject();
        final Collection<CatalogObject> objectList =
            Collections.singletonList(object);
        CoreMethods.getInstance(getDatabase()).addCoresToCatalogObjects(objectList);
        WireTypeMethods.getInstance(getDatabase()).addWireTypesToCatalogObject(object);

        // Determine and check the wire type of the cable to import.
        //
        final WireType wireType = cableSupport.getCheckWireType(ltId, object, entryNumber / cableList.size());
        if (Objects.isNull(wireType)) {
            return ImportStatus.ERROR;
        }

        // The wire type returned by the check must also be one of the wire types just loaded into
        // the catalog object, matched by id; otherwise the import stops with an error text.
        final Optional<WireType> wireTypeOptional = object.getWireTypes().stream().filter
                                                                                                   (elem -> elem.getId() == wireType.getId())
            .findAny();

        if (!wireTypeOptional.isPresent()) {  // The wire type is not part of the catalog object.
            setLastErrorText(String.format(ImportResourceUtil.getString("d3a72dc0-1969-4f60-b6d1-eab04a59a0c0"), object.getName(), wireType.getDescription()));
            return ImportStatus.ERROR;
        }

        // Add cores and wires to the cables.
        //
        return cableSupport.prepareCable
                                        (cableList, coreAlgorithm,
                                         wireAlgorithm,
                                         wireType,
                                         entryNumber);
    }

    /** Get (all) port instance(s) attached to the cable.
     *
     * @param cableList List of cable instances.
     * @return {@link ImportStatus}
     * @throws SQLException */
    private ImportStatus getPortInstances(final List<Instance> cableList) throws SQLException {

        final PortInstanceMethods port_instance_methods =
            PortInstanceMethods.getInstance(getDatabase());

        // This always reports success; only exceptions from loading port instances signal failure.
        for (Instance instance : cableList) {
            port_instance_methods.getInstancePortInstances(instance);
        }

        return ImportStatus.SUCCESS;
    }

    /** Get an already existing instance by id.
     *
     * @param ktiId  Id of instance.
     * @param cable Id is id of cable.
     * @return  The status and the instance, which is null if not found.
     * @throws SQLException */
    private Map.Entry<ImportStatus,Instance> getInstance(final long ktiId,
                                                         final boolean cable)
        throws SQLException {

        ImportStatus status = ImportStatus.SUCCESS;
        final Instance instance = InstanceMethods.getInstance(getDatabase()).getInstanceById(ktiId);
        if (Objects.isNull(instance)) {
            // The cable flag selects only which error text is set; the lookup is the same either
            // way.
            if (cable) {
                setLastErrorText(String.format(ImportResourceUtil.getString("e5b04cfb-9bfe-4598-92e0-7614926ee337"), ktiId));
            } else {
                setLastErrorText(String.format(ImportResourceUtil.getString("2ef3d1e0-062d-4b67-af69-920194a1c194"), ktiId));
            }

            status = ImportStatus.ERROR;
        }

        // The status is returned together with the instance, so callers must check the key first;
        // on ERROR the value is null and the error text already names the id.
        return new AbstractMap.SimpleEntry<>(status, instance);
    }
}  // End ImportCableImpl
