package de.daldavik.infocable.oracle.imports.cable;

import de.daldavik.core.util.language.EnglishUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CableMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.WireTypeMethods;
import de.daldavik.infocable.database.methods.connect.PatchDistanceMethods;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.imports.ImportCableMethods;
import de.daldavik.infocable.database.methods.instance.cable.CableSetUpMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.naming.IncrementStringEndingNumberUtil;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Material;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.naming.AlgGueltType;
import de.daldavik.infocable.model.naming.AlgoCounter;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.CoreInstanceComparator;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.model.records.Variable;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.algorithm.AlgorithmHandler;
import de.daldavik.infocable.modules.connections.connect.ConnectionAs;
import de.daldavik.infocable.modules.connections.connect.db.Transactionable;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.model.SignalStatus;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooser;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.KaData;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChoosing;
import de.daldavik.infocable.oracle.imports.cable.connect.ImportCablePortChooser;
import de.daldavik.infocable.oracle.imports.cable.connect.SwgImportChooser;
import de.daldavik.infocable.oracle.imports.cable.connect.SwgImportMerger;
import de.daldavik.infocable.oracle.imports.cable.connect.SwgNameImportCreator;
import de.daldavik.infocable.oracle.imports.res.ImportResourceUtil;
import de.daldavik.infocable.oracle.model.ImportConnectOptions;
import de.daldavik.infocable.oracle.model.ImportStatus;
import de.daldavik.infocable.oracle.model.PoiImport;

import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Supporting methods for the module cable import
 */
public class ImportCableSupport {
	/* singleton */
	private static ImportCableSupport importCableSupport;
	/* database access */
	private final IfcaDatabase database;
	/* automatic cable name creator */
	private final SwgNameImportCreator swgNameCreator;

	/**
	 * Singleton
	 * 
	 * @param database
	 */
	private ImportCableSupport(IfcaDatabase database) {
		this.database = database;
		swgNameCreator = new SwgNameImportCreator(database);
	}

	/**
	 * gets the singleton
	 * 
	 * @param database
	 * @return
	 */
	public static ImportCableSupport getInstance(IfcaDatabase database) {
		return Optional.ofNullable(importCableSupport)
			.orElseGet(() -> importCableSupport = new ImportCableSupport(database));
	}

	/**
	 * Sets the last error definitely.
	 */
	private void setLastErrorText(String text) {
		ImportCableErrorHandler.getInstance().setLastErrorText(text);
	}

	/**
	 * Checks if a given cable type matches one of the patch cables possible between the given port instances.<br>
	 * <br>
	 * The patch lengths are not considered.
	 * 
	 * @param poiId1List
	 * @param poiId2List
	 * @param ktId
	 *            the given catalog object in the database
	 * @return 1 in case of match, else 0
	 * @throws SQLException
	 */
	public int checkCableMatchKKabel(String poiId1List, String poiId2List, long ktId) throws SQLException {
		setLastErrorText("");
		CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(database);
		CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(ktId);
		if(Objects.isNull(catalogObject)) {
			setLastErrorText(String.format(ImportResourceUtil.getString("712ec14c-c73e-4c31-8387-f8ae741282e2"), ktId));
			return 0;
		}
		
		List<CatalogObjectPk> kkList = getKKList(poiId1List, poiId2List, 0, false);
		return kkList
			.stream()
			.filter(k -> k.getCatalogObject().getId() == ktId)
			.findAny()
			.isPresent() ? 1 : 0;
	}
	
	/**
	 * Gets the double value of distance between two port instances, if one cable should connect them,
	 * plus the additional length.
	 *
	 * @param poiId1List    Comma separated line of port instance ids
	 * @param poiId2List    Comma separated line of port instance ids
	 * @param additional    the additional length to the real length  
	 * @return the double value of distance between two port instances in meter, else -1, if an error occurs
	 * @throws SQLException
	 */
	public double getCableLengthKKabel(String poiId1List, String poiId2List, double additional) throws SQLException {
		setLastErrorText("");
		
		Collection<PortInstance> poi1 = getPortInstancesFromString(poiId1List);
		Collection<PortInstance> poi2 = getPortInstancesFromString(poiId2List);
		if(Objects.isNull(poi1) || Objects.isNull(poi2))
			return -1d;
		
		if(poi1.isEmpty() || poi2.isEmpty()) {
			setLastErrorText(ImportResourceUtil.getString("2a45a3fd-fbe1-40da-966b-999df168171f"));
			return -1d;
		}
		
		// Divides by 1000 because the distance comes in millimetres and the result is in metres,
		// e.g. 2500 mm gives 2.5; the additional length is added after the conversion, so it is
		// already in metres.
		double minLength = PatchDistanceMethods.getInstance(database).getMaxPatchDistancesInMM(poi1, poi2) / 1000.0d;
		return minLength + additional;
	}
	
