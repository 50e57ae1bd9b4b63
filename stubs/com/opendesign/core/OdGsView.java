// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import java.util.ArrayList;
import java.util.List;

/**
 * A parallel view: camera position, target, up vector and field size, with the matrices from
 * world to eye, eye to normalized (-1..1) and normalized to device coordinates. Eye coordinates
 * are world units in the view plane, measured from the target along the view's x and up axes;
 * device coordinates are the pixels of the device rectangle. The field is widened to the
 * device's aspect ratio.
 */
public class OdGsView extends OdRxObject {

    private final OdGsDevice device;
    private OdGePoint3d position = new OdGePoint3d(0.0, 0.0, 1.0);
    private OdGePoint3d target = new OdGePoint3d();
    private OdGeVector3d upVector = OdGeVector3d.getKYAxis();
    private double fieldWidth = 1.0;
    private double fieldHeight = 1.0;
    private boolean borderVisible = true;
    private long borderColor;
    private int borderWidth = 1;
    private OdDbBlockTableRecord root;
    private final List<OdRxObject> transients = new ArrayList<>();

    protected OdGsView(OdGsDevice device) {
        this.device = device;
    }

    public OdGsDevice device() {
        return device;
    }

    /**
     * Adds a drawable: a block table record becomes the space this view shows, any other
     * drawable is shown as a transient one.
     */
    public void add(OdRxObject drawable, OdGsModel model) {
        // The model is ignored here, while in the kernel it holds the drawable's cached graphics.
        if (drawable instanceof OdDbBlockTableRecord) {
            root = (OdDbBlockTableRecord) drawable;
        } else if (drawable != null && !transients.contains(drawable)) {
            transients.add(drawable);
        }
    }

    public boolean erase(OdRxObject drawable) {
        if (drawable == root) {
            root = null;
            return true;
        }
        return transients.remove(drawable);
    }

    public void setView(OdGePoint3d position, OdGePoint3d target, OdGeVector3d upVector, double fieldWidth,
            double fieldHeight) {
        this.position = new OdGePoint3d(position);
        this.target = new OdGePoint3d(target);
        this.upVector = new OdGeVector3d(upVector.getX(), upVector.getY(), upVector.getZ());
        setField(fieldWidth, fieldHeight);
    }

    public OdGePoint3d position() {
        return new OdGePoint3d(position);
    }

    public OdGePoint3d target() {
        return new OdGePoint3d(target);
    }

    public OdGeVector3d upVector() {
        return axes()[1];
    }

    public double fieldWidth() {
        return field()[0];
    }

    public double fieldHeight() {
        return field()[1];
    }

    public void setViewportBorderVisibility(boolean visible) {
        this.borderVisible = visible;
    }

    public boolean isViewportBorderVisible() {
        return borderVisible;
    }

    public void setViewportBorderProperties(long color, int width) {
        this.borderColor = color;
        this.borderWidth = width;
    }

    public long viewportBorderColor() {
        return borderColor;
    }

    public int viewportBorderWidth() {
        return borderWidth;
    }

    /** Divides the field by the factor: a factor above 1 zooms in. */
    public void zoom(double factor) {
        if (factor > 0.0) {
            setField(fieldWidth / factor, fieldHeight / factor);
        }
    }

    /** Moves camera and target by the given eye-coordinate offsets. */
    public void dolly(double x, double y, double z) {
        OdGeVector3d[] axes = axes();
        OdGeVector3d shift = axes[0].multiply(x).add(axes[1].multiply(y)).add(axes[2].multiply(z));
        position = position.add(shift);
        target = target.add(shift);
    }

