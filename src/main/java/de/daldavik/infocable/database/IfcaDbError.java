/*
 * Maps an SQLException's error code to a known kind and builds a user-facing message for it.
 * getIfcaDbError returns the first constant whose code equals the exception's, or null. Each
 * constant also tests exceptions by code. The child-record kinds swap the driver message for a
 * resource text when it names one of two known foreign keys.
 */
package de.daldavik.infocable.database;

import de.daldavik.core.util.string.StringHelper;
import de.daldavik.infocable.database.res.IfcaDbErrorResourceUtil;

import java.sql.SQLException;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public enum IfcaDbError implements Predicate<SQLException> {
    SQL_CHILD_RECORD(IfcaDatabaseMethods.ORA02292_ERROR_CODE) {
        @Override
        public String getLocalizedMessage(SQLException sqlException) {
            String localizedMessage = super.getLocalizedMessage(sqlException);
            Pattern pattern = StringHelper.compileRegex(".*INFOCABLE.F_PPV_KTI_KTI_ID.*");
            // The leading and trailing .* make this match wherever the constraint name appears; a
            // message naming neither key is returned unchanged.
            if (pattern.matcher(localizedMessage).find()) {
                return IfcaDbErrorResourceUtil.getString("3f5bcb7c-6dfa-41f3-8306-9f2052c6c887");
            }
            pattern = StringHelper.compileRegex(".*INFOCABLE.F_PPV_POI_ID.*");
            if (pattern.matcher(localizedMessage).find()) {
                return IfcaDbErrorResourceUtil.getString("b9c51a26-a605-4b57-844a-1f209c116e67");
            }
            return localizedMessage;
        }
    },
    /**
     * Has its own error code, but builds its message with SQL_CHILD_RECORD's mapping.
     */
    SQL_CHILD_RECORD_PLV(-20292) {
        @Override
        public String getLocalizedMessage(SQLException sqlException) {
            return SQL_CHILD_RECORD.getLocalizedMessage(sqlException);
        }
    };

    private final int errorCode;

    IfcaDbError(int errorCode){
        this.errorCode = errorCode;
    }

    @Override
    public boolean test(SQLException t){
        return errorCode == t.getErrorCode();
    }

    public static IfcaDbError getIfcaDbError(SQLException sqlException){
        return Stream.of(values())
                .filter(value -> value.errorCode == sqlException.getErrorCode())
                .findFirst().orElse(null);
    }

    public String getLocalizedMessage(SQLException sqlException){
        return sqlException.getLocalizedMessage();
    }
}