	/**
	 * Gets the matching catalog object list as comma separated string
	 * 
	 * @param poiId1List
	 * @param poiId2List
	 * @param additional 
	 * @return the inner string of the list with comma separated cabletype ktIds, if any object is present, else an empty string.
	 * @throws SQLException
	 */
	public String getCableListKKabel(String poiId1List, String poiId2List, double additional) throws SQLException {
		setLastErrorText("");
		
		List<CatalogObjectPk> kkList = getKKList(poiId1List, poiId2List, additional, false);
		// List.toString gives "[12, 34]", and the regex below drops the brackets and all
		// whitespace, so this turns into "12,34"; an empty list gives "[]", which becomes "".
		String sKK = kkList.stream().map(CatalogObjectPk::getId).collect(Collectors.toList()).toString();
		// "\\s*" also matches the empty string, but replacing empty matches with "" leaves the
		// text unchanged, so only the brackets and the whitespace are removed.
		return sKK.replaceAll("\\[|\\]|\\s*", "");
	}
	
	/**
	 * Builds a list of patch cables with the same starting and ending ports.
	 * 
	 * @param poiId1List
	 * @param poiId2List
	 * @param additional The fault tolerance in dB length, if length is checked, else ignored
	 * @param checkLength the result list depends of the length betweend the port instances
	 * @return A list of possible CatalogObjectPk objects, also matching the given poi1List and poi2List
	 * @throws SQLException
	 */
	public List<CatalogObjectPk> getKKList(String poiId1List, String poiId2List, double additional, boolean checkLength) throws SQLException {
		List<PortInstance> poi1 = getPortInstancesFromString(poiId1List);
		List<PortInstance> poi2 = getPortInstancesFromString(poiId2List);
		if(Objects.isNull(poi1) || Objects.isNull(poi2)) return Collections.emptyList();
		
		if(poi1.isEmpty() || poi2.isEmpty()) {
			setLastErrorText(ImportResourceUtil.getString("2a45a3fd-fbe1-40da-966b-999df168171f"));
			return Collections.emptyList();
		}
		
		// The two sides are paired by position, so unequal counts can never form a one-to-one
		// patch, and the list comes back empty with an error text.
		if(poi1.size() != poi2.size()) {
			setLastErrorText(ImportResourceUtil.getString("5f8fe8eb-5b8c-4a93-ae60-ecd57b35d335"));
			return Collections.emptyList();
		}

		Map.Entry<List<CatalogObjectPk>, Double> listAndLength = getKKListAndLength(poi1, poi2, additional, checkLength);
		return listAndLength.getKey();
	}

	/**
	 * Gets a list of matching instance cables and the length of possible patch cables
	 * 
	 * @param poi1
	 * @param poi2
	 * @param additional
	 * @param checkLength
	 * @return
	 * @throws SQLException
	 */
	private Map.Entry<List<CatalogObjectPk>, Double> getKKListAndLength(List<PortInstance> poi1, List<PortInstance> poi2, double additional, boolean checkLength)
			throws SQLException {
		PatchCableOptions patchCableOptions = new PatchCableOptions(database);
		ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
		importCableMethods.getPortTypes(poi1, patchCableOptions.getPtList(0));
		importCableMethods.getPortTypes(poi2, patchCableOptions.getPtList(1));
		
		double minLength = 0d;
		
		/* get the minimal distance by the longest patch patch distances in dB */
		if(checkLength)
			minLength = PatchDistanceMethods.getInstance(database).getMaxPatchDistancesInMM(poi1, poi2) / 1000.0d + additional;
		else /* lengths not relevant by cable check */
			patchCableOptions.setPlausi(PlausiMask.SEX.getValue()|PlausiMask.PT.getValue());

		patchCableOptions.setPoiDistance(minLength);
		
		// Only more than one port on the second side changes the connection type; with one port
		// there, the default type from PatchCableOptions is kept.
		if(poi2.size() > 1) {
			if(poi1.size() > 1) {
				patchCableOptions.setConnType(ConnType.TNN);
			} else {
				patchCableOptions.setConnType(ConnType.T1N);
			}
		}
		
		/* patch ports of poi1 and poi2 are exchangeable */
		patchCableOptions.setUnionPortTypes(true);
		
		/* sets the number of ports of the second side by the connection type */
		switch (patchCableOptions.getConnType()) {
		case T1N:
			patchCableOptions.setPort2Anz(poi2.size());
			break;
		case TNN:
			patchCableOptions.setPort2Anz(Math.min(poi1.size(), poi2.size()));
			break;

		default:
			break;
		}

		List<CatalogObjectPk> kkList = new ArrayList<>(2);
		// The protocol lists are handed over empty, so no protocol restriction applies; an
		// interruption is swallowed and whatever kkList holds by then is returned.
		try {
			List<Protocol>[] prList = new List[]{new ArrayList<>(2), new ArrayList<>(2)};
			PatchUtil.makeKKList(prList, kkList, null, patchCableOptions);
		} catch (InterruptedException e) {
		}
		
		return new AbstractMap.SimpleEntry<List<CatalogObjectPk>, Double>(kkList, minLength);
	}
	
