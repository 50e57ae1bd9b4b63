/*
 * Loads the containment tree of instances from the database into in-memory Instance objects, and
 * writes or deletes its links. getInstanceHierarchy picks a load by structure type: the
 * master/slave load for access-control systems, or getNetworkHierarchy. The network load calls the
 * add* helpers for installations, slots, ports, wires, cores or pathway cables, and can recurse
 * into each installed child. Parent and root lookups, the built-in tree, housings and slot types
 * go through stored functions of the p_get package with the current planning id. Every query runs
 * on a prepared statement that the database caches under a string key; the statement is locked
 * while its parameters are set and its rows read.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.BuiltInTypeMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.cable.CoreInstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.catalog.BuiltInType;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.ChannelInstanceFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * One object exists per Database. The constructor is private, so callers obtain it through
 * getInstance, and all state it uses lives in the database and in the instance objects it fills.
 */
public final class InstanceHierarchyMethods extends IfcaDatabaseMethods {

	private InstanceHierarchyMethods(Database database) {
		super(database);
	}

	/**
	 * Returns the object already registered on the database for this class. Only when none is
	 * found is a new one built and handed to addDatabaseMethods, whose return value is what the
	 * caller receives.
	 */
	public static InstanceHierarchyMethods getInstance(Database database) {
		return Optional.<InstanceHierarchyMethods>ofNullable(database.getDatabaseMethods(InstanceHierarchyMethods.class))
				.orElseGet(() -> database.addDatabaseMethods(new InstanceHierarchyMethods(database)));
	}

