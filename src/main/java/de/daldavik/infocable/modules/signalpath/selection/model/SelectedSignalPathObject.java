package de.daldavik.infocable.modules.signalpath.selection.model;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.schema.SchemaUtil;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;

import java.util.ResourceBundle;

/**
 * Encapsulates one object together with the signalpath selection it appears in.
 */
public class SelectedSignalPathObject {

  /**
   * The bundle is looked up next to SelectedSignalPathObjectMethods, not next to this class, so
   * its keys must live in that package's resource file.
   */
  protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SelectedSignalPathObjectMethods.class.getName()) + "/resource");

  private NetObject object;
  private String[] parsed;

  private SignalpathSelection signalpaths;

  /**
   * @param object a {@link NetObject}, or an object that supplies one
   */
  public SelectedSignalPathObject(final Object object) {
    this(object, new SignalpathSelection());
  }

  public SelectedSignalPathObject(final Object object, final SignalpathSelection signalpaths) {
    // Pins and instance suppliers are unwrapped here, so equality and hashing always work on the
    // underlying NetObject.
    this.object = getObject(object);
    if (this.object == null)
      throw new IllegalArgumentException("Selected object is invalid!");
    this.signalpaths = signalpaths;
  }

  public String[] getParsed() {
    // The text is computed once and cached; later changes to the selection or its type do not
    // refresh it unless setParsed resets it.
    if (parsed == null) {
      final String[] st = SchemaUtil.parseObject(getObject());
      String add = "";
      final SignalpathType ctype = this.signalpaths.getType();
      // NORMAL and UNDEFINED add no suffix, so the plain parse result is kept unchanged.
      if (!ctype.equals(SignalpathType.NORMAL)) {
        SignalPath swg; // a single "specific" signalpath if specified for singleton nets
        // When the selected object is itself a SignalPath, the selection's own path is ignored and
        // the plain resource text is used.
        if (this.getObject() instanceof SignalPath)
          swg = null; // SignalPath itself is selected.
        else
          swg = this.signalpaths.getSelectedSignalpath();
        switch (ctype) {
          case SINGLE:
            add = swg == null ? RESOURCE.getString("3ba350c7-80b0-4dc8-8ffe-93fc29cccab8")
                : String.format(RESOURCE.getString("3c95793f-60c0-425f-b9ff-e145c0c1eebd"), swg.getName());
            break;
          case SUM:
            // "All" means every child of the host is selected; a null child list counts as not
            // all. This needs a host, since getHost is dereferenced for SUM.
            final boolean all = (this.signalpaths.getSelectedChildSignalPaths() != null) && this.signalpaths.getSelectedChildSignalPaths().size() == this.signalpaths.getHost().getChildCount();
            if (!all)
              add = swg == null ? RESOURCE.getString("c49624d4-a95a-4bdc-9b06-b9bb4b487fce")
                  : String.format(RESOURCE.getString("7c3af2a8-b58c-4146-a102-9838da06f926"), this.signalpaths.getHost().getName());
            else
              add = swg == null ? RESOURCE.getString("5cfae68e-8d36-479c-a484-8d14721b2304")
                  : String.format(RESOURCE.getString("3b254b9b-adf7-4fb9-a16e-2effda429149"), this.signalpaths.getHost().getName());
            break;
          case HOSTONLY:
            add = swg == null ? RESOURCE.getString("e2630284-2e99-41ef-97e7-8e6fa64451a3")
                : String.format(RESOURCE.getString("2913456e-60ca-48d4-a4fe-ea60176f0280"), this.signalpaths.getHost().getName());
        }
      }
      // With a suffix the first two parts are merged into a label ending in ":" and the suffix
      // becomes the second part, so the parse result needs at least two entries.
      if (add.length() > 0) {
        st[0] = st[0] + " " + st[1] + ":";
        st[1] = " " + add;
      }
      parsed = st;
    }
    return parsed;
  }

  /**
   * @return the signalpaths
   */
  public SignalpathSelection getSignalpaths() {
    return this.signalpaths;
  }

  /**
   * @param signalpaths the signalpaths to set
   */
  public void setSignalpaths(final SignalpathSelection signalpaths) {
    this.signalpaths = signalpaths;
  }

  /**
   * if the object display {@link #getParsed()} differs from the default parse
   * result, you may call this method immediately after object creation.
   * @param parsed the parsed to set
   */
  public void setParsed(final String[] parsed) {
    this.parsed = parsed;
  }

  public NetObject getObject() {
    return object;
  }

  @Override
  public int hashCode() {
    int hc = 17;
    final int fact = 31;
    hc = hc * fact + this.signalpaths.hashCode();
    // The int hash is widened to long and folded; for an int value the high half is only sign
    // bits, so this yields the hash itself or its complement.
    final long ohc = this.getObject().hashCode();
    hc = hc * fact + (int) (ohc ^ (ohc >>> 32));
    return hc;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equals = false;
    if (obj != null && obj.getClass() == this.getClass()) {
      final SelectedSignalPathObject other = (SelectedSignalPathObject) obj;
      // Two entries are equal only with equal objects and equal selections; equalObject compares
      // the object alone.
      equals = other.signalpaths.equals(this.signalpaths) && this.equalObject(other);
    }
    return equals;
  }

  /**
   * @param other
   * @return <code>true</code> if both represent the same object,
   * regardless the signalpaths, types, whatever.
   */
  public boolean equalObject(final SelectedSignalPathObject other) {
    return other.getObject().equals(this.getObject());
  }

  /**
   * Switches an {@link SignalpathType#UNDEFINED UNDEFINED} type to {@link SignalpathType#NORMAL NORMAL}.
   */
  public void normalize() {
    // Only UNDEFINED changes; setType then also drops the host and any selected children.
    if (this.signalpaths.getType().equals(SignalpathType.UNDEFINED))
      this.signalpaths.setType(SignalpathType.NORMAL);
  }

  /**
   * @param o a {@link NetObject},
   * a {@link J2DPin} that belongs to a {@link J2DPortInstance},
   * or an {@link InstanceSupplier} whose contained instance is a NetObject.
   * @return the NetObject taken from <code>o</code>, or <code>null</code> if anything else.
   */
  private NetObject getObject(final Object o) {
    NetObject netOb = null;
    if (o instanceof NetObject)
      netOb = (NetObject) o;
    else if (o instanceof J2DPin) {
      // A pin yields a NetObject only when its scene graph parent is a port instance; any other
      // parent gives null and the constructor rejects it.
      final J2DNode parent = ((J2DPin) o).getSceneGraphParent();
      if (parent instanceof J2DPortInstance)
        netOb = ((J2DPortInstance) parent).getInstance();
    } else if (o instanceof InstanceSupplier)
      if (((InstanceSupplier<?>) o).getInstance() instanceof NetObject)
        netOb = (NetObject) ((InstanceSupplier) o).getInstance();
    return netOb;
  }

}