	/**
	 * Internal port instance getter for the needed comma separated string ids as a list of port instances.
	 * 
	 * @param poiIdList
	 * @return null, if problems occured, else the list of port instances
	 * @throws SQLException
	 */
	public List<PortInstance> getPortInstancesFromString(String poiIdList) throws SQLException {
		PortInstanceMethods pim = PortInstanceMethods.getInstance(database);
		List<PortInstance> poiList = new ArrayList<>(2);
		// All whitespace is stripped before splitting, so " 12, 34 " yields ids 12 and 34; an
		// empty part or a non-numeric id makes Long.parseLong throw NumberFormatException, which
		// is not caught here.
		String[] poiIds = poiIdList.replaceAll("\\s*", "").split(",");
		for (String sId : poiIds) {
			PortInstance poi = pim.getPortInstance(Long.parseLong(sId));
			// A single unknown id makes the whole result null, not a shorter list, so callers must
			// check for null before checking for empty.
			if (!Objects.nonNull(poi)) {
				setLastErrorText(String.format(ImportResourceUtil.getString("06056973-1446-4805-a63e-f709fe5a2db8"), Long.parseLong(sId)));
				return null;
			}
			/* the all port instance data should as initialized */
			pim.getPortInstances(poi.getParentInstance(), true);
			poiList.add(poi);
		}
		return poiList;
	}
	
	/**
	 * 
	 * @param algId algorithm id
	 * @param algoValidityType the needed algorithm type: This is the only needed parameter to define the value 
	 * set, incorrect elements are not taken
	 * @return
	 */
	public Algorithm getAlgorithm(long algId, AlgGueltType algoValidityType) {
		// Returns null when the algorithm cannot be loaded or its start values report errors; the
		// error text depends on whether a wire or core algorithm was requested, and other types
		// leave no text.
		ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
		Algorithm algorithm = null;
		
		try {
			algorithm = importCableMethods.getAlgorithm(algId);
			
			/* we need valid algorithm element dependent of the algorithm type */
			if(!checkAlgorithm(algorithm)) {
				switch (algoValidityType) {
				case WIRE:
					setLastErrorText(ImportResourceUtil.getString("b8616804-8280-44b2-a3ca-211c9ead9c04"));
					break;
				case CORE:
					setLastErrorText(ImportResourceUtil.getString("22a07f7a-593e-4389-995d-2a8af7c20abe"));
					break;

				default:
					break;
				}
				algorithm = null;
			}
		} catch (NullPointerException | SQLException e) {
			/* the comparison 'algorithm.getStartValues().isEmpty()' begets here the exception */
			switch (algoValidityType) {
			case WIRE:
				setLastErrorText(String.format(ImportResourceUtil.getString("a8f895fc-9474-4282-a0da-2e4490bce028"), algId));
				break;
			case CORE:
				setLastErrorText(String.format(ImportResourceUtil.getString("e964ef82-a82f-419c-ba63-df1f565af23c"), algId));
				break;
			default:
				break;
			}
		}
		return algorithm;
	}

	/**
	 * Checks if the catalog objekt is only defined by variable length. 
	 * @param catalogObject
	 * @return
	 * @throws SQLException 
	 */
	private boolean isVariable(CatalogObject catalogObject) throws SQLException {
		// Any catalog object that is not a KKABEL counts as Flex, so only patch cables can turn
		// length checking off.
		return getVariable(catalogObject) == Variable.Flex;
	}

	/**
	 * Gets the variable definitions.
	 * @param catalogObject
	 * @return the variable definitions.
	 * @throws SQLException 
	 */
	private Variable getVariable(CatalogObject catalogObject) throws SQLException {
		Variable variable = Variable.Flex;
		if(catalogObject.getStructure().isType("KKABEL")) {
			variable = getPatchCableLengthVariable(catalogObject);
		}
		return variable;
	}

	/**
	 * Gets the variable definition for patch cables(KKABEL).<br>
	 * @param catalogObject
	 * @return The variable definition of the patch cable length.
	 * @throws SQLException
	 */
	private Variable getPatchCableLengthVariable(CatalogObject catalogObject) throws SQLException {
		CableMethods cableMethods = CableMethods.getInstance(database);
		return cableMethods.getPatchCableLengthVariable(catalogObject);
	}
	
	/**
	 * Checks the start values of the algorithm.
	 * @param algorithm
	 * @return true, if no errors occured, else false
	 */
	private boolean checkAlgorithm(Algorithm algorithm) {
		/* The algorithm handler records the error list of algorithm */
		AlgorithmHandler.getInstance(database).getStartValues(algorithm);
		// After the handler has filled in the start values, an empty list means no errors were
		// found; a null algorithm throws NullPointerException here, which getAlgorithm relies on.
		return algorithm.getStartValues().isEmpty();
	}

	/**
	 * Gets the one single unique content of a port instance list<br>
	 * If the unique start or end instance could not be holding in the portinstance list, number gives the resulting error 
	 * text.<br>
	 * The second parameter is necessary, because not all parameters are integrated in a list of port isntances.
	 * 
	 * @param poiList
	 * @param number
	 * @return null, if there is no or more than one instance in the list
	 * @throws SQLException
	 */
	public Instance getRoot(Collection<PortInstance> poiList, int number) throws SQLException {
		ImportCableMethods importCableMethods = ImportCableMethods.getInstance(database);
		Instance root = importCableMethods.getRootInstance(poiList);
		if(Objects.isNull(root)) {
			// number picks the error text for the start side (1) or end side (2); any other value
			// leaves the last error text as it was.
			switch (number) {
			case 1:
				setLastErrorText(ImportResourceUtil.getString("1f50696a-071c-4a80-9d1d-e983e490ab50"));
				break;
			case 2:
				setLastErrorText(ImportResourceUtil.getString("eb685dfd-aa02-4a1e-8ff1-64bdcb154c42"));
				break;
			default:
				break;
			}
		}
		return root;
	}

