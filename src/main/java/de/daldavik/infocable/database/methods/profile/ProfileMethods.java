/*
 * Keeps per-user profile settings in a PROFILE table, keyed by profile id, lower-cased database
 * user, profile name and variable name. Each value is stored as a number in PF_WERTNUM and as text
 * in PF_WERTCHAR. getProfileId resolves a profile name to its id, and every load, save and delete
 * method calls it first. Loads treat a missing profile as id 0 or skip the query, while saves ask
 * it to draw a fresh id from a sequence. Each statement is cached in the Database under this class
 * name plus a suffix, and callers synchronize on it so that parameter binding and execution stay
 * together.
 */
package de.daldavik.infocable.database.methods.profile;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.database.methods.DatabaseMethods;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.model.catalog.Structure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance per Database is reached through getInstance, so all callers of a connection share
 * the cached statements below.
 */
public class ProfileMethods extends DatabaseMethods {

    /**
     * Shared by all instances; it is written to only by main.
     */
    private final static Logger LOG;

    static {
        LOG = Logger.getLogger(ProfileMethods.class.getName());
        // Adds the project's handler once, when the class loads, on top of the logger's normal
        // handling.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private ProfileMethods(Database database) {
        super(database);
    }

    /**
     * Reuses the instance already registered with the database and creates and registers one only
     * when none is found, so later calls get the same object.
     */
    public static ProfileMethods getInstance(Database database) {
        ProfileMethods profileMethods = database.getDatabaseMethods(ProfileMethods.class);
        if (Objects.isNull(profileMethods)) {
            profileMethods = new ProfileMethods(database);
            database.addDatabaseMethods(profileMethods);
        }
        return profileMethods;
    }

