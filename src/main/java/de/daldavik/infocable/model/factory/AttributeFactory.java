/*
 * Caches Attribute and AttributeValue objects in two maps keyed by their ids, each guarded by
 * synchronizing on the map itself. The create methods return the cached object for a known id and
 * otherwise build, store and return a new one. clear runs the superclass clear and then empties
 * both maps.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class AttributeFactory extends IfcaFactory
{

	private final Map<Long, Attribute> attributes;
	private final Map<Long, AttributeValue> attributeValues;

	public AttributeFactory(IfcaDatabase database)
	{
		super(database);
		
		attributes = new HashMap<Long, Attribute>(2);
		attributeValues = new HashMap<Long, AttributeValue>(2);		
	}
	
	@Override
	protected void clear()
	{
		super.clear();
		Stream.of(attributes, attributeValues).forEach(Map::clear);
	}
	
	public Attribute createAttribute(long atId, String atName, boolean variableValues
			, int zeichenAnzahl, long lblId, String lblName, String guiTyp)
	{
		// If the id is already cached, name, flags, label and GUI type are ignored and the earlier
		// attribute is returned.
		Attribute attribute = getAttribute(atId);
		if(Objects.isNull(attribute))
		{
			attribute = new Attribute(atId, atName
					, variableValues, zeichenAnzahl, lblId, lblName, guiTyp);
			putAttribute(attribute);
		}
		return attribute;
	}

	public Attribute getAttribute(long atId)
	{
		synchronized(attributes)
		{
			return attributes.get(atId);
		}
	}

	public Attribute putAttribute(Attribute Attribute)
	{
		synchronized(attributes)
		{	
			// Returns the attribute previously stored under the same id, or null if there was
			// none.
			return attributes.put(Attribute.getId(), Attribute);
		}
	}
	
	public Attribute removeAttribute(Attribute Attribute)
	{
		synchronized(attributes)
		{
			// Removal is by the given attribute's id, so whatever attribute is stored under that
			// id is removed, even a different object.
			return attributes.remove(Attribute.getId());
		}
	}

	public AttributeValue createAttributeValue(long wertId, String atWertName, boolean variableValue
			, boolean standardwert, long langId, String languageName, int ordnung, Attribute attribut)
	{
		AttributeValue attributeValue = getAttributeValue(wertId);
		if(Objects.isNull(attributeValue))
		{
			// The given attribute is linked to the new value as passed; it is neither looked up in
			// nor added to the attribute map here.
			attributeValue = new AttributeValue(wertId,atWertName, variableValue, standardwert, langId
					, languageName, ordnung, attribut);
			putAttributeValue(attributeValue);
		}
		return attributeValue;
	}

	public AttributeValue getAttributeValue(long wertId)
	{
		synchronized(attributeValues)
		{
			return attributeValues.get(wertId);
		}
	}

	public AttributeValue putAttributeValue(AttributeValue attributeValue)
	{
		synchronized(attributeValues)
		{
			return attributeValues.put(attributeValue.getId(), attributeValue);
		}
	}


}
