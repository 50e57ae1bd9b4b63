package de.daldavik.infocable.model.instance;

import de.daldavik.core.database.Database;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.LogChannelInstanceMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Instanz eines Telefons.
 * 
 */
public class PhoneInstance extends AbstractNetObject implements StatusObject
{

	/**
	 * Optionale Beschreibung zur Telefoninstanz.
	 */
	private String description;
	/**
	 * Einbaudatum der Telefoninstanz
	 */
	private Timestamp installation;
	/**
	 * Modul zur Verwaltung des Objektstatus.
	 */
	private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();
	/**
	 * Kontakte einer Telefoninstanz.
	 */
	private Collection<Contact> contacts;
	/**
	 * Logkanäle zugeordnet zur Telefoninstanz.
	 */
	private Collection<LogChannelInstance> logChannelInstances;

	/**
	 * Signal paths of this phone, loaded lazily by getSignalPaths; null means not loaded yet.
	 */
	private Collection<SignalPath> signalPathInstances;
	/**
	 * Konstante für ein ungespeichertes Objekt.
	 */
	private static final int UNSAVEDID = -1;

	/**
	 * Standardkonstruktor
	 *
	 * @param id Datenbank-ID, bei <code>-1</code> wurde das Objekt noch nicht
	 * in der Datenbank gespeichert.
	 * @param initials Bezeichnung des Telefons.
	 * @param description Beschreibungstext
	 * @param installation Einbaudatum
	 */
	public PhoneInstance(final long id, String initials, String description, Timestamp installation)
	{
		super(id, initials);
		this.description = description;
		this.installation = installation;
	}

	/**
	 * Konstruktor für neu angelegte Telefoninstanzen.
	 *
	 * @param name Name der Telefoninstanz.
	 * @param description Beschreibungstext
	 * @param installation Einbaudatum
	 */
	public PhoneInstance(String name, String description, Timestamp installation)
	{
		// New objects carry UNSAVEDID (-1) until stored, so isInDatabase reports false for them.
		this(UNSAVEDID, name, description, installation);
	}

	/**
	 * Liefert den optionalen Beschreibungstext der Telefoninstanz.
	 *
	 * @return Beschreibung
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Aktualisiert die optionale Beschreibung.
	 *
	 * @param description Beschreibungstext
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Liefert das Einbaudatum.
	 *
	 * @return Einbaudatum
	 */
	public Timestamp getInstallation()
	{
		return installation;
	}

	/**
	 * Aktualisiert das Einbaudatum.
	 *
	 * @param timestamp neues Einbaudatum
	 */
	public void setInstallation(Timestamp timestamp)
	{
		this.installation = timestamp;
	}

	/**
	 * Liefert eine Liste ggf. vorhandener Kontakte.
	 *
	 * @return Kontakte
	 */
	public Collection<Contact> getContacts()
	{
		// Without a filter the live contact list is returned when one exists, so callers can
		// change it directly.
		return getContacts(null);
	}

	/**
	 * Liefert eine Liste ggf. vorhandener Logkanalinstanzen.
	 *
	 * @param db Zugriffsobjekt
	 * @return Logkanalinstanzen
	 */
	public Collection<LogChannelInstance> getLogChannelInstances(Database db)
	{
		// Loaded once on first access; later calls return the cached list even if a different db
		// is passed.
		if (logChannelInstances == null)
		{
			setLogChannelInstances(db);
		}
		return logChannelInstances;
	}

	/**
	 * Aktualisiert die Liste der Logkanalinstanzen
	 *
	 * @param db Zugriffsobjekt
	 */
	public void setLogChannelInstances(Database db)
	{
		try
		{
			// Replaces the cached list on every call, so this also serves as a reload.
			logChannelInstances = LogChannelInstanceMethods.getInstance(db).getLogChannelInstance(this).collect(Collectors.toList());
		} catch (SQLException e)
		{
			// A failed query leaves an empty list rather than null, so the getter will not retry
			// and callers never see null.
			logChannelInstances = new ArrayList<>();

		}
	}