	/**
	 * Gets the wire type and check them with the given cable type on the correctness of the number of wires.<br>
	 * The incoming error message must be handled if the result is null.<br>
	 * If the wiretype has not exactly one material the method returns with null.
	 * 
	 * @param ltId catalog object id of the wiretype
	 * @param catalogObject the given catalog object
	 * @param cWire the claimed number of wires on the given cable
	 * @return null, if it has occurred an error, else the formed wire type
	 * @throws SQLException
	 */
	public WireType getCheckWireType(long ltId, CatalogObject catalogObject, int cWire) throws SQLException {
		WireType wireType = WireTypeMethods.getInstance(database).getWireType(ltId);
		if(Objects.isNull(wireType))
			setLastErrorText(String.format(ImportResourceUtil.getString("00a481e3-6a14-4167-b8c9-ed18b867589d"), ltId));
		else {
			boolean notOk;
			
			Collection<Material> materials = wireType.getMaterials();
			// Exactly one material is needed; both more than one and none are errors, each with
			// its own text.
			if(notOk = materials.size() > 1)
				setLastErrorText(String.format(ImportResourceUtil.getString("b56d3b01-6707-42ce-9a5e-6d44d91a7dcf"), ltId));
			else if(notOk = materials.isEmpty())
				setLastErrorText(String.format(ImportResourceUtil.getString("112cf286-c60f-43ff-b41c-21714cdd37a9"), ltId));
			else { // one wiremat found
				int coreCount = materials.stream().mapToInt(m -> m.getCoreCount()).findFirst().orElse(0);
				// The cable's core count divided by the cores per wire must reach the claimed wire
				// count, e.g. 8 cores at 2 per wire give 4 wires, enough for cWire up to 4;
				// coreCount 0 is tested first so the division never hits zero.
				if(notOk = coreCount == 0 || catalogObject.getCoreCount()/coreCount < cWire)
					setLastErrorText(String.format(ImportResourceUtil.getString("6ed063fc-4572-4d75-8fc2-7a7de6ae8024"), catalogObject.getName(), wireType.getDescription(), cWire));
			}
			if(notOk)
				wireType = null; // error forwarding
		}
		return wireType;
	}

	/**
	 * Gets the found status by flag manager and prepares the errortext if null.
	 * @param usId
	 * @return
	 * @throws SQLException 
	 */
	public Status getStatus(long usId) throws SQLException {
		Status status = FlagMethods.getInstance(database).getStatus(usId);
		if(Objects.isNull(status))
			setLastErrorText(String.format(ImportResourceUtil.getString("62aa814b-f58d-4c5a-9432-a4c7958130f6"), usId));
		return status;
	}

	/**
	 * Gets the signal path type and prepares the errortext if null.
	 * @param sgId
	 * @return
	 * @throws SQLException 
	 */
	public SignalPathType getSignalPathType(long sgId) throws SQLException {
		SignalPathType signalPathType = CatalogMethods.getInstance(database).getSignalPathType(sgId);
		if(Objects.isNull(signalPathType))
			setLastErrorText(String.format(ImportResourceUtil.getString("17f8a16b-d6e3-47cc-847b-eeedcfa1ec74"), sgId));
		return signalPathType;
	}

	/**
	 * Prepares a cable regarding a given list of instance cables.
	 * 
	 * @param cables
	 * @param algCore
	 * @param algWire
	 * @param wireType
	 * @param cConnections number of connections over all cables
	 * @return
	 * @throws SQLException
	 */
	public ImportStatus prepareCable(List<Instance> cables, Algorithm algCore, Algorithm algWire, WireType wireType, int cConnections) throws SQLException {
		if(!cables.isEmpty()) {
			CableSetUpMethods cableSetupMethods = CableSetUpMethods.getInstance(database);
			// Integer division spreads the connections evenly and drops the remainder, e.g. 10
			// connections on 3 cables give 3 wires each, 9 in all.
			int wiresPerCable = cConnections / cables.size();
			for (Instance cable : cables) {
				// Cores are sorted before wires are made, so wires are built over the cores in
				// comparator order and not in creation order.
				List<CoreInstance> coreInstances = cableSetupMethods.createCoreInstances(cable, algCore, AlgoCounter.RESET);
				coreInstances = coreInstances.stream().sorted(CoreInstanceComparator.getInstance()).collect(Collectors.toList());
				cableSetupMethods.createWires(cable, coreInstances, algWire, wireType, AlgoCounter.RESET, wiresPerCable);
			}
			return ImportStatus.SUCCESS;
		}
		return ImportStatus.ERROR;
	}
	
	public void getAutomaticSignalPathName(SignalPath signalPath) {
		swgNameCreator.getAutomaticName(signalPath);
	}

