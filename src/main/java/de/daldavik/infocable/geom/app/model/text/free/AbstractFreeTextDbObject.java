/*
 * Holds the stored properties of a text placed in a scene: id, cpf id, label, position, rotation,
 * alignment, height, display flags, colour, weight and font type, on top of the text object handed
 * to AbstractTextDbObject. The constructor turns the incoming quaternion into one axis-angle,
 * whose angle is then read and written in degrees. Several setters report through their boolean
 * result whether the value actually changed. A label of "INSTANZ" marks an instance text, which
 * affects both visibility and the structure options returned per scene type, while subclasses
 * decide where the text content comes from.
 */
package de.daldavik.infocable.geom.app.model.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.AbstractTextDbObject;
import de.daldavik.infocable.geom.app.model.text.CompfileTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

public abstract class AbstractFreeTextDbObject extends AbstractTextDbObject implements CompfileTextDbObject {

    public static final String INSTANCE_TXT_LABEL
            = "INSTANZ";
    private long txtId;
    private final long cpfId;
    private String txtLabel;
    private Point3d translationMM;
    /**
     * Final, so rotation changes go through setAngle, which replaces only the angle and keeps the
     * axis derived in the constructor.
     */
    private final AxisAngle4d axisAngle4d;
    private int txtAbsetzpunkt;
    private double txtHoehe;
    private boolean txtAnzeigen;
    private boolean txtFreitextan;
    private Color txtColor;
    private final SceneType sceneType;
    private int txtWeight;
    private int txtFontType;


    /**
     * The scale goes straight to the inherited setScale, and the rotation is kept only as the
     * axis-angle computed from quat4d, not as the quaternion itself.
     */
    AbstractFreeTextDbObject(TextNetObject textNetObject,
                             long txtId,
                             long cpfId,
                             String txtLabel,
                             Point3d translationMM,
                             Quat4d quat4d,
                             int txtAbsetzpunkt,
                             double txtHoehe,
                             boolean txtAnzeigen,
                             boolean txtFreitextan,
                             double txtSkalierung,
                             Color txtColor,
                             SceneType sceneType,
                             int txtWeight,
                             int txtFontType) {
        super(textNetObject);
        setTxtId(txtId);
        this.cpfId = cpfId;
        setTxtLabel(txtLabel);
        setTranslation(translationMM);
        this.axisAngle4d = getAxisAngle4d(quat4d);
        setTxtAbsetzpunkt(txtAbsetzpunkt);
        setTxtHeight(txtHoehe);
        setTxtAnzeigen(txtAnzeigen);
        setTxtFreitextan(txtFreitextan);
        super.setScale(txtSkalierung);
        setTxtColor(txtColor);
        this.sceneType = sceneType;
        setTxtWeight(txtWeight);
        setTxtFontType(txtFontType);
    }

    /**
     * @param quat4d Ausrichtung
     * @return Winkel.
     */
    public static AxisAngle4d getAxisAngle4d(Quat4d quat4d) {
        Matrix4d matrix4d = new Matrix4d();
        AxisAngle4d axisAngle4d = new AxisAngle4d();
        matrix4d.set(quat4d);
        axisAngle4d.set(matrix4d);

        // The angle vecmath derives from a matrix lies between 0 and pi, so for negative z a
        // result of 30 degrees (0.5236 rad) becomes 5.7596 rad, read back as 330 degrees, the
        // value FreeTextAngle lists for Minus30; only the angle changes, the axis stays.
        if (quat4d.getZ() < 0) { // negatives z: Winkel auf 2*PI spiegeln
            axisAngle4d.setAngle(2 * Math.PI - axisAngle4d.getAngle());
        }
        return axisAngle4d;
    }

    /**
     * True when any given scene type is the one fixed at construction, compared by identity; an
     * empty argument list gives false.
     */
    @Override
    public boolean isSceneType(SceneType... sceneTypes) {
        return Stream.of(sceneTypes)
                .anyMatch(s -> s == this.sceneType);
    }

    @Override
    public long getId() {
        return txtId;
    }

    @Override
    public long getCpfId() {
        return cpfId;
    }

    public void setTxtId(long txtId) {
        this.txtId = txtId;
    }

    /**
     * A null label makes the text a non-instance text rather than failing.
     */
    public boolean isInstanceText() {
        return Objects.equals(getTxtLabel(), "INSTANZ");
    }

    public String getTxtLabel() {
        return txtLabel;
    }

    public void setTxtLabel(String txtLabel) {
        this.txtLabel = txtLabel;
    }

    /**
     * Returns true only when the new point differs by Point3d value equality, so callers can skip
     * redundant updates; the given point itself is kept, not a copy.
     */
    public boolean setTranslation(Point3d newTranslationMM) {
        if (!Objects.equals(this.translationMM, newTranslationMM)) {
            this.translationMM = newTranslationMM;
            return true;
        }
        return false;
    }

    @Override
    public Point3d getTranslation() {
        return translationMM;
    }

