/*
 * Turns a net object's line path into a named block that holds one styled line per path segment,
 * and places a block reference to it on a layer chosen by the object's type. Block names are built
 * from the object's class and id, so a second request for the same object reuses the existing
 * block and does not redraw its lines. updateOdaLineSymbol later reopens that block under a write
 * lock, erases its entities and appends fresh lines from the symbol's current path and style. Line
 * creation and styling come from the inherited OdDbLineFactory.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.core.NetLineObjects;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.vecmath.Point3d;

public class OdDbLineSymbolFactory extends OdDbLineFactory {

  private static final long serialVersionUID = 2224734633435769548L;
	
	public OdDbLineSymbolFactory(OdDbDatabase odDbDatabase) {
		super(odDbDatabase);
	}

  /**
   * Opens the block table of the root object's database for writing and delegates to the overload,
   * which takes the net object before the location support.
   */
  public OdDbHandle createOdaLineSymbolHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId, TknLocationSupport tknLocationSupport, NetObject netObject, LineStyle lineStyle) {
    final OdDbDatabase odDbDatabase = odaIfcaRootObject.getOdDbDatabase();
    final OdDbBlockTable blockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite);
	  return createOdaLineSymbolHandle(blockTable, layerOdDbObjectId, netObject, tknLocationSupport, lineStyle);
  }

	/**
	 * Erschafft eine Blockreferenz für ein Netzobjekt. Der zugehörige Block wird
	 * wiederverwendet, falls er mit dem gleichen Namen bereits vorhanden ist.
	 *  
	 * @param blockTable
	 * @param layerOdDbObjectId
	 * @param netObject
	 * @param lineStyle
	 * @return
	 */
  public OdDbHandle createOdaLineSymbolHandle(OdDbBlockTable blockTable, OdDbObjectId layerOdDbObjectId, NetObject netObject, TknLocationSupport tknLocationSupport, LineStyle lineStyle) {
    // Visibility of the new reference follows netObject.isVisible(); the block itself is shared by
    // every reference built for the same name.
    final OdDbBlockTableRecord odDbBlockTableRecord = createOdDbBlockTableRecord(blockTable, netObject, tknLocationSupport, lineStyle);
    return OdDbBlockReferenceUtil.addOdDbBlockReference(blockTable.database(), odDbBlockTableRecord, layerOdDbObjectId, netObject.isVisible(), new Point3d(1.0,1.0,1.0));
	}
  
  /**
   * An existing block is opened read-only and returned as is, so its lines keep the path and style
   * they had when it was first built. Only a new block gets lines, and it is added to the table
   * before they are appended.
   */
  public OdDbBlockTableRecord createOdDbBlockTableRecord(OdDbBlockTable odDbBlockTable, final NetObject netObject, final TknLocationSupport tknLocationSupport, LineStyle lineStyle) {
    final String uniqueBlockTableRecordName = getUniqueBlockTableRecordName(netObject);
    final OdDbBlockTableRecord odDbBlockTableRecord;
    if (odDbBlockTable.has(uniqueBlockTableRecordName)) {
    	odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbBlockTable.getAt(uniqueBlockTableRecordName).safeOpenObject(OpenMode.kForRead));
    } else {
      odDbBlockTableRecord = OdDbBlockTableRecord.createObject();
      odDbBlockTableRecord.setName(uniqueBlockTableRecordName);
      odDbBlockTable.add(odDbBlockTableRecord);
      this.appendOdDbLines(odDbBlockTable.database(), odDbBlockTableRecord, netObject, tknLocationSupport, lineStyle);
     }
    return odDbBlockTableRecord;
  }

  /**
   * Blockname aus Klassenname und ID des Netzobjekts.
   * @param netObject
   * @return
   */
  static String getUniqueBlockTableRecordName(NetObject netObject) {
    // For example a PathWay with id 42 gives "PathWay#42"; two objects of the same class and id
    // share one block.
    return netObject.getClass().getSimpleName() + "#" + netObject.getId();
	}
	
	public void updateOdaLineSymbol(OdDbDatabase odDbDatabase, final AbstractOdaLineSymbol<?> odaLineSymbol) {
		// The memory transaction and the write lock are closed in reverse order when the block
		// ends. Any Throwable, including one from taking the lock, is logged and swallowed, so
		// callers get no signal of failure.
		try ( var autoCloseable = OdaLock.writeLock(odDbDatabase);
			 var odaMemoryTransaction = new OdaMemoryTransaction() ) {
			final OdDbHandle odDbHandle = odaLineSymbol.getOdDbHandle();
			final OdDbBlockTableRecord odDbBlockTableRecord =
			OdDbBlockTableRecordUtil.getBlockTableRecord(odDbDatabase, odDbHandle, OpenMode.kForWrite);
			// When no block table record is found for the handle, nothing is changed.
			if (Objects.nonNull(odDbBlockTableRecord)) {
				final List<OdDbLine> odDbLines = OdDbBlockTableRecordUtil.getBlockTableEntities(odDbBlockTableRecord, OpenMode.kForWrite, OdDbBlockTableRecordUtil.OD_DB_LINE_FUNCTION);
				// Entities are erased only if at least one line is found; new lines are appended
				// in either case.
				if (!odDbLines.isEmpty()) {
					eraseAllOdDbEntities(odaMemoryTransaction, odDbDatabase, odDbBlockTableRecord);
				}
				// The symbol's instance is cast to NetObject, so an instance of another type ends
				// in the catch block and is only logged.
				this.appendOdDbLines(odDbDatabase, odDbBlockTableRecord, (NetObject) odaLineSymbol.getInstance(), odaLineSymbol.getTknLocationSupport(), odaLineSymbol.getLineStyle());
	      }
      } catch (Throwable ex) {
        OdErrorLogger.logThrowable(ex);
    }
	}

  public void display(OdDbDatabase odDbDatabase) {
	  OpenGLPainted.display(odDbDatabase);
	}

	/**
	 * Hängt für jedes Segment des Linienpfads eine Linie an den Block an.
	 *
	 * @param odDbdatabase
	 * @param blockTableRecord
	 * @param t
	 */
  public void appendOdDbLines(OdDbDatabase odDbdatabase, OdDbBlockTableRecord blockTableRecord, NetObject t, TknLocationSupport tknLocationSupport, LineStyle lineStyle) {
    // A path of n points yields n-1 lines, each from point i to point i+1: four points give three
    // lines, and with zero or one point the range is empty and no line is added.
    final Point3d[] linePath = NetLineObjects.getLinePathMeter(t, tknLocationSupport);
    IntStream.range(0, linePath.length - 1)
      .mapToObj(i -> createOdDbLine(odDbdatabase, lineStyle, linePath[i], linePath[i + 1]))
      .forEach(blockTableRecord::appendOdDbEntity);
  }

	/**
	 * Returns the first reference the record lists, opened for writing, or null when the block has
	 * no references.
	 */
	public OdDbBlockReference getOdDbBlockReference(OdDbBlockTableRecord odDbBlockTableRecord) {
		final OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
		odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);
		if (odDbObjectIdArray.size()>0) {
			// TODO nicht gut, wenn mehrere Erwähnungen von diesem Symbol gibt 
			final OdDbObjectId odDbObjectId = odDbObjectIdArray.get(0);
			final OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
			return OdDbBlockReference.cast(odDbObject);
		}
		return null;
	}

	/**
	 * Wählt den Layer abhängig vom Typ des Netzobjekts.
	 * 
	 * @param odDbDatabase
	 * @param odaLineSymbol
	 * @return
	 */
  public OdDbObjectId getLayerId(OdDbDatabase odDbDatabase, AbstractOdaLineSymbol<?> odaLineSymbol) {
    // Checks run in the order PathWay, Zone, Opening; anything else, including a null instance,
    // lands on the default layer. Each branch creates its layer when it does not exist yet.
    NetObject netObject = (NetObject) odaLineSymbol.getInstance();
    if (netObject instanceof PathWay) {
    	return getPathWayLayerObjectId(odDbDatabase, (PathWay) netObject);
    } else if (netObject instanceof Zone) {
    	return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.ZoneLayer.name());
		} else if (netObject instanceof Opening) {
			return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.OpeningLayer.name());
    } else {
      return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.DefaultLayer.name());
    }
	}

	/*!
	 * Funk-Trassen kommen auf den WLAN-Layer, alle anderen auf den Trassen-Layer.
	 * @param odDbDatabase
	 * @param pathWay
	 * @return
	 */
  public OdDbObjectId getPathWayLayerObjectId(OdDbDatabase odDbDatabase, PathWay pathWay) {
    // getCatalogObject() must not return null here, because its id is read directly.
    if (pathWay.getCatalogObject().getId() == PredefinedPathWayTypes.RADIO_PATH_WAY.getKtId()) {
      return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.WlanPathWayLayer.name());
    } else {
      return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.PathWayLayer.name());
    }
	}


	
	/**
	* This class cannot be cloned.
	* @return throws UnsupportedOperationException
	*/
	@Override
	public Object clone() {
		// Overrides the clone inherited through the HashMap base, so neither the factory nor its
		// linetype cache can be copied this way.
		throw new UnsupportedOperationException("clone not supported!");
	}
		

}
