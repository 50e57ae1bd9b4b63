/*
 * Builds an operator exception for a net object that carries status entries, and decides whether
 * the user may carry on. The message has three parts: a header with the object's model type and
 * text, then a block naming the locking base statuses, then the name and description of each
 * status, sorted by name. statusCheck is the usual entry point: it asks the flag methods for the
 * object's statuses that match the given base statuses and throws when any come back.
 * isContinuable is false as soon as any held status has a base status of the LOCK type.
 */
package de.daldavik.infocable.geom.app.exception.status;

import de.daldavik.core.app.Application;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.geom.app.exception.IfcaException;
import de.daldavik.infocable.geom.app.exception.OperatorExceptionType;
import de.daldavik.infocable.geom.app.exception.res.ExceptionResourceUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.IsType;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StatusException extends IfcaException {

  private static final long serialVersionUID = 2296463046998465426L;

  private static final Logger LOG = Logger.getLogger(StatusException.class.getName());

  static {
    LOG.addHandler(LoggingHandler.getInstance());
  }

  /**
   * Computed once from all BaseStatus constants; it holds only those whose is-type is LOCK.
   */
  private static final Collection<BaseStatus> LOCKED_BASE_STATUS
          = Stream.of(BaseStatus.values())
          .filter(baseStatus -> baseStatus.getIsType() == IsType.LOCK)
          .collect(Collectors.toList());

  /**
   * A status counts as locking when it has at least one of the LOCK base statuses collected above.
   */
  private static final Predicate<Status> LOCKED_STATUS
          = isLockStatus -> LOCKED_BASE_STATUS.stream().anyMatch(isLockStatus::hasBaseStatus);

  private final NetObject netObject;

  private final Collection<Status> status;

  public StatusException(Component component, NetObject netObject,
          Component defaultComponent, Collection<Status> status) {
    // The message must be built by static helpers, because nothing can run on this instance before
    // the super constructor call.
    super(component, getMessage(netObject, status),
            OperatorExceptionType.Status, defaultComponent);
    this.netObject = netObject;
    this.status = status;
  }

  private static String getMessage(NetObject netObject, Collection<Status> status) {
    // Layout: "<model type>  <object text>\n", then the locking block (empty or ending in "\n"),
    // then the status blocks joined by "\n"; with no statuses the message ends after the locking
    // block.
    return String.format("%s  %s\n",
            IfcaModelSupport.getIfcaModelSupport(netObject.getClass()).toString(),
            IfcaStringConverter.getText(netObject).orElse("")) + getLockingMessage(status)
            + status.stream().sorted((s1, s2) -> s1.getName().compareTo(s2.getName()))
                    .map(StatusException::getStatusMessage)
                    .reduce((a, b) -> String.format("%s\n%s", a, b))
                    .orElse("");
  }

  /**
   * With no locking base status this returns "". Otherwise it returns a resource header line, then
   * one "➜ <name>" line per locking base status, sorted by display name, ending in "\n".
   */
  private static String getLockingMessage(Collection<Status> status) {
    List<BaseStatus> locking = locking(status);
    if (locking.size() > 0) {
      return ExceptionResourceUtil.getString("af61747a-0ecf-474b-ab49-0992ad69af84") + "\n"
              + locking.stream().map(StatusException::getBaseStatusName).sorted()
                      .map(status1 -> String.format("\u279c %s", status1))
                      .reduce((a, b) -> String.format("%s\n%s", a, b))
                      .orElse("") + "\n";
    } else {
      return "";
    }
  }

  /**
   * Reads the display name from the database through the application's database; on SQLException
   * it logs the error and falls back to the enum constant's name, so building the message does not
   * fail.
   */
  private static String getBaseStatusName(BaseStatus baseStatus) {
    try {
      IfcaDatabase db = ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
      FlagMethods flagMethods = FlagMethods.getInstance(db);
      return flagMethods.getBaseStatusName(baseStatus);
    } catch (SQLException ex) {
      Logger.getLogger(StatusException.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      return baseStatus.name();
    }
  }

  /**
   * Both labels are read during class initialization; a missing key there makes the class fail to
   * initialize.
   */
  private static final String STATUSNAME
          = ExceptionResourceUtil.getString("c64f7575-fd13-4ab6-a272-a93b09304a98");

  private static final String STATUSMELDUNG
          = ExceptionResourceUtil.getString("a3f30a1e-d3fd-4506-a0be-b715373c5ce5");

  /**
   * Gives two lines, "<label>  <name>" and "<label>  <description>", with no trailing newline;
   * getMessage adds the separators between blocks.
   */
  private static String getStatusMessage(Status status) {
    return String.format("%s  %s\n", STATUSNAME, status.getName())
            + String.format("%s  %s", STATUSMELDUNG, status.getDescription());
  }

  @Override
  public boolean isContinuable() {
    return !locks(status);
  }

  /**
   * Checks through hasBaseStatus; locking below collects the matching base statuses themselves.
   */
  public static boolean locks(Collection<Status> status) {
    return status.stream().anyMatch(LOCKED_STATUS);
  }

  /**
   * distinct keeps each base status once, even when several statuses share the same locking base
   * status.
   */
  public static List<BaseStatus> locking(Collection<Status> status) {
    return status.stream()
            .flatMap(us -> us.getBaseStatus(is -> is.getIsType() == IsType.LOCK).stream())
            .distinct()
            .collect(Collectors.toList());
  }

  public NetObject getNetObject() {
    return netObject;
  }

  /**
   * A null net object skips the check and returns normally, as does an empty status result;
   * SQLException from the query is passed to the caller.
   */
  public static void statusCheck(java.awt.Component component, NetObject netObject,
          IfcaDatabase ifcaDatabase, java.awt.Component defaultComponent,
          BaseStatus... is)
          throws SQLException, StatusException {
    if (Objects.nonNull(netObject)) {
      FlagMethods flagMethods = FlagMethods.getInstance(ifcaDatabase);
      Collection<Status> us = flagMethods.getStatus(netObject, is);
      if (us.size() > 0) {
        throw new StatusException(component, netObject, defaultComponent, us);
      }
    }
  }

}