	/**
	 * Builds cable connections by given prepared instance cables and portinstance list.<br>
	 * Ports and wires must be exists only take the connect way.
	 * 
	 * @param poi1
	 * @param poi2
	 * @param cableClass
	 * @param cables List of instances, whose Instance.getWires() works without loading from database.<br>
	 * 
	 * @param signalPath Signal path data. Can be ignored if no signal paths are wanted.
	 * 
	 * @param updateSwgBez flag to decide, if the signal path name should be updated by the merger.
	 * @return SUCCESS, if all cables could be connected, else ERROR
	 */
	public ImportStatus connectCables(List<PortInstance> poi1, List<PortInstance> poi2, int cableClass, List<Instance> cables, SignalPath signalPath, boolean updateSwgBez, PortNameAction portNameAction) {
		SwgChoosing swgChooser = new SwgImportChooser(null);
		SwgImportMerger swgMerger = new SwgImportMerger(database, signalPath, updateSwgBez);
		CablePortChooser.CablePortChoosing cablePortChooser = new ImportCablePortChooser();
		// The unique-name callback always returns false and marks the status as UNIQUE_CABLENAME
		// with the message, so a name clash fails the connection instead of asking the user.
		ConnectionAs connection = new ConnectionAs(getTransactionable(database), swgNameCreator, swgChooser, swgMerger,
				cablePortChooser, (signalData, dummy, message) -> { return setStatusAndMessage(signalData, dummy, message); });
		ImportConnectOptions importConnectOptions = new ImportConnectOptions();
		
		for (Instance cable : cables) {
			KaData kaData = new KaData(null);
			
			kaData.setCable(cable);
			kaData.setInstType(InstType.EXISTING);

			// Only cable class 3 connects wire by wire; class 2 connects prefabricated cable
			// ports, and other classes add no ports here.
			kaData.setConnectWire(cableClass == 3);
			kaData.setPatchOptions(importConnectOptions);
			kaData.setPnAction(portNameAction);
			switch (cableClass) {
			case 2: /* add only instances and their porttypes by name */
				// Both helpers remove the port instances they use from poi1 and poi2, so the
				// callers' lists shrink and each following cable takes the next free ports.
				if(!addPortsAndPrefabCablePorts(poi1, poi2, cable, kaData))
					return ImportStatus.ERROR;
				break;
			case 3:
				if(!addWiresAndPorts(poi1, poi2, cable, kaData))
					return ImportStatus.ERROR;
				break;

			default:
				break;
			}
			/* Signal data created to parametrize the switches for connection */
			SignalData signalData = new SignalData(kaData);
			signalData.setPpvQuestion(false);
			signalData.setShowChooseSwg(false);
			signalData.setShowElectroMsg(false);
			
			if(!connection.doConnect(signalData)) {
				// The error text is taken from the first source that has one: the name creator,
				// then the merger, then the signal status, but only if that status is not SUCCESS.
				if(!swgNameCreator.getLastErrorText().isEmpty()) {
					setLastErrorText(swgNameCreator.getLastErrorText());
				} else if(!swgMerger.getLastErrorText().isEmpty()) {
					setLastErrorText(swgMerger.getLastErrorText());
				} else {
					SignalStatus signalStatus = signalData.getStatus();
					if(signalStatus
						.getSignalStatusType() != SignalStatus.SignalStatusType.SUCCESS)
						setLastErrorText(signalStatus.getMessage());
				}
				return ImportStatus.ERROR;
			}
		}
		return ImportStatus.SUCCESS;
	}

