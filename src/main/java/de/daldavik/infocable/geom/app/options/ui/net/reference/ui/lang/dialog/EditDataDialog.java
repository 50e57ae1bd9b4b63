/*
 * Modal dialog that edits a drawing reference's log name, scale, rotation and origin, plus a
 * visibility flag. A caller runs openModal, which fills the fields from the reference, shows the
 * dialog, and returns 0 after OK or -1 after Cancel, Escape or closing the window. The caller then
 * calls updateReference and isVisiable to read the edited values. The log name filter and the
 * range filters of the number fields all switch one shared OK action. A listener keeps that action
 * disabled while the log name is empty or not unique according to the supplied function.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.vecmath.Point3d;

public class EditDataDialog extends AbstractReferenceDialog {

	private static final long serialVersionUID = 5986889545933090062L;
	/**
	 * -1 means cancelled and 0 means applied. openModal returns whichever value apply or cancel
	 * stored last.
	 */
	private int returnAction = -1;
	private OkCancelPanel okCancelPanel;
	private JTextField tfName;
	private JTextField tfLogName;
	private JTextField tfScale;
	private JTextField tfRotation;
	private JTextField tfDistanceX;
	private JTextField tfDistanceY;
	private JTextField tfDistanceZ;
	private JCheckBox  cbVisible;
	private LogNameFilter logNameFilter;
	/**
	 * Called with the candidate log name and the reference being edited; true means the name may
	 * be used.
	 */
	private final BiFunction<String, DrawingReference, Boolean> isUniqueLogName;
	/**
	 * The reference currently shown. The log name filter passes it to isUniqueLogName.
	 */
	private DrawingReference reference;
	
	public EditDataDialog(final Component parent, final String title, final BiFunction<String, DrawingReference, Boolean> isUniqueFunction) {
		super(parent, title, "EditDataDialog");
		isUniqueLogName = isUniqueFunction;
		initUi();
	}
	
	/**
	 * The reference is stored before initData runs, because setting the log name text triggers the
	 * filter's uniqueness check against it.
	 */
	public int openModal(DrawingReference reference, boolean visible) {
		this.reference = reference;
		initData(reference, visible);
		super.doModal();
		return returnAction;
	}
	
	/**
	 * Returns true when the fields match the reference, and then writes nothing. Otherwise it
	 * copies all four values and returns false. Values pass through text, so a scale of 1.23456789
	 * shown as "1.234568" reads back as a different number and is written in rounded form.
	 */
	public boolean updateReference(DrawingReference reference) {
		final boolean isQual = equals(reference);
		if (!isQual) {
			reference.setLogName(getLogName());
			reference.setAngle(getRotation());
			reference.setScale(getScale());
			reference.setOrigin(getOrigin());	
		}
		return isQual;
	}
	
	public boolean isVisiable() {
		return cbVisible.isSelected();
	}
	
	/**
	 * This overload is used only by updateReference and is separate from equals(Object). Doubles
	 * are compared with ==, so any difference after parsing counts as a change.
	 */
	private boolean equals(DrawingReference reference) {
		return reference.getOrigin().equals(getOrigin()) && 
				reference.getAngle() == getRotation() &&
				reference.getScale() == getScale() &&
				Objects.equals(reference.getLogName(), getLogName()) ; 
	}
	
	private String getLogName() {
		return tfLogName.getText();
	}
	
	private double getRotation() {
		return getDoubleValue(tfRotation);
	}
	
	private double getScale() {
		return getDoubleValue(tfScale);
	}
	
	/**
	 * A new point is built on each call from the three distance fields. A field that does not
	 * parse contributes 0.0.
	 */
	private Point3d getOrigin() {
		final Point3d origin = new Point3d();
		origin.setX(getDoubleValue(tfDistanceX));
		origin.setY(getDoubleValue(tfDistanceY));
		origin.setZ(getDoubleValue(tfDistanceZ));	
		return origin;
	}
	
	@Override
	protected void dialogInit() {
		super.dialogInit();
		setType(Window.Type.UTILITY);
		setResizable(false);
	}
	
	private void initUi() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(createCenter(), BorderLayout.CENTER);
		panel.add(getOkCancelPanel(), BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(getOwner());
		
		// Closing through the window frame counts as cancel, so returnAction is -1 in that case
		// too.
		addWindowListener(new WindowAdapter() {
		    @Override
			public void windowClosing(WindowEvent e) {
		    	cancel();
		    }
		});
	}
	
	private JPanel createCenter() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(createContent(), BorderLayout.CENTER);
		panel.add(new JSeparator(), BorderLayout.SOUTH);
		return panel;
	}
	
	private JPanel createContent() {
		final JPanel panel = new JPanel(new RiverLayout());
		// The name is display-only and is never read back into the reference.
		tfName = new JTextField(25);
		tfName.setEditable(false);
		tfName.setEnabled(false);
		panel.add(new JLabel(DxfReferencesResourceUtil.getString("f6c1a134-49cd-4473-86c8-3e0adbd3171c")));
		panel.add("tab hfill", tfName);
		
		tfLogName = new JTextField(25);
		// The same OK action is shared by the log name filter and all number fields; a number field
		// cannot enable it while the log name is invalid.
		RibbonAction action = getOkCancelPanel().getOkAction();
		// Log names are limited to 96 characters.
		logNameFilter = new LogNameFilter(96, action, tfLogName);
		action.addPropertyChangeListener(e -> {
			if (action.isEnabled() && !logNameFilter.isValid()) {
				action.setEnabled(false);
			}
		});
		((AbstractDocument)tfLogName.getDocument()).setDocumentFilter(logNameFilter);
		panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("1bacb2cc-47af-4e80-a04e-3141ea48686a")));
		panel.add("tab hfill", tfLogName);
		
		// Scale must be at least 0, and 0 itself passes; there is no upper bound.
		double min = 0;
		double max = Double.POSITIVE_INFINITY;
		tfScale = createRestrictedTextField(min, max, new JTextField(10), action);
		panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("aa2d8f9b-ad51-4130-8e20-dd50decf7762")));
		panel.add("tab", tfScale);
		
		// Rotation may go up to a full turn either way, from -360 to 360 inclusive.
		min = -360;
		max = 360;
		tfRotation = createRestrictedTextField(min, max, new JTextField(10), action);
		panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("7133bb9c-d3a5-459d-9aeb-7448d443b383")));
		panel.add("tab", tfRotation);
		
		// Origin coordinates have no bounds, so their filters only reject text that is not a
		// number.
		min = Double.NEGATIVE_INFINITY;
		max = Double.POSITIVE_INFINITY;
		tfDistanceX = createRestrictedTextField(min, max, new JTextField(10), action);
		panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("f96489d9-84ed-4698-91d5-90fd9dca1048")));
		panel.add("tab", tfDistanceX);
		tfDistanceY = createRestrictedTextField(min, max, new JTextField(10), action);
		panel.add("tab", new JLabel(DxfReferencesResourceUtil.getString("21dda508-fd8a-4608-bfc9-4f9db03c3294")));
		panel.add("tab", tfDistanceY);
		tfDistanceZ = createRestrictedTextField(min, max, new JTextField(10), action);
		panel.add("tab", new JLabel(DxfReferencesResourceUtil.getString("dceea75a-be9d-464c-a38b-591d5cc269d2")));
		panel.add("tab", tfDistanceZ);
		
		cbVisible = new JCheckBox(DxfReferencesResourceUtil.getString("1b7c90d8-496a-4426-8f1a-c9a27ae527de"));
		panel.add("br", cbVisible);
		
		putActions(panel);
		return panel;
	}
	
	/**
	 * The bindings use WHEN_IN_FOCUSED_WINDOW, so Enter and Escape work from any field. Swing does
	 * not run a disabled action from a key binding, so Enter does nothing while OK is disabled.
	 * This method reads the okCancelPanel field directly; getOkCancelPanel has already filled it
	 * during createContent.
	 */
	private void putActions(final JPanel panel) {
		final String apply = EditDataDialog.class + ".apply";
		final String cancel = EditDataDialog.class + ".cancel";
		final InputMap inputMap = panel.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0), apply);
		inputMap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), cancel);
		panel.getActionMap().put(cancel, okCancelPanel.getSingleAction());
		panel.getActionMap().put(apply, okCancelPanel.getOkAction());
	}
	
	/**
	 * Created lazily because createContent needs the OK action before initUi adds the panel to the
	 * dialog. Both callers get the same instance.
	 */
	private OkCancelPanel getOkCancelPanel() {
		if (Objects.isNull(okCancelPanel)) {
			okCancelPanel = new OkCancelPanel();
			okCancelPanel.addSingleActionListener(e -> cancel());
			okCancelPanel.getOkAction().addActionListener(e -> apply());
		}
		return okCancelPanel;
	}
	
	private void initData(final DrawingReference reference, boolean visible) {
		tfName.setText(reference.getName());
		final String logName = reference.getLogName();
		tfLogName.setText(logName);
		// A null or empty name is invalid without calling isUniqueLogName.
		final boolean isValid = Objects.nonNull(logName) && logName.length() > 0 && isUniqueLogName.apply(logName, reference);
		// setValid sets the flag at once but queues the action change on the event queue. That
		// queued change runs after the synchronous updates triggered by the number fields' setText
		// calls below, so it decides the final OK state.
		logNameFilter.setValid(isValid);
		
		// Decimal places shown: at most 6 for scale, 7 for rotation and 4 for coordinates.
		// String.format uses the default locale, so the text may contain a comma, which
		// getDoubleValue and the range check turn back into a point.
		tfScale.setText(getFormatedValue(reference.getScale(), 6));
		tfRotation.setText(getFormatedValue(reference.getAngle(), 7));
		tfDistanceX.setText(getFormatedValue(reference.getOrigin().getX(), 4));
		tfDistanceY.setText(getFormatedValue(reference.getOrigin().getY(), 4));
		tfDistanceZ.setText(getFormatedValue(reference.getOrigin().getZ(), 4));
		
		cbVisible.setSelected(visible);
	}
	
	private String getFormatedValue(double value, final int precision) {
		value = switchSign(value, precision);
		return String.format(getFormat(value, precision), value);
	}
	
	/**
	 * Flips negative values too small to show at this precision. For example, -0.00001 with
	 * precision 4 prints as "0" rather than as a negative zero.
	 */
	private double switchSign(double value, final int precision) {
		if (value<0 && Math.abs(value)<getLimit(precision)) {
			return -value;
		}
		return value;
	}
	
	/**
	 * Picks the fewest decimals p, from 0 up to precision, at which value times 10^p has a
	 * fractional part below 10^-precision. Example with 2.5 and precision 6: p=0 leaves 0.5, while
	 * p=1 gives 25 with fraction 0, so the format is "%.1f" and the text is "2.5". If no p
	 * qualifies, the loop ends with "%.6f" for precision 6.
	 */
	private String getFormat(double value, final int precision) {
		String format = "%.0f";
		double limit = getLimit(precision);
		for (int p=0; p<=precision; p++) {
			format = String.format("%%.%df",p);
			double v = Math.abs(value * Math.pow(10, p));
			if (v-Math.floor(v) < limit) {
				break;
			}
		}
		return format;
	}
	
	private double getLimit(int precision) {
		return Math.pow(10, -precision);
	}

	/**
	 * Hides the dialog; openModal returns the stored value after doModal comes back.
	 */
	private void apply() {
		returnAction = 0;
		setVisible(false);
	}
	
	private void cancel() {
		returnAction = -1;
		setVisible(false);
	}
	
	/**
	 * A non-static inner class so it can use the outer isUniqueLogName and reference. Unlike the
	 * number filter, it rejects edits: an insert or replace that would push the text past maxSize
	 * is dropped whole, not trimmed. For example, pasting 10 characters into 90 leaves the text
	 * unchanged.
	 */
	private class LogNameFilter extends DocumentFilter {
		private final int maxSize;
		private boolean valid = true;
		private final RibbonAction action;
		private final JTextField textField;
		private Border defaultBorder;

		public LogNameFilter(int maxSize, RibbonAction action, JTextField textField) {
			super();
			this.maxSize = maxSize;
			this.action = action;
			this.textField = textField;
		}

		@Override
		public void insertString(final FilterBypass fb, final int offs, final String str, final AttributeSet attr) throws BadLocationException {
			if (fb.getDocument().getLength() + str.length() <= maxSize) {
				super.insertString(fb, offs, str, attr);
			}
			// Validity is rechecked even when the edit was dropped.
			handleValid(fb);
		}
		
		@Override
		public void replace(final FilterBypass fb, final int offs, final int length, final String str, final AttributeSet attr) throws BadLocationException {
			// The resulting length is the current length plus the new text minus the replaced
			// span.
			if (fb.getDocument().getLength() + str.length() - length <= maxSize) {
				super.replace(fb, offs, length, str, attr);
			}
			handleValid(fb);
		}
		
		@Override
		public void remove(final FilterBypass fb, final int offset, final int length)  throws BadLocationException {
			super.remove(fb, offset, length);
			handleValid(fb);
		}
		
		public boolean isValid() {
			return valid;
		}
		
		/**
		 * The border changes immediately and the action change is queued. The flag itself is set
		 * at once, so the action's property listener already sees it.
		 */
		public void setValid(boolean valid) {
			this.valid = valid;
			textField.setBorder(getValidBorder());
			SwingUtilities.invokeLater(()->action.setEnabled(valid));
		}
		
		private Border getValidBorder() {
			if (Objects.isNull(defaultBorder)) {
				defaultBorder = textField.getBorder(); 
			}
			if (valid) {
				return defaultBorder;
			}
			return new LineBorder(Color.red);
		}
		
		private void handleValid(final FilterBypass fb) throws BadLocationException {
			// Empty text is invalid without calling isUniqueLogName. Otherwise the whole current
			// text is checked against the reference being edited.
			boolean handledValid = fb.getDocument().getLength() > 0;
			if (handledValid) {
				handledValid = isUniqueLogName.apply(fb.getDocument().getText(0, fb.getDocument().getLength()), reference);
			}
			setValid(handledValid);
		}
	}
	
	/**
	 * A panel whose own single action is Cancel, with OK added as the extra ribbon action.
	 */
	private class OkCancelPanel extends SingleActionPanel {
		
		private static final long serialVersionUID = -2442512622283319925L;
		
		private RibbonAction okAction;
		
		public OkCancelPanel() {
			super(ActionType.CANCEL);
		}

		@Override
		protected Collection<RibbonAction> createRibbonActions() {
			return Stream.of(getOkAction()).collect(Collectors.toCollection(ArrayList::new));
		}
		
		@Override
		protected ImgSize getImgSize() {
			return ImgSize.SMALL;
		}
		
		/**
		 * Created on first use, so createRibbonActions and the outer dialog share one instance
		 * whichever asks first.
		 */
		private RibbonAction getOkAction() {
			if (Objects.isNull(okAction)) {
				okAction = ActionType.OK.createRibbonAction(getImgSize());
			}
			return okAction;
		}
	}
}
