/*
 * Caches attribute records by id and pairs each record with an AttributeRecordValue that holds its
 * id and the record. Those pairs are kept in a second map keyed by the record object itself.
 * createAttributeRecord calls the caller's creator function only for unknown ids; for known ids it
 * returns the cached record, cast to the requested class. Both maps are created on first use.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.records.AttributeRecord;
import de.daldavik.infocable.model.records.AttributeRecordValue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * For creation and manipulation of {@link AttributeRecord} instances. Creates new instances and manages available
 * values.
 * 
 *
 */
public class AttributeRecordsFactory extends IfcaFactory
{
	private Map<Long, AttributeRecord> records;
	/**
	 * Keyed by the record object, so lookups depend on the record's equals and hashCode.
	 */
	private Map<AttributeRecord, AttributeRecordValue<? extends AttributeRecord>> values;

	/**
	 * Creates a new instance for the specified {@link IfcaDatabase}.
	 * 
	 * @param database
	 */
	public AttributeRecordsFactory(IfcaDatabase database)
	{
		super(database);
	}

	@Override
	protected void clear()
	{
		super.clear();
		if(records != null)
		{
			records.clear();
		}
		if(values != null)
		{
			values.clear();
		}
	}

	public <T extends AttributeRecord> T createAttributeRecord(long id, String value
			, Class<T> clazz, Function<String, T> creator)
	{
		T ret = null;
		AttributeRecord record = getAttributeRecord(id);
		if(record == null)
		{
			// A null from the creator is not cached, so a later call with the same id runs the
			// creator again.
			ret = creator.apply(value);
			if(ret != null)
			{
				putAttributeRecord(id, ret);
			}
		}
		else
		{
			// If the cached record is not an instance of clazz, null is returned: the id stays
			// taken and the creator is not called.
			ret = getAttributeRecord(id, clazz);
		}
		return ret;
	}

	public <T extends AttributeRecord> T getAttributeRecord(long id, Class<T> clazz)
	{
		AttributeRecord value = getAttributeRecord(id);
		T ret = null;
		if(value != null && clazz.isInstance(value))
		{
			ret = clazz.cast(value);
		}
		return ret;
	}

	public AttributeRecord getAttributeRecord(long id)
	{
		return (records != null) ? records.get(id) : null;
	}

	public void putAttributeRecord(long id, AttributeRecord record)
	{
		if(records == null)
		{
			records = new HashMap<>();
		}
		records.put(id, record);
		// An existing value entry for an equal record is kept. Storing an equal record under a new
		// id therefore leaves the old id in its AttributeRecordValue.
		if(getAttributeRecordValue(record) == null)
		{
			putAttributeRecordValue(id, record);
		}
	}

	private <T extends AttributeRecord> void putAttributeRecordValue(long id, T record)
	{
		if(values == null)
		{
			values = new HashMap<>();
		}
		values.put(record, new AttributeRecordValue<>(id, record));
	}

	public AttributeRecordValue<?> getAttributeRecordValue(AttributeRecord record)
	{
		return (values != null) ? values.get(record) : null;
	}
}