	/**
	 * Cable patch
	 * 
	 * @param poiList1 the list of start port instances of the patch
	 * @param poiList2 the list of end port instances of the patch
	 * @param catalogObject the catalog definition of the used cable
	 * @param heId manufacturer company id
	 * @param liId supplier company id
	 * @param cableName
	 * @param freiLae free additional length for variable cables (length on the data sheet)
	 * @param cCable max number of patch cable
	 * @param cConnections max number of patches 
	 * @param additional optional length addition in doubles, left externals length of the cable, a optional type of fault tolerance
	 * @param signalPath 
	 * @param updateSwgBez 
	 * @return
	 * @throws SQLException 
	 */
	public ImportStatus patchCables(List<PortInstance> poiList1, List<PortInstance> poiList2, CatalogObject catalogObject, long heId, long liId, String cableName, 
			double freiLae, int cCable, int cConnections, double additional, SignalPath signalPath, boolean updateSwgBez) throws SQLException {
		SwgChoosing swgChooser = new SwgImportChooser(null);
		SwgImportMerger swgMerger = new SwgImportMerger(database, signalPath, updateSwgBez);
		CablePortChooser.CablePortChoosing cablePortChooser = new ImportCablePortChooser();
		ConnectionAs connection = new ConnectionAs(getTransactionable(database), swgNameCreator, swgChooser, swgMerger,
				cablePortChooser, (signalData, dummy, message) -> { return setStatusAndMessage(signalData, dummy, message); });
		ImportConnectOptions importConnectOptions = new ImportConnectOptions();
		/* add company as manufacturer and maybe as supplier too */
		Company manufacturer = getCompany(catalogObject, heId, FiArt.Manufacturer);
		Company supplier = getCompany(catalogObject, liId, FiArt.Supplier);
		/* like to check exchange and inversion */
		Collection<Port> kkport1 = catalogObject.getPorts(predicatePortLocation(Location.FRONT));
		Collection<Port> kkport2 = catalogObject.getPorts(predicatePortLocation(Location.BACK));

		ImportStatus status = ImportStatus.SUCCESS;
		String errorMsg = "";
		int poiListIndex = 0;
		/* the number of connections for each patchcable */
		int connPerCable = cConnections/cCable;
		// One connection per cable gives a simple 1:1 patch; more gives TNN.
		ConnType connType = connPerCable > 1 ? ConnType.TNN : ConnType.T11;
		for (int cc = 0; cc < cCable; cc++) {
			/* create list of port instances for each patch cable */
			List<PortInstance> poi1 = IntStream
				.range(poiListIndex, poiListIndex+connPerCable)
				.mapToObj(poiList1::get)
				.map(PortInstance.class::cast)
				.collect(Collectors.toList());
			List<PortInstance> poi2 = IntStream
				.range(poiListIndex, poiListIndex+connPerCable)
				.mapToObj(poiList2::get)
				.map(PortInstance.class::cast)
				.collect(Collectors.toList());
			poiListIndex += connPerCable;
			
			/* preset of an errormessage, if the later steps failed */
			errorMsg = String
				.format(ImportResourceUtil.getString("c66c1733-8f47-47e0-8730-3723229a9623"),
				catalogObject.getName(), poi1.get(0).getName(), poi2.get(0).getName());
			// Length is only checked for variable (Flex) cables, so fixed-length cables are
			// matched on sex and port type alone.
			Map.Entry<List<CatalogObjectPk>, Double> listAndLength = getKKListAndLength(poi1, poi2, additional, isVariable(catalogObject));
			/* finding the catalog object for the connection adjustment */
			CatalogObjectPk product = listAndLength
				.getKey()
				.stream()
				.filter(c -> c.getCatalogObject().equals(catalogObject))
				.findFirst()
				.orElse(null);
			// The requested catalog object has to be among the possible patch cables for these
			// ports; otherwise the loop stops with ERROR and the preset message.
			if(!Objects.nonNull(product)) {
				status = ImportStatus.ERROR;
				break;
			}
			
			PatchData patchData = new PatchData(null);
			/* calculated meter length is the min length */
			if(product.isVariable()) {
				double length = listAndLength.getValue();
				/* calculated length is less the length info, use the lengthinfo instead */
				if(freiLae > 0d && freiLae > length) length = freiLae;
				product.setkKLaeM(length);
			}
			patchData.setConnType(connType);
			patchData.setInstType(InstType.NEW);
			patchData.setPatchOptions(importConnectOptions);
			patchData.setProduct(product);
			patchData.setCableNameHandler(new CableNameHandler(new String[] {cableName}));
			patchData.setManufacturer(manufacturer);
			patchData.setSupplier(supplier);
			patchData.getPoiListSelected(0).addAll(poi1.stream().map(p -> new PoiImport(p)).collect(Collectors.toList()));
			patchData.getPoiListSelected(1).addAll(poi2.stream().map(p -> new PoiImport(p)).collect(Collectors.toList()));
			
			// If the front ports do not fit side one, the back ports are tried there and side two
			// then uses the front ports, so the cable can be placed either way round.
			Collection<Port> kkportOther = kkport2; // assignment order
			status = addMatchingPorttype(poi1, kkport1, patchData.getPtListSelected(0));
			if(status != ImportStatus.SUCCESS) {
				kkportOther = kkport1; // exchange
				status = addMatchingPorttype(poi1, kkport2, patchData.getPtListSelected(0));
			}
			if(status != ImportStatus.SUCCESS)
				break;
			
			status = addMatchingPorttype(poi2, kkportOther, patchData.getPtListSelected(1));
			if(status != ImportStatus.SUCCESS)
				break;
			
			/* Signal data created to parametrize the switches for connection */
			SignalData signalData = new SignalData(patchData);
			signalData.setPpvQuestion(false);
			signalData.setShowChooseSwg(false);
			signalData.setShowElectroMsg(false);
			
			if(connection.doPatch(signalData)) {
				// The next cable name is only derived after a successful patch, so a failure
				// leaves the name unused for the error text.
				cableName = IncrementStringEndingNumberUtil.increment(cableName);
			} else {
				if(!swgNameCreator.getLastErrorText().isEmpty()) {
					errorMsg = swgNameCreator.getLastErrorText();
				} else if(!swgMerger.getLastErrorText().isEmpty()) {
					errorMsg = swgMerger.getLastErrorText();
				} else {
					SignalStatus signalStatus = signalData.getStatus();
					if(signalStatus
						.getSignalStatusType() != SignalStatus
						.SignalStatusType
						.SUCCESS)
						errorMsg = signalStatus.getMessage();
				}
				status = ImportStatus.ERROR;
				break;
			}
		}
		
		if(status != ImportStatus.SUCCESS)
			setLastErrorText(errorMsg);
		
		return status;
	}

	/* Mask for the continuing work with errormessages */
	private boolean setStatusAndMessage(SignalData signalData, String dummy, String message) {
		signalData.getStatus().setMessageAndStatusType(message, SignalStatus.SignalStatusType.UNIQUE_CABLENAME);
		return false;
	}

