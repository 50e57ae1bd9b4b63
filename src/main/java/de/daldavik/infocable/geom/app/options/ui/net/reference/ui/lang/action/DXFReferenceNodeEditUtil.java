package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.EditDataDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table.DXFReferenceNodeTable;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The <code>DXFReferenceNodeEditUtil</code> class is a utility class that provides methods for
 * editing and manipulating a {@link DXFReferenceNode}. It supports functionalities such as editing
 * reference data, moving, rotating, and scaling the reference, and updating the database with the
 * changes made.
 * 
 */
public class DXFReferenceNodeEditUtil {

	private final IfcaDatabase ifcaDatabase;
	private final Supplier<Locality> localitySupplier;
	private final Supplier<DXFReferenceNode> referenceSupplier;

	/**
	 * Constructs a new <code>DXFReferenceNodeEditUtil</code> with the specified
	 * parameters.
	 * 
	 * @param database           The {@link IfcaDatabase} instance to interact with the database.
	 * @param localitySupplier   A supplier providing the current {@link Locality}.
	 * @param referenceSupplier  A supplier providing the current {@link DXFReferenceNode}.
	 */
	public DXFReferenceNodeEditUtil(IfcaDatabase database, Supplier<Locality> localitySupplier,
			Supplier<DXFReferenceNode> referenceSupplier) {
		this.ifcaDatabase = Objects.requireNonNull(database);
		this.localitySupplier = Objects.requireNonNull(localitySupplier);
		this.referenceSupplier = Objects.requireNonNull(referenceSupplier);

	}

	/**
	 * Edits the properties of the current {@link DXFReferenceNode}.
	 *
	 * @param table            The {@link DXFReferenceNodeTable} to be revalidated or repainted, if necessary.
	 * @param isUniqueFunction function to check the uniqueness of a name when editing
	 */
	public void editReference(DXFReferenceNodeTable table, BiFunction<String, DrawingReference, Boolean> isUniqueFunction) {
		// Does nothing when no reference is current.
		DXFReferenceNode dxfReferenceNode = referenceSupplier.get();
		if (Objects.nonNull(dxfReferenceNode)) {
			DrawingReference reference = dxfReferenceNode.getInstance();

			boolean visible = dxfReferenceNode.isVisible();
			String logName = reference.getLogName();

			EditDataDialog dialog = new EditDataDialog(table,
					DxfReferencesResourceUtil.getString("484884b2-22bd-415c-ba84-8f9baad893bd"), isUniqueFunction);

			// A return value of 0 means the dialog was confirmed; any other result leaves the
			// reference untouched.
			if (dialog.openModal(reference, visible) == 0) {
				// updateReference returns true when the dialog changed nothing, so the database is
				// written only on a change.
				boolean isEqual = dialog.updateReference(reference);

				if (!isEqual) {
					updateDatabase(dxfReferenceNode);
				}

				// The name is compared before and after so the table is only redrawn when the
				// displayed name changed.
				if (!Objects.equals(logName, reference.getLogName())) {
					SwingUtilities.invokeLater(() -> {
						table.revalidate();
						table.repaint();
					});
				}

				// Visibility is also pushed again when data changed, so the table node reflects
				// the updated reference.
				if (visible != dialog.isVisiable() || !isEqual) {
					table.setDrawingReferenceNodeVisible(dxfReferenceNode, dialog.isVisiable());
				}

			}
		}
	}

	/**
	 * Moves the current {@link DXFReferenceNode} by the specified distance.
	 * 
	 * @param distance The {@link Point3d} representing the distance to move the reference.
	 */
	public void moveReference(Point3d distance) {
		DXFReferenceNode dxfReferenceNode = referenceSupplier.get();
		if (Objects.nonNull(dxfReferenceNode)) {

			DrawingReference reference = dxfReferenceNode.getInstance();

			// Copied so the stored origin is not changed before setOrigin is called.
			Point3d origin = new Point3d(reference.getOrigin());
			origin.add(distance);

			reference.setOrigin(origin);

			updateDatabase(dxfReferenceNode);
		}
	}

