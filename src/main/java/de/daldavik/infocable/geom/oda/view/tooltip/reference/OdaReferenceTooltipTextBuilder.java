/*
 * Builds the HTML tooltip for a picked drawing entity that lies on a DXF reference layer.
 * getTooltipText reads the entity's layer name from the pick-path wrapper and asks
 * getDxfRefLayername for the first reference layer with that unique name. Only when a layer
 * matches is the entity opened for reading inside a memory transaction. The tooltip then lists the
 * entity's class name and three localized lines filled from the layer and its reference.
 */
package de.daldavik.infocable.geom.oda.view.tooltip.reference;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OpenMode;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.picking.OdGiPathNodeWrapper;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

public class OdaReferenceTooltipTextBuilder {
	
	/**
	 * The bundle path is the class's package path plus "/reference", so the properties file must
	 * sit beside this class.
	 */
	private static final String BASE_NAME = FileUtil.getPackagePath(OdaReferenceTooltipTextBuilder.class.getName())
			+ "/reference";
	
	/**
	 * Loaded once when the class initializes; if the bundle is missing, getBundle throws
	 * MissingResourceException and the class cannot load.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
	
	private final OdDbDatabase odDbDatabase;
	private final OdGiPathNodeWrapper odGiPathNodeWrapper;
	
	public OdaReferenceTooltipTextBuilder(OdDbDatabase odDbDatabase, OdGiPathNodeWrapper odGiPathNodeWrapper) {
		this.odDbDatabase = odDbDatabase;
		this.odGiPathNodeWrapper = odGiPathNodeWrapper;
	}
	
	protected static final String LINE_BREAK = "<br>";
	protected static final String HTML_START = "<html>";
	protected static final String HTML_END = "</html>";
	
	/**
	 * Returns null when the layer belongs to no known reference, so callers must handle a missing
	 * tooltip.
	 */
	public String getTooltipText() {
		String odDbEntityLayer = odGiPathNodeWrapper.layer(odDbDatabase);
		KeyValue<DxfRefLayername, DxfReference> keyValue = getDxfRefLayername(odDbEntityLayer);
		
		if (Objects.nonNull(keyValue)) {
			// The entity is opened and read only while the transaction is open; try-with-resources
			// closes it after the string is built, on return or exception.
			try(OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
				
				OdDbHandle odDbHandle = odGiPathNodeWrapper.getOdDbHandle();
				OdDbEntity odDbEntity = OdDbEntity.cast(odDbDatabase.getOdDbObjectId(odDbHandle)
						.safeOpenObject(OpenMode.kForRead));
				
				// Each format string is fetched by key from the bundle, and each takes a single
				// argument: first the layer's name, then the reference's name, then its log name.
				return HTML_START + 
						odDbEntity.getClass().getSimpleName() + LINE_BREAK +
						String.format(RESOURCE.getString("d0b8bba6-7fc3-48cc-b3ff-efa7b0d3bac6"),
								keyValue.getKey().getDrnName()) + LINE_BREAK +
						String.format(RESOURCE.getString("b40c76ff-3b6e-489d-9758-cd259a3e5c51"),
								keyValue.getValue().getDrName()) + LINE_BREAK +
						String.format(RESOURCE.getString("d2c5f4ef-cddb-4058-8932-e11b3343c7c5"),
								keyValue.getValue().getLogName()) +
						HTML_END;
			}
		}
		
		return null;
	}
	
	/**
	 * Walks the reference tree breadth-first: top-level references come first, and each
	 * reference's children are appended after the rest. The first layer whose unique table record
	 * name equals the entity layer wins. Returns null when nothing matches, including a null layer
	 * name that no layer name equals.
	 */
	private KeyValue<DxfRefLayername, DxfReference> getDxfRefLayername(String odDbEntityLayer) {
		
		// The factory's references are copied into a new list, so children can be appended here
		// without changing the factory's collection.
		List<DxfReference> dxfReferences = new ArrayList<>(OdaDxfReferenceFactory.getInstance().getDxfReferences());
		
		// child references are appended while iterating, so nested references are searched as well
		for (int i = 0; i < dxfReferences.size(); i++) {
			
			DxfRefLayername dxfRefLayername = dxfReferences.get(i).getDxfRefLayernames()
					.stream()
					.filter(dxfRef -> Objects.equals(dxfRef.getUniqueOdDbLayerTableRecordName(), odDbEntityLayer))
					.findFirst()
					.orElse(null);
			
			if (Objects.nonNull(dxfRefLayername))
				return new KeyValue<>(dxfRefLayername, dxfReferences.get(i));
			
			// Reached only when this reference had no matching layer; its children are appended at
			// the end so the loop visits them later.
			dxfReferences.addAll(dxfReferences.get(i).getChildOdaDxfReferences());
		}
		
		return null;
	}
}