	/**
	 * Gets the company with the given id, else the first supplier or manufacturer of the catalog object
	 * @param catalogObject given catalog object
	 * @param fiId the id of the company
	 * @param fiArt supplier or manufacturer
	 * @return the supplier or the manufacturer company
	 * @throws SQLException
	 */
	private Company getCompany(CatalogObject catalogObject, long fiId, FiArt fiArt) throws SQLException {
		OrganisationMethods organisationMethods = OrganisationMethods.getInstance(database);
		Company company = organisationMethods.getCompany(fiId);
		if(Objects.isNull(company)) {
			// Company id 1 is the fallback when the catalog object has no supplier or
			// manufacturer.
			Company fallbackCompany = organisationMethods.getCompany(1l);
			switch (fiArt) {
			case Supplier: {
				Collection<Company> suppliers = organisationMethods.getSupplier(catalogObject);
				company = suppliers.stream().findFirst().orElse(fallbackCompany);
			}
			break;
			case Manufacturer: {
				Collection<Company> manufacturer = organisationMethods.getManufacturer(catalogObject);
				company = manufacturer.stream().findFirst().orElse(fallbackCompany);
			}
			break;

			default:
				break;
			}
		}
		return company;
	}

	/**
	 * Adds only matching portypes by given port instances and portypes of the cable
	 * 
	 * @param poiList
	 * @param kkport
	 * @param portTypeList target list for the out parameter
	 * @return connection or error status
	 * @throws SQLException
	 */
	private ImportStatus addMatchingPorttype(Collection<PortInstance> poiList, Collection<Port> kkport, List<PortType> portTypeList) throws SQLException {
		ImportStatus status = ImportStatus.ERROR;
		Iterator<PortInstance> it = poiList.iterator();
		// Cable ports and port instances are paired in iteration order; a cable port without a
		// matching instance, or one with no fitting port type, ends the method with ERROR at once.
		for (Port port : kkport) { // take the exchanged end port to validate the next one
			if(it.hasNext()) {
				List<PortType> ptList = PatchMethods.getInstance(database).getPortTypes(it.next());
				/* find one pair(contrary sex and same alias) */
				PortType portType = ptList
					.stream()
					.filter(pt -> port
						.getPortTypes()
						.stream()
						.anyMatch(predicatePorttype(pt)))
					.findFirst()
					.orElse(null);
				if(Objects.nonNull(portType)) {
					portTypeList.add(portType);
					status = ImportStatus.SUCCESS;
				} else {
					status = ImportStatus.ERROR;
				}
			} else {
				status = ImportStatus.ERROR;
			}
					
			// An empty kkport returns ERROR, since status starts as ERROR and the loop never runs.
			if(status.equals(ImportStatus.ERROR)) return status;
		}
		return status;
	}

	private Predicate<PortType> predicatePorttype(PortType other) {
		// A pair needs the other type's test to accept p and p to have the partner sex of other,
		// i.e. plug against socket.
		return p -> other.test(p) && Sex.getSexPartner(other.getSex()).equals(p.getSex());
	}

	/**
	 * Gets a transactionable without own transaction handling
	 * @param database
	 * @return
	 */
	private Transactionable getTransactionable(IfcaDatabase database) {
		// The empty transaction methods leave begin, commit and rollback to the caller, so a
		// failed connect here rolls nothing back by itself.
		Transactionable transactionable = new Transactionable() {
			public void startTransaction() {}
			public void commitTransaction() {}
			public void rollbackTransaction() {}
		};
		return transactionable;
	}

	private boolean addWiresAndPorts(List<PortInstance> poi1, List<PortInstance> poi2, Instance cable, KaData kaData) {
		for (Wire wire : cable.getWires()) {
			// Each wire gets its insertion position as value, so the first wire maps to 0, the
			// next to 1, and so on.
			kaData.getWireMapSelected().put(wire, kaData.getWireMapSelected().size());
			/* The found instances must be removed, because they should use once */
			if(!addPortInstanceAndTypeBySide(poi1, kaData, 0)) {
				setLastErrorText(ImportResourceUtil.getString("d41f8b85-9f7d-427d-926a-d971fc24ac29"));
				return false;
			}
			if(!addPortInstanceAndTypeBySide(poi2, kaData, 1)) {
				setLastErrorText(ImportResourceUtil.getString("d41f8b85-9f7d-427d-926a-d971fc24ac29"));
				return false;
			}
		}
		return true;
	}

	private boolean addPortInstanceAndTypeBySide(List<PortInstance> poi, KaData kaData, int side) {
		PortInstance portInstance = addPortInstanceBySide(poi, kaData, side);
		boolean rc;
		if(rc = Objects.nonNull(portInstance))
			rc = addPorttypeBySide(portInstance, kaData, side);
		return rc;
	}

	private PortInstance addPortInstanceBySide(List<PortInstance> poi, KaData kaData, int side) {
		PortInstance portInstance = null;
		if(!poi.isEmpty()) {
			portInstance = poi.get(0);
			// Removes the first element from the caller's list, so repeated calls walk through the
			// ports in order.
			poi.remove(portInstance);
			PoiImport poiImport = new PoiImport(portInstance);
			kaData.getPoiListSelected(side).add(poiImport);
		}
		return portInstance;
	}
	
	private boolean addPorttypeBySide(PortInstance portInstance, KaData kaData, int side) {
		// Only the first port type of the instance is used; an instance without port types fails
		// the wire.
		PortType portType = PatchMethods
		.getInstance(database)
		.getPortTypes(portInstance)
		.stream()
		.findFirst()
		.orElse(null);

		boolean rc;
		if(rc = Objects.nonNull(portType))
			kaData.getPtListSelected(side).add(portType);
		return rc;
	}
	
