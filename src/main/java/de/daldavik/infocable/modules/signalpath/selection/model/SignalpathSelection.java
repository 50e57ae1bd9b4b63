package de.daldavik.infocable.modules.signalpath.selection.model;

import de.daldavik.infocable.model.connect.SignalPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the type, the host signalpath and the selected children; setType and setHost keep the host
 * empty for UNDEFINED and NORMAL.
 */
public class SignalpathSelection {

  private SignalpathType type;
  private SignalPath host;
  /**
   * Children of the host that have been selected.
   */
  private List<SignalPath> selectedChildSignalPaths;

  /**
   * @see SignalpathSelection#SignalpathSelection(SignalpathType)
   */
  public SignalpathSelection() {
    this(null);
  }

  /**
   * @param type {@link SignalpathType#UNDEFINED} if <code>null</code>.
   */
  public SignalpathSelection(final SignalpathType type) {
    this.type = type != null ? type : SignalpathType.UNDEFINED;
  }

  @Override
  public int hashCode() {
    // Only the type is hashed, so selections that are equal by type, host and children always
    // share a hash code.
    return this.getType().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equals = super.equals(obj);
    if (!equals) {
      if (obj != null && obj.getClass() == this.getClass()) {
        final SignalpathSelection other = (SignalpathSelection) obj;
        equals = other.getType().equals(this.getType());
        if (equals) {
          // Both hosts null counts as equal; a null host against a non-null one does not.
          equals = (host == null && other.getHost() == null);
          if (!equals) {
            equals = (host != null);
            if (equals)
              equals = host.equals(other.getHost());
          }
          if (equals) {
            // Children are compared as sets of equal size, so their order does not matter; a null
            // list never equals an empty one.
            equals = (this.getSelectedChildSignalPaths() == null && other.getSelectedChildSignalPaths() == null);
            if (!equals)
              equals = this.getSelectedChildSignalPaths() != null && other.getSelectedChildSignalPaths() != null
                  && this.getSelectedChildSignalPaths().size() == other.getSelectedChildSignalPaths().size()
                  && this.getSelectedChildSignalPaths().containsAll(other.getSelectedChildSignalPaths());
          }
        }
      }
    }
    return equals;
  }

  public SignalpathType getType() {
    return type;
  }

  /**
   * Clears the host for <code>UNDEFINED</code> and <code>NORMAL</code>
   * and the selected children for anything but <code>SINGLE</code>.
   * @param type the new type
   */
  public void setType(final SignalpathType type) {
    this.type = type;
    // clean up:
    if (this.type.equals(SignalpathType.UNDEFINED) || this.type.equals(SignalpathType.NORMAL))
      host = null;
    // Children are kept only for SINGLE, yet addSelectedChildSignalPath also collects them for SUM
    // until the type is set again.
    if (!this.type.equals(SignalpathType.SINGLE))
      selectedChildSignalPaths = null;
  }

  public SignalPath getHost() {
    return host;
  }

  public void setHost(final SignalPath host) {
    // For UNDEFINED and NORMAL the call is ignored, so the host is set only after the type.
    if (!type.equals(SignalpathType.UNDEFINED) && !type.equals(SignalpathType.NORMAL))
      this.host = host;
  }

  /**
   * @return the signalpaths added via {@link #addSelectedChildSignalPath(SignalPath)},
   * or <code>null</code> if none has been added or the type has been set
   * to anything but {@link SignalpathType#SINGLE SINGLE}.
   */
  public List<SignalPath> getSelectedChildSignalPaths() {
    return selectedChildSignalPaths;
  }

  /**
   * Adds a child of the host for the types {@link SignalpathType#SINGLE SINGLE}
   * and {@link SignalpathType#SUM SUM}; without a host the parent of <code>path</code>
   * becomes the host. With <code>SINGLE</code> only the last added path is kept.
   * @param path the child signalpath
   * @see #getSelectedChildSignalPaths()
   * @see #getSelectedSignalpath()
   */
  public void addSelectedChildSignalPath(final SignalPath path) {
    // SINGLE keeps at most one child: the list is dropped before each add, even if the path is
    // later refused.
    if (type.equals(SignalpathType.SINGLE))
      selectedChildSignalPaths = null;
    if (type.equals(SignalpathType.SINGLE) || type.equals(SignalpathType.SUM)) {
      // then each selection is to be re-adjusted
      if (host == null)
        setHost(path.getParent().orElse(null));
      // A path whose parent is not the host is silently ignored; repeated paths are added only
      // once.
      if (host != null && path.getParent().map(p -> p.equals(host)).orElse(false)) {
        if (selectedChildSignalPaths == null)
          selectedChildSignalPaths = new ArrayList<>(2);
        if (!selectedChildSignalPaths.contains(path))
          selectedChildSignalPaths.add(path);
      }
    }
  }

  /**
   * 
   * @return the host if {@link #getType()} is set to {@link SignalpathType#HOSTONLY HOSTONLY}
   * or {@link SignalpathType#SUM SUM}, otherwise the first selected child signalpath,
   * or <code>null</code> if there is none.
   */
  public SignalPath getSelectedSignalpath() {
    SignalPath signalPath = null;
    // SUM and HOSTONLY report the host, the other types the first selected child.
    if (!type.equals(SignalpathType.SUM) && !type.equals(SignalpathType.HOSTONLY)) {
      if (getSelectedChildSignalPaths() != null && !getSelectedChildSignalPaths().isEmpty())
        signalPath = getSelectedChildSignalPaths().get(0);
    } else
      signalPath = getHost();
    return signalPath;
  }

}
