/*
 * Edits a drawing reference's log name, scale, rotation in degrees, X/Y/Z origin and a visibility
 * flag in a modal Swing dialog. One of three open methods fills the fields from a DxfReference and
 * calls doModal; apply or cancel then stores the result code and hides the window. Afterwards the
 * caller passes the reference to updateReference, which moves, rotates and scales it inside the
 * ODA database stored by the open call, or to editReferenceForCreationTask, which only writes the
 * values onto the object. Each text field carries a ValidationFilter that caps its length and, on
 * every edit, rechecks all fields and enables the shared OK action only when all of them pass.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.editDialog;

import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.AbstractReferenceDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.EditDataDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.OdaReferenceChoicePanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference.OdaReferenceTransform;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;

public class OdaEditDataDialog extends AbstractReferenceDialog {

    private static final long serialVersionUID = 5920910583573654212L;
    /**
     * Result of the last open: JOptionPane.OK_OPTION after apply, -1 after cancel, Escape or
     * closing the window.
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
    private JCheckBox cbVisible;
    private ValidationFilter logNameFilter;
    
    /**
     * Database that updateReference transforms and redraws; set by openModal and
     * openModalChoicePanel, but not by openModalCreationTask.
     */
    private OdDbDatabase odDbDatabase;
    /**
     * Parent given to the constructor. The log-name check casts it to OdaReferenceChoicePanel, so
     * with any other parent type, a non-empty log name that differs from the remembered one fails
     * with a ClassCastException.
     */
    private final Component referenceChoicePanel;

	/**
     * <p>Konstruktor für den DB-Editor der Referenz-Einstellungen.</p>
     *
     * @param parent Eltern-Komponente
     * @param title Daten-Fenster-Titel
     */
    public OdaEditDataDialog(Component parent, String title) {
        super(parent, title, "EditDataDialog");
        referenceChoicePanel = parent;
        // Builds all fields once; the open methods only refill them, so they rely on this having
        // run.
        initUi();
    }


    /**
     * <p>Editiert ein Referenzobjekt im Kontext der App-Optionen.</p>
     *
     * @param reference zu editierendes Referenzobjekt
     * @param drawing Handle der ODA-Datenbank
     * @param visiable gibt an ob die Referenz angezeigt werden soll
     * @return Rückgabewert des modalen Dialogs ({@link JOptionPane#OK_OPTION} bei Übernahme, sonst -1)
     */
    public int openModal(DxfReference reference, OdDbDatabase drawing, boolean visiable) {
        odDbDatabase = drawing;
        // Fills every field from the reference, including its current origin.
        initData(reference, visiable);
        super.doModal();
        return returnAction;
    }
    
    
    /**
     * <p>Editiert ein Referenzobjekt im Kontext des Referenz-Auswahl/Erstellungs-Panels.</p>
     *
     * @param reference zu editierendes Referenzobjekt
     * @param drawing Handle der ODA-Datenbank
     * @param visiable gibt an ob die Referenz angezeigt werden soll
     * @return Rückgabewert des modalen Dialogs ({@link JOptionPane#OK_OPTION} bei Übernahme, sonst -1)
     */
    public int openModalChoicePanel(DxfReference reference, OdDbDatabase drawing, boolean visiable) {
    	odDbDatabase = drawing;
        // Unlike openModal, initEditData marks the form valid after filling it, so OK starts
        // enabled.
        initEditData(reference, visiable);
        super.doModal();
        return returnAction;
    }

    /**
     * <p>Editiert ein Referenzobjekt im Kontext des Referenz-Erstellungs-Vorganges.</p>
     *
     * @param reference zu editierendes Referenzobjekt
     * @param visiable gibt an ob die Referenz angezeigt werden soll
     * @return Rückgabewert des modalen Dialogs ({@link JOptionPane#OK_OPTION} bei Übernahme, sonst -1)
     */
    public int openModalCreationTask(DxfReference reference, boolean visiable) {
        // Origin fields start at zero and no database is stored, so updateReference needs the
        // database from one of the other open methods.
        initDataForAdding(reference, visiable);
        super.doModal();
        return returnAction;
    }


    /**
     * Applies the dialog values to a reference already placed in the database and returns true
     * when nothing differed, false when it was changed. Only the log name is set directly. Origin,
     * angle and scale change through OdaReferenceTransform as relative steps: the difference
     * between new and current origin, the angle delta, and the ratio of scales. Any Throwable is
     * logged, not thrown, and the drawing is redisplayed in every case.
     */
    public boolean updateReference(DxfReference reference) {
    	boolean isQual = equals(reference);
    	if(!isQual) {
	    	reference.setLogName(getLogName());
	    	// Resources close in reverse order, so the memory transaction ends before the write
	    	// lock is released.
	    	try(AutoCloseable writeLock = OdaLock.writeLock(getOdDbDatabase());
	    		OdaMemoryTransaction txn = new OdaMemoryTransaction()){
	    		// Moves first, then rotates and scales about reference.getOrigin(); a new origin
	    		// (10, 5, 0) from a current (4, 5, 1) translates by (6, 0, -1).
	    		moveReference(reference, getOrigin());
	    		rotateReference(reference, getRotation());
	    		scaleReference(getScale(), reference);
	    		// Marks the whole cached graphics model stale before the display call in finally.
	    		invalidateOdGsModel();
			} catch (Throwable e) {
				OdErrorLogger.logThrowable(e);
			} finally {
				OpenGLPainted.display(getOdDbDatabase());
			}
    	}
    	return isQual;
    }

    /**
     * <p>Editiert die gegebene Referenz im Kontext des Vorganges zum Erstellen von Zeichnungsreferenzen
     * </p>
     *
     * @param reference Referenz
     */
    public boolean editReferenceForCreationTask(DxfReference reference) {
    	// Writes the values straight onto the object without touching any database; returns true
    	// when nothing differed.
    	boolean isQual = equals(reference);
    	if(!isQual) {
	        reference.setLogName(getLogName());
	        reference.setAngle(getRotation());
	        reference.setScale(getScale());
	        setDrawingOrigin(reference);
    	}
    	return isQual;
    }
    
    /**
     * For a reference without a parent whose locality has an ODA virtual null, the entered X and Y
     * are shifted by it: field origin (100, 50, 2) with virtual null (1000, 2000) gives (1100,
     * 2050, 2); Z is never shifted. References with a parent, or without a virtual null, take the
     * entered origin unchanged.
     */
    private void setDrawingOrigin(DxfReference reference) {
    	Optional<Tuple2d> optionalVirtualNull = reference.getLocality().getOdaVirtualNull();
    	if(optionalVirtualNull.isPresent() && !reference.hasParentDxfReference()){
    		Point2d virtualNull = new Point2d(optionalVirtualNull.get());
    		Point3d origin = getOrigin();
    		Point3d translatedOrigin = new Point3d(	origin.getX() + virtualNull.getX(),
    												origin.getY() + virtualNull.getY(),
    												origin.getZ());
    		reference.setOrigin(translatedOrigin);
    	} else {
    		reference.setOrigin(getOrigin());
    	}
    }
    
    private void rotateReference(DxfReference reference, double angle) {
		if(Objects.nonNull(reference)) {
			// Delta in degrees, converted to radians for the transform; a current angle of 30 and
			// an entry of 45 rotate by 15 degrees, about 0.2618 rad.
			double rotation = angle - reference.getAngle();
	  		OdaReferenceTransform.rotate(reference, odDbDatabase, reference.getOrigin(), (rotation * Math.PI /180));
		}
	}
	
	private void scaleReference(double scale, DxfReference reference) {
		// Skipped when the scale is unchanged; otherwise the factor is the ratio, so an entry of 3
		// over a current scale of 2 scales by 1.5.
		if(Objects.nonNull(reference) && scale != reference.getScale()) {
			double currentScale = reference.getScale();
			OdaReferenceTransform.scale(reference, odDbDatabase, reference.getOrigin(), (scale/currentScale));
		}
	}
    
    private void moveReference(DxfReference reference, Point3d origin) {
		if(Objects.nonNull(reference)) {
			OdaReferenceTransform.translate(reference, odDbDatabase, getDistance(origin,reference.getOrigin()));
		}
	}
    
    /**
     * Returns newOrigin minus origin as a new point; neither argument is modified.
     */
    private Point3d getDistance(Point3d newOrigin, Point3d origin) {
    	Point3d distance = new Point3d(newOrigin);
    	distance.sub(origin);
    	return distance;
    }
    
	private void invalidateOdGsModel() {
		// Invalidates only when the database's graphics cache already has a model.
		OdGsCache odGsCache = getOdDbDatabase().gsNode();
		OdGsModel odGsModel = odGsCache.model();
		if(Objects.nonNull(odGsModel))
			odGsModel.invalidate(OdGsModel.InvalidationHint.kInvalidateAll);
	}
	
	private OdDbDatabase getOdDbDatabase() {
		return odDbDatabase;
	}
	
	/**
	 * Read by callers after the dialog closes; the equals check ignores it.
	 */
	public boolean isVisiable() {
		return cbVisible.isSelected();
	}
	
	/**
	 * True only if origin, angle, scale and log name all match exactly. Doubles are compared with
	 * ==, so any difference in the parsed field value counts as a change. The origin is compared
	 * with getVirtualOrigin, not getOrigin, and the reference's log name must be non-null.
	 */
	private boolean equals(DxfReference reference) {
		return  reference.getVirtualOrigin().equals(getOrigin()) &&
				reference.getAngle() == getRotation() &&
				reference.getScale() == getScale() &&
				reference.getLogName().equals(getLogName());
	}

    private String getLogName(){
        return tfLogName.getText();
    }

    private double getRotation(){
        return getDoubleValue(tfRotation);
    }

    private double getScale(){
        return getDoubleValue(tfScale);
    }

    /**
     * Built from the three distance fields, each parsed by getDoubleValue.
     */
    private Point3d getOrigin(){
        Point3d origin = new Point3d();
        origin.setX(getDoubleValue(tfDistanceX));
        origin.setY(getDoubleValue(tfDistanceY));
        origin.setZ(getDoubleValue(tfDistanceZ));
        return origin;
    }

    @Override
    protected void dialogInit() {
        // Utility window type with a fixed size, applied on top of the base dialog setup.
        super.dialogInit();
        setType(Window.Type.UTILITY);
        setResizable(false);
    }

    private void initUi() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createCenter(), BorderLayout.CENTER);
        panel.add(getOkCancelPanel(), BorderLayout.SOUTH);
        getContentPane().add(panel);
        // Sizes the window to the fields before centering it on the owner.
        pack();
        setLocationRelativeTo(getOwner());

        // Closing through the window frame counts as cancel, so returnAction becomes -1.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    private JPanel createCenter() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(createContent(), BorderLayout.CENTER);
        panel.add(new JSeparator(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel createContent() {
        JPanel panel = new JPanel(new RiverLayout());

        // Read-only display of the drawing name; the overridden setText copies the text into the
        // tooltip, so a name longer than the field can still be read.
        tfName = new JTextField(25){
        	private static final long serialVersionUID = -4262346862607701579L;

			@Override
			public void setText(String t) {
        		super.setText(t);
        		setToolTipText(t);
        	};
        };
        tfName.setEditable(false);
        tfName.setEnabled(false);

        panel.add(new JLabel(DxfReferencesResourceUtil.getString("f6c1a134-49cd-4473-86c8-3e0adbd3171c")));
        // RiverLayout constraints: "br" starts a new row, "tab" aligns to the next tab stop,
        // "hfill" stretches the field horizontally.
        panel.add("tab hfill", tfName);

        tfLogName = new JTextField(25);
        // getOkCancelPanel creates the panel lazily here, before initUi adds it, so every filter
        // and the key bindings share this one OK action.
        RibbonAction action = getOkCancelPanel().getOkAction();
        // Caps the log name at 96 characters; the init methods later set this filter's state
        // directly.
        logNameFilter = new ValidationFilter(96, action, tfLogName);
        ((AbstractDocument) tfLogName.getDocument()).setDocumentFilter(logNameFilter);

        panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("1bacb2cc-47af-4e80-a04e-3141ea48686a")));
        panel.add("tab hfill", tfLogName);

        // Limits passed to createRestrictedTextField: scale from 0.001 upward, rotation from -360
        // to 360, distances unbounded.
        double min = 0.001;
        double max = Double.POSITIVE_INFINITY;
        tfScale = createRestrictedTextField(min, max, new JTextField(10), action);
        ValidationFilter scaleFilter = new ValidationFilter(96, action, tfLogName);
        ((AbstractDocument) tfScale.getDocument()).setDocumentFilter(scaleFilter);
        panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("aa2d8f9b-ad51-4130-8e20-dd50decf7762")));
        panel.add("tab", tfScale);

        min = -360.0;
        max = 360.0;
        tfRotation = createRestrictedTextField(min, max, new JTextField(10), action);
        ValidationFilter rotFilter = new ValidationFilter(96, action, tfRotation);
        ((AbstractDocument) tfRotation.getDocument()).setDocumentFilter(rotFilter);
        panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("7133bb9c-d3a5-459d-9aeb-7448d443b383")));
        panel.add("tab", tfRotation);

        // These unbounded limits are shared by the three distance fields.
        min = Double.NEGATIVE_INFINITY;
        max = Double.POSITIVE_INFINITY;
        tfDistanceX = createRestrictedTextField(min, max, new JTextField(10), action);
        ValidationFilter tfDistanceXFilter = new ValidationFilter(96, action, tfDistanceX);
        ((AbstractDocument) tfDistanceX.getDocument()).setDocumentFilter(tfDistanceXFilter);
        panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("f96489d9-84ed-4698-91d5-90fd9dca1048")));
        panel.add("tab", tfDistanceX);

        tfDistanceY = createRestrictedTextField(min, max, new JTextField(10), action);
        ValidationFilter tfDistanceYFilter = new ValidationFilter(96, action, tfDistanceY);
        ((AbstractDocument) tfDistanceY.getDocument()).setDocumentFilter(tfDistanceYFilter);

        panel.add("tab", new JLabel(DxfReferencesResourceUtil.getString("21dda508-fd8a-4608-bfc9-4f9db03c3294")));
        panel.add("tab", tfDistanceY);

        tfDistanceZ = createRestrictedTextField(min, max, new JTextField(10), action);
        ValidationFilter tfDistanceZFilter = new ValidationFilter(96, action, tfDistanceZ);
        ((AbstractDocument) tfDistanceZ.getDocument()).setDocumentFilter(tfDistanceZFilter);

        panel.add("tab", new JLabel(DxfReferencesResourceUtil.getString("dceea75a-be9d-464c-a38b-591d5cc269d2")));
        panel.add("tab", tfDistanceZ);

        cbVisible = new JCheckBox(DxfReferencesResourceUtil.getString("1b7c90d8-496a-4426-8f1a-c9a27ae527de"));
        panel.add("br", cbVisible);

        // The key bindings need okCancelPanel, which exists since the getOkCancelPanel call above.
        putActions(panel);
        return panel;
    }

    private void putActions(JPanel panel) {
        String apply = EditDataDialog.class + ".apply";
        String cancel = EditDataDialog.class + ".cancel";
        // WHEN_IN_FOCUSED_WINDOW fires the bindings whichever child has focus: Enter runs the OK
        // action, Escape the panel's single cancel action.
        InputMap inputMap = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), apply);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
        panel.getActionMap().put(cancel, okCancelPanel.getSingleAction());
        panel.getActionMap().put(apply, okCancelPanel.getOkAction());
    }

    private OkCancelPanel getOkCancelPanel() {
        // Created once and reused; only this branch connects the cancel action to cancel() and the
        // OK action to apply().
        if (Objects.isNull(okCancelPanel)) {
            okCancelPanel = new OkCancelPanel();
            okCancelPanel.addSingleActionListener(e -> cancel());
            okCancelPanel.getOkAction().addActionListener(e -> apply());
        }
        return okCancelPanel;
    }

    private void initData(DxfReference reference, boolean visiable) {
        tfName.setText(reference.getDrName());
        String logName = reference.getLogName();
        tfLogName.setText(logName);
        // Marks the log-name filter invalid and queues disabling OK. The setText calls below pass
        // through their own filters, and each filter reruns the full validation, resets all
        // borders and queues its own enable state, so the state queued last decides.
        logNameFilter.setValid(false);
        tfScale.setText(getFormatedValue(reference.getScale(), 6));
        tfRotation.setText(getFormatedValue(reference.getAngle(), 7));
        tfDistanceX.setText(getFormatedValue(reference.getOrigin().getX(), 4));
        tfDistanceY.setText(getFormatedValue(reference.getOrigin().getY(), 4));
        tfDistanceZ.setText(getFormatedValue(reference.getOrigin().getZ(), 4));
        cbVisible.setSelected(visiable);
    }

    private void initDataForAdding(DxfReference reference, boolean visiable) {
        tfName.setText(reference.getDrName());
        String logName = reference.getLogName();
        tfLogName.setText(logName);
        logNameFilter.setValid(false);
        tfScale.setText(getFormatedValue(reference.getScale(), 6));
        tfRotation.setText(getFormatedValue(reference.getAngle(), 7));
        // Creation starts with a zero offset in X, Y and Z instead of the reference's origin.
        tfDistanceX.setText(getFormatedValue(0.0, 4));
        tfDistanceY.setText(getFormatedValue(0.0, 4));
        tfDistanceZ.setText(getFormatedValue(0.0, 4));
        cbVisible.setSelected(visiable);
    }

	/**
     * <p>Setzt initiale Editzustände. Dazu gehören Submit-Buttons und Eingabefelder</p>
     *
     * @param reference Referenzobjekt
     * @param visiable ist Referenz sichtbar
     */
    private void initEditData(DxfReference reference, boolean visiable) {
        tfName.setText(reference.getDrName());
        String logName = reference.getLogName();
        tfLogName.setText(logName);

        tfScale.setText(getFormatedValue(reference.getScale(), 6));
        tfRotation.setText(getFormatedValue(reference.getAngle(), 7));
        tfDistanceX.setText(getFormatedValue(reference.getOrigin().getX(), 4));
        tfDistanceY.setText(getFormatedValue(reference.getOrigin().getY(), 4));
        tfDistanceZ.setText(getFormatedValue(reference.getOrigin().getZ(), 4));
        cbVisible.setSelected(visiable);

        // Runs after every field is set, so its queued enable state comes last and OK starts
        // enabled with the log-name field's default border.
        logNameFilter.setValid(true);
    }

    private String getFormatedValue(double value, int precision) {
        // Tiny negatives are flipped first: -0.00001 at precision 4 is below the limit 0.0001,
        // becomes 0.00001 and formats as "0" instead of "-0".
        value = switchSign(value, precision);
        // String.format uses the default locale, so the decimal separator follows it.
        return String.format(getFormat(value, precision), value);
    }

    private double switchSign(double value, int precision) {
        if (value < 0 && Math.abs(value) < getLimit(precision))
            return -value;
        return value;
    }

    /**
     * Picks the fewest decimals p, from 0 to precision, for which value times 10^p has a
     * fractional part below 10^-precision. For 2.5 at precision 6, p=0 leaves 0.5 and fails, while
     * p=1 gives 25 and yields "%.1f". If no p passes, as for 1/3 at precision 4, the last format
     * "%.4f" remains.
     */
    private String getFormat(double value, int precision) {
        String format = "%.0f";
        double v;
        double limit = getLimit(precision);
        for (int p = 0; p <= precision; p++) {
            // "%%" yields a literal percent sign, so p=2 produces "%.2f".
            format = String.format("%%.%df", p);
            v = Math.abs(value * Math.pow(10, p));
            if ((v - Math.floor(v)) < limit)
                break;
        }
        return format;
    }

    private double getLimit(int precision) {
        return Math.pow(10, -precision);
    }

    private void apply() {
        // The open methods return this value once doModal comes back.
        returnAction = JOptionPane.OK_OPTION;
        setVisible(false);
    }

    private void cancel() {
        returnAction = -1;
        setVisible(false);
    }


    /**
     * One filter per field. It limits the document length and, after every insert, replace or
     * remove, validates all fields together, sets each field's border and enables or disables the
     * shared OK action.
     */
    private class ValidationFilter extends DocumentFilter {

        private final int maxSize;
        private boolean valid = true;
        private final RibbonAction action;
        private final JTextField textField;
        private Border defaultBorder;
        /**
         * First non-empty log-name text this filter sees; a name equal to it skips the parent
         * panel's isLogNameValid check.
         */
        String nameOld = "";

        private ValidationFilter(int maxSize, RibbonAction action, JTextField textField) {
            this.maxSize = maxSize;
            this.action = action;
            this.textField = textField;
        }

        @Override
        public void insertString(FilterBypass fb, int offs, String text, AttributeSet attributes) throws BadLocationException {
            // An insert that would exceed maxSize is dropped, but validation still runs.
            if (fb.getDocument().getLength() + text.length() <= maxSize)
                super.insertString(fb, offs, text, attributes);
            handleValid(fb);
        }

        @Override
        public void replace(FilterBypass fb, int offs, int length, String text, AttributeSet attributes) throws BadLocationException {
            // Length after a replace is current plus inserted minus removed; at 95 characters,
            // replacing 2 characters with 4 gives 97 and is rejected for maxSize 96.
            if (fb.getDocument().getLength() + text.length() - length <= maxSize)
                super.replace(fb, offs, length, text, attributes);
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

        public void setEnableOkOption(boolean isValid) {
	  		valid = isValid;
			// Enabling is queued on the event thread, so it takes effect after the current
			// document event.
			SwingUtilities.invokeLater(() -> action.setEnabled(isValid));
        }

        /**
         * Like setEnableOkOption, but it also sets the border of this filter's own field.
         */
        public void setValid(boolean isValid) {

            valid = isValid;
            textField.setBorder(getValidBorder(isValid));
            SwingUtilities.invokeLater(() -> action.setEnabled(isValid));
        }

        private Border getValidBorder(boolean isValid) {
            // The default border is taken once from a fresh JTextField and cached; invalid fields
            // get a new red LineBorder.
            if (Objects.isNull(defaultBorder)) {
                JTextField text = new JTextField();
                defaultBorder = text.getBorder();
            }
            if (isValid)
                return defaultBorder;
            return new LineBorder(Color.red);
        }

        private void handleValid(FilterBypass fb) throws BadLocationException {
            // All four checks run before the results are combined, so every field's border is
            // updated even when an earlier check fails.
            boolean handledValid = logNameValid();
            boolean rotationValid = rotationValid();
            boolean scalingValid = scalingValid();
            boolean locationValid = locationValid();
            setEnableOkOption(handledValid && rotationValid && scalingValid && locationValid);
        }

        private boolean logNameValid() throws BadLocationException {
            boolean handledValid = tfLogName.getDocument().getLength() > 0;
            String str = tfLogName.getDocument().getText(0, tfLogName.getDocument().getLength());
            // While nothing is remembered, the current text is stored. Example: with "A"
            // remembered, typing "AB" leaves the decision to the parent's isLogNameValid, and
            // typing "A" again skips that call.
            if (nameOld.length() == 0)
                nameOld = str;
            if (handledValid && !str.equals(nameOld)) {
                handledValid = ((OdaReferenceChoicePanel) referenceChoicePanel).isLogNameValid(str);
            }
            tfLogName.setBorder(getValidBorder(handledValid));
            return handledValid;
        }


        private boolean rotationValid() {
            boolean handledValid = tfRotation.getDocument().getLength() > 0;
            if (handledValid) {
                // Bounds are exclusive, so exactly 360 or -360 is invalid.
                handledValid = getRotation() < 360.d && getRotation() > -360.0;
            }
            tfRotation.setBorder(getValidBorder(handledValid));
            return handledValid;
        }

        private boolean scalingValid() {
            boolean handledValid = tfScale.getDocument().getLength() > 0;
            if (handledValid) {
                // Only zero and an empty field are rejected here; a negative scale passes this
                // check.
                handledValid = getScale() != 0.0;
            }
            tfScale.setBorder(getValidBorder(handledValid));
            return handledValid;
        }

        private boolean locationValid() {
            // Location fields are only checked for being non-empty.
            boolean handledValidX = tfDistanceX.getDocument().getLength() > 0;
            boolean handledValidY = tfDistanceY.getDocument().getLength() > 0;
            boolean handledValidZ = tfDistanceZ.getDocument().getLength() > 0;
            tfDistanceX.setBorder(getValidBorder(handledValidX));
            tfDistanceY.setBorder(getValidBorder(handledValidY));
            tfDistanceZ.setBorder(getValidBorder(handledValidZ));
            return handledValidX && handledValidY && handledValidZ;
        }
    }

    /**
     * Button panel whose single action is cancel (ActionType.CANCEL) and whose extra ribbon action
     * is OK.
     */
    private class OkCancelPanel extends SingleActionPanel {

        private static final long serialVersionUID = -2442512622283319925L;
        private RibbonAction okAction;

        public OkCancelPanel() {
            super(ActionType.CANCEL);
        }

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            // Returns a new mutable list that holds the one OK action.
            return Stream.of(getOkAction()).collect(Collectors.toCollection(ArrayList::new));
        }

        @Override
        protected ImgSize getImgSize() {
            return ImgSize.SMALL;
        }

        private RibbonAction getOkAction() {
            // Lazy creation gives one OK action instance, whether the superclass or the dialog
            // asks for it first.
            if (Objects.isNull(okAction)) {
                okAction = ActionType.OK.createRibbonAction(getImgSize());
            }
            return okAction;
        }
    }
}
