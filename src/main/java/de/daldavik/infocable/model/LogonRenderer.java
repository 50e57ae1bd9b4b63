package de.daldavik.infocable.model;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Icon;

/**
 * Provides formatting of strings.
 * By this interface, some default text and tooltip text can be generated for {@link Logon} instances.
 */
public interface LogonRenderer extends IfcaDatabaseCompound {
    /**
     * The default icon, a small database icon.
     */
    public static final Icon DATABASE_ICON = IfcaImg.getIcon(IconName.DATABASE, ImgSize.SMALL);

    /**
     * Returns the text part of the given logon.
     *
     * @param logon Represents the process that is logged on in the current database.
     * @return Name of the respective database user
     */
    public default String getText(Logon logon) {
        // Throws a NullPointerException for a null logon, unlike the other helpers, which accept
        // null.
        return logon.getDbUser();
    }

    /**
     * Returns the short text to give a tooltip.
     * The short text contains the two parts: <br>
     * 1. project name<br>
     * 2. contact name<br>
     * Project name and contact name are separated by a divider (<em>|</em>).
     *
     * @param logon Represents the process that is logged on in the current database.
     * @return The tooltip text.
     */
    public default String getToolTipText(Logon logon) {
        // The database user name is the contact fallback, so the tooltip always has two parts; a
        // null logon fails here.
        return String.format("%s | %s", getProjectName(logon), getContact(logon, logon.getDbUser()));
    }

    /**
     * Return the formatted text of the project name.
     *
     * @param logon Represents the process that is logged on in the current database.
     * @return The project name of the logon, or else the name of the current database's project.
     */
    public default String getProjectName(Logon logon) {
        // Falls back to the database's own project when the logon or its project is null, or when
        // the project has no name.
        return Optional.ofNullable(logon).map(Logon::getProject).map(Project::getName).orElseGet(() -> getDatabase().getProject().getName());
    }

    /**
     * Returns the formatted text of the contact.
     *
     * @param logon Represents the process that is logged on in the current database.
     * @param defaultValue The default value which is shown in case the given {@link Logon} instance does not carry the needed information.
     * @return An appropriate content respectively the default value.
     */
    public default String getContact(Logon logon, final String defaultValue) {
        // A null logon and a logon without a usable contact name both yield defaultValue.
        return Optional.ofNullable(logon).map(l -> contactToString(l.getContact(), defaultValue)).orElse(defaultValue);
    }

    /**
     * Converts the given contact to a readable string.
     *
     * @param contact Represents a specific process that is logged on in the current database.
     * @param defaultValue The default value which is shown in case the given {@link Contact} instance does not carry the needed information.
     * @return An appropriate content respectively the default value.
     */
    public default String contactToString(Contact contact, final String defaultValue) {
        // First name and name are each trimmed; the first name adds a trailing space only when
        // present. Example: " Anna ", null gives "Anna "; null, " " gives "" and so defaultValue.
        return Optional.ofNullable(contact)
                .map(c -> getOptionalTrimmed(c.getfName()).map(fName -> fName + " ").orElse("") + getOptionalTrimmed(c.getName()).orElse(""))
                .filter(sz -> sz.length() > 0).orElse(defaultValue);
    }

    /**
     * Returns the optionally trimmed value for the given stringValue.
     *
     * @param stringValue Long string.
     * @return Empty optional, if the there is no char present in the trimmed stringValue, otherwise, the trimmed stringValue.
     */
    public default Optional<String> getOptionalTrimmed(String stringValue) {
        // Whitespace-only input counts as absent, so "  " gives an empty Optional.
        return Optional.ofNullable(stringValue).map(String::trim).filter(string -> string.length() > 0);
    }

    /**
     * Returns the formatted date as string.
     *
     * @param date Reflects the date representation to be converted.
     * @return The formatted date, or an empty string if no date is given.
     */
    public default String cnvDateToString(Date date) {
        // A new formatter is built on each call, so the current default locale always applies and
        // no instance is shared between threads.
        return Optional.ofNullable(date).map(getSimpleDateFormat()::format).orElse("");
    }

    /**
     * Returns a suitable SimpleDateFormat.
     * @return A German date format for German default locales, otherwise an ISO-like date format.
     */
    public default SimpleDateFormat getSimpleDateFormat() {
        // Only German and German-Germany count; "de_AT" or "de_CH" fall back to the ISO-like
        // format.
        if (Stream.of(Locale.GERMAN, Locale.GERMANY)
                .anyMatch(locale -> Objects.equals(locale, Locale.getDefault()))) {
            return new SimpleDateFormat("dd.MM.yyyy");
        } else {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    }

}
