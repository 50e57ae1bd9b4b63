/*
 * Maps model and text classes to a display name and an icon. Each constant pairs a class with a
 * resource key; toString reads that key's text through IfcaClassResourceUtil, and getIcon asks
 * IfcaImg for the icon of the class. getIfcaModelSupport goes the other way, from a class to the
 * first constant whose class accepts it. The static helpers build a bundle key from a fixed prefix
 * plus an enum value's name or symbol, then look up its text in the same bundle.
 */
package de.daldavik.infocable.ui.util.text;

import de.daldavik.core.ui.image.ResizableIcon;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.ApSex;
import de.daldavik.infocable.model.records.LknGeoTyp;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.infocable.ui.util.text.res.IfcaClassResourceUtil;

import java.util.Arrays;
import java.util.Objects;

/**
 * Declaration order matters, because lookup returns the first assignable match. A constant whose
 * class equals an earlier constant's class is never returned by getIfcaModelSupport, for example
 * KtiBeschr after Instance or TerminalName after PortInstance.
 */
public enum IfcaModelSupport {
  PathWay(de.daldavik.infocable.model.instance.pathway.PathWay.class, "7d57dc91-9505-45a5-81ee-e5f582ed9edb"),
  Instance(de.daldavik.infocable.model.instance.Instance.class, "507dc007-f4a3-4a10-86ca-e6d252d64337"),
  KtiBeschr(de.daldavik.infocable.model.instance.Instance.class, "4f43ae2e-3021-4e7d-81c4-cd426f1c80ca"),
  KtKurzbez(de.daldavik.infocable.model.instance.Instance.class, "12c5eb64-19b8-46db-81d0-2751d14bdf21"),
  PortInstance(de.daldavik.infocable.model.instance.port.PortInstance.class, "2dc8fa6c-0e44-4ac6-8ed8-c901c9ff8b9e"),
  Pin(de.daldavik.infocable.model.catalog.Pin.class, "43792fb9-bbef-4d4d-a46c-c60892e227f5"),
  Zone(de.daldavik.infocable.model.infrastructure.zone.Zone.class, "0c4161da-1abe-436a-9744-68d52b6e0bb2"),
  Signal(de.daldavik.infocable.model.connect.SignalPath.class, "e23df2e4-e0f7-4ea0-9232-b004b8953afd"),
  Phone(PhoneInstance.class, "f37f817c-301b-4b60-8368-0e1e08483b45"),
  Wire(de.daldavik.infocable.model.instance.Wire.class, "14dc207c-15aa-4a39-aa30-800f5278bfbe"),
  Core(CoreInstance.class, "6f97189a-08a1-4c55-90d6-bbb8ff0203a6"),
  Tkn(de.daldavik.infocable.model.instance.tkn.Tkn.class, "702e01b8-5395-4d47-9797-a029d9bb3d72"),
  SlotInstance(de.daldavik.infocable.model.instance.SlotInstance.class, "80d472f1-441f-4ca4-888c-f469eae5a354"),
  Status(de.daldavik.infocable.model.status.Status.class, "f8b60503-b23e-4664-b764-a22d1002fe91"),
  InstanceText(de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject.class, "66fd9ba0-a4dd-4d75-804f-f4f3ba2032e9"),
  RuleText(de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject.class, "478fc09d-c89a-41f7-80cd-2d9bfdda221e"),
  FreeText(de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject.class, "d2a2ec8a-dbc1-4be5-a148-450f7899e901"),
  ZoneText(ZoneTextDbObject.class, "510c0d15-838d-4454-b4f1-dc4aa8d27421"),
  BksNumber(de.daldavik.infocable.model.instance.Instance.class, "57f3679a-bacb-4ef3-a727-d2c1f7d0b2d8"),
  TerminalName(de.daldavik.infocable.model.instance.port.PortInstance.class, "94989b87-73b8-4717-8bfe-177c0d7753a7"),
  PhoneName(de.daldavik.infocable.model.instance.port.PortInstance.class, "90219ac9-b0d7-4825-a112-9d89bd905fed"),
  KtiAlias(de.daldavik.infocable.model.instance.Instance.class, "8361c7f9-fa93-4aa2-93e8-79af947d656c"),
  PoiLogAd(de.daldavik.infocable.model.instance.port.PortInstance.class, "d5657b98-80f5-4be3-988f-57c94b08ad00"),
  PoiPhysAd(PortInstance.class, "935c68f4-139b-4627-82e3-dcaec18f7556"),
  /**
   * TextKti and Schrankliste share Instance.class with other constants, so they override getIcon
   * with fixed SVG paths instead of using the class-based icon.
   */
  TextKti(de.daldavik.infocable.model.instance.Instance.class, "26eeedf6-d7de-42c3-a945-1ee736ed08fd") {
    @Override
    public ResizableIcon getIcon(ImgSize imgSize) {
      return (ResizableIcon) IfcaImg.getIconByObject("label_free.svg", imgSize.getSize());
    }
  },
  Schrankliste(de.daldavik.infocable.model.instance.Instance.class, "84647efe-8acb-4f5b-91e6-ea27ad624ddd") {
    @Override
    public ResizableIcon getIcon(ImgSize imgSize) {
      return (ResizableIcon) IfcaImg.getIconByObject("catalog/schrank.svg", imgSize.getSize());
    }
  };