    /** Shows the window between two corners given in device coordinates (as the screen gives them). */
    public void zoomWindow(OdGePoint2d lowerLeft, OdGePoint2d upperRight) {
        OdGeMatrix3d deviceToEye = screenMatrix().postMultBy(projectionMatrix()).inverse();
        OdGePoint3d a = new OdGePoint3d(lowerLeft.getX(), lowerLeft.getY(), 0.0).transformBy(deviceToEye);
        OdGePoint3d b = new OdGePoint3d(upperRight.getX(), upperRight.getY(), 0.0).transformBy(deviceToEye);
        dolly((a.getX() + b.getX()) / 2.0, (a.getY() + b.getY()) / 2.0, 0.0);
        setField(Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
    }

    /** Shows the world box between the two points. */
    public void zoomExtents(OdGePoint3d minPoint, OdGePoint3d maxPoint) {
        OdGeExtents3d extents = new OdGeExtents3d();
        extents.addPoint(minPoint).addPoint(maxPoint);
        extents.transformBy(viewingMatrix());
        OdGePoint3d center = extents.center();
        OdGeVector3d size = extents.diagonal();
        dolly(center.getX(), center.getY(), 0.0);
        setField(size.getX(), size.getY());
    }

    /** Shows the world box between the two points given in the xy plane. */
    public void zoomExtents(OdGePoint2d minPoint, OdGePoint2d maxPoint) {
        zoomExtents(new OdGePoint3d(minPoint.getX(), minPoint.getY(), 0.0), new OdGePoint3d(maxPoint.getX(), maxPoint.getY(), 0.0));
    }

    /** Zooms to everything this view shows; an empty view stays as it is. */
    public void zoomExtents() {
        OdGeExtents3d extents = new OdGeExtents3d();
        forEachDrawable(entity -> extents.addExt(worldExtents(entity, new OdGeMatrix3d())));
        if (extents.isValidExtents()) {
            zoomExtents(extents.minPoint(), extents.maxPoint());
        }
    }

    /** World to eye coordinates. */
    public OdGeMatrix3d viewingMatrix() {
        OdGeVector3d[] axes = axes();
        OdGeMatrix3d rotation = new OdGeMatrix3d().setCoordSystem(new OdGePoint3d(), axes[0], axes[1], axes[2]).inverse();
        return rotation.postMultBy(OdGeMatrix3d.translation(target.asVector().negate()));
    }

    /** Eye to normalized coordinates: the field maps to -1..1. */
    public OdGeMatrix3d projectionMatrix() {
        double[] field = field();
        OdGeMatrix3d projection = new OdGeMatrix3d();
        projection.SetItem(0, 0, 2.0 / field[0]);
        projection.SetItem(1, 1, 2.0 / field[1]);
        return projection;
    }

    /** Normalized to device coordinates. */
    public OdGeMatrix3d screenMatrix() {
        OdGsDCRect rect = device.size();
        OdGeMatrix3d screen = new OdGeMatrix3d();
        screen.SetItem(0, 0, rect.xmax() == rect.xmin() ? 0.5 : (rect.xmax() - rect.xmin()) / 2.0);
        screen.SetItem(1, 1, rect.ymax() == rect.ymin() ? 0.5 : (rect.ymax() - rect.ymin()) / 2.0);
        screen.SetItem(0, 3, (rect.xmax() + rect.xmin()) / 2.0);
        screen.SetItem(1, 3, (rect.ymax() + rect.ymin()) / 2.0);
        return screen;
    }

    public OdGeMatrix3d worldToDeviceMatrix() {
        return screenMatrix().postMultBy(projectionMatrix()).postMultBy(viewingMatrix());
    }

    /**
     * Reports every visible entity whose extents meet the device rectangle spanned by the points.
     * Block references are entered: the path node of an inner entity has the reference as parent.
     */
    public void select(OdGsDCPoint[] points, OdGsSelectionReactor reactor, int mode) {
        if (points == null || points.length == 0) {
            return;
        }
        // The mode is ignored. An entity is reported whenever its extents box meets this
        // rectangle, so window mode does not demand that it lie wholly inside, as the kernel does.
        // Nothing beyond the box is tested against the actual geometry.
        OdGeExtents3d fence = new OdGeExtents3d();
        for (OdGsDCPoint point : points) {
            fence.addPoint(point.getX(), point.getY(), 0.0);
        }
        if (points.length == 1) {
            fence.addPoint(points[0].getX() + 1.0, points[0].getY() + 1.0, 0.0);
        }
        OdGeMatrix3d worldToDevice = worldToDeviceMatrix();
        OdGiViewport viewport = new OdGiViewport(this);
        List<OdDbEntity> drawables = new ArrayList<>();
        forEachDrawable(drawables::add);
        for (OdDbEntity entity : drawables) {
            if (select(entity, new OdGeMatrix3d(), null, fence, worldToDevice, reactor, viewport) == OdGsSelectionReactor.kBreak) {
                return;
            }
        }
    }

    private long select(OdDbEntity entity, OdGeMatrix3d toWorld, OdGiPathNode parent, OdGeExtents3d fence,
            OdGeMatrix3d worldToDevice, OdGsSelectionReactor reactor, OdGiViewport viewport) {
        if (!isShown(entity)) {
            return OdGsSelectionReactor.kContinue;
        }
        OdGeExtents3d onDevice = worldExtents(entity, toWorld);
        onDevice.transformBy(worldToDevice);
        if (!overlapsInPlane(onDevice, fence)) {
            return OdGsSelectionReactor.kContinue;
        }
        OdGiPathNode node = new OdGiPathNode(parent, entity);
        OdDbBlockTableRecord block = blockOf(entity);
        if (block == null) {
            return reactor.selected(node, viewport);
        }
        OdGeMatrix3d inner = new OdGeMatrix3d(toWorld).postMultBy(((OdDbBlockReference) entity).blockTransform());
        OdDbObjectIterator iterator = block.newIterator();
        for (iterator.start(); !iterator.done(); iterator.step()) {
            long result = select(iterator.entity(), inner, node, fence, worldToDevice, reactor, viewport);
            if (result != OdGsSelectionReactor.kContinue) {
                return parent == null && result == OdGsSelectionReactor.kSkipDrawable ? OdGsSelectionReactor.kContinue : result;
            }
        }
        return OdGsSelectionReactor.kContinue;
    }

    private static boolean overlapsInPlane(OdGeExtents3d a, OdGeExtents3d b) {
        return a.isValidExtents() && a.minPoint().getX() <= b.maxPoint().getX() && b.minPoint().getX() <= a.maxPoint().getX()
                && a.minPoint().getY() <= b.maxPoint().getY() && b.minPoint().getY() <= a.maxPoint().getY();
    }

    private void forEachDrawable(java.util.function.Consumer<OdDbEntity> action) {
        if (root != null && !root.isErased()) {
            OdDbObjectIterator iterator = root.newIterator();
            for (iterator.start(); !iterator.done(); iterator.step()) {
                action.accept(iterator.entity());
            }
        }
        for (OdRxObject drawable : new ArrayList<>(transients)) {
            if (drawable instanceof OdDbEntity && !((OdDbEntity) drawable).isErased()) {
                action.accept((OdDbEntity) drawable);
            }
        }
    }

    private static OdGeExtents3d worldExtents(OdDbEntity entity, OdGeMatrix3d toWorld) {
        OdGeExtents3d extents = new OdGeExtents3d();
        entity.getGeomExtents(extents);
        extents.transformBy(toWorld);
        return extents;
    }

    private static OdDbBlockTableRecord blockOf(OdDbEntity entity) {
        if (entity instanceof OdDbBlockReference) {
            OdDbObjectId blockId = ((OdDbBlockReference) entity).blockTableRecord();
            return blockId.isValid() ? (OdDbBlockTableRecord) blockId.openObject(OpenMode.kForRead) : null;
        }
        return null;
    }

    private static boolean isShown(OdDbEntity entity) {
        if (entity.isErased() || entity.visibility() == Visibility.kInvisible) {
            return false;
        }
        OdDbObjectId layerId = entity.layerId();
        if (layerId.isValid()) {
            OdDbLayerTableRecord layer = (OdDbLayerTableRecord) layerId.openObject(OpenMode.kForRead);
            return !layer.isOff() && !layer.isFrozen();
        }
        return true;
    }

    private void setField(double width, double height) {
        double w = width > 0.0 ? width : height;
        double h = height > 0.0 ? height : width;
        if (w > 0.0 && h > 0.0) {
            fieldWidth = w;
            fieldHeight = h;
        }
    }

    /** The field widened to the device's aspect ratio. */
    private double[] field() {
        OdGsDCRect rect = device.size();
        double w = fieldWidth;
        double h = fieldHeight;
        if (rect.width() > 0 && rect.height() > 0) {
            double aspect = rect.width() / (double) rect.height();
            if (w / h > aspect) {
                h = w / aspect;
            } else {
                w = h * aspect;
            }
        }
        return new double[] { w, h };
    }

    /** The eye axes x, y (up) and z (towards the camera). */
    private OdGeVector3d[] axes() {
        OdGeVector3d z = position.subtract(target).normalize();
        if (z.length() == 0.0) {
            z = OdGeVector3d.getKZAxis();
        }
        OdGeVector3d x = upVector.crossProduct(z).normalize();
        if (x.length() == 0.0) {
            x = (Math.abs(z.getZ()) < 0.9 ? OdGeVector3d.getKZAxis() : OdGeVector3d.getKYAxis()).crossProduct(z).normalize();
        }
        OdGeVector3d y = z.crossProduct(x).normalize();
        return new OdGeVector3d[] { x, y, z };
    }
}