	/**
	 * Loads signal paths lazily on first call and returns the cached collection afterwards.
	 */
	public Collection<SignalPath> getSignalPaths(Database db)
	{
		if (signalPathInstances == null)
		{
			setSignalPathInstances(db);
		}
		return signalPathInstances;
	}

	/**
	 * Reloads signal paths; a failed query stores an empty list, which the getter then keeps.
	 */
	public void setSignalPathInstances(Database db)
	{
		try
		{
			signalPathInstances = SignalPathMethods.getInstance(db).getSignalPaths(this);
		} catch (SQLException e)
		{
			signalPathInstances = new ArrayList<>();
		}
	}

	/**
	 * Prüft, ob bereits eine Liste mit Kontakten initialisiert wurde.
	 *
	 * @return <code> false</code> wenn noch keine Liste vorhanden ist.
	 */
	public boolean havePhoneInstancesBeenAdded()
	{
		// Despite the name, this reports whether the contact list exists, not whether it holds
		// entries.
		return contacts != null;
	}

	/**
	 * Initialisiert die Liste der Kontakte.
	 */
	public void initContacts()
	{
		if (contacts == null)
		{
			// Created only once; an existing list, even an empty one, is kept.
			contacts = new ArrayList<>(2);
		}
	}

	/**
	 * True for every id except -1, the marker for objects not yet stored.
	 */
	public boolean isInDatabase()
	{
		return getId() != UNSAVEDID;
	}

	/**
	 * Löscht die Liste mit den zugeordneten Kontakten.
	 */
	public void resetPhoneInstances()
	{
		// Back to the uninitialised state, so havePhoneInstancesBeenAdded reports false again.
		contacts = null;
	}

	/**
	 * Liefert eine Liste ggf. vorhandener Kontakte.
	 *
	 * @param filter
	 * @return Kontakte
	 */
	public Collection<Contact> getContacts(ObservableFilter<Contact> filter)
	{
		// Null contacts yield an immutable empty list, so the result must not be modified in that
		// case.
		Collection<Contact> phones = Optional.ofNullable(contacts).orElse(Collections.emptyList());
		// A filter produces a new list, so changes to it do not reach the stored contacts.
		return filter != null ? phones.stream().filter(((Predicate<Contact>) filter)::test).collect(Collectors.toList()) : phones;
	}

	/**
	 * Fügt der Liste der Kontakte einen neuen Eintrag hinzu.
	 *
	 * @param phone
	 */
	public void addContact(Contact phone)
	{
		initContacts();
		// Duplicates by equals are skipped, so adding the same contact twice stores it once.
		if (!contacts.contains(phone))
		{
			contacts.add(phone);
		}
	}

	/**
	 * Liefert eine textuelle Repräsentanz des Telefons.
	 *
	 * @return Repräsentanz
	 */
	@Override
	public String toString()
	{
		// Only non-null fields appear, e.g. "PhoneInstance [id=-1, name=T1]" when description and
		// installation are null.
		return getClass().getSimpleName() + " [id=" + getId()
				+ (getName() != null ? ", name=" + getName() : "")
				+ (description != null ? ", description=" + description : "")
				+ (installation != null ? ", installation=" + DateFormat.getDateTimeInstance().format(installation) : "")
				+ "]";
	}

	@Override
	public void addStatus(Status... status)
	{
		statusObjectSupport.addStatus(status);
	}

	@Override
	public void removeStatus(Status... status)
	{
		statusObjectSupport.removeStatus(status);
	}

	@Override
	public Stream<Status> getStatus()
	{
		return statusObjectSupport.getStatus();
	}

	@Override
	public boolean isPresent()
	{

		return statusObjectSupport.isPresent();
	}

	@Override
	public boolean isset(BaseStatus basisStatus)
	{
		return statusObjectSupport.isset(basisStatus);
	}

	@Override
	public long getUnion()
	{
		return statusObjectSupport.getUnion();
	}

}
