package de.daldavik.infocable.model.instance.opening;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.math.model.Square3d;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.LknGeoTyp;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class Opening extends Instance {
  /**
   * Shared read-only empty list; adding to it throws UnsupportedOperationException.
   */
  public final static List<Opening> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>(2));
  public final static int DEFAULT_DEPTH_MM = 100;
  /**
   * Test distance in millimetres; OpeningGeom uses it to scale direction vectors and as the search
   * radius for the nearest zone segment.
   */
  public final static int BAUELM_ABST_TEST_MM = 500;
  public final static Color DEFAULT_COLOR = Color.CYAN;
  /**
   * Default line style in the default colour, with zero width and an empty dash array.
   */
  public final static LineStyle DEFAULT_LINE_STYLE = new LineStyle(
          DEFAULT_COLOR,
          0f,
          new float[]{}
  );

  private Dimension2D dimensionMM;
  /**
   * Starts at 0 degrees; the comparison in setAngle therefore skips invalidate() when the first
   * value set is also 0.
   */
  private double angle = 0d;
  private Tkn tkn2;
  private LknGeoTyp lknGeoType;

  /**
   * Erzeugt eine neue Öffnung.
   *
   * @param catalogObject Strukturdefinition dazu.
   * @param name          Name der Öffnung.
   */
  public Opening(long id, String name, CatalogObject catalogObject) {
    super(id, name, catalogObject);
  }

  /**
   * Erzeugt eine neue Öffnung.
   *
   * @param catalogObject Strukturdefinition dazu.
   * @param name          Name der Öffnung.
   * @param description   Beschreibung der Öffnung.
   */
  public Opening(long id, String name, String description, CatalogObject catalogObject) {
    super(id, name, description, catalogObject);
  }

  /**
   * Erzeugt eine Öffnung mit Abmessung, Winkel, beiden Tkn und Geometrietyp.
   * @param id
   * @param name
   * @param catalogObject
   * @param dimension
   * @param angle
   * @param tkn1
   * @param tkn2
   * @param lknGeoType
   */
  public Opening(long id, String name, CatalogObject catalogObject, Dimension2D dimension, double angle,
                 Tkn tkn1, Tkn tkn2, LknGeoTyp lknGeoType) {
    // The setters run after super(), so each change goes through the normal invalidation and
    // listener handling.
    super(id, name, catalogObject);
    setDimensionMM(dimension);
    setAngle(angle);
    setTkn1(tkn1);
    setTkn2(tkn2);
    setLknGeoType(lknGeoType);
  }

  public Square3d getSquare3dMM() {
    return OpeningGeom.getSquare3dMM(this);
  }

  public Dimension2D getDimensionMM() {
    return dimensionMM;
  }

  public void setDimensionMM(Dimension2D dimensionMM) {
    this.dimensionMM = dimensionMM;
  }

  /**
   * Liefert den Drehwinkel in Grad.
   *
   * @return Winkel in Grad.
   */
  @Override
  public double getAngle() {
    return angle;
  }

  /**
   * Setzt den Drehwinkel in Grad; bei einer Änderung wird das Objekt invalidiert.
   *
   * @param newAngle Winkel in Grad.
   */
  @Override
  public void setAngle(double newAngle) {
    // Exact double comparison: only a changed value invalidates, so setting the same angle again
    // causes no redraw.
    if (angle != newAngle) {
      angle = newAngle;
      invalidate();
    }
  }

  public Point3d getStartPointMM() {
    // Without a first Tkn location, the origin (0,0,0) is returned instead of null.
    return Optional.ofNullable(getTknLocation1())
                   .map(TknLocation::getLocation)
                   .orElseGet(Point3d::new);
  }

  public TknLocation getTknLocation1() {
    return getTknLocation(getTkn1());
  }

  public Point3d getEndPointMM() {
    // Without a second Tkn location, the origin (0,0,0) is returned instead of null.
    return Optional.ofNullable(getTknLocation2())
                   .map(TknLocation::getLocation)
                   .orElseGet(Point3d::new);
  }

  public TknLocation getTknLocation2() {
    return getTknLocation(getTkn2());
  }

  public TknLocation getTknLocation() {
    return getTknLocation(getTkn());
  }

  /**
   * Liefert die erste Location des Tkn, ansonsten null.
   *
   * @param tkn Tkn oder null.
   * @return erste Location oder null.
   */
  private TknLocation getTknLocation(Tkn tkn) {
    // Returns null when the Tkn is null or has no locations.
    return Optional.ofNullable(tkn)
                   .map(t -> t.getTknLocations()
                              .stream()
                              .findFirst()
                              .orElse(null))
                   .orElse(null);
  }

  /**
   * Tkn1 is the base class's Tkn, so getTkn1() and getTkn() always return the same object.
   */
  public Tkn getTkn1() {
    return getTkn();
  }

  public void setTkn1(Tkn tkn1) {
    setTkn(tkn1);
  }

  public void setTkn2(Tkn newTkn2) {
    // The order matters: deregister from the old Tkn before replacing it, then register with the
    // new one, so only the current Tkn2 invalidates this opening.
    if (!Objects.equals(this.getTkn2(), newTkn2)) {
      Optional.ofNullable(this.getTkn2())
              .ifPresent(t -> t.removeInvalidatable(this));
      tkn2 = newTkn2;
      Optional.ofNullable(this.getTkn2())
              .ifPresent(t -> t.addInvalidatable(this));
    }
  }

  public Tkn getTkn2() {
    return tkn2;
  }

  public LknGeoTyp getLknGeoType() {
    return lknGeoType;
  }

  public void setLknGeoType(LknGeoTyp lknGeoType) {
    this.lknGeoType = lknGeoType;
  }

  @Override
  public boolean addChildInstance(InstanceChildInstance instanceChildInstance) {
    // The back-reference on a DoWi is set only when the base class really added the child, which
    // avoids stale links on duplicates.
    boolean added = super.addChildInstance(instanceChildInstance);
    if (added) {
      if (instanceChildInstance.getInstallation() instanceof DoWi)
        ((DoWi) instanceChildInstance.getInstallation()).setOpening(this);
    }
    return added;
  }

  @Override
  public boolean removeChildInstance(InstanceChildInstance instanceChildInstance) {
    // The DoWi back-reference is cleared only when the child was really removed.
    boolean removed = super.removeChildInstance(instanceChildInstance);
    if (removed) {
      if (instanceChildInstance.getInstallation() instanceof DoWi)
        ((DoWi) instanceChildInstance.getInstallation()).setOpening(null);
    }
    return removed;
  }
}
