package de.daldavik.infocable.modules.connections.disconnect.model;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;

import java.awt.image.BufferedImage;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Erweitert den DefaultMutableTreeNode des Baumes bei Disconnect */
public class DcNode extends DefaultMutableTreeNode
{
  /**
   * Fixed serial id keeps serialized tree nodes readable as long as the fields stay compatible.
   */
  private static final long serialVersionUID = 5430794000735617796L;

  /** Struktur-Enums für die Ebene einer Position */
  public enum DcNodeType
  {
    /**
     * The string passed to each constant always equals the constant's own name, so getName returns
     * the same text as name().
     */
    ROOT("ROOT"), INSTANCE("INSTANCE"), PORTLAGE("PORTLAGE"), POI("POI"), // der Knoten stellt POIs dar
    KHEAD("KHEAD"), KABEL("KABEL"), // beides Ebenen die Kabel ohne POIs darstellen
    KKHEAD("KKHEAD"), KKABEL("KKABEL"), // beides Ebenen die Kabel ohne POIs darstellen (MCABLES)
    WIRE("WIRE");

    /** sprechender Name des Strukturenums */
    private String name;

    private DcNodeType(String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return this.name;
    }

  }

  /** angezeigter Inhalt */
  private String label;
  /** Strukturebene */
  private DcNodeType type;
  /** Klickfähigkeit des Knoten */
  private boolean enabled = true;
  /** dargestelltes Netzobjekt */
  private NetObject netObject = null;
  /** Portlage, die der Knoten darstellt */
  private Location location = null;
  /** Icon cache */
  private Icon icon = null;

  /**
   * Konstruktor mit dem Inhalt als String
   *
   * @param label
   *          angezeigter Inhalt
   * @param type
   *          Strukturebene
   */
  public DcNode(String label, DcNodeType type)
  {
    // No net object, so equals falls back to identity for such nodes and getIcon must not reach
    // the INSTANCE/KABEL branch with them.
    this(null, label, type);
  }

  public DcNode(NetObject obj, DcNodeType type)
  {
    // Reads obj.getName() at once, so obj must not be null here; use the String constructor for
    // label-only nodes.
    this(obj, obj.getName(), type, true);
  }

  public DcNode(NetObject obj, DcNodeType type, boolean enabled)
  {
    this(obj, obj.getName(), type, enabled);
  }

  public DcNode(NetObject obj, String label, DcNodeType type)
  {
    this(obj, label, type, true);
  }

  public DcNode(NetObject obj, String label, DcNodeType type, boolean enabled)
  {
    super();
    this.netObject = obj;
    this.label = label;
    this.type = type;
    this.enabled = enabled;
  }

  public Location getLocation()
  {
    return location;
  }

  public void setLocation(Location location)
  {
    this.location = location;
  }

  public NetObject getNetObject()
  {
    return netObject;
  }

  public String toString()
  {
    // Null label renders as an empty string so the tree and the comparator never see null.
    return label == null ? "" : label;
  }

  /**
   * Gibt einen Text für den Baum zurück. Es ergibt sich eine vereinfachte Hierarchie für den JTree
   *
   * @return Inhalt des DcNode
   */
  public String getLabel()
  {
    String val = toString();
    // Returns a new String instance each call; the content equals toString().
    return new String(val);
  }

  /** Strukturebene */
  public DcNodeType getType()
  {
    return this.type;
  }

  /** Icon holen */
  public synchronized Icon getIcon()
  {
    // Icon is built once and cached; later changes to type or location do not refresh it. The
    // method is synchronized so concurrent first calls build it only once.
    if (icon == null)
    {
      ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
      if (DcNodeType.POI.equals(type) && netObject instanceof PortInstance)
      {
        icon = connSupp.getIcon(((PortInstance) netObject).getPortOccupy(), ImgSize.SMALL.getSize());
      }
      else if (DcNodeType.PORTLAGE.equals(type) && location != null)
      {
        icon = connSupp.getIcon(location, ImgSize.SMALL.getSize());
      }
      else if (DcNodeType.INSTANCE.equals(type) || DcNodeType.KABEL.equals(type))
      {
        // Casts without a check: INSTANCE and KABEL nodes must carry an Instance, otherwise this
        // throws.
        icon = connSupp.getIcon(((Instance) getNetObject()).getCatalogObject().getStructure(), ImgSize.SMALL.getSize());
      }
      else
      {
        if (type != null)
        {
          icon = connSupp.getIcon(type, ImgSize.SMALL.getSize());
        }
        else
        {
          // Untyped nodes get a blank 5x5 placeholder so renderers always receive a non-null icon.
          icon = new ImageIcon(new BufferedImage(5, 5, BufferedImage.TYPE_BYTE_INDEXED));
        }
      }
    }
    return icon;
  }

  /** Klickfähigkeit des Knoten */
  public boolean isEnabled()
  {
    return enabled;
  }

  /** Klickfähigkeit des Knoten */
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public TreePath getTreePath()
  {
    DefaultMutableTreeNode node = this;
    TreeNode[] nodes = node.getPath();
    TreePath path = null;
    if (nodes != null)
    {
      path = new TreePath(nodes);
    }
    return path;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity first; otherwise nodes of the same type are equal when their net objects share an
    // id. hashCode is overridden to match.
    boolean bRet = super.equals(obj);
    if (!bRet)
    {
      if (obj instanceof DcNode)
      {
        final DcNode other = (DcNode) obj;
        // Throws if this node has no type.
        if (this.getType().equals(other.getType()))
        {
          if (getNetObject() != null && other.getNetObject() != null)
          {
            bRet = (getNetObject().getId() == other.getNetObject().getId());
          }
        }
      }
    }
    return bRet;
  }

  @Override
  public int hashCode()
  {
    if (getNetObject() != null)
    {
      return Objects.hash(type, getNetObject().getId());
    }
    return super.hashCode();
  }

}