  private final Class<?> ifcaModelClass;
  private final String propertyResourceKey;

  IfcaModelSupport(final Class<?> modelClass, final String resourceKey) {
    this.ifcaModelClass = modelClass;
    this.propertyResourceKey = resourceKey;
  }

  /**
   * A subclass matches whichever of its supertypes is declared first. The method returns null when
   * no constant's class is the given class or a supertype of it, and a null argument fails inside
   * isAssignableFrom.
   */
  public static IfcaModelSupport getIfcaModelSupport(final Class<?> clasz) {
    return Arrays.stream(values()).filter(mc -> mc.ifcaModelClass.isAssignableFrom(clasz))
        .findFirst().orElse(null);
  }

  public Class<?> getModelClass() {
    return ifcaModelClass;
  }

  @Override
  public String toString() {
    // Each call reads the bundle again, and a key missing from the bundle makes ResourceBundle
    // throw MissingResourceException.
    return IfcaClassResourceUtil.getString(propertyResourceKey);
  }

  public ResizableIcon getIcon(ImgSize imgSize) {
    // The icon is chosen by model class, so constants that share a class, such as Instance and
    // KtKurzbez, get the same icon unless they override this method.
    return (ResizableIcon) IfcaImg.getIcon(ifcaModelClass, imgSize);
  }

  public static String getTknArtFromTkn(final Tkn tkn) {
    // The key is the prefix plus the constant's name. For TknArt.N on a node that is not an end
    // node, "2" is appended, so N resolves to two different texts depending on isEndNode.
    String key = "d6834627-3c12-46bb-8ebd-3d67c212685d" + tkn.getTknArt().name();
    if (!(tkn.isEndNode()) && tkn.getTknArt() == TknArt.N) {
      key = key + "2";
    }
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getTknArt(final TknArt tknArt) {
    // This never adds the "2" suffix, so for N it returns the text that getTknArtFromTkn uses for
    // end nodes.
    final String key = "d6834627-3c12-46bb-8ebd-3d67c212685d" + tknArt.name();
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getOpeningType(LknGeoTyp openingType) {
    final String key = "6da76af1-ee7a-4395-b26f-b6834cafdfbd" + openingType.name();
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getConditionType(final Zustand zustand) {
    final String key = "803c1a13-2a28-487c-876d-6cfad58daacc" + zustand.name();
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getGroupType(final GroupType groupType) {
    final String key = "287a48b1-a61e-4252-aaf9-0089139a16d1" + groupType.name();
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getApSex(final ApSex apSex) {
    // The key uses getSymbol() rather than name(), so bundle keys follow the symbols.
    final String key = "b5aa643b-bbbd-49a6-b910-b8b79f7d8a9f" + apSex.getSymbol();
    return IfcaClassResourceUtil.getString(key);
  }

  public static String getLocation(Location location) {
    if (location == Location.FRONT) {
      return IfcaClassResourceUtil.getString("9c0fbb00-267a-4fc8-a3ad-9463fb9c6740");
    }
    if (location == Location.BACK) {
      return IfcaClassResourceUtil.getString("1340bb62-abd8-46d8-b646-16cd02fabb23");
    }
    // Any other value, including null, is rejected; Objects.toString turns null into the message
    // "null".
    throw new IllegalArgumentException(Objects.toString(location));
  }

}
