/*
 * Models one DXF insertion reference: its placement (origin, angle, scale, insertion base), its
 * layers, its locality and a tree of child references. A child linked by setParentDxfReference
 * copies the parent's effective origin, angle and scale. It also gets its own ChildTransForm,
 * which then carries the child-specific scale, translation and rotation. getVirtualOrigin and
 * getTotalScale combine these stored values into the effective placement. Identity is by drId
 * alone.
 */
package de.daldavik.infocable.geom.oda.model.object.dxf;

import de.daldavik.infocable.model.infrastructure.Locality;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;

/**
 * In DxfReference wird eine DXF-Einfuegungsreferenz behandelt.
 *
 * getOrigin liefert den Basispunkt der Einfuegung. Neben dem Basispunkt
 * definieren angle und scale die Einfuegung. Optional wird zum Basispunkt ein
 * virtueller Nullpunkt des Standorts verwendet (getVirtualOrigin), sofern
 * keine uebergeordnete Referenz vorhanden ist.
 */
public class DxfReference extends OdaReferenceTempTransform {

    private String drName;
    private String operatorDatabaseFileName;
    private String logName;
    private long drId;
    private Locality locality;
    private String proj_verzeich;
    /**
     * Changed in place by setTransform, translate and copyParentTransForm. setOrigin instead
     * replaces it with the caller's own object.
     */
    private Point3d origin = new Point3d();
    private Point3d insbase = new Point3d();
    private double angle = 0d;
    /**
     * Stays 0 until a transform or a parent is set.
     */
    private double scale = 0d;
    private DxfReference parentDxfReference = null;
    private List<DxfRefLayername> dxfRefLayernames = new ArrayList<>(1);
    /**
     * Null until setParentDxfReference or copyChildTransform provides one, and the child setters
     * need it to be present.
     */
    private ChildTransForm childTransForm = null;
    private final List<DxfReference> childOdaDxfReferences = new ArrayList<>(2);
    private String parrentFilePathName = null;

    private boolean busy;

