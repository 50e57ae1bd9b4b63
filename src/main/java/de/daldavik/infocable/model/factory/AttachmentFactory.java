/*
 * Keeps attachments in two id maps, one for instance documents and one for catalog documents, plus
 * a map of external base paths; each map is created on its first put. createDocument picks the map
 * from the attachment type, so one id can name an instance document and a different catalog
 * document at the same time. The get and remove methods return null while a map is still unset.
 * The collection getters build new lists that merge or filter the cached values.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.ExternalBasePath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AttachmentFactory extends IfcaFactory
{

	/**
	 * Instance and catalog documents live in separate maps so that equal ids from the two kinds
	 * never overwrite each other.
	 */
	private Map<Long, Attachment> instanceDocuments = null;
	private Map<Long, Attachment> catalogDocuments = null;

	private Map<Long, ExternalBasePath> basePaths = null;

	public AttachmentFactory(IfcaDatabase database)
	{
		super(database);
	}

	@Override
	protected void clear()
	{
		// Only maps that already exist are emptied; maps that were never created stay null.
		Stream.of(instanceDocuments, catalogDocuments, basePaths).filter(Objects::nonNull).forEach(Map::clear);
	}

	public Attachment getInstanceDocument(long dzuId)
	{
		// Optional wraps the possibly unset map, so a missing map and a missing id both yield
		// null.
		return Optional.ofNullable(instanceDocuments)
			.map(docs -> docs.get(dzuId))
			.orElse(null);
	}

	public Attachment getCatalogDocument(long exdId)
	{
		return Optional.ofNullable(catalogDocuments)
			.map(docs -> docs.get(exdId))
			.orElse(null);
	}

	public void putInstanceDocument(Attachment document)
	{
		if(Objects.isNull(instanceDocuments))
		{
			instanceDocuments = new HashMap<>();
		}
		// Keyed by the attachment's own id; an earlier entry with the same id is replaced.
		instanceDocuments.put(document.getId(), document);
	}

	public void putCatalogDocument(Attachment document)
	{
		if(Objects.isNull(catalogDocuments))
		{
			catalogDocuments = new HashMap<>();
		}
		catalogDocuments.put(document.getId(), document);
	}

	public Attachment removeInstanceDocument(long dzuId)
	{
		return Optional.ofNullable(instanceDocuments)
			.map(docs -> docs.remove(dzuId))
			.orElse(null);
	}

	public Attachment createDocument(IfcaDatabaseObject owner, long docId, AttachmentType docType,
			ExternalBasePath basePath, String relPath, String name)
	{
		// Any type other than INSTANCE is looked up and stored as a catalog document. When the id
		// is already in the chosen map, owner, base path, relative path and name are ignored and
		// the cached attachment is returned.
		Attachment document = 
				docType == AttachmentType.INSTANCE ? getInstanceDocument(docId) : getCatalogDocument(docId);
		if(Objects.isNull(document))
		{
			document = new Attachment(docId, owner, docType, basePath, relPath, name);
			if(docType == AttachmentType.INSTANCE)
			{
				putInstanceDocument(document);
			}
			else
			{
				putCatalogDocument(document);
			}
		}
		return document;
	}

	public Collection<Attachment> getDocuments()
	{
		return getDocuments(null);
	}

	public Collection<Attachment> getDocuments(Predicate<Attachment> predicate)
	{
		// Puts instance documents before catalog documents and applies the predicate, or keeps
		// every document when the predicate is null, collecting into a fresh ArrayList.
		BiFunction<Collection<Attachment>, Collection<Attachment>, Collection<Attachment>> merge = (docsinst,docscat) ->
			{
				return Stream.concat(docsinst.stream(), docscat.stream())
					.filter(Optional.ofNullable(predicate).orElse(doc -> true))
					.collect(Collectors.toCollection(ArrayList::new));
			};
		if(Objects.isNull(instanceDocuments) && Objects.isNull(catalogDocuments))
		{
			// This empty result is the shared immutable list, unlike the merged case, which
			// returns a modifiable ArrayList.
			return Collections.emptyList();
		}
		else
		{
			// either map may still be unset while the other holds documents
			return merge.apply(
					Objects.isNull(instanceDocuments) ? Collections.<Attachment>emptyList() : instanceDocuments.values(),
					Objects.isNull(catalogDocuments) ? Collections.<Attachment>emptyList() : catalogDocuments.values());
		}
	}

	public ExternalBasePath createExternalBasePath(long exbId, String exbPath, String exbName)
	{
		// Same get-or-create rule as for documents: an existing base path with this id is returned
		// unchanged and the path and name arguments are ignored.
		ExternalBasePath externalBasePath = getExternalBasePath(exbId);
		if(Objects.isNull(externalBasePath))
		{
			externalBasePath = new ExternalBasePath(exbId, exbPath,exbName);
			putExternalBasePath(externalBasePath);
		}
		return externalBasePath;
	}

	public ExternalBasePath getExternalBasePath(long exbId)
	{
		return Optional.ofNullable(basePaths)
			.map(docs -> docs.get(exbId))
			.orElse(null);
	}

	public void putExternalBasePath(ExternalBasePath externalBasePath)
	{
		if(Objects.isNull(basePaths))
		{
			basePaths = new HashMap<>();
		}
		basePaths.put(externalBasePath.getId(), externalBasePath);
	}

	public ExternalBasePath removeExternalBasePath(long exbId)
	{
		return Optional.ofNullable(basePaths)
			.map(docs -> docs.remove(exbId))
			.orElse(null);
	}

	public Collection<ExternalBasePath> getExternalBasePaths()
	{
		return getExternalBasePaths(null);
	}

	public Collection<ExternalBasePath> getExternalBasePaths(Predicate<ExternalBasePath> predicate)
	{
		if(Objects.isNull(basePaths))
		{
			return Collections.emptyList();
		}
		else
		{
			// A new ArrayList is built on each call, so callers can add to or remove from it
			// without changing the map.
			return basePaths.values().stream()
				.filter(Optional.ofNullable(predicate).orElse(doc -> true))
				.collect(Collectors.toCollection(ArrayList::new));

		}
	}
}
