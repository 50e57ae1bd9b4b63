/*
 * Defines, for each kind of drawing database object, which objects the info tree shows as its
 * children. Each constant checks the input type and returns the children opened for reading, or
 * null when the type does not match. getChildren tries the constants in declaration order and
 * takes the first non-null result. Because of that, a matching type with no children returns an
 * empty array and ends the search, while an unmatched object falls through to an empty array.
 * Layer records are sorted by name, and other children keep iteration order.
 */
package de.daldavik.infocable.geom.oda.view.event.info.ui;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

enum OdDbObjectHierarchy implements Function<OdDbObject, OdDbObject[]> {
	OD_DB_DATABASE {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			// Widening to Object lets this instanceof compile whatever the declared relation
			// between the two types is.
			if ((Object) odDbObject instanceof OdDbDatabase) {
				var odDbObjectId = OdDbDatabase.cast(odDbObject).getBlockTableId();
				var odDbObjectIdLayer = OdDbDatabase.cast(odDbObject).getLayerTableId();
				// Block table comes first and layer table second, which is the child order shown
				// under the database node.
				return new OdDbObject[] { odDbObjectId.safeOpenObject(OpenMode.kForRead),
						odDbObjectIdLayer.safeOpenObject(OpenMode.kForRead) };
			}
			return null;
		}
	},
	OD_DB_LAYER_TABLE {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if ((Object) odDbObject instanceof OdDbLayerTable) {
				// The capacity of 2 is only a starting size, and the list grows with the table.
				final var odDbObjects = new ArrayList<OdDbObject>(2);
				OdDbSymbolTableIterator odDbSymbolTableIterator = OdDbLayerTable.cast(odDbObject).newIterator();
				// The iterator uses start/done/step: step advances the position, and without it
				// the loop never ends.
				odDbSymbolTableIterator.start();
				while (!odDbSymbolTableIterator.done()) {
					odDbObjects.add(odDbSymbolTableIterator.getRecord(OpenMode.kForRead));
					odDbSymbolTableIterator.step();
				}
				return odDbObjects
						.stream()
						.sorted((o1, o2)->{
							String layerName1 = OdDbLayerTableRecord.cast(o1).getName();
							String layerName2 = OdDbLayerTableRecord.cast(o2).getName();
							return String.CASE_INSENSITIVE_ORDER.compare(layerName1, layerName2);
						})
						.toArray(OdDbObject[]::new);
			}
			return null;
		}
	},
	OD_DB_BLOCK_TABLE {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if ((Object) odDbObject instanceof OdDbBlockTable) {
				final var odDbObjects = new ArrayList<OdDbObject>(2);
				OdDbSymbolTableIterator odDbSymbolTableIterator = OdDbBlockTable.cast(odDbObject).newIterator();
				odDbSymbolTableIterator.start();
				while (!odDbSymbolTableIterator.done()) {
					odDbObjects.add(odDbSymbolTableIterator.getRecord(OpenMode.kForRead));
					odDbSymbolTableIterator.step();
				}
				// Block table records keep the table's iteration order, unsorted.
				return odDbObjects.toArray(new OdDbObject[odDbObjects.size()]);
			}
			return null;
		}
	},
	OD_DB_BLOCK_TABLE_RECORD {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if (odDbObject instanceof OdDbBlockTableRecord) {
				final var odDbObjects = new ArrayList<OdDbObject>(2);
				OdDbObjectIterator odDbObjectIterator = OdDbBlockTableRecord.cast(odDbObject).newIterator();
				odDbObjectIterator.start();
				while (!odDbObjectIterator.done()) {
					// Each entity is opened for reading through its object id.
					odDbObjects.add(odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForRead));
					odDbObjectIterator.step();
				}
				return odDbObjects.toArray(new OdDbObject[odDbObjects.size()]);
			}
			return null;
		}
	},
	OD_DB_LAYER_TABLE_RECORD {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if ((Object) odDbObject instanceof OdDbLayerTableRecord) {
				var odDbLayerTableRecord = (OdDbLayerTableRecord) (Object) odDbObject;
				final var odDbObjects = new ArrayList<OdDbObject>(2);
				// Only model space is scanned, so entities in other block table records never
				// appear under a layer.
				var modelSpaceRecord = 
						OdDbBlockTableRecord
						.cast(odDbLayerTableRecord
								.database()
								.getModelSpaceId()
								.safeOpenObject(OpenMode.kForRead));
				OdDbObjectIterator odDbObjectIterator = modelSpaceRecord.newIterator();
				odDbObjectIterator.start();
				while (!odDbObjectIterator.done()) {
					// The entity is opened here only to read its layer name. Matches are opened
					// again through their id to be added.
					final var odDbEntity = odDbObjectIterator.entity(OpenMode.kForRead);
					if (odDbEntity.layer().equals(odDbLayerTableRecord.getName())) {						
						odDbObjects.add(odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForRead));
					}
					odDbObjectIterator.step();
				}
				return odDbObjects.toArray(new OdDbObject[odDbObjects.size()]);
			}
			return null;
		}
	},
	OD_DB_BLOCK_REFERENCE {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if (odDbObject instanceof OdDbBlockReference) {
				final var odDbBlockReference = OdDbBlockReference.cast(odDbObject);
				// When no block table record is found, this returns null, and getChildren moves on
				// to the text constants.
				return
						Optional.ofNullable(OdDbBlockTableRecordUtil.getBlockTableRecord(odDbBlockReference, OpenMode.kForRead))
						.map(odDbBlockTableRecord->(new OdDbObject[] {odDbBlockTableRecord}))
						.orElse(null);
			}
			return null;
		}
	},
	OD_DB_TEXT {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if ((Object) odDbObject instanceof OdDbText) {
				final var odDbText = OdDbText.cast(odDbObject);
				return
						Optional.ofNullable(odDbText.textStyle())
						.map(odDbObjectId->odDbObjectId.safeOpenObject(OpenMode.kForRead))
						.map(textEntity->(new OdDbObject[] {textEntity}))
						.orElse(null);
			}
			return null;
		}
	},
	OD_DB_M_TEXT {
		@Override
		public OdDbObject[] apply(OdDbObject odDbObject) {
			if (odDbObject instanceof OdDbMText) {
				final var odDbMText = OdDbMText.cast(odDbObject);
				return
						Optional.ofNullable(odDbMText.textStyle())
						.map(odDbObjectId->odDbObjectId.safeOpenObject(OpenMode.kForRead))
						.map(textEntity->(new OdDbObject[] {textEntity}))
						.orElse(null);
			}
			return null;
		}
	};
	/**
	 * Returns the children from the first hierarchy level that accepts the object, or an empty array.
	 *
	 * @param odDbObject
	 */
	static OdDbObject[] getChildren(OdDbObject odDbObject) {
		// The stream is lazy, so constants after the first non-null result are never applied.
		return Stream
				.of(values())
				.map(value->value.apply(odDbObject))
				.filter(Objects::nonNull)
				.findFirst()
				.orElseGet(()->new OdDbObject[0]);
	}
}