    public DxfReference(long drId, String name, String logName, Locality locality) {
        super.setVisible(true);
        this.drId = drId;
        this.locality = locality;
        this.logName = logName;
        this.drName = name;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void addChild(DxfReference subReference) {
        // Duplicates are judged by drId through equals.
        if (!this.childOdaDxfReferences.contains(subReference)) {
            this.childOdaDxfReferences.add(subReference);
        }
    }

    public List<DxfReference> getChildOdaDxfReferences() {
        // Returns the live list, so callers can change the children directly.
        return this.childOdaDxfReferences;
    }

    public void setOperatorDatabaseFileName(String operatorDatabaseFileName) {
        this.operatorDatabaseFileName = operatorDatabaseFileName;
    }

    public String getOperatorDatabaseFileName() {
        return this.operatorDatabaseFileName;
    }

    public void setDxfRefLayernames(List<DxfRefLayername> listOfLayers) {
        // A null list is replaced by an empty one, so the getter never returns null.
        this.dxfRefLayernames = Optional.ofNullable(listOfLayers).orElseGet(() -> new ArrayList<>(2));
    }

    public List<DxfRefLayername> getDxfRefLayernames() {
        return this.dxfRefLayernames;
    }

    public boolean hasParentDxfReference() {
        return Objects.nonNull(this.parentDxfReference);
    }

    public void setParentDxfReference(DxfReference parentDxfReference) {
        // Order matters here. The parent must be stored before copyParentTransForm reads it, and
        // the fresh ChildTransForm discards any earlier child transform. The parent must not be
        // null.
        this.parentDxfReference = parentDxfReference;
        copyParentTransForm();
        this.childTransForm = new ChildTransForm();
    }

    private void copyParentTransForm() {
        // Copies the values into the existing origin object, so the child does not take over the
        // parent's point. If the parent has no parent of its own, its virtual origin already has
        // its locality's virtual null removed.
        origin.set(parentDxfReference.getVirtualOrigin().getX(), parentDxfReference.getVirtualOrigin().getY(), parentDxfReference.getVirtualOrigin().getZ());
        angle = parentDxfReference.getAngle();
        scale = parentDxfReference.getScale();
    }

    public DxfReference getParentDxfReference() {
        return this.parentDxfReference;
    }

    public Point3d getVirtualOrigin() {
        // The locality must be set before this is called.
        Optional<Tuple2d> optionalVirtualNull = this.getLocality().getOdaVirtualNull();
        // Only top-level references are shifted, because a child's origin already holds the
        // parent's virtual origin.
        if (optionalVirtualNull.isPresent() && !hasParentDxfReference()) {
            Point2d virtualNull = new Point2d(optionalVirtualNull.get());
            // Example: origin (100, 50, 3) with virtual null (40, 20) gives (60, 30, 3); Z is
            // kept.
            Point3d translatedOrigin = new Point3d(origin.getX() - virtualNull.getX(), origin.getY() - virtualNull.getY(), origin.getZ());
            return translatedOrigin;
        }
        // Returns the stored object itself, so in-place changes to it alter this reference.
        return this.origin;
    }

    public Point3d getOrigin() {
        return this.origin;
    }

    public void setTransform(double x, double y, double z, double angle, double scale) {
        // Sets the origin in place and, unlike setAngle and rotate, leaves the angle unnormalized.
        this.origin.set(x, y, z);
        this.angle = angle;
        this.scale = scale;
    }

    public void translate(Point3d translation) {
        // Changes the stored origin; the virtual origin moves by the same amount.
        this.origin.add(translation);
    }

    public String getDrName() {
        return drName;
    }

    public void setDrName(String drName) {
        this.drName = drName;
    }

    public void setDrId(long drId) {
        this.drId = drId;
    }

    public long getDrId() {
        return drId;
    }

    public void setOrigin(Point3d origin) {
        // Stores the given object itself, so later in-place changes by either side affect both.
        this.origin = origin;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        adjustAngle();
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public long getCpfId() {
        // 0 stands for no locality.
        return Optional.ofNullable(getLocality()).map(Locality::getCpfId).orElse(0L);
    }

    public long getEtgId() {
        return Optional.ofNullable(getLocality()).map(Locality::getEtgId).orElse(0L);
    }

    public Locality getLocality() {
        return locality;
    }

    public void setLocality(Locality newLocality) {
        // An equal locality does not replace the current one, so the instance stored first is
        // kept.
        if (!Objects.equals(locality, newLocality)) {
            this.locality = newLocality;
        }
    }

    public void setChildTranslation(Point3d odaTranslation) {
        // Requires a child transform; see childTransForm.
        childTransForm.setOdaTranslation(odaTranslation);
    }

    public Point3d getChildTranslation() {
        if (childTransForm != null) {
            return childTransForm.getOdaTranslation();
        }
        return new Point3d(0, 0, 0);
    }

    public void setProjVerzeich(String proj_verzeich) {
        this.proj_verzeich = proj_verzeich;
    }

    public String getProj_verzeich() {
        return proj_verzeich;
    }

    public void setProj_verzeich(String proj_verzeich) {
        this.proj_verzeich = proj_verzeich;
    }

    public void setChildReferenceScalePoint(Point3d childReferenceScalePoint) {
        this.childTransForm.setChildReferenceScalePoint(childReferenceScalePoint);
    }

    /**
     * @return Gesamtskalierung; bei Kindreferenzen wird die Skalierung der
     * Kindreferenz in X und Y mit scale multipliziert, Z wird uebernommen
     */
    public Point3d getTotalScale() {
        if (Objects.nonNull(this.childTransForm) && hasParentDxfReference()) {
            Point3d childScale = this.childTransForm.getChildReferenceScalePoint();
            // Example: child scale (2, 3, 1) with scale 0.5 gives (1, 1.5, 1).
            return new Point3d(childScale.getX() * this.scale, childScale.getY() * this.scale, childScale.getZ());
        }
        // Top-level references scale X and Y uniformly and keep Z at 1.
        return new Point3d(this.scale, this.scale, 1d);
    }

    void rotate(double rotation) {
        this.angle += rotation;
        adjustAngle();
    }

    private void adjustAngle() {
        // Only angles beyond ±360 are reduced, so exactly 360 or -360 stays as it is. With teiler
        // = ceil(angle/360), 400 becomes 400 − 720 = −320 and −725 becomes −725 + 720 = −5. Every
        // reduced angle lands in (−360, 0].
        if (this.angle > 360 | angle < -360) {
            int teiler = (int) Math.ceil(this.angle / 360);
            this.angle = angle - (360 * teiler);
        }
    }

    public void setChildRotation(double odaRotation) {
        childTransForm.setOdaRotation(odaRotation);
    }

    public double getChildRotation() {
        if (childTransForm != null) {
            return childTransForm.getOdaRotation();
        }
        return 0d;
    }

    public void setParrentFilePathName(String parrentFilePathName) {
        this.parrentFilePathName = parrentFilePathName;
    }

    public String getParrentFilePathName() {
        return parrentFilePathName;
    }

    public void copyChildTransform(DxfReference targetReference) {
        // The source must have a child transform. The copy is shallow and shares its point objects
        // with the target.
        targetReference.setChildTransform(childTransForm.copy());
    }

    private void setChildTransform(ChildTransForm copy) {
        this.childTransForm = copy;
    }

    public Point3d getInsbase() {
        return insbase;
    }

    public void setInsbase(Point3d insbase) {
        this.insbase = insbase;
    }

    public boolean hasInsBase() {
        // Z is ignored: an insertion base counts as set only when X or Y is non-zero.
        if (insbase.getX() == 0.0 && insbase.getY() == 0.0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Identity is the id alone, so two references with the same drId are equal whatever their
        // placement, and addChild relies on this.
        return this.drId == ((DxfReference) obj).drId;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds the 64-bit id into the hash by an XOR of its high and low halves.
        hash = 19 * hash + (int) (this.drId ^ (this.drId >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        // The name part is left out when no name is set.
        return getClass().getSimpleName() + " [DR_ID=" + drId + (Objects.nonNull(drName) ? ", name=" + drName : "") + "]";
    }
}