    /**
     * Compares the converted radians exactly with the stored angle: setAngle(90) stores pi/2, and
     * a second setAngle(90) returns false.
     */
    public boolean setAngle(double newAngleDegress) {
        double radians = Math.toRadians(newAngleDegress);
        if (axisAngle4d.getAngle() != radians) {
            axisAngle4d.setAngle(radians);
            return true;
        }
        return false;
    }

    @Override
    public double getAngle() {
        return Math.toDegrees(getRadians());
    }

    public double getRadians() {
        return axisAngle4d.getAngle();
    }

    @Deprecated
    public Quat4d getQuat4d() {
        Quat4d quat4d = new Quat4d();
        quat4d.set(axisAngle4d);
        return quat4d;
    }

    /**
     * Uses the current degrees, so an angle stored through setAngle(-30) matches no constant
     * (Minus30 is listed as 330) and yields Null.
     */
    public FreeTextAngle getFreeTextAngle() {
        return FreeTextAngle.getFreeTextAngle(getAngle());
    }

    /**
     * Delegates to getAlignment, so an override of getAlignment also changes this value.
     */
    public int getTxtAbsetzpunkt() {
        return getAlignment();
    }

    @Override
    public int getAlignment() {
        return this.txtAbsetzpunkt;
    }

    public void setTxtAbsetzpunkt(int txtAbsetzpunkt) {
        this.txtAbsetzpunkt = txtAbsetzpunkt;
    }

    @Override
    public double getTxtHeight() {
        return txtHoehe;
    }

    /**
     * Objects.equals boxes both doubles, so 0.0 and -0.0 count as different and NaN as equal to
     * NaN.
     */
    public boolean setTxtHeight(double txtHoehe) {
        if (!Objects.equals(this.txtHoehe, txtHoehe)) {
            this.txtHoehe = txtHoehe;
            return true;
        }
        return false;
    }

    /**
     * Display must be switched on and the text must be an instance text or have its free text flag
     * set; only then does the interface's default check decide.
     */
    @Override
    public boolean isVisible(TextSymbol textSymbol) {
        if (isTxtAnzeigen() && (isInstanceText() || isTxtFreitextan())) {
            return CompfileTextDbObject.super.isVisible(textSymbol);
        }
        return false;
    }

    public boolean isTxtAnzeigen() {
        return txtAnzeigen;
    }

    public void setTxtAnzeigen(boolean txtAnzeigen) {
        this.txtAnzeigen = txtAnzeigen;
    }

    public boolean isTxtFreitextan() {
        return txtFreitextan;
    }

    public void setTxtFreitextan(boolean txtFreitextan) {
        this.txtFreitextan = txtFreitextan;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public boolean setTxtColor(Color txtColor) {
        if (!Objects.equals(this.txtColor, txtColor)) {
            this.txtColor = txtColor;
            return true;
        }
        return false;
    }

    public int getTxtWeight() {
        return txtWeight;
    }

    public void setTxtWeight(int txtWeight) {
        this.txtWeight = txtWeight;
    }

    public int getTxtFontType() {
        return txtFontType;
    }

    public void setTxtFontType(int txtFontType) {
        this.txtFontType = txtFontType;
    }

    /**
     * Net, Schacht and Rack each get their own free-text option, plus the matching instance-text
     * option for instance texts; every other scene type gets the shared empty collection.
     */
    @Override
    public Collection<StructureVisibility> getStructureTextOptionVisibilities(SceneType sceneType) {
        if (sceneType == SceneType.Net) {
            return getNetFreeTextStructureVisibility();
        }
        if (sceneType == SceneType.Schacht) {
            return getFrontFreeTextStructureVisibility();
        }
        if (sceneType == SceneType.Rack) {
            return getRackFreeTextStructureVisibility();
        }
        return StructureVisibility.EMPTY_COLLECTION;
    }

    /**
     * Adds to the collection getStructureVisibilities returns, so that collection must accept
     * additions; the Front and Rack variants below follow the same pattern.
     */
    private Collection<StructureVisibility> getNetFreeTextStructureVisibility() {
        Collection<StructureVisibility> visibilities = getStructureVisibilities(NetFreeTextStructureVisibility.getInstance());
        if (isInstanceText()) {
            visibilities.add(NetInstanceTextStructureVisibility.getInstance());
        }
        return visibilities;
    }

    private Collection<StructureVisibility> getFrontFreeTextStructureVisibility() {
        Collection<StructureVisibility> visibilities = getStructureVisibilities(FrontFreeTextStructureVisibility.getInstance());
        if (isInstanceText()) {
            visibilities.add(FrontInstanceTextStructureVisibility.getInstance());
        }
        return visibilities;
    }

    private Collection<StructureVisibility> getRackFreeTextStructureVisibility() {
        Collection<StructureVisibility> visibilities = getStructureVisibilities(RackFreeTextStructureVisibility.getInstance());
        if (isInstanceText()) {
            visibilities.add(RackInstanceTextStructureVisibility.getInstance());
        }
        return visibilities;
    }

}
