package de.daldavik.infocable.modules.signalpath.selection.model;

/**
 * The selection types; the constants are compared with equals, and getParsed adds a text suffix
 * only for the types other than NORMAL and UNDEFINED.
 */
public enum SignalpathType {
  /**
   * It is not decided yet how the object belongs to a signalpath;
   * {@link SelectedSignalPathObject#normalize()} turns it into {@link #NORMAL}.
   */
  UNDEFINED,
  /**
   * The object is not bound to a signalpath; no host is kept.
   */
  NORMAL,
  /**
   * The host signalpath together with its selected children applies.
   */
  SUM,
  /**
   * Exactly one selected child signalpath applies.
   */
  SINGLE,
  /**
   * Only the host signalpath applies.
   */
  HOSTONLY;

}