	private boolean addPortsAndPrefabCablePorts(List<PortInstance> poi1, List<PortInstance> poi2, Instance cable, KaData kaData) {
		Collection<PortInstance> kkpoi1 = cable.getPortInstances(predicatePortInstanceLocation(Location.FRONT));
		Collection<PortInstance> kkpoi2 = cable.getPortInstances(predicatePortInstanceLocation(Location.BACK));
		
		// A prefabricated cable has to have as many front as back port instances.
		if (kkpoi1.size() != kkpoi2.size()) {
			setLastErrorText(String
				.format(ImportResourceUtil.getString("42727e46-c80b-483c-b832-427be896349b"),
				cable.getName()));
			return false;
		}

		if(!checkConnectionPorttyps(poi1, poi2))
			return false;
		
		if(!checkCablePorttyps(poi1, poi2, cable, kaData)) {
			setLastErrorText(String.format(ImportResourceUtil.getString("3662027c-c337-4c07-a982-57176c993bde"), cable.getName()));
			return false;
		}
		
		// Takes no more port instances than the cable has front ports; surplus entries stay in
		// poi1 and poi2 for the next cable.
		int count = Math.min(kkpoi1.size(), poi1.size());
		/* take the first port instances of both sides for the cable ports */
		for (int i = 0; i < count; i++) {
			addPortInstanceBySide(poi1, kaData, 0);
			addPortInstanceBySide(poi2, kaData, 1);
		}
		return true;
	}

	private Predicate<PortInstance> predicatePortInstanceLocation(Location location) {
		return p -> location.equals(p.getLocation());
	}
	
	private Predicate<Port> predicatePortLocation(Location location) {
		return p -> location.equals(p.getLocation());
	}

	/**
	 * Validation of the port instance lists
	 * 
	 * @param poi1
	 * @param poi2
	 * @return
	 */
	private boolean checkConnectionPorttyps(Collection<PortInstance> poi1, Collection<PortInstance> poi2) {
		if(!checkConnectionPorttypsBySide(poi1, 1))
			return false;
		
		if(!checkConnectionPorttypsBySide(poi2, 2))
			return false;

		return true;
	}

	private boolean checkConnectionPorttypsBySide(Collection<PortInstance> poi, int side) {
		PatchMethods patchMethods = PatchMethods.getInstance(database);
		List<PortType> portTypes = null;
		for (PortInstance portInstance : poi) {
			List<PortType> pt = patchMethods.getPortTypes(portInstance);
			if(Objects.isNull(portTypes))
				portTypes = pt;
			else {
				// Every port instance on one side has to offer all port types of the first
				// instance there; otherwise the side number, as ordinal text, goes into the error.
				if(portTypes.stream().filter(p -> !pt.contains(p)).findFirst().isPresent()) {
					String msg = ImportResourceUtil.getString("9d4edd24-d2f2-4dc0-b18d-2cbc81f5ecc2");
					// German text gets "1." or "2."; any other default locale gets an English
					// ordinal suffix.
					if(Objects.equals(Locale.getDefault(), Locale.GERMAN))
						setLastErrorText(String.format(msg, side + "."));
					else
						setLastErrorText(String.format(msg, EnglishUtil.getNumberSuffix(side)));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks the port types on a existing cable as target for a connection.
	 * 
	 * @param poiList1 existing port instances
	 * @param poiList2 existing port instances
	 * @param cable existing and used cable
	 * @param kaData checked data elements
	 * @return
	 */
	private boolean checkCablePorttyps(List<PortInstance> poiList1, List<PortInstance> poiList2, Instance cable, KaData kaData) {
		boolean checkOk = false;
		PatchMethods patchMethods = PatchMethods.getInstance(database);
		
		if(poiList1.isEmpty() || poiList2.isEmpty())
			return checkOk;
		
		KKabel kk = new KKabel(cable);

		List<PortType> ptList1 = patchMethods.getPortTypes(poiList1.get(0));
		List<PortType> ptList2 = patchMethods.getPortTypes(poiList2.get(0));
		// Port types of the first instances are paired by index and tried in turn until the cable
		// configuration accepts a pair.
		for (int i = 0; i < ptList1.size() && i < ptList2.size(); i++) {
			PortType pt1 = ptList1.get(i);
			PortType pt2 = ptList2.get(i);

			/* clear the prior portyptes and try out with other product instances */
			kaData.getPtListSelected(0).clear();
			kaData.getPtListSelected(0).add(pt1);
			kaData.getPtListSelected(1).clear();
			kaData.getPtListSelected(1).add(pt2);

			/* check exchange or inversion */
			checkOk = PatchUtil.checkKonfKabel(kk, 1, kaData, database);

			/* get out when success */
			if(checkOk) {
				kaData.getKkpoiListSelected(0).addAll(kk.getPois(0));
				kaData.getKkpoiListSelected(1).addAll(kk.getPois(1));
				/* one port type for each further cable port instance */
				kk.getPois(0).subList(1, kk.getPois(0).size()).stream()
					.forEach(p -> kaData.getPtListSelected(0).add(pt1));
				kk.getPois(1).subList(1, kk.getPois(1).size()).stream()
					.forEach(p -> kaData.getPtListSelected(1).add(pt2));
				break; // test ends with patchElement porttype validation
			}
		}
		return checkOk;
	}
}
