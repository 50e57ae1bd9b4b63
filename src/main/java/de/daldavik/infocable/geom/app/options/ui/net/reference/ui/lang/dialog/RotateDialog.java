/*
 * Shows a rotation dialog that gets a rotation angle either from a typed value or from three
 * picked points. While capture is active, the caller passes each picked point to setPoint. The
 * dialog stores it as pivot, start or end and reports the next step through the status consumer.
 * getAngle then returns the angle in radians, chosen by the selected method. An AngleFilter on the
 * text field checks each edit and turns the OK action on or off. OK and cancel both hide the
 * dialog and record the choice in returnAction.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.RotatePoint;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformMethod;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.vecmath.Point3d;

public class RotateDialog extends TransformDialog {


	private static final long serialVersionUID = -8007961683780324270L;
	
	/**
	 * Holds which point the next setPoint call fills. It stays null until initTransform runs, so
	 * setPoint must not be called before the dialog is shown or a method is selected, because a
	 * switch on a null enum throws a NullPointerException.
	 */
	private RotatePoint rotatePoint;
	/**
	 * This field is assigned inside createContent, which the superclass constructor calls. It has
	 * no initializer, so that value is not overwritten after the super call returns.
	 */
	private OkCancelPanel okCancelPanel;
	/**
	 * Set to 0 after OK and to -1 after cancel. It also stays -1 if no choice has been made.
	 */
	private int returnAction = -1;
	private AngleFilter angleFilter;

	public RotateDialog(Component parent, Consumer<String> statusConsumer) {
		super(parent, DxfReferencesResourceUtil.getString("b66958fc-b6c9-48cd-b98b-2a3a881fbdd1"),
                    "RotateDialog", statusConsumer);
	}

	@Override
	protected JPanel createContent() {
		JPanel panel = new JPanel(new RiverLayout());

        // Auswahlliste
		panel.add(new JLabel(DxfReferencesResourceUtil.getString("fd89d8a2-1fb9-4ea6-bdab-bab091a4fb18")));
		cbTransformMethod = new JComboBox<>(TransformMethod.getRotateValues());
		// Changing the method enables or disables the value field and restarts point capture,
		// through the superclass.
		cbTransformMethod.addItemListener(evt -> enableValueItems(evt));
		panel.add("tab hfill", cbTransformMethod);
		
		// ohne Angaben bei Übergabe 3 Punkte
		valueLabel = new JLabel(DxfReferencesResourceUtil.getString("c50e1ec0-78d1-416f-8889-927df635192a"));
		panel.add("br", valueLabel);
		double min = -180.;
		double max = 180.;
		// The OK action is handed to the filter so each edit of the angle text can enable or
		// disable it.
		RibbonAction action = getOkCancelPanel().getOkAction();
		valueTextField = new JTextField(8);
		angleFilter = new AngleFilter(96, action, valueTextField);
		((AbstractDocument)valueTextField.getDocument()).setDocumentFilter(angleFilter);
		panel.add("tab", valueTextField);
		// This goes through the document filter, so the initial 0.00 is validated at once and the
		// OK action starts enabled. A default locale that formats with a comma is handled because
		// the filter turns commas into dots.
		valueTextField.setText(String.format("%.2f", 0.));

		return panel;
	}
	
	// CREATE OKCANCEL PANEL
	private OkCancelPanel getOkCancelPanel() {
		// Created once so that the listeners are attached only once and the filter and the panel
		// share one OK action.
		if (Objects.isNull(okCancelPanel)) {
			okCancelPanel = new OkCancelPanel();
			okCancelPanel.addSingleActionListener(e -> cancel());
			okCancelPanel.getOkAction().addActionListener(e -> apply());
		}
		return okCancelPanel;
	}

	// OKAY
	private void apply () {
		returnAction = 0;
		setVisible(false);
	}

	// CANCEL
	private void cancel () {
		returnAction = -1;
		setVisible(false);
	}

	public void setPoint (Point3d point) {
		// Each call fills the current slot and moves to the next, from pivot to start to end. Once
		// at End, further calls overwrite the third point.
		switch (rotatePoint) {
		case Pivot:
			first = point;
			rotatePoint = RotatePoint.Start;
			break;
		case Start:
			second = point;
			rotatePoint = RotatePoint.End;
			break;
		case End:
			third = point;
			break;
		default:
			break;
		}
		// Reports the status of the step now waiting for input, after the advance.
		statusConsumer.accept(rotatePoint.getStatus());
	}

	@Override
	public void initTransform() {
		rotatePoint = RotatePoint.Pivot;
		statusConsumer.accept(rotatePoint.getStatus());
		// Clears the points so isReady is false until the new picks arrive.
		third = second = first = null;
	}
	
	// GET PIVOT
	public Point3d getPivot () {
		return first;
	}

	/**
	 * Returns radians. The typed value and the three-point result are both in degrees until the
	 * final conversion, and an unlisted method yields 0.
	 */
	public double getAngle () {
		double angle = 0.;
		TransformMethod method = (TransformMethod) cbTransformMethod.getSelectedItem();
		
		switch (method) {
			case PointAngle:
				angle = getDoubleValue(valueTextField);
				break;
			case ThreePoints:
				angle = calculateAngle();
				break;
			default:
				break;
		}
		return Math.toRadians(angle);
	}

	/**
	 * Gives the signed sweep from the start direction to the end direction around the pivot. For
	 * example, pivot (0,0), start (1,0) gives 0 and end (0,1) gives 90, so the result is 90
	 * degrees.
	 */
	private double calculateAngle () {
		
		double angleStart = getAngle (first, second);
		double angleEnd = getAngle (first, third);
		return angleEnd - angleStart;
	}
	
	/**
	 * Gives the direction from p1 to p2 in degrees and uses only X and Y. Axis-aligned cases take
	 * fixed values. When dx is 0 and dy is not positive, including equal points, the result is
	 * 270.
	 */
	private double getAngle (Point3d p1, Point3d p2) {
		
		// calculate angle between the two points 
		double angle = 0.;
		double dx = p2.getX()-p1.getX();
		double dy = p2.getY()-p1.getY();
		
		if (dx == 0.) {
			if (dy > 0.) {
				angle = 90.;
			} else {
				angle = 270.;
			}
		} else if (dy == 0.) {
			if (dx>0.) {
				angle = 0.;
			} else {
				angle = 180.;
			}
		} else {
			// atan2 yields values in the range -180 to 180 here, unlike the 270 chosen for
			// straight down.
			angle = Math.toDegrees(Math.atan2(dy, dx));
		}
		return angle;
	}
	
    /**
     * The superclass supplies the cancel action from ActionType.CANCEL, and this subclass adds the
     * OK action through createRibbonActions.
     */
    private class OkCancelPanel extends SingleActionPanel {
		private static final long serialVersionUID = -2442512622283319925L;
		
		private RibbonAction okAction;
		
        public OkCancelPanel() {
            super(ActionType.CANCEL);
        }

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            return Stream.of(getOkAction())
                         .collect(Collectors.toCollection(ArrayList::new));
        }

        @Override
        protected ImgSize getImgSize() {
            return ImgSize.SMALL;
        }
        
        
        /**
         * Created lazily so that the ribbon and the listener set up in getOkCancelPanel share one
         * instance.
         */
        private RibbonAction getOkAction() {
			if (Objects.isNull(okAction)) {
				okAction = ActionType.OK.createRibbonAction(getImgSize());
            }
			return okAction;
		}
    }
    
    
