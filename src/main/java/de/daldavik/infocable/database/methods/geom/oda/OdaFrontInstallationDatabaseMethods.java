/*
 * Loads, for front-view parent instances, their installed child instances, the ports of those
 * installations, their visible pins that belong to no pin group, and the cable connections between
 * known ports, all from the INFOCABLE schema, and builds model objects through CatalogFactory and
 * InstanceFactory. getInstallations and getPortInstances write their rows into the passed-in
 * instances (children, port instances) and then build their result maps from that instance state,
 * keeping only visible entries. getVisibleUngroupedPins and getPpvs build their maps straight from
 * the rows. The id-list queries run in chunks taken from an IdIterator, with each chunk's ids
 * formatted into the SQL text. getInstance keeps one object per database, so the helpers fetched
 * in the constructor are shared by every caller.
 */
package de.daldavik.infocable.database.methods.geom.oda;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.records.WpoTyp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * A <code>OdaFrontInstallationDatabaseMethods</code> provides methods to get installations and related objects for
 * <code>OdaFrontInstance</code> objects.
 *
 */
public class OdaFrontInstallationDatabaseMethods extends IfcaDatabaseMethods {

	/**
	 * Helpers are looked up once in the constructor and reused for every row that builds catalog
	 * or instance objects.
	 */
	private final StructureMethods structureMethods;
	private final CatalogFactory catalogFactory;
	private final InstanceFactory instanceFactory;

	/**
	 * Private, so objects are only made through getInstance, which registers them with the
	 * database.
	 */
	private OdaFrontInstallationDatabaseMethods(Database database) {
		super(database);
		this.structureMethods = StructureMethods.getInstance(getDatabase());
		this.catalogFactory = IfcaFactory.getFactory(getDatabase(), CatalogFactory.class);
		this.instanceFactory = IfcaFactory.getFactory(getDatabase(), InstanceFactory.class);
	}

	/**
	 * Get an instance of <code>OdaFrontInstallationDatabaseMethods</code> from the specified <code>IfcaDatabase</code>
	 * object.
	 *
	 * @param db
	 *            The <code>IfcaDatabase</code> of the <code>OdaFrontInstallationDatabaseMethods</code> object.
	 * @return Returns an instance of <code>OdaFrontInstallationDatabaseMethods</code>.
	 */
	public static OdaFrontInstallationDatabaseMethods getInstance(IfcaDatabase db) {
		// Returns the object already registered for this database if there is one.
		OdaFrontInstallationDatabaseMethods odaRackInstallationMethods = db
				.getDatabaseMethods(OdaFrontInstallationDatabaseMethods.class);

		// On the first call the object is created and registered, so later calls with the same
		// database return that same object.
		if (Objects.isNull(odaRackInstallationMethods)) {
			odaRackInstallationMethods = new OdaFrontInstallationDatabaseMethods(db);
			db.addDatabaseMethods(odaRackInstallationMethods);
		}

		return odaRackInstallationMethods;
	}

