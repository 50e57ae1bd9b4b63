package de.daldavik.infocable.modules.portauswahl.database;

import de.daldavik.core.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public interface ExceptedStructures extends Predicate<String> {

    /**
     * Array of excepted structure names
    */
    public static final String[] EXCEPTED_STRUCTURE_ARRAY = new String[] {
            "GEOPIN", "SONDERSYMB", "BAUELEMENT", "AUSSTATTUNG", "INVENTAR", "TRASSEN", "KABEL", "KKABEL", "LAGER"
    };

    /**
     * select list of excepted structure ids
     * @throws java.sql.SQLException
    */
    default List<Long> selectExceptedStIds(Database db) throws SQLException {
        // Collects the ids of every excepted structure and all its descendants; ids reached from
        // two roots appear twice.
        List<Long> stIds = new ArrayList<>(2);
        // Each name in EXCEPTED_STRUCTURE_ARRAY is inserted as a literal between quotes, so a name
        // holding a quote would break the SQL.
        final String format = "select ST_ID from INFOCABLE.STRUKTUR start with CHILD='%s' connect by prior CHILD=PARENT";
        for (String child : EXCEPTED_STRUCTURE_ARRAY) {
            String sql = String.format(format, child);
            try (
                Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql);
            ) {
                while (rs.next()) {
                    stIds.add(rs.getLong(1));
                }
            }
        }
        return stIds;
    }

    /**
     * Method tests child of a structure
     * @param t child name
     * @return true if t is not an excepted child
    */
    @Override
    default boolean test(String t) {
        // True only when t equals none of the excepted names; a null t is never excepted, since no
        // array entry is null.
        return Arrays.stream(EXCEPTED_STRUCTURE_ARRAY)
                .noneMatch((String c) -> Objects.equals(c, t));
    }

}