    /**
     * Replaces the structure list stored under one variable: the old rows are deleted first, then
     * one row is written per non-null structure, with the id as the number and the name as the
     * text.
     */
    public void storeStructures(String profileVariable, String profileName, Iterable<Structure> structures) throws SQLException {
        // Passing true means a missing profile gets a new id from the sequence instead of 0, so
        // the inserted rows carry a real id.
        long pfId = getProfileId(profileName, true);
        Database db = getDatabase();
        // The block is an autonomous transaction with its own commit, so the delete is committed
        // at once and does not depend on the caller's transaction.
        String sql = "declare" +
                "  PRAGMA AUTONOMOUS_TRANSACTION;" +
                "  pfId       PROFILE.PF_ID%TYPE   := ?;" +
                "  pfUser     PROFILE.PF_USER%TYPE := ?;" +
                "  pfName     PROFILE.PF_NAME%TYPE := ?;" +
                "  pfVariable PROFILE.PF_VARIABLE%TYPE := ?;" +
                "begin" +
                "  delete from PROFILE" +
                "  where PF_ID=pfId and PF_USER=pfUser" +
                "  and PF_NAME=pfName and PF_VARIABLE=pfVariable;" +
                "  commit;" +
                "end;";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class +
                "#deleteStructuresWithPrefix", sql);
        // The cached statement may be shared with other threads, so binding and execution are kept
        // inside one lock.
        synchronized(ps) {
            ps.setLong(1, pfId);
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            ps.execute();
        }
        // Each execution of this block commits one row on its own. If a later insert fails, the
        // rows before it and the earlier delete stay committed.
        sql = "declare" +
                "  PRAGMA AUTONOMOUS_TRANSACTION;" +
                "  pfId       PROFILE.PF_ID%TYPE   := ?;" +
                "  pfUser     PROFILE.PF_USER%TYPE := ?;" +
                "  pfName     PROFILE.PF_NAME%TYPE := ?;" +
                "  pfVariable PROFILE.PF_VARIABLE%TYPE := ?;" +
                "  pfWertnum  PROFILE.PF_WERTNUM%TYPE  := ?;" +
                "  pfWertchar PROFILE.PF_WERTCHAR%TYPE := ?;" +
                "begin" +
                "  insert into PROFILE(PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR)" +
                "  values(pfId, pfUser, pfName, pfVariable, pfWertnum, pfWertchar);" +
                "  commit;" +
                "end;";
        ps = db.getPreparedStatement(ProfileMethods.class+"#insertStructuresWithPrefix", sql);
        synchronized(ps) {
            // The first four parameters are the same for every row, so they are bound once before
            // the loop, and only the value parameters change per structure.
            ps.setLong(1, pfId);
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            for(Structure structure : structures) {
                // Null entries are skipped without writing a row.
                if(Objects.nonNull(structure)) {
                    ps.setLong(5, structure.getId());
                    ps.setString(6, structure.getName());
                    ps.execute();
                }
            }
        }
    }

    /**
     * Same as loadStructuresOrDefault with no default name, so an absent or empty profile leaves
     * the list empty.
     */
    public void loadStructures(String profileVariable, String profileName, List<Structure> structures) throws SQLException {
        loadStructuresOrDefault(profileVariable, profileName, structures, null);
    }

    /**
     * Fills the caller's list with the structures whose ids are stored under the variable. It
     * looks each one up through StructureMethods, in the order the rows are returned.
     */
    public void loadStructuresOrDefault(String profileVariable, String profileName,
            List<Structure> structures, String defaultStructureName) throws SQLException {
        Database db = getDatabase();
        StructureMethods structureMethods = StructureMethods.getInstance(db);
        long pfId = getProfileId(profileName, false);
        // The list is cleared even when the profile does not exist, so any earlier content is
        // never kept.
        structures.clear();
        // getProfileId returns 0 for an unknown profile when asked not to create one, and then the
        // query is skipped.
        if(pfId > 0) {
            String sql = "select PF_WERTNUM " +
                    "from PROFILE " +
                    "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
            PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#loadStructuresOrDefault", sql);
            synchronized(ps) {
                ps.setLong(1, pfId);
                ps.setString(2, db.getUser().toLowerCase());
                ps.setString(3, profileName);
                ps.setString(4, profileVariable);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        long pfWert = rs.getLong(1);
                        Structure structure = structureMethods.getStructure(pfWert);
                        structures.add(structure);
                    }
                }
            }
        }
        // The fallback applies only when nothing was loaded. It adds every known structure whose
        // name equals the default, which may be several or none.
        if(structures.isEmpty() && Objects.nonNull(defaultStructureName)) {
            structureMethods.getStructures()
                    .stream()
                    .filter(candidate -> Objects.equals(candidate.getName(), defaultStructureName))
                    .forEach(structures::add);
        }
    }

    /**
     * Returns defaultValue when the profile or the row is missing. Otherwise it reads the first
     * matching row's PF_WERTNUM as a boolean.
     */
    public boolean loadBooleanOption(String profileVariable, String profileName, boolean defaultValue) throws SQLException {
        boolean option = defaultValue;
        long pfId = getProfileId(profileName, false);
        if(pfId > 0) {
            Database db = getDatabase();
            String sql = "select PF_WERTNUM " +
                    "from PROFILE " +
                    "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
            PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#loadBooleanOptionWithPrefix", sql);
            synchronized(ps) {
                ps.setLong(1, pfId);
                ps.setString(2, db.getUser().toLowerCase());
                ps.setString(3, profileName);
                ps.setString(4, profileVariable);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Under JDBC, a stored 0 reads as false, 1 reads as true, and SQL NULL
                        // reads as false.
                        option = rs.getBoolean(1);
                    }
                }
            }
        }
        return option;
    }

    /**
     * Overwrites the option: the delete and the insert run in one autonomous block and are
     * committed together.
     */
    public void saveBooleanOption(String profileVariable, String profileName, boolean value) throws SQLException {
        long pfId = getProfileId(profileName, true);
        Database db = getDatabase();
        String sql = "declare" +
                "  PRAGMA AUTONOMOUS_TRANSACTION;" +
                "  pfId       PROFILE.PF_ID%TYPE   := ?;" +
                "  pfUser     PROFILE.PF_USER%TYPE := ?;" +
                "  pfName     PROFILE.PF_NAME%TYPE := ?;" +
                "  pfVariable PROFILE.PF_VARIABLE%TYPE := ?;" +
                "  pfWertnum  PROFILE.PF_WERTNUM%TYPE  := ?;" +
                "  pfWertchar PROFILE.PF_WERTCHAR%TYPE := ?;" +
                "begin" +
                "  delete from PROFILE" +
                "  where PF_ID=pfId and PF_USER=pfUser" +
                "  and PF_NAME=pfName and PF_VARIABLE=pfVariable;" +
                "  insert into PROFILE(PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR)" +
                "  values(pfId, pfUser, pfName, pfVariable, pfWertnum, pfWertchar);" +
                "  commit;" +
                "end;";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#saveBooleanOption.",
                sql);
        synchronized(ps) {
            ps.setLong(1, pfId);
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            // The number column gets the Boolean object as the driver binds it. The text column
            // gets "true" or "false".
            ps.setObject(5, value);
            ps.setString(6, "" + value);
            ps.execute();
        }
    }

    /**
     * Reads every PF_WERTCHAR row of the variable as a long id. Null or blank values are skipped.
     */
    public List<Long> loadIds(String profileName, String profileVariable) throws SQLException {
        List<Long> ids = new ArrayList<>(2);
        Database db = getDatabase();
        String sql = "select PF_WERTCHAR " +
                "from PROFILE " +
                "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#loadIds", sql);
        synchronized(ps) {
            // No existence check is made here. For an unknown profile the query runs with PF_ID 0.
            ps.setLong(1, getProfileId(profileName, false));
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A non-blank value is parsed as it stands, so text that Long.parseLong
                    // rejects raises NumberFormatException rather than SQLException.
                    Optional.ofNullable(rs.getString(1))
                            .filter(pfWertchar -> pfWertchar.trim().length() > 0)
                            .map(Long::parseLong)
                            .ifPresent(ids::add);
                }
            }
        }
        return ids;
    }

    /**
     * Writes the ids as text rows, which loadIds reads back. PF_WERTNUM is fixed at 0 on every
     * row. The SQL is built as text, one batch of ids per statement, via IdIterator.
     */
    public void saveIds(String pfName, String pfVariable, List<Long> ids) throws SQLException {
        Database db = getDatabase();
        // %% yields a literal % for %TYPE. The %d, %s placeholders take the profile id, the user,
        // the name, the variable, the batch of ids for the collection constructor, and the delete
        // flag.
        String format = "declare" +
                "  PRAGMA AUTONOMOUS_TRANSACTION;" +
                "  pfId PROFILE.PF_ID%%TYPE := %d;" +
                "  pfUser PROFILE.PF_USER%%TYPE := '%s';" +
                "  pfName PROFILE.PF_NAME%%TYPE := '%s';" +
                "  pfVariable PROFILE.PF_VARIABLE%%TYPE := '%s';" +
                "  pfWertnum PROFILE.PF_WERTNUM%%TYPE := 0;" +
                "  szNumbers p_type.typSzList := p_type.typSzList(%s);" +
                "begin" +
                "  if %s then" +
                "    delete from PROFILE" +
                "    where PF_ID=pfId and PF_USER=pfUser" +
                "    and PF_NAME=pfName and PF_VARIABLE=pfVariable;" +
                "  end if;" +
                "  if szNumbers.COUNT > 0 then" +
                "    for i in szNumbers.first..szNumbers.last loop" +
                "      insert into PROFILE(PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR)" +
                "      values(pfId, pfUser, pfName, pfVariable, pfWertnum, szNumbers(i));" +
                "    end loop;" +
                "  end if;" +
                "  commit;" +
                "end;";
        // The iterator splits the id stream into batches. Each batch becomes one executed block.
        IdIterator<Long> idIterator = new IdIterator(ids.stream());
        boolean first = true;
        // Only the first batch deletes the old rows. The %s of a boolean prints true or false,
        // which PL/SQL takes as the if condition. Later batches only append.
        while(idIterator.hasNext()) {
            // string values are embedded as SQL literals, so single quotes are doubled
            String sql = String.format(format,
                    getProfileId(pfName, true),
                    db.getUser().toLowerCase().replace("'", "''"),
                    pfName == null ? null : pfName.replace("'", "''"),
                    pfVariable == null ? null : pfVariable.replace("'", "''"),
                    idIterator.nextIds(),
                    first);
            // Each block commits on its own, so batches written before a failure stay stored.
            try(Statement s = db.createStatement()) {
                s.execute(sql);
            }
            first = false;
        }
    }

    /**
     * Parses the stored text with an integer-only format. For example, "12.7" parses as 12. It
     * returns defaultValue when the row or the value is missing.
     */
    public int loadIntOption(String profileVariable, String profileName, int defaultValue) throws SQLException {
        Number option = loadNumberOption(NumberFormat.getIntegerInstance(), profileVariable, profileName);
        return Optional.ofNullable(option)
                .map(Number::intValue).orElse(defaultValue);
    }

    /**
     * Stores the value through saveNumberOption, so it is written both as a number and as its
     * text, such as "42".
     */
    public void saveIntOption(String profileVariable, String profileName, int value) throws SQLException {
        saveNumberOption(profileVariable, profileName, value);
    }

    /**
     * Uses the default-locale number format. For example, stored text "4711" yields 4711L.
     */
    public long loadLongOption(String profileVariable, String profileName, long defaultValue) throws SQLException {
        Number option = loadNumberOption(NumberFormat.getInstance(), profileVariable, profileName);
        return Optional.ofNullable(option)
                .map(Number::longValue).orElse(defaultValue);
    }

    public void saveLongOption(String profileVariable, String profileName, long value) throws SQLException {
        saveNumberOption(profileVariable, profileName, value);
    }

    /**
     * Parses with createDoubleFormat and narrows the result to float, so "2.5" gives 2.5f.
     */
    public float loadFloatOption(String profileVariable, String profileName, float defaultValue) throws SQLException {
        Number option = loadNumberOption(createDoubleFormat(), profileVariable, profileName);
        return Optional.ofNullable(option)
                .map(Number::floatValue).orElse(defaultValue);
    }

    public void saveFloatOption(String profileVariable, String profileName, float value) throws SQLException {
        saveNumberOption(profileVariable, profileName, value);
    }

    /**
     * Parses the text written by saveNumberOption, such as "0.25" from a double 0.25, with a '.'
     * decimal separator.
     */
    public double loadDoubleOption(String profileVariable, String profileName, double defaultValue) throws SQLException {
        Number option = loadNumberOption(createDoubleFormat(), profileVariable, profileName);
        return Optional.ofNullable(option).map(Number::doubleValue).orElse(defaultValue);
    }

    /**
     * The locale's format with '.' as the decimal separator, matching the text that Java's string
     * concatenation writes for doubles. Grouping symbols stay those of the locale.
     */
    public static NumberFormat createDoubleFormat() {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols formatSymbols = decimalFormat.getDecimalFormatSymbols();
        // The four-digit limit affects formatting only. Parsing still reads all the digits given.
        decimalFormat.setMaximumFractionDigits(4);
        // The symbols object is a copy, so it must be set back on the format for the change to
        // apply.
        formatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(formatSymbols);
        return decimalFormat;
    }

    public void saveDoubleOption(String profileVariable, String profileName, double value) throws SQLException {
        saveNumberOption(profileVariable, profileName, value);
    }

    /**
     * Returns null when no row exists or the text is null. Otherwise it returns the parsed leading
     * number of the first matching row.
     */
    private Number loadNumberOption(NumberFormat format,
        String profileVariable, String profileName) throws SQLException {
        Number option = null;
        Database db = getDatabase();
        String sql = "select PF_WERTCHAR " +
                "from PROFILE " +
                "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#loadNumberOption",
                sql);
        synchronized(ps) {
            // An unknown profile gives id 0 here, and then the query normally finds nothing.
            ps.setLong(1, getProfileId(profileName, false));
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    try {
                        String pfWertchar = rs.getString(1);
                        if(Objects.nonNull(pfWertchar)) {
                            // parse reads as much as it can from the start of the text. It fails
                            // only when no number begins there.
                            option = format.parse(pfWertchar);
                        }
                    } catch (ParseException e) {
                        // The parse failure is rethrown as SQLException, so callers handle one
                        // exception type.
                        throw new SQLException(e);
                    }
                }
            }
        }
        return option;
    }

    /**
     * Locks on this instance as well as on the statement, so number saves through this object run
     * one at a time.
     */
    private synchronized void saveNumberOption(String profileVariable, String profileName, Number value) throws SQLException {
        long pfId = getProfileId(profileName, true);
        Database db = getDatabase();
        String sql = "declare" +
                "  PRAGMA AUTONOMOUS_TRANSACTION;" +
                "  pfId       PROFILE.PF_ID%TYPE   := ?;" +
                "  pfUser     PROFILE.PF_USER%TYPE := ?;" +
                "  pfName     PROFILE.PF_NAME%TYPE := ?;" +
                "  pfVariable PROFILE.PF_VARIABLE%TYPE := ?;" +
                "  pfWertnum  PROFILE.PF_WERTNUM%TYPE  := ?;" +
                "  pfWertchar PROFILE.PF_WERTCHAR%TYPE := ?;" +
                "begin" +
                "  delete from PROFILE" +
                "  where PF_ID=pfId and PF_USER=pfUser" +
                "  and PF_NAME=pfName and PF_VARIABLE=pfVariable;" +
                "  insert into PROFILE(PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR)" +
                "  values(pfId, pfUser, pfName, pfVariable, pfWertnum, pfWertchar);" +
                "  commit;" +
                "end;";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#saveNumberOption",
                sql);
        synchronized(ps) {
            ps.setLong(1, pfId);
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            // The number column gets the Number object. The text column gets its toString form,
            // such as "4711" or "2.5", which the load methods parse.
            ps.setObject(5, value);
            ps.setString(6, "" + value);
            ps.execute();
        }
    }

    /**
     * A plain insert with no delete first, so repeated calls add more rows for the same variable.
     * No commit is issued here.
     */
    public void insertProfileVariable(String profileName, String profileVariable,
            long longValue, String stringValue) throws SQLException {
        long profileId = getProfileId(profileName, true);
        Database db = getDatabase();
        String sql = "insert into INFOCABLE.PROFILE (PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR) " +
              "values (?, ?, ?, ?, ?, ?)";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#insertProfileVariable", sql);
        synchronized(ps) {
            ps.setLong(1, profileId);
            ps.setString(2, db.getUser().toLowerCase());
            ps.setString(3, profileName);
            ps.setString(4, profileVariable);
            ps.setLong(5, longValue);
            ps.setString(6, stringValue);
            ps.execute();
        }
    }

    /**
     * Returns all rows of the variable as (number, text) pairs. The list is empty for an unknown
     * profile.
     */
    public Collection<Map.Entry<Long, String>> selectProfileVariableValues(String profileName,
        String profileVariable) throws SQLException {
        Collection<Map.Entry<Long, String>> entries = new ArrayList<>(2);
        long profileId = getProfileId(profileName, false);
        if(profileId > 0L) {
            Database db = getDatabase();
            String sql = "select PF_WERTNUM, PF_WERTCHAR " +
                    "from INFOCABLE.PROFILE " +
                    "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
            PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#selectProfileVariable", sql);
            synchronized(ps) {
                ps.setLong(1, profileId);
                ps.setString(2, db.getUser().toLowerCase());
                ps.setString(3, profileName);
                ps.setString(4, profileVariable);
                try(ResultSet rs = ps.executeQuery()) {
                    while(rs.next()) {
                        // getLong gives 0 for a SQL NULL number. getString keeps NULL as null.
                        entries.add(new AbstractMap.SimpleEntry<>(rs.getLong(1), rs.getString(2)));
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Removes every row of the variable. It does nothing when the profile does not exist.
     */
    public void deleteProfileVariable(String profileName, String profileVariable) throws SQLException {
        long profileId = getProfileId(profileName, false);
        if(profileId > 0L) {
            Database db = getDatabase();
            String sql = "delete INFOCABLE.PROFILE " +
                    "where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
            PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#deleteProfileVariable", sql);
            synchronized(ps) {
                ps.setLong(1, profileId);
                ps.setString(2, db.getUser().toLowerCase());
                ps.setString(3, profileName);
                ps.setString(4, profileVariable);
                ps.execute();
            }
        }
    }

    /**
     * Looks up the id of the user's profile by name. If none exists and createIfNeeded is true, it
     * takes the next S_PROFILE value instead. That id is not stored until a caller writes a row
     * with it, so two such calls before any write get different ids.
     */
    public long getProfileId(String profileName, boolean createIfNeeded) throws SQLException {
        long pfId = 0L;
        Database db = getDatabase();
        String sql = "select distinct PF_ID from INFOCABLE.PROFILE where PF_USER=? and PF_NAME=?";
        PreparedStatement ps = db.getPreparedStatement(ProfileMethods.class + "#getProfileId", sql);
        synchronized(ps) {
            ps.setString(1, db.getUser().toLowerCase());
            ps.setString(2, profileName);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is used if the user and name map to more than one id.
                if (rs.next()) {
                    pfId = rs.getLong(1);
                }
            }
        }
        // With createIfNeeded false, or when the sequence query returns no row, the result stays
        // 0, which callers test with > 0.
        if(createIfNeeded && pfId == 0L) {
            sql = "select S_PROFILE.nextval from DUAL";
            try(Statement s = db.createStatement()) {
                try(ResultSet rs = s.executeQuery(sql)) {
                    if(rs.next()) {
                        pfId = rs.getLong(1);
                    }
                }
            }
        }
        return pfId;
    }

    /**
     * Connects with the system properties db.url, db.user and db.password, and exercises the long
     * and double options against a live database.
     */
    public static void main(String[] argv) {
        List<Long> ids = Arrays.asList(1L);
        // Joins the ids as quoted literals. [1] gives '1', [1, 2] gives '1','2', and an empty list
        // gives '0'.
        String s = ids.stream()
            .map(id -> "'" + Long.toString(id) + "'")
                .reduce((s1, s2) -> s1 + "," + s2).orElseGet(() -> "'0'");
        System.out.println(String.format("%s", s));
        try(Connection con = DriverManager.getConnection(
                System.getProperty("db.url"), System.getProperty("db.user", "profile_user"), System.getProperty("db.password", "<password>"))) {
            ProfileMethods methods = ProfileMethods.getInstance(new Database(con));
            // Reads the current value, or -1 if there is none, so that it can be written back at
            // the end.
            long proId = methods.loadIntOption("ng->proId", "DEFAULT", -1);
            System.err.println(proId);
            // Stores 4711 and reads it back, checking that the text round trip returns the same
            // long.
            methods.saveLongOption("ng->proId", "DEFAULT", 4711L);
            System.err.println(methods.loadLongOption("ng->proId", "DEFAULT", -1L));
            // Restores the earlier value. When none existed, this stores -1 rather than removing
            // the row.
            methods.saveLongOption("ng->proId", "DEFAULT", proId);
            System.err.println(methods.loadLongOption("ng->proId", "DEFAULT", -1L));

            System.err.println(methods.loadDoubleOption("ng->KabAufschlagAbs", "DEFAULT", 0D));
            System.err.println(methods.loadDoubleOption("ng->KabAufschlagRel", "DEFAULT", 0D));
        } catch(SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }
}
