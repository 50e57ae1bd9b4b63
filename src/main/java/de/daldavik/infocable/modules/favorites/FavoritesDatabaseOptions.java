/*
 * Keeps the user's favorite commands in INFOCABLE.PROFILE, next to a boolean option handled by the
 * superclass. One lazily created instance is shared. setDatabase must be called first, since save
 * and load silently skip a null database. Saving writes the boolean first, then replaces every
 * other row under the same PF_NAME with one row per favorite; loading reads those rows back and
 * marks each matching command as a favorite. Errors are logged, not thrown.
 */
package de.daldavik.infocable.modules.favorites;

import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.app.commands.Favorites;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.database.options.AbstractBooleanDatabaseOption;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class FavoritesDatabaseOptions extends AbstractBooleanDatabaseOption {

   private static final String PF_NAME = "FAVORITES";
   private static final String PF_VARIABLE = "PF_FAVORITES";

   private Database database;

   private FavoritesDatabaseOptions() {
      super(PF_NAME, PF_VARIABLE);
   }

   public static FavoritesDatabaseOptions getInstance() {
      return FavoritesDatabaseOptionsHolder.INSTANCE;
   }

   /**
    * Holder idiom: INSTANCE is created when this class is first initialized, which the JVM does
    * once and thread-safely on the first getInstance call.
    */
   private static class FavoritesDatabaseOptionsHolder {
      private static final FavoritesDatabaseOptions INSTANCE;
      static {
         INSTANCE = new FavoritesDatabaseOptions();
      }
   }

   @Override
   public void setDatabase(Database database) {
      super.setDatabase(database);
      // Kept here so that save and load, which take no arguments, know which database to use.
      this.database = database;
   }

   public Database getDatabase() {
      return database;
   }

   void save() {
      Optional.ofNullable(getDatabase())
              .ifPresent(db -> saveOptions(db, PF_NAME, PF_VARIABLE));
   }

   @Override
   public void saveOptions(Database db, String pfName, String pfVariable) {
      super.saveOptions(db, pfName, pfVariable);
      try {
         ProfileMethods profileMethods = ProfileMethods.getInstance(db);
         List<CommandInterpreter> commandInterpreters = Favorites.getInstance().getFavorites();
         // Old favorite rows are deleted first so that removed favorites disappear, while the row
         // named by pfVariable, which holds the boolean option, is kept. Each favorite's list
         // position is then stored under its command, e.g. favorites [A, B] are written as A with
         // 0 and B with 1.
         deleteAllFavoritesOptions(db, pfName, pfVariable);
         for (int i = 0; i < commandInterpreters.size(); i++) {
            profileMethods.saveIntOption(commandInterpreters.get(i).getCommand(), pfName, i);
         }
      } catch (SQLException | RuntimeException ex) {
         LoggingHandler.logThrowable(ex);
      }
   }

   private void deleteAllFavoritesOptions(Database db, String pfName, String pfVariable) throws SQLException {
      String sql = "delete INFOCABLE.PROFILE where PF_USER=? and PF_NAME=? and PF_VARIABLE!=?";
      PreparedStatement ps = db.getPreparedStatement(FavoritesDatabaseOptions.class + "#deleteAllFavoritesOptions", sql);
      // Locks the statement so that setting its three parameters and executing it happen as one
      // step for any other thread holding the same object.
      synchronized (ps) {
         // PF_USER is matched in lower case.
         ps.setString(1, db.getUser().toLowerCase());
         ps.setString(2, pfName);
         ps.setString(3, pfVariable);
         ps.execute();
      }
   }

   void load() {
      Optional.ofNullable(getDatabase())
              .ifPresent(db -> loadOptions(db, PF_NAME, PF_VARIABLE));
   }

   @Override
   public void loadOptions(Database db, String pfName, String pfVariable) {
      super.loadOptions(db, pfName, pfVariable);
      try {
         // Selects every row of this name for the user except the boolean one, ordered by
         // PF_WERTNUM.
         String sql = "select PF_VARIABLE from INFOCABLE.PROFILE where PF_USER=? and PF_NAME=? and PF_VARIABLE!=?" +
                 " order by PF_WERTNUM";
         PreparedStatement ps = db.getPreparedStatement(FavoritesDatabaseOptions.class + "#loadOptions", sql);
         synchronized (ps) {
            ps.setString(1, db.getUser().toLowerCase());
            ps.setString(2, pfName);
            ps.setString(3, pfVariable);
            try (ResultSet rs = ps.executeQuery()) {
               while (rs.next()) {
                  final String command = rs.getString(1);
                  // Each stored command is matched by its command string against the known
                  // functions; a command with no match is skipped, and a match is only set as a
                  // favorite, never cleared.
                  Favorites.getInstance().getFunctions().stream()
                          .filter(cmd -> Objects.equals(cmd.getCommand(), command))
                          .findFirst()
                          .ifPresent(cmd -> Favorites.getInstance().setFavorite(cmd, true));
               }
            }
         }
      } catch (SQLException | RuntimeException ex) {
         LoggingHandler.logThrowable(ex);
      }
   }

   @Override
   protected String getPfVariableName() {
      return PF_VARIABLE;
   }
}