	/**
	 * Read the installed <code>Instance</code> objects of the specified <code>OdaFrontInstance</code> objects and
	 * return the visible ones as a Map<OdaFrontInstance, List<Instance>>.
	 *
	 * @param parentOdaInstances
	 *            A Collection of <code>OdaFrontInstance</code> objects.
	 * @return Returns a Map<OdaFrontInstance, List<Instance>>.
	 * @throws SQLException
	 */
	public Map<OdaFrontInstance, List<Instance>> getInstallations(Collection<OdaFrontInstance> parentOdaInstances)
			throws SQLException {

		IfcaDatabase db = getDatabase();
		// Joins each placement row (e) to its child instance, catalog object, structure and
		// symbol, keeping symbols of TYP 0. Parameter 1 is the parent instance id and parameter 2
		// is a symbol text to exclude. Rows come back one per installed child.
		String sql = "select e.KTI_ID, e.KTI_ID_CH, e.KIE_DIFFHOE, e.KIE_DIFFBREI, e.KIE_WINKEL,"
				+ "       k.KT_ID, k.KT_TYP, k.KT_KURZBEZ, k.KT_LANGBEZ, ks.ST_ID, s.SYMBOL,"
				+ "       i.KTI_NAME, i.KTI_BESCHR, i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO,"
				+ "        i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT, i.KTI_INSTALLDATUM,"
				+ "        i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
				+ " from INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT k, INFOCABLE.KT_SYMBOLS s,"
				+ "     INFOCABLE.KTI~ i, INFOCABLE.KTI_EINBAU~ e"
				+ " where e.KTI_ID=?"
				+ " and e.KTI_ID_CH=i.KTI_ID"
				+ " and i.KT_ID=s.ID"
				+ " and s.SYMBOL!=?"
				+ " and s.ID=k.KT_ID"
				+ " and s.TYP=0"
				+ " and k.KT_ID=ks.KT_ID"
				+ " order by e.KTI_ID";
		// The prepared statement is cached by the database under this class name plus
		// "#getInstallations", so every caller shares it.
		PreparedStatement ps = db.getPreparedStatement(OdaFrontInstallationDatabaseMethods.class.toString() + "#getInstallations",
				db.prepareSql(sql));
		for (OdaFrontInstance parentOdaInstance : parentOdaInstances) {
			// The parent's children are cleared before the query, so the rows read here become its
			// child list.
			parentOdaInstance.getInstance().removeAllChildren();
			// Binding both parameters and executing are held under the statement's lock, so
			// concurrent callers sharing the cached statement cannot mix each other's parameters.
			synchronized (ps) {
				ps.setLong(1, parentOdaInstance.getInstance().getId());
				// Rows whose symbol equals this exact HTML-formatted text are excluded by the
				// s.SYMBOL!=? condition.
				ps.setString(2, "<html><font color = #808080> --- </font></html>");
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// A fresh catalog object is built for each row, with the structure
						// resolved from ST_ID and 0L as the last argument.
						CatalogObject catalogObject = catalogFactory.createCatalogObject(rs.getLong("KT_ID"), rs.getString("KT_KURZBEZ"),
								rs.getString("KT_LANGBEZ"), structureMethods.getStructure(rs.getLong("ST_ID")),
								0L);
						// Sets the front-view symbol name and extends it for rack catalog objects.
						setRackViewSymbolName(catalogObject, rs.getString("SYMBOL"));

						Timestamp timestamp = rs.getTimestamp("KTI_KDATUM");
						// wasNull reports on the column read last, so each check must come
						// straight after its getTimestamp. A missing date becomes 0 instead of
						// dereferencing a null timestamp.
						long dateOfPurchase = (rs.wasNull() ? 0 : timestamp.getTime());
						timestamp = rs.getTimestamp("KTI_INSTALLDATUM");
						long installationDate = (rs.wasNull() ? 0 : timestamp.getTime());
						timestamp = rs.getTimestamp("KTI_LETZTE_WART");
						long lastMaintenance = (rs.wasNull() ? 0 : timestamp.getTime());

						InstanceExtendedAttributes extendedAttributes = new InstanceExtendedAttributes(rs.getString("KTI_ALIAS"),
								rs.getString("KTI_INVENTAR"), rs.getString("KTI_SERNO"), rs.getString("KTI_KST"), dateOfPurchase,
								rs.getString("KTI_GARANT"), installationDate, rs.getString("KTI_WARTZYKL"), lastMaintenance);

						Instance installation = instanceFactory.createInstance(rs.getLong("KTI_ID_CH"), rs.getString("KTI_NAME"),
								rs.getString("KTI_BESCHR"), extendedAttributes, catalogObject);
						// KIE_DIFFBREI gives x, KIE_DIFFHOE gives y, and z is always 0. For
						// example, a width offset of 10 and a height offset of 40 give the point
						// (10, 40, 0).
						installation.setMountingPoint(new Point3d(rs.getDouble("KIE_DIFFBREI"), rs.getDouble("KIE_DIFFHOE"), 0));
						installation.setAngle(rs.getDouble("KIE_WINKEL"));

						// Each row is attached as a child flagged true in the third argument,
						// linking parent and installation.
						parentOdaInstance.getInstance().addChildInstance(
								new InstanceChildInstance(parentOdaInstance.getInstance(), installation, true));
					}
				}
			}
		}

		// The result is read back from the parents' child lists, so only children that are
		// installations and visible appear in it.
		return getInstallationMap(parentOdaInstances);
	}

	/**
	 * Set the symbol name for the specified <code>CatalogObject</code> and the specified symbol name. If the
	 * catalog object of an instance is a rack, the symbol name is extended.
	 *
	 * @param catalogObject
	 * @param ktSymbol
	 */
	private void setRackViewSymbolName(CatalogObject catalogObject, String ktSymbol) {
		// Only for SCHRANK or GESTELL catalog objects. "rack.dxf" splits into two parts and
		// becomes "rack_v.dxf". "a.b.c" or "rack" becomes "a.b.c_v" or "rack_v". "rack." splits
		// into one part, because split drops the trailing empty string, and becomes "rack._v".
		if (StructureConstants.testCatalogObject(catalogObject, "SCHRANK", "GESTELL")) {
			String[] symbolNameParts = ktSymbol.split("\\.");
			if (symbolNameParts.length == 2) {
				ktSymbol = symbolNameParts[0] + "_v." + symbolNameParts[1];
			} else {
				ktSymbol += "_v";
			}
		}

		// Other catalog objects keep the symbol name unchanged.
		catalogObject.setSymbolName(PointOfView.FRONT, ktSymbol);
	}

	/**
	 * Collect the visible installations of the specified parents; parents without any are left out.
	 *
	 * @param parentOdaFrontInstances
	 * @return Returns a Map<OdaFrontInstance, List<Instance>>.
	 */
	private Map<OdaFrontInstance, List<Instance>> getInstallationMap(Collection<OdaFrontInstance> parentOdaFrontInstances) {
		Map<OdaFrontInstance, List<Instance>> installationMap = new HashMap<>(2);
		parentOdaFrontInstances.forEach(odaParentFrontInstance -> {
			// Only children that are both installations and visible are collected.
			List<InstanceChildInstance> installations = odaParentFrontInstance.getInstance()
					.getChildren(child -> child.isInstalltion() && child.isVisible());
			// Parents with no such child get no key, so a missing key means nothing is visible.
			if (!installations.isEmpty()) {
				installationMap.put(odaParentFrontInstance,
						installations.stream().map(InstanceChildInstance::getInstallation).collect(Collectors.toList()));
			}
		});

		return installationMap;
	}

	/**
	 * Read the ports of the installations and return the visible ones as a
	 * Map<OdaFrontInstance, Collection<PortInstance>>.
	 *
	 * @param odaInstallations
	 *            A Collection of <code>OdaFrontInstance</code> objects.
	 * @return Returns a Map<OdaFrontInstance, Collection<PortInstance>>.
	 * @throws SQLException
	 */
	public Map<OdaFrontInstance, Collection<PortInstance>> getPortInstances(Collection<OdaFrontInstance> odaInstallations)
			throws SQLException {

		IfcaDatabase db = getDatabase();
		// Ids of every given instance feed the chunked IN lists.
		IdIterator<Long> ktiIds = new IdIterator(odaInstallations.stream()
				.map(odaFrontInstance -> {
					return odaFrontInstance.getInstance().getId();
				}));

		// The (+) is Oracle's outer-join syntax. Ports without a WPOI row are still returned, with
		// null WPO columns, and rows are ordered by KTI_ID so that each instance's ports come
		// together.
		String format = "select KTI_ID, p.POI_ID, POI_NAME, POI_LOGAD, POI_PHYSAD, POI_BELEGT,"
				+ "       PO_ID, POI_LAGE, POI_EINBAU, POI_MAXBELEGT, w.WPO_TYP,"
				+ " w.WPO_TRANSPOWER, w.WPO_CHANNEL"
				+ " from INFOCABLE.WPOI~ w, INFOCABLE.POI~ p"
				+ " where KTI_ID in (%s)"
				+ " and p.poi_id=w.poi_id(+)"
				+ "order by KTI_ID";

		// Each chunk of ids from nextIds is placed into the IN clause and run as its own plain
		// statement.
		while (ktiIds.hasNext()) {
			String sql = String.format(format, ktiIds.nextIds());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));) {

				PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
				PortMethods portMethods = PortMethods.getInstance(db);
				Instance instance = null;
				while (rs.next()) {
					// Because rows are sorted by KTI_ID, the owning instance is looked up only
					// when the id changes. Rows for ids 5, 5, 7 cause two lookups.
					if (instance == null || instance.getId() != rs.getLong(1)) {
						long ktiId = rs.getLong(1);
						// get() throws NoSuchElementException if no instance has this id. The ids
						// come from the same collection, so each row finds a match.
						instance = odaInstallations.stream()
								.filter(odaFrontInstance -> (odaFrontInstance.getInstance().getId() == ktiId))
								.findFirst().map(OdaFrontInstance::getInstance).get();
					}

					// POI_BELEGT, POI_LAGE and POI_EINBAU must be non-null and non-empty, since
					// their first character is read. WPO_CHANNEL (column 13) is passed as an int
					// before WPO_TRANSPOWER (column 12) as a double.
					PortInstance portInstance = instanceFactory.createPortInstance(rs.getLong(2), rs.getString(3),
							rs.getString(4), rs.getString(5), PortOccupy.getOccupied(rs.getString(6).charAt(0)),
							portMethods.getPort(rs.getLong(7)), Location.getLocation(rs.getString(8).charAt(0)),
							InstallationVisibility.getVisibility(rs.getString(9).charAt(0)), instance, rs.getInt(10),
							WpoTyp.getWpoTyp(rs.getString(11)), rs.getInt(13), rs.getDouble(12));
					// When the port instance has no catalog port, its pins are loaded through
					// PortInstanceMethods.
					if (portInstance.getPort() == null) {
						portInstanceMethods.getPins(portInstance);
					}

					// Removing before adding lets a port instance that is read again take the
					// place of the one already held.
					instance.removePortInstance(portInstance);
					instance.addPortInstance(portInstance);
				}
			}
		}

		// Built from the instances' stored ports, so only visible ports are returned.
		return getPortInstancesMap(odaInstallations);
	}

	/**
	 * Collect the visible ports of the given installations and return them as a Map<OdaFrontInstance,
	 * Collection<PortInstance>>; installations without any are left out.
	 *
	 * @param odaInstallations A collection of <code>OdaFrontInstance</code> objects
	 * @return Returns a Map<OdaFrontInstance, Collection<PortInstance>>.
	 */
	private Map<OdaFrontInstance, Collection<PortInstance>> getPortInstancesMap(Collection<OdaFrontInstance> odaInstallations) {
		Map<OdaFrontInstance, Collection<PortInstance>> portInstancesMap = new HashMap<>(2);
		odaInstallations.forEach(odaFrontInstance -> {
			// Instances with no visible port are left out of the map.
			Collection<PortInstance> portInstances = odaFrontInstance.getInstance().getPortInstances(PortInstance::isVisible);
			if (!portInstances.isEmpty()) {
				portInstancesMap.put(odaFrontInstance, portInstances);
			}
		});

		return portInstancesMap;
	}

	/**
	 * Read the visible pins of the installations that belong to no pin group.
	 *
	 * @param odaInstallations A collection of <code>OdaFrontInstance</code> objects
	 * @return Returns a Map<OdaFrontInstance, Collection<Pin>>.
	 * @throws SQLException
	 */
	public Map<OdaFrontInstance, Collection<Pin>> getVisibleUngroupedPins(Collection<OdaFrontInstance> odaInstallations)
			throws SQLException {

		Map<OdaFrontInstance, Collection<Pin>> pinMap = new HashMap<>(2);
		IfcaDatabase db = getDatabase();
		IdIterator<Long> ktiIds = new IdIterator(odaInstallations.stream()
				.map(OdaFrontInstance::getInstance)
				.map(AbstractNetObject::getId));

		// Selects the pins of each instance's catalog object with PN_EINBAU='j' that have no
		// PINGRUPPE row for that instance and pin, sorted by instance.
		String format = "select KTI_ID, PN_ID"
				+ " from INFOCABLE.PIN n, INFOCABLE.KTI~ i"
				+ " where i.KTI_ID in (%s)"
				+ " and i.KT_ID=n.KT_ID"
				+ " and  PN_EINBAU='j'"
				+ " and not exists "
				+ " (select POI_ID from INFOCABLE.PINGRUPPE~ g"
				+ "    where i.KTI_ID=g.KTI_ID and n.PN_ID=g.PN_ID)"
				+ " order by KTI_ID";

		while (ktiIds.hasNext()) {
			String sql = String.format(format, ktiIds.nextIds());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));) {

				OdaFrontInstance odaFrontInstance = null;
				// These hold the state of the instance whose rows are being read and are reset
				// when KTI_ID changes.
				Map<Long, Pin> allVisPins = null;
				Collection<Pin> ungroupedPins = null;
				while (rs.next()) {
					// When the group changes, the next instance and its pin list are set up.
					if (Objects.isNull(odaFrontInstance)
							|| odaFrontInstance.getInstance().getId() != rs.getLong(1)) {

						long ktiId = rs.getLong(1);
						odaFrontInstance = odaInstallations.stream()
								.filter(odaInstance -> (odaInstance.getInstance().getId() == ktiId))
								.findFirst()
								.get();

						// The visible pins of the catalog object are fetched once for each
						// instance group in a chunk.
						allVisPins = getAllVisPins(odaFrontInstance.getInstance().getCatalogObject());
						ungroupedPins = new ArrayList<>(2);
						// The list goes into the map before any pin is added. An instance with
						// rows but no visible pin therefore maps to an empty collection, while
						// instances without rows get no key.
						pinMap.put(odaFrontInstance, ungroupedPins);
					}

					// Pin ids that are not in the visible map are skipped.
					Optional.ofNullable(allVisPins.get(rs.getLong(2)))
							.ifPresent(ungroupedPins::add);
				}
			}
		}

		return pinMap;
	}

	/**
	 * Maps the visible pins of the catalog object by id. Collectors.toMap throws
	 * IllegalStateException if two visible pins share an id.
	 */
	private Map<Long, Pin> getAllVisPins(CatalogObject catalogObject) throws SQLException {
		IfcaDatabase db = getDatabase();
		PortMethods portMethods = PortMethods.getInstance(db);

		return portMethods.getPins(catalogObject)
				.stream()
				.filter(Pin::isVisible)
				.collect(Collectors.toMap(Pin::getId, Function.identity()));
	}

	/**
	 * Read the cable connections between the given ports whose both ends are known; connections assigned to an
	 * instance linked in HTR_KTI are skipped.
	 *
	 * @param odaPortInstances The <code>OdaPortInstance</code> objects by port instance id
	 * @return Returns a Map<Ppv, KeyValue<OdaPortInstance, OdaPortInstance>>.
	 * @throws SQLException
	 */
	public Map<Ppv, KeyValue<OdaPortInstance, OdaPortInstance>> getPpvs(Map<Long, OdaPortInstance> odaPortInstances)
			throws SQLException {

		Map<Ppv, KeyValue<OdaPortInstance, OdaPortInstance>> ppvs = new HashMap<>(2);

		IfcaDatabase db = getDatabase();
		// The chunks are built from the keys of the map, which are port instance ids.
		IdIterator<Long> poiIds = new IdIterator(odaPortInstances.keySet().stream());

		// Selects connections of type 'k' that have either end in the chunk. The union removes
		// rows that match both ends. A connection is dropped if any instance linked to it through
		// PPV_KTI has an HTR_KTI row.
		String format = "select PPV_ID, PPV_NAME, POI_ID_1, POI_ID_2"
				+ " from (select PPV_ID, PPV_NAME, POI_ID_1, POI_ID_2"
				+ "      from INFOCABLE.PPV~"
				+ "      where PPV_TYP='k'"
				+ " and POI_ID_1 in (%s)"
				+ "      union"
				+ "      select PPV_ID, PPV_NAME, POI_ID_1, POI_ID_2"
				+ "      from INFOCABLE.PPV~"
				+ "      where PPV_TYP='k'"
				+ " and POI_ID_2 in (%s)"
				+ ") v"
				+ " where not exists"
				+ " (select hk.KTI_ID_HTR"
				+ " from INFOCABLE.HTR_KTI~ hk, INFOCABLE.PPV_KTI~ pk"
				+ "  where v.PPV_ID=pk.PPV_ID"
				+ " and pk.KTI_ID=hk.KTI_ID"
				+ ")";

		while (poiIds.hasNext()) {
			// The chunk is taken once, so both IN clauses get the same ids.
			String nextIds = poiIds.nextIds();
			String sql = String.format(format, nextIds, nextIds);

			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));) {

				while (rs.next()) {
					// Both ends are looked up in the full map, not only in the chunk, so an end
					// outside the map gives null.
					KeyValue<OdaPortInstance, OdaPortInstance> keyValue = new KeyValue<>(odaPortInstances.get(rs.getLong(3)),
							odaPortInstances.get(rs.getLong(4)));
					// A connection is kept only if both ends are known. If port 1 is in the map
					// and port 2 is not, the row is skipped.
					if (keyValue.nonNull()) {
						Ppv ppv = new Ppv(rs.getLong(1), keyValue.getKey().getInstance(),
								keyValue.getValue().getInstance());
						ppv.setName(rs.getString(2));
						ppv.setPpvType(PpvType.Cable);
						ppvs.put(ppv, keyValue);
					}
				}
			}
		}

		return ppvs;
	}
}
