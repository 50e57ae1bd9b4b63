/*
 * Shows a scaling dialog that gets a scale factor either from a typed value or from three picked
 * points. setPoint fills the origin, reference and end points in turn and reports each next step
 * through the status consumer. getScale then returns the typed factor or the ratio of the two
 * distances from the origin.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.ScalePoint;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformMethod;

import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3d;

public class ScaleDialog extends TransformDialog {


	private static final long serialVersionUID = -2482605028318251035L;

	/**
	 * Points to the slot the next setPoint call fills. It is null until initTransform runs, so it
	 * must be set before setPoint is called.
	 */
	private ScalePoint scalePoint;

	public ScaleDialog(Component parent, Consumer<String> statusConsumer) {
		super(parent, DxfReferencesResourceUtil.getString("a0cd66ed-3686-4b90-8a91-cb6cee9142fa"),
                    "ScaleDialog", statusConsumer);
	}

	@Override
	protected JPanel createContent() {
		JPanel panel = new JPanel(new RiverLayout());

		panel.add(new JLabel(DxfReferencesResourceUtil.getString("2163f7a0-47f0-4102-a99e-5bb2979bf54a")));
		cbTransformMethod = new JComboBox<>(TransformMethod.getScaleValues());
		cbTransformMethod.addItemListener(evt -> enableValueItems(evt));
		panel.add("tab hfill", cbTransformMethod);
		
		valueLabel = new JLabel(DxfReferencesResourceUtil.getString("5e1e34df-2221-473a-93a9-8071547c7450"));
		panel.add("br", valueLabel);
		double min = 0.;
		double max = Double.MAX_VALUE;
		valueTextField = createRestrictedTextField(min, max, new JTextField(8), null);
		// The value field starts at a factor of 1.00.
		valueTextField.setText(String.format("%.2f", 1.));
		panel.add("tab", valueTextField);

		return panel;
	}

	public void setPoint (Point3d point) {
		// The dialog advances from origin to reference to end. At End, further calls replace the
		// third point.
		switch (scalePoint) {
			case Origin:
				first = point; scalePoint = ScalePoint.Reference;
				break;
			case Reference:
				second = point; scalePoint = ScalePoint.End;
				break;
			case End:
				third = point;
				break;
			default:
				break;
		}
		statusConsumer.accept(scalePoint.getStatus());
	}

	@Override
	public void initTransform() {
		scalePoint = ScalePoint.Origin;
		statusConsumer.accept(scalePoint.getStatus());
		third = second = first = null;
	}

	public Point3d getOrigin () {
		return first;
	}
	
	public double getScale () {
		// An unlisted method returns 0.
		double scale = 0.;
		TransformMethod method = (TransformMethod) cbTransformMethod.getSelectedItem();
		
		switch (method) {
			case PointScale:
				scale = getDoubleValue(valueTextField);
				break;
			case ThreePoints:
				scale = calculateScale();
				break;
			default:
				break;
		}
		return scale;
	}

	/**
	 * The result is the distance from origin to end divided by the distance from origin to
	 * reference, using X and Y only. For example, origin (0,0), reference (2,0) and end (3,4) give
	 * 5/2 = 2.5.
	 */
	private double calculateScale () {
		
		double scale = 1.;
		double refX = second.getX()-first.getX();
		double refY = second.getY()-first.getY();
		double defX = third.getX()-first.getX();
		double defY = third.getY()-first.getY();

		final double refLength = Math.sqrt(refX*refX+refY*refY);
		final double defLength = Math.sqrt(defX*defX+defY*defY);
		
		// A reference point that coincides with the origin leaves the factor at 1 instead of
		// dividing by zero.
		if (refLength>0.) {
			scale = defLength/refLength;
		}
		return scale;
	}
}