	/**
	 * Reads every slave id linked to the master in KTI_MA_SL and attaches each slave as a visible
	 * child of the master, resolving ids through InstanceMethods.getInstanceById.
	 */
	public void getAccessControlSystemHierarchy(Instance masterInstance) throws SQLException {
		IfcaDatabase db = getDatabase();
		InstanceMethods im = InstanceMethods.getInstance(db);
		String sql = "select KTI_ID_SL from "
				+ "INFOCABLE.KTI_MA_SL~"
				+ " where ?=KTI_ID_MA";
		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".KTI_MA_SL", db.prepareSql(sql));
		// The cached statement is shared by every caller using this key. Binding the parameter and
		// reading the result must stay inside one lock, or a concurrent call could replace the id
		// between setObject and executeQuery.
		synchronized (ps) {
			ps.setObject(1, masterInstance.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					masterInstance.addChildInstance(new InstanceChildInstance(masterInstance, im.getInstanceById(rs.getLong(1)), true));
				}
			}
		}
	}

	/**
	 * Loads the installed children of parentInstance together with their mounting geometry.
	 * Returns every installation child the parent holds afterwards, including ones attached before
	 * this call.
	 */
	public Collection<InstanceChildInstance> selectInstallations(Instance parentInstance) throws SQLException {
		IfcaDatabase db = getDatabase();
		InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
		// The (+) marks an outer join on KTI_EINBAU, so a child with no row there is still
		// returned; its position and angle columns are null, which getDouble reads as 0.
		String sql = "select ii.KTI_ID_CH, ii.KTI_KTI_EINBAU,"
				+ "        e.KIE_DIFFBREI, e.KIE_DIFFHOE, e.KIE_WINKEL"
				+ " from"
				+ " INFOCABLE.KTI_EINBAU~ e,"
				+ " INFOCABLE.KTI_KTI~ ii"
				+ " where ?=ii.KTI_ID"
				+ " and ii.KTI_ID_CH=e.KTI_ID_CH(+)"
				+ " ";

		PreparedStatement ps = db.getPreparedStatement(getClass() + "#" + "selectInstallations", db.prepareSql(sql));
		synchronized (ps) {
			ps.setObject(1, parentInstance.getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Instance installation = instanceMethods.getInstanceById(rs.getLong(1));
					// The installation flag counts as visible only when it is "j" in either case;
					// any other value, including null, means hidden.
					boolean visible = "j".equalsIgnoreCase(rs.getString(2));
					// A child already attached as an installation with the same id is not added
					// twice. The geometry below is still written, so a repeated call refreshes
					// positions on the existing objects.
					if (parentInstance.getAllChildren().stream().noneMatch(childInstance -> childInstance.isInstalltion()
							&&  childInstance.getInstallation().getId() == installation.getId())) {
						parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, installation, visible));
					}
					if (visible) {
						if (installation instanceof PathWay) {
							((PathWay)installation).setIsTrassenEndsymbol(true);
						}
						// The first offset becomes x and the second y, with z fixed at 0; for
						// example, offsets 120 and 300 give the point (120, 300, 0).
						installation.setMountingPoint(new Point3d(rs.getDouble(3), rs.getDouble(4), 0));
						installation.setAngle(rs.getDouble(5));
					}
				}
			}
		}
		return parentInstance.getAllChildren().stream().filter(childInstance -> childInstance.isInstalltion()).collect(Collectors.toList());
	}

	/**
	 * Access-control systems ("ZKS") take the master/slave load and ignore expandChildren; all
	 * other types take the network load. Either way the parent's full child list is returned.
	 */
	public Collection<InstanceChildInstance> getInstanceHierarchy(Instance parentInstance, boolean expandChildren) throws SQLException {
		if (StructureConstants.testInstance(parentInstance, "ZKS")) {
			getAccessControlSystemHierarchy(parentInstance);
		} else {
			getNetworkHierarchy(parentInstance, expandChildren);
		}
		return parentInstance.getAllChildren();
	}

	/**
	 * A cable ("KABEL") gets only wires and cores and is never expanded. Any other type gets
	 * installations unless it is "KKABEL", and slots only when it is neither "KKABEL" nor
	 * "TRASSEN". A pathway then gets its cables, everything else its ports. Example: a pathway
	 * loads installations and cables but no slots or ports, while a "KKABEL" loads only ports.
	 */
	public void getNetworkHierarchy(Instance parentInstance, boolean expandChildren) throws SQLException {
		if (StructureConstants.testInstance(parentInstance, "KABEL")) {
			addWires(parentInstance);
			addCoreInstances(parentInstance);
		} else {
			if (!StructureConstants.testInstance(parentInstance, "KKABEL")) {
				addInstallations(parentInstance);
				if (!StructureConstants.testInstance(parentInstance, "TRASSEN")) {
					addSlotInstances(parentInstance);
				}
			}
			if (StructureConstants.testInstance(parentInstance, "TRASSEN")) {
				addCablesInPathWay(parentInstance);
			} else {
				addPortInstances(parentInstance);
			}
			// Expansion passes true down, so the whole subtree below parentInstance is loaded.
			if (expandChildren) {
				expandChildHierarchy(parentInstance);
			}
		}
	}

	/**
	 * Wires are fetched only while the count is 0. A filled cable is not queried again, but a
	 * cable that has no wires is queried on each call.
	 */
	private void addWires(Instance parentInstance) throws SQLException {
		if (parentInstance.getWireCount() == 0) {
			WireInstanceMethods wm = WireInstanceMethods.getInstance(getDatabase());
			wm.getWires(parentInstance);
		}
	}

	/**
	 * Same rule as addWires, keyed on the core count.
	 */
	private void addCoreInstances(Instance parentInstance) throws SQLException {
		if (parentInstance.getCoreInstanceCount() == 0) {
			CoreInstanceMethods coreInstanceMethods = CoreInstanceMethods.getInstance(getDatabase());
			coreInstanceMethods.getCoreInstancesFromCable(parentInstance);
		}
	}

	/**
	 * Skipped once isChildrenAdded reports true; the current children are then returned without a
	 * query.
	 */
	public Collection<InstanceChildInstance> addInstallations(Instance parentInstance) throws SQLException {
		if (!parentInstance.isChildrenAdded()) {
			IfcaDatabase db = getDatabase();
			InstanceMethods im = InstanceMethods.getInstance(db);
			String sql = "select KTI_ID_CH, KTI_KTI_EINBAU from "
					+ "INFOCABLE.KTI_KTI~"
					+ " where ?=KTI_ID";
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".addInstallations", db.prepareSql(sql));
			synchronized (ps) {
				ps.setObject(1, parentInstance.getId());
				try (ResultSet rs = ps.executeQuery()) {
					// Clearing happens only after the query succeeded, so a failing query leaves
					// the existing children in place. Afterwards the children mirror the KTI_KTI
					// rows, with visibility read from the "j" flag.
					parentInstance.removeAllChildren();
					while (rs.next()) {
						InstanceChildInstance childInstance = new InstanceChildInstance(parentInstance, im.getInstanceById(rs.getLong(1)), "j".equalsIgnoreCase(rs.getString(2)));
						parentInstance.addChildInstance(childInstance);
					}
				}
			}
		}
		return parentInstance.getAllChildren();
	}

	/**
	 * No guard here: every call re-reads the parent's slot instances and loads the object held in
	 * each slot.
	 */
	private void addSlotInstances(Instance parentInstance) throws SQLException {
		SlotInstanceMethods slotInstanceMethods = SlotInstanceMethods.getInstance(getDatabase());
		for (SlotInstance slotInstance : slotInstanceMethods.getSlotInstances(parentInstance)) {
			slotInstanceMethods.getSlotObject(slotInstance);
		}
	}

	/**
	 * The parent must be a PathWay object, otherwise the cast throws ClassCastException;
	 * getNetworkHierarchy only calls this for "TRASSEN" instances. Cables from HTR_KTI are
	 * attached as hidden children.
	 */
	private void addCablesInPathWay(Instance parentInstance) throws SQLException {
		IfcaDatabase db = getDatabase();
		InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
		String sql = "select KTI_ID from "
				+ "INFOCABLE.HTR_KTI~"
				+ " where ?=KTI_ID_HTR";
		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".addCablesInPathWay", db.prepareSql(sql));
		PathWay line = (PathWay) parentInstance;
		synchronized (ps) {
			ps.setLong(1, line.getId());
			try (ResultSet rs = ps.executeQuery()) {
				// Cable children from an earlier load are dropped first, so a repeated call
				// neither duplicates cables nor keeps ones no longer linked. Other installations
				// stay.
				removeCableChildInstances(parentInstance);
				while (rs.next()) {
					parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, instanceMethods.getInstanceById(rs.getLong(1)), false));
				}
			}
		}
	}

	/**
	 * Matches installation children whose installed instance is of type "KABEL" or "KKABEL".
	 */
	private void removeCableChildInstances(Instance parentInstance) {
		Predicate<InstanceChildInstance> predicate = childInstance -> childInstance.isInstalltion() &&
				(StructureConstants.testInstance(childInstance.getInstallation(), "KABEL") || StructureConstants.testInstance(childInstance.getInstallation(), "KKABEL"));
		parentInstance.getChildren(predicate).forEach(parentInstance::removeChildInstance);
	}

	private void addPortInstances(Instance parentInstance) throws SQLException {
		if (!parentInstance.isPortInstanceAdded()) {
			PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase());
			portInstanceMethods.getInstancePortInstances(parentInstance);
		}
	}

	private void expandChildHierarchy(Instance parentInstance) throws SQLException {
		// Children whose installed instance is null are skipped.
		for (InstanceChildInstance child: parentInstance.getChildren(t -> Objects.nonNull(t.getInstallation()))) {
			/*
			 * hier muss jetzt getInstanceHierarchy gerufen werden,
			 * da bei einer Trasse die Kabel zurückgegeben werden
			 */
			getInstanceHierarchy(child.getInstallation(), true);
		}
	}

	/**
	 * Asks the stored function for the parent under the current planning. With no row, or when the
	 * function returns the instance's own id, the instance itself is returned, so callers compare
	 * the result with the input to tell whether a parent exists.
	 */
	public Instance getParentInstance(Instance installation) throws SQLException {
		Instance parentInstance = installation;
		IfcaDatabase ifcadb = getDatabase();
		String sql = "select INFOCABLE.p_get.getParentInstance(?, ?) from dual";
		PreparedStatement ps = ifcadb.getPreparedStatement(getClass().getSimpleName() + ".getParentInstance", sql);
		synchronized (ps) {
			ps.setObject(1, installation.getId());
			ps.setObject(2, ifcadb.getPlanning().getPlvId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getLong(1) != installation.getId()) {
					parentInstance = InstanceMethods.getInstance(ifcadb).getInstanceById(rs.getLong(1));
				}
			}
		}
		return parentInstance;
	}

	/**
	 * Returns "" unless instance is among parent's currently loaded installation children, so
	 * parent's children must be loaded first. Otherwise it reads the cabinet offsets and unit
	 * count for parent and the rotated outline of instance, then formats the vertical range the
	 * instance occupies.
	 */
	public String getUsedHEofInstanceInCabinet(Instance instance, Instance parent) throws SQLException {
		String heightUnit = "";
		if (parent.getAllChildren().stream().map(child -> child.getInstallation()).collect(Collectors.toSet()).contains(instance)) {
			IfcaDatabase db = getDatabase();
			// Outer joins keep a row even when the parent has no cabinet or height record; the
			// missing offsets and count then read as 0.
			String sql = "select HK_DIFFHOE_MM, HK_DIFFBREI_MM, HRZ from HOEHENKN h, SCHRANK s, KTI~ i where i.KTI_ID=? and i.KT_ID=s.KT_ID(+) and s.KT_ID=h.KT_ID(+)";
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getUsedHEofInstanceInCabinet.Hoehenkn", db.prepareSql(sql));
			synchronized (ps) {
				// The parent's id is bound here, so the offsets and count come from the cabinet,
				// not from the installed device.
				ps.setLong(1, parent.getId());
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						double diffHoeMM = rs.getFloat(1);
						double diffBreiMM = rs.getFloat(2);
						long hrz = rs.getLong(3);
						// Builds the bounding box of the rotated cuboid: start at the mounting
						// offsets, then add width and height projected through the angle,
						// converted from degrees to radians. A null width counts as 0 and a null
						// height as 4. With no geometry row the result stays "".
						String query = "select KIE_DIFFBREI xmin, KIE_DIFFHOE ymin,"
								+ " KIE_DIFFBREI + nvl(BREI_MM, 0) * cos(KIE_WINKEL*3.14159265359/180) + nvl(HOE_MM, 4) * sin(KIE_WINKEL*3.14159265359/180) xmax,"
								+ " KIE_DIFFHOE + nvl(HOE_MM, 4) * cos(KIE_WINKEL*3.14159265359/180) + nvl(BREI_MM, 0) * sin(KIE_WINKEL*3.14159265359/180) ymax"
								+ " from QUADER q, WERTATTRIBUTLABEL w1, KTI_EINBAU~ eb, KTI~ i"
								+ " where eb.KTI_ID_CH=? and eb.KTI_ID_CH=i.KTI_ID and i.KT_ID=w1.KT_ID and w1.NAME='GEOMETRIE'"
								+ " and q.KT_ID=w1.KT_ID and w1.WERT_ID=q.WERT_ID";
						PreparedStatement ps2 = db.getPreparedStatement(getClass().getSimpleName() + ".getUsedHEofInstanceInCabinet", db.prepareSql(query));
						synchronized (ps2) {
							ps2.setLong(1, instance.getId());
							try (ResultSet rs2 = ps2.executeQuery()) {
								if (rs2.next()) {
									double xmin = rs2.getFloat(1);
									double ymin = rs2.getFloat(2);
									double xmax = rs2.getFloat(3);
									double ymax = rs2.getFloat(4);
									// Rotation can put the far corner left of or below the start,
									// so each pair is swapped to keep min <= max.
									if (xmin > xmax) {
										double tmp = xmin;
										xmin = xmax;
										xmax = tmp;
									}
									if (ymin > ymax) {
										double tmp = ymin;
										ymin = ymax;
										ymax = tmp;
									}
									double positionX = xmin - diffBreiMM;
									double positionY = ymin - diffHoeMM;
									double endPositionX = xmax - diffBreiMM;
									double endPositionY = ymax - diffHoeMM;
									// Tests whether the horizontal span starts in, ends in, or
									// crosses the left edge of either band, -10..460 or 940..1410,
									// relative to the cabinet offsets. Single & and | evaluate
									// both sides but give the same result as && and ||. Only then
									// are y values turned into unit numbers; otherwise the raw
									// millimetres are formatted below.
									if (((-10 <= positionX & positionX <= 460)
											| (-10 <= endPositionX & endPositionX <= 460)
											| (positionX <= -10 & -10 <= endPositionX))
											|| ((940 <= positionX & positionX <= 1410)
											| (940 <= endPositionX & endPositionX <= 1410)
											| (positionX <= 940 & 940 <= endPositionX))) {
										// Units are counted downward from hrz in steps of 44.45
										// mm. Example: hrz 42, positionY 0 and endPositionY 88.9
										// give ymin = 43 - ceil(1/44.45) = 42 and ymax = 43 -
										// ceil(87.9/44.45) = 41.
										ymin = hrz + 1 - Math.ceil((positionY + 1) / 44.45);
										ymax = hrz + 1 - Math.ceil((endPositionY - 1) / 44.45);
									}
									// Equal values give one number, such as "42"; otherwise ymax
									// is written first, giving "41 ... 42" for the example above.
									if (ymin == ymax) {
										heightUnit = "" + Math.round(ymin);
									} else {
										heightUnit = "" + Math.round(ymax) + " ... " + Math.round(ymin);
									}
								}
							}
						}
					}
				}
			}
		}
		return heightUnit;
	}

	/**
	 * Works like getParentInstance, using the root function. Only when a different root is found
	 * is it resolved and passed to TknMethods.addTknInstance; otherwise the input is returned
	 * unchanged.
	 */
	public Instance getRootInstance(Instance installation) throws SQLException {
		Instance rootInstance = installation;
		IfcaDatabase ifcadb = getDatabase();
		String sql = "select INFOCABLE.p_get.getRootInstance(?, ?) from dual";
		PreparedStatement ps = ifcadb.getPreparedStatement(this.getClass().getSimpleName() + ".getRootInstance", sql);
		synchronized (ps) {
			ps.setObject(1, installation.getId());
			ps.setObject(2, ifcadb.getPlanning().getPlvId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getLong(1) != installation.getId()) {
					rootInstance = InstanceMethods.getInstance(ifcadb).getInstanceById(rs.getLong(1));
					TknMethods.getInstance(ifcadb).addTknInstance(rootInstance);
				}
			}
		}
		return rootInstance;
	}

	/**
	 * Maps each net object to an instance id, asks the root function for the ids in batches, and
	 * collects the distinct roots in the order first seen, registering each through addTknInstance
	 * once.
	 */
	public Collection<Instance> selectRootInstances(Collection<NetObject> netObjects) throws SQLException {
		Collection<Instance> rootInstances = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();
		IdIterator<Long> ktiIds = getInstanceIdIterator(netObjects);
		String format = "select INFOCABLE.p_get.getRootInstance(i.KTI_ID, %d)"
				+ " from INFOCABLE.KTI~ i where KTI_ID in (%s)";
		while (ktiIds.hasNext()) {
			// The planning id and the id batch are formatted into the SQL text, not bound, so each
			// batch builds a new statement.
			String sql = String.format(format, db.getPlanning().getPlvId(), ktiIds.nextIds());
			try (Statement s = db.createStatement();
				 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
				TknMethods tknMethods = TknMethods.getInstance(db);
				while (rs.next()) {
					long ktiId = rs.getLong(1);
					// Duplicates are filtered by id with a linear scan over the roots found so
					// far, across all batches.
					if (rootInstances.stream().noneMatch(instance -> instance.getId() == ktiId)) {
						Instance rootInstance = instanceMethods.getInstanceById(ktiId);
						tknMethods.addTknInstance(rootInstance);
						rootInstances.add(rootInstance);
					}
				}
			}
		}
		return rootInstances;
	}

	/**
	 * An Instance gives its own id, and port and slot instances give the id of their parent.
	 * Anything else, or a missing parent, gives 0.
	 */
	private IdIterator<Long> getInstanceIdIterator(Collection<NetObject> netObjects) {
		return new IdIterator(netObjects.stream().map(netObject -> {
			if (netObject instanceof Instance) {
				return netObject.getId();
			} else if (netObject instanceof PortInstance) {
				return Optional.ofNullable(((PortInstance) netObject).getParentInstance())
						.map(AbstractNetObject::getId).orElse(0l);
			} else if (netObject instanceof SlotInstance) {
				return Optional.ofNullable(((SlotInstance) netObject).getParent())
						.map(AbstractNetObject::getId).orElse(0l);
			}
			return 0l;
		}));
	}

	/**
	 * Resolves the root id through InstanceMethods and delegates to the instance overload.
	 */
	public Instance getBuiltInHierarchy(long ktiIdRoot) throws SQLException {
		IfcaDatabase db = getDatabase();
		InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
		return getBuiltInHierarchy(instanceMethods.getInstanceById(ktiIdRoot));
	}

	/**
	 * Loads the whole built-in tree under rootInstance in one query. Each row names a parent and a
	 * child, so children are attached at every depth, not only to the root. Only the root's
	 * isChildrenAdded flag gates the query.
	 */
	public Instance getBuiltInHierarchy(Instance rootInstance) throws SQLException {
		if (!rootInstance.isChildrenAdded()) {
			IfcaDatabase db = getDatabase();
			String sql = "select KTI_ID, KTI_ID_CH, INFOCABLE.p_get.getIsVisable(KTI_ID_CH, ?),"
					+ "       DIFFBREI, DIFFHOE, WINKEL, SLOT from TABLE(INFOCABLE.p_get.getEinbau(?, ?))";
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getBuiltInHierarchy", sql);
			Planning plv = db.getPlanning();
			synchronized (ps) {
				// Parameter 1 is the planning id for getIsVisable; parameters 2 and 3 are the root
				// id and planning id for getEinbau, matching the order of the placeholders in the
				// SQL text.
				ps.setObject(1, plv.getPlvId());
				ps.setObject(2, rootInstance.getId());
				ps.setObject(3, plv.getPlvId());
				try (ResultSet rs = ps.executeQuery()) {
					InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
					SlotInstanceMethods slotInstanceMethods = SlotInstanceMethods.getInstance(db);
					while (rs.next()) {
						Instance parentInstance = instanceMethods.getInstanceById(rs.getLong(1));
						Instance childInstance = instanceMethods.getInstanceById(rs.getLong(2));
						boolean isVisible = rs.getInt(3) == 1;
						boolean isSlot = rs.getInt(7) == 1;
						// A slot row means the child sits in a slot. The child becomes the slot
						// instance's object, and the slot instance, not the child, is attached to
						// the parent and receives the position and angle.
						if (isSlot) {
							SlotInstance slotInstance = slotInstanceMethods.getSlotInstance(childInstance);
							slotInstance.setSlotObject(childInstance);
							parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, slotInstance, isVisible));
							if (isVisible) {
								slotInstance.setMountingPoint(new Point3d(rs.getDouble(4), rs.getDouble(5), 0));
								slotInstance.setMountingAngle(rs.getDouble(6));
							}
						} else {
							parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, childInstance, isVisible));
							if (isVisible) {
								childInstance.setMountingPoint(new Point3d(rs.getDouble(4), rs.getDouble(5), 0));
								childInstance.setAngle(rs.getDouble(6));
							}
						}
					}
				}
			}
		}
		return rootInstance;
	}

	/**
	 * Starts with the housing types of the root's catalog object, then adds those of every
	 * distinct catalog type in the built-in tree not yet in the collection. Each type appears
	 * once, and the root's come first.
	 */
	public Collection<BuiltInType> getHousing(Instance root) throws SQLException {
		IfcaDatabase db = getDatabase();
		BuiltInTypeMethods bm = BuiltInTypeMethods.getInstance(db);
		String sql = "select distinct KT_ID from TABLE(INFOCABLE.p_get.getEinbau(?, ?))";
		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getHousing", db.prepareSql(sql));
		Collection<BuiltInType> housing = bm.getHousing(root.getCatalogObject());
		synchronized (ps) {
			ps.setObject(1, root.getId());
			ps.setObject(2, db.getPlanning().getPlvId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					CatalogObjectMethods cm = CatalogObjectMethods.getInstance(db);
					do {
						bm.getHousing(cm.getCatalogObject(rs.getLong(1))).stream()
								.filter(t -> !housing.contains(t)).forEach(housing::add);
					} while (rs.next());
				}
			}
		}

		return housing;
	}

	/**
	 * Collects root plus every instance in its built-in tree that owns slot rows in SLI. Returns
	 * the distinct slot types of all their slots, in order of first appearance.
	 */
	public Collection<SlotType> getSlotTypes(Instance root) throws SQLException {
		IfcaDatabase db = getDatabase();
		String sql = "select distinct s.KTI_ID from INFOCABLE.SLI~ s, TABLE(INFOCABLE.p_get.getEinbau(?, ?)) where KTI_ID_CH=s.KTI_ID";
		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getSlotTypes", db.prepareSql(sql));
		List<Instance> instances = new ArrayList<>(2);
		instances.add(root);
		synchronized (ps) {
			ps.setObject(1, root.getId());
			ps.setObject(2, db.getPlanning().getPlvId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					InstanceMethods methods = InstanceMethods.getInstance(db);
					do {
						instances.add(methods.getInstanceById(rs.getLong(1)));
					} while (rs.next());
				}
			}
		}
		SlotInstanceMethods methods = SlotInstanceMethods.getInstance(db);
		return methods.getSlotInstances(instances.toArray(new Instance[instances.size()])).stream()
				.map(SlotInstance::getSlot)
				.flatMap(sl -> sl.getSlotTypes().stream()).distinct().collect(Collectors.toList());
	}

	/**
	 * Cables, "KKABEL" and pathways never count as installations. Any other instance counts only
	 * when getParentInstance returns a different instance.
	 */
	public boolean isInstallation(Instance instance) throws SQLException {
		return !StructureConstants.testInstance(instance, "KKABEL", "KABEL", "TRASSEN") &&
				Optional.ofNullable(getParentInstance(instance)).map(parent -> !Objects.equals(parent, instance)).orElse(Boolean.FALSE);
	}

	/**
	 * True when at least one HTR_KTI row links the cable to a pathway; rownum=1 stops the query
	 * after the first match.
	 */
	public boolean isInPathWay(Instance cableInstance) throws SQLException {
		IfcaDatabase db = getDatabase();
		String sql = "select KTI_ID_HTR from INFOCABLE.HTR_KTI~ where KTI_ID=? and rownum=1";
		PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".isInPathWay", db.prepareSql(sql));
		synchronized (ps) {
			ps.setLong(1, cableInstance.getId());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Links newChild under instance with the installation flag 'n', which the loaders in this
	 * class read as hidden. Only the database row is written; the in-memory children stay
	 * unchanged. An SQLException is logged and turns the result to false.
	 */
	public boolean insertInstance (Instance instance, Instance newChild) {
		boolean b = true;
		try {
			IfcaDatabase db = getDatabase();
			String sql = "insert into INFOCABLE.KTI_KTI~"
					+ " (KTI_ID, KTI_ID_CH, KTI_KTI_EINBAU) values (?,?,'n')";
			sql = db.prepareSql(sql);
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertInstance", sql);
			synchronized (ps) {
				ps.setLong(1, instance.getId());
				ps.setLong(2, newChild.getId());
				ps.executeUpdate();
			}
		} catch (SQLException ex) {
			b = false;
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return b;
	}

	/**
	 * Stores newChild as the object of the slot instance in SLI_KTI. Errors are handled as in
	 * insertInstance, and nothing changes in memory.
	 */
	public boolean insertSlotObject (SlotInstance slotInstance, Instance newChild) {
		boolean b = true;
		try {
			IfcaDatabase db = getDatabase();
			String sql = "insert into INFOCABLE.SLI_KTI~"
					+ " (SLI_ID, KTI_ID_SLOBJ) values (?,?)";
			sql = db.prepareSql(sql);
			PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertSlotObject", sql);
			synchronized (ps) {
				ps.setLong(1, slotInstance.getId());
				ps.setLong(2, newChild.getId());
				ps.executeUpdate();
			}
		} catch (SQLException ex) {
			b = false;
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return b;
	}

	/**
	 * Deletes installed children first, depth first, and only those already loaded in memory.
	 * allMatch stops at the first child that fails, so later children are not tried and this
	 * instance is not deleted. Children without an installed instance are passed over.
	 */
	public boolean deleteInstance(Instance instance) {
		boolean delete = instance.getAllChildren().stream().allMatch(childInstance -> childInstance.getInstallation() == null || deleteInstance(childInstance.getInstallation()));
		if (delete) {
			try {
				IfcaDatabase db = getDatabase();
				String sql = "delete from INFOCABLE.KTI~ where KTI_ID=?";
				PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".deleteInstance", db.prepareSql(sql));
				synchronized (ps) {
					ps.setLong(1, instance.getId());
					// Cached instances are evicted only after the database delete ran, even when
					// zero rows were removed. An SQL or runtime error is logged, and delete
					// becomes false.
					delete = ps.executeUpdate() > 0;
					// nun noch InstanceFactory-Aufräumarbeiten:
					InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
					instanceFactory.removeInstance(instance.getId());
					// Non-installation children have their slot instances evicted by id; installed
					// children were already evicted by the recursive calls above.
					instance.getChildren(ci -> !ci.isInstalltion()).stream().forEach(sli -> instanceFactory.removeSlotInstance(sli.getSlotInstance().getId()));
					instance.removeAllChildren();
					instance.getPortInstances().stream().forEach(portInstance -> instanceFactory.removePortInstance(portInstance.getId()));
					instance.removeAllPortInstances();
					// Sensors also hold channel instances, which are evicted from their own
					// factory and then cleared.
					if (StructureConstants.testInstance(instance, "SENSOR")) {
						ChannelInstanceFactory channelInstanceFactory = ChannelInstanceFactory.getFactory(db, ChannelInstanceFactory.class);
						instance.getChannelInstances().forEach(channelInstance -> channelInstanceFactory.removeChannelInstance(channelInstance.getSensorChannel()));
						instance.removeAllChannelInstances();
					}
				}
			} catch (SQLException | RuntimeException ex) {
				delete = false;
				OdErrorLogger.logThrowable(ex);
			}
		}
		return delete;
	}
}