	/**
	 * Rotates the current {@link DXFReferenceNode} around a specified pivot point
	 * by the given angle.
	 * 
	 * @param pivot the {@link Point3d} representing the pivot point for the
	 *              rotation.
	 * @param angle the angle in radians to rotate the reference.
	 */
	public void rotateReference(Point3d pivot, double angle) {

		DXFReferenceNode dxfReferenceNode = referenceSupplier.get();
		// A zero angle is skipped to avoid a needless database write.
		if (Objects.nonNull(dxfReferenceNode) && angle != 0) {

			DrawingReference reference = dxfReferenceNode.getInstance();

			Point3d origin = new Point3d(reference.getOrigin());

			// Standard 2D rotation of the origin about the pivot; with pivot (0,0), origin (1,0)
			// and angle pi/2 this gives (0,1). Z is kept as is.
			double x1 = pivot.getX() + (origin.getX() - pivot.getX()) * Math.cos(angle)
					- (origin.getY() - pivot.getY()) * Math.sin(angle);
			double y1 = pivot.getY() + (origin.getX() - pivot.getX()) * Math.sin(angle)
					+ (origin.getY() - pivot.getY()) * Math.cos(angle);

			reference.setOrigin(new Point3d(x1, y1, origin.getZ()));
			// The angle argument is in radians but the stored angle is in degrees, so it is
			// converted before adding.
			reference.setAngle(reference.getAngle() + Math.toDegrees(angle));

			updateDatabase(dxfReferenceNode);
		}
	}

	/**
	 * Scales the current {@link DXFReferenceNode} from a specified starting point
	 * by the given scale factor.
	 * 
	 * @param start the {@link Point3d} representing the starting point for the
	 *              scaling.
	 * @param scale the scaling factor.
	 */
	public void scaleReference(Point3d start, double scale) {
		DXFReferenceNode dxfReferenceNode = referenceSupplier.get();
		// A factor of 1 is skipped because it changes nothing.
		if (Objects.nonNull(dxfReferenceNode) && scale != 1) {
			DrawingReference reference = dxfReferenceNode.getInstance();

			Point3d origin = new Point3d(reference.getOrigin());
			Point3d newOrigin = new Point3d(scale(start, origin, scale));

			// Only X and Y are scaled; the original Z is kept.
			reference.setOrigin(new Point3d(newOrigin.getX(), newOrigin.getY(), origin.getZ()));
			// Scale factors multiply, so scaling by 2 and then 3 stores 6 times the original
			// scale.
			reference.setScale(reference.getScale() * scale);

			updateDatabase(dxfReferenceNode);
		}
	}

	/**
	 * Moves end away from start by the factor: start (1,1), end (3,1) and factor 2 give (5,1).
	 */
	private Tuple3d scale(Tuple3d start, Tuple3d end, double scale) {
		Tuple3d t3d = new Vector3d(end);
		t3d.sub(start);
		t3d.scale(scale);
		t3d.add(start);
		return t3d;
	}

	private void updateDatabase(DXFReferenceNode dxfReferenceNode) {
		DrawingReference dxfReference = dxfReferenceNode.getInstance();
		DXFReferenceMethods referenceMethods = DXFReferenceMethods.getInstance(ifcaDatabase);
		try {
			// The update runs in its own transaction and is rolled back on SQLException, leaving
			// the in-memory reference changed but not stored.
			ifcaDatabase.startTransaction();
			referenceMethods.updateReference(dxfReference);
			ifcaDatabase.commitTransaction();

			// Node and views are refreshed only after a successful commit.
			dxfReferenceNode.invalidate();

			revalidateRepaintJ2DNetViews();

		} catch (SQLException ex) {
			ifcaDatabase.rollbackTransaction();
			Logger.getLogger(DXFReferenceNodeEditUtil.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	private void revalidateRepaintJ2DNetViews() {
		// A missing locality gives id 0; only net views whose ids match the current locality are
		// redrawn.
		long cpfId = Optional.ofNullable(localitySupplier.get()).map(Locality::getCpfId).orElse(0L);
		long etgId = LocalityUtil.getEtgId(localitySupplier.get());
		SceneViewObserver.getInstance().iterable(J2DNetView.class, netView -> (netView.getCpfId() == cpfId && netView.getEtgId() == etgId), new SceneType[0])
        .forEach(J2DIfcaImageView::revalidateRepaint);
	}
}
