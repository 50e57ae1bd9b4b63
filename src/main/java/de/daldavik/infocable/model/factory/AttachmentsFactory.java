/*
 * Keeps one Attachments container per owner, in three maps keyed by owner id: one each for
 * Instance, PortInstance and CatalogObject owners. getAttachments and createAttachments dispatch
 * on the owner's runtime type. removeAttachments chooses maps by the container's attachment type
 * and the class of its instance. Each map is guarded by synchronizing on the map itself. The
 * create methods look up the owner first and build a container only when none is cached. Catalog
 * containers are made only through createCatalogAttachments, which also takes the geometry object
 * whose instance becomes the owner.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class AttachmentsFactory extends IfcaFactory
{

	private final Map<Long, Attachments> instanceAttachmentsMap;
	private final Map<Long, Attachments> catalogAttachmentsMap;
	private final Map<Long, Attachments> portInstanceAttachmentsMap;

	public AttachmentsFactory(IfcaDatabase database)
	{
		super(database);

		instanceAttachmentsMap = new HashMap<>(2);
		catalogAttachmentsMap = new HashMap<>(2);
		portInstanceAttachmentsMap = new HashMap<>(2);
	}

	@Override
	protected void clear()
	{
		Stream.of(instanceAttachmentsMap, catalogAttachmentsMap, portInstanceAttachmentsMap)
			.filter(Objects::nonNull)
			.forEach(Map::clear);
	}

	public Attachments getAttachments(IfcaDatabaseObject ifcaDatabaseObject)
	{
		// Instance is tested first, so an object that is both an Instance and another listed type
		// is served from the instance map.
		if(ifcaDatabaseObject instanceof Instance)
		{
			return getInstanceAttachments((Instance) ifcaDatabaseObject);
		}
		else if(ifcaDatabaseObject instanceof PortInstance)
		{
			return getPortInstanceAttachments((PortInstance) ifcaDatabaseObject);
		}
		else if(ifcaDatabaseObject instanceof CatalogObject)
		{
			return getCatalogAttachments((CatalogObject) ifcaDatabaseObject);
		}
		// Any other type, including null, ends here; a null argument gives the message "null".
		throw new IllegalArgumentException(Objects.toString(ifcaDatabaseObject, "null"));
	}

	public Attachments createAttachments(IfcaDatabaseObject ifcaDatabaseObject,
			AttachmentSymbolScale attachmentSymbolScale)
	{
		if(ifcaDatabaseObject instanceof Instance)
		{
			return createInstanceAttachments((Instance) ifcaDatabaseObject, attachmentSymbolScale);
		}
		else if(ifcaDatabaseObject instanceof PortInstance)
		{
			return createPortInstanceAttachments((PortInstance) ifcaDatabaseObject, attachmentSymbolScale);
		}
		// CatalogObject owners are not dispatched here and throw as well; their containers come
		// from createCatalogAttachments, which needs the extra geometry argument.
		throw new IllegalArgumentException(Objects.toString(ifcaDatabaseObject, "null"));
	}

	public void removeAttachments(Attachments attachments)
	{
		// These checks are independent rather than else-if, so one container can be removed from
		// more than one map. Each removal searches map values for an equal container instead of
		// looking up by id.
		if(attachments.getAttachmentType() == AttachmentType.CATALOG)
		{
			removeCatalogAttachments(attachments);
		}
		if(attachments.getInstance() instanceof Instance)
		{
			removeInstanceAttachments(attachments);
		}
		if(attachments.getInstance() instanceof PortInstance)
		{
			removePortInstanceAttachments(attachments);
		}
	}

	public Attachments createCatalogAttachments(AbstractOdaNetObject<?> abstractOdaNetObject,
			CatalogObject ownerObject, AttachmentSymbolScale attachmentSymbolScale)
	{
		Attachments attachments = getCatalogAttachments(ownerObject);
		if(attachments == null)
		{
			synchronized (catalogAttachmentsMap)
			{
				attachments = new Attachments(ownerObject, AttachmentType.CATALOG, attachmentSymbolScale);
				// The owner net object is the geometry object's instance cast to NetObject; an
				// instance of another type throws ClassCastException before anything is stored.
				attachments.setOwner((NetObject) abstractOdaNetObject.getInstance());
				catalogAttachmentsMap.put(ownerObject.getId(), attachments);
			}
		}
		return attachments;
	}

	public Attachments getCatalogAttachments(CatalogObject ownerObject)
	{
		synchronized (catalogAttachmentsMap)
		{
			return catalogAttachmentsMap.get(ownerObject.getId());
		}
	}

	public boolean removeCatalogAttachments(Attachments attachments)
	{
		synchronized (catalogAttachmentsMap)
		{
			// Removal goes through the values view, which writes through to the map and removes
			// the first entry whose value equals the container; false means it was not present.
			return catalogAttachmentsMap.values().remove(attachments);
		}
	}

	public Attachments createInstanceAttachments(Instance ownerInstance, AttachmentSymbolScale attachmentSymbolScale)
	{
		Attachments attachments = getInstanceAttachments(ownerInstance);
		if(attachments == null)
		{
			synchronized (instanceAttachmentsMap)
			{
				attachments = new Attachments(ownerInstance, AttachmentType.INSTANCE, attachmentSymbolScale);
				instanceAttachmentsMap.put(ownerInstance.getId(), attachments);
			}
		}
		return attachments;
	}

	public Attachments getInstanceAttachments(Instance ownerInstance)
	{
		synchronized (instanceAttachmentsMap)
		{
			return instanceAttachmentsMap.get(ownerInstance.getId());
		}
	}

	public boolean removeInstanceAttachments(Attachments attachments)
	{
		synchronized (instanceAttachmentsMap)
		{
			return instanceAttachmentsMap.values().remove(attachments);
		}
	}

	public Attachments createPortInstanceAttachments(PortInstance ownerPortInstance,
			AttachmentSymbolScale attachmentSymbolScale)
	{
		Attachments attachments = getPortInstanceAttachments(ownerPortInstance);
		if(attachments == null)
		{
			synchronized (portInstanceAttachmentsMap)
			{
				// Port instance containers also use the INSTANCE type, so removeAttachments tells
				// them apart from instance containers only by the class of getInstance().
				attachments = new Attachments(ownerPortInstance, AttachmentType.INSTANCE, attachmentSymbolScale);
				portInstanceAttachmentsMap.put(ownerPortInstance.getId(), attachments);
			}
		}
		return attachments;
	}

	public Attachments getPortInstanceAttachments(PortInstance ownerPortInstance)
	{
		synchronized (portInstanceAttachmentsMap)
		{
			return portInstanceAttachmentsMap.get(ownerPortInstance.getId());
		}
	}

	public boolean removePortInstanceAttachments(Attachments attachments)
	{
		synchronized (portInstanceAttachmentsMap)
		{
			return portInstanceAttachmentsMap.values().remove(attachments);
		}
	}
}