// FILTER FOR TEXTFIELD AND ACTIVATION OF ACTION
    private class AngleFilter extends DocumentFilter {

		private final int maxSize;
        private boolean valid = true;
        private final RibbonAction action;
        private final JTextField textField;
        private Border defaultBorder;

        private AngleFilter(int maxSize, RibbonAction action, JTextField textField) {
            this.maxSize = maxSize;
            this.action = action;
            this.textField = textField;
        }

        @Override
        public void insertString(FilterBypass fb, int offs, String string, AttributeSet attributes) throws BadLocationException {
            // An insert that would push the text past maxSize characters is dropped silently.
            if (fb.getDocument().getLength() + string.length() <= maxSize) {
            	super.insertString(fb, offs, string, attributes);
            }
            // Validation runs even when the edit was rejected, so the border and the OK action
            // always match the current text.
            handleValid(fb);
        }
        

        @Override
        public void replace(FilterBypass fb, int offs, int length, String string, AttributeSet attributes) throws BadLocationException {
            // The replaced length is subtracted, because it leaves the document before the new
            // text goes in.
            if (fb.getDocument().getLength() + string.length() - length <= maxSize) {
                super.replace(fb, offs, length, string, attributes);
            }
            handleValid(fb);
        }

        @Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
			super.remove(fb, offset, length);
			handleValid(fb);
		}

		public boolean isValid() {
            return valid;
        }
        
        public void setValid(boolean valid) {
            this.valid = valid;
            textField.setBorder(getValidBorder());
            // The action state is changed later on the event thread, after the current document
            // mutation has finished.
            SwingUtilities.invokeLater(() -> action.setEnabled(valid));
        }
        
        private Border getValidBorder() {
            // The field's own border is captured on first use so it can be restored after the red
            // error border.
            if (Objects.isNull(defaultBorder)) {
				defaultBorder = textField.getBorder();
            }
            if (valid) {
                return defaultBorder;
            } else {
                return new LineBorder(Color.red);
            }
		}
        
        
        // HANDLE VALIDATION
        private void handleValid(FilterBypass fb) throws BadLocationException {
			// Empty text is invalid.
			boolean handledValid = fb.getDocument().getLength() > 0;
			
			if (handledValid) {
				final String text = fb.getDocument().getText(0, fb.getDocument().getLength());
				try {
					String w = text;
					w = w.replace(",", ".");
					final double number = Double.parseDouble(w);
					// Both bounds are excluded, so typing 180 or -180 disables OK. Any text that
					// does not parse also fails validation.
					if (number>-180. && number < 180.) {
						handledValid = true;
						}
					else {
						handledValid = false;
					}
				} catch (Exception ex) {
					handledValid = false;
				}
			}
			setValid(handledValid);
		}

    }        

}
