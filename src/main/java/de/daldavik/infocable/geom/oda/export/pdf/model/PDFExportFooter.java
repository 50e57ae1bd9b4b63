/*
 * Builds the footer line of a PDF export from the current project, the logged-in contact and
 * today's date, reading them through the database it is mixed into. getFooter first looks up the
 * logon for the current session and passes it to the project-name and contact helpers. Each helper
 * falls back to a database value when the logon is null. The three parts are joined with vertical
 * bars.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.Session;
import de.daldavik.infocable.model.organisation.Contact;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public interface PDFExportFooter extends IfcaDatabaseCompound {
	/**
	 * Returns an empty string unless an implementing class overrides it.
	 */
	default String getRulerMetrics(OdGePoint3d worldUpperLeft, OdGePoint3d worldLowerRight) {
		return "";
	}

	default String getFooter() throws Exception {
		// Null when no logon of this project belongs to the current session.
		Logon logon = getLogon();
		return String.format("%s | %s | %s", getProjectName(logon), getContact(logon, getDatabase().getUser()), getDateString());
	}

	default String getProjectName(Logon logon) {
		return Optional.ofNullable(logon)
				.map(Logon::getProject)
				.map(Project::getName)
				.orElseGet(() -> getDatabase().getProject().getName());
	}

	default String getContact(Logon logon, String defaultValue) {
		return Optional.ofNullable(logon)
				.map(l -> contactToString(l.getContact(), defaultValue))
				.orElse(defaultValue);
	}

	/**
	 * Adds a space after the trimmed first name only when one is present. For example, a blank
	 * first name with name "B" gives "B", and both blank gives the default value.
	 */
	default String contactToString(Contact contact, String defaultValue) {
		return Optional.ofNullable(contact)
				.map(c ->
						getOptionalTrimmed(c.getfName())
								.map(fName -> fName + " ").orElse("") +
								getOptionalTrimmed(c.getName()).orElse(""))
				.filter(sz -> sz.length() > 0)
				.orElse(defaultValue);
	}

	default Optional<String> getOptionalTrimmed(String stringValue) {
		return Optional.ofNullable(stringValue)
				.map(String::trim)
				.filter(string -> string.length() > 0);
	}

	default Logon getLogon() throws Exception {
		LogonMethods logonMethods = LogonMethods.getInstance(getDatabase());
		Session session = logonMethods.getSession();
		return logonMethods.getLogon(getDatabase().getProject()).stream()
				.filter(logon -> Objects.equals(session, logon.getSession()))
				.findFirst().orElse(null);
	}

	default String getDateString() {
		DateFormat dateFormat = new SimpleDateFormat(getDateFormatPattern());
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Only an exact match with German or Germany picks the day-first pattern, so German in Austria
	 * gets the year-first one.
	 */
	default String getDateFormatPattern() {
		if (Stream.of(Locale.GERMAN, Locale.GERMANY).anyMatch(locale -> Objects.equals(locale, Locale.getDefault()))) {
			return "dd.MM.yyyy";
		} else {
			return "yyyy-MM-dd";
		}
	}
}
