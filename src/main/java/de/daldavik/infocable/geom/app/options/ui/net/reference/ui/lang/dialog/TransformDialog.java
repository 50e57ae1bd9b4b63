/*
 * Provides the shared frame for the point-based transform dialogs. The subclass builds the method
 * selector, the value label and the value field in createContent, and it handles point capture in
 * initTransform. Showing the dialog restarts capture, and hiding it sends an empty string to the
 * status consumer. isReady tells the caller whether enough points are present for the selected
 * method.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.model.TransformMethod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3d;

public abstract class TransformDialog extends AbstractReferenceDialog {


	private static final long serialVersionUID = 1L;
	
	protected final Consumer<String> statusConsumer;
	protected JComboBox<TransformMethod> cbTransformMethod;
	protected JLabel valueLabel;
	protected JTextField valueTextField;
	  
	/**
	 * These fields are filled in order by the subclass's setPoint. Their meaning depends on the
	 * subclass, such as pivot, start and end.
	 */
	protected Point3d first;
	protected Point3d second;
	protected Point3d third;

	public TransformDialog(Component parent, String title, String propertiesDialogKey, Consumer<String> statusConsumer) {
		super(parent, title, propertiesDialogKey);
		this.statusConsumer = statusConsumer;
		// createContent runs here, before the subclass's field initializers and constructor body.
		// Subclass fields assigned in createContent must therefore have no initializer.
		initUi();
	}

    @Override
    protected void dialogInit() {
        super.dialogInit();
        setType(Window.Type.UTILITY);
        setResizable(false);
    }
    
    // SHOW/HIDE DIALOG
    @Override
    public void setVisible(boolean visible) {
    	if (visible) {
    		// Each show starts point capture from scratch and clears any earlier picks.
    		initTransform();
    	}
    	else {
    		statusConsumer.accept("");
    	}
        super.setVisible(visible);
    }
    
    // IS READY
    public boolean isReady() {
    	final TransformMethod transformMethod = (TransformMethod)cbTransformMethod.getSelectedItem();
    	
    	// ThreePoints needs the third point. Every other method needs only the first point.
    	switch (transformMethod) {
    	case ThreePoints:
	    	return Objects.nonNull(third);
		default:
	    	return Objects.nonNull(first);
    	} 
    }
    
    // ENABLE/DISABLE VALUE FIELD
    protected void enableValueItems(ItemEvent e) {
        // A selection change fires DESELECTED and SELECTED events, so only SELECTED is acted on.
        // This disables the value field for ThreePoints and restarts capture.
        if (e.getStateChange() == ItemEvent.SELECTED) {
        	boolean enable = !cbTransformMethod.getSelectedItem().equals(TransformMethod.ThreePoints);
			valueLabel.setEnabled(enable);
			valueTextField.setEnabled(enable);
        	initTransform();
        }
    }
      
    // INIT UI
    private void initUi() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(createContent(), BorderLayout.CENTER);
        getContentPane().add(panel);
        pack();
    }
    
    // CREATE CONTENT
    protected abstract JPanel createContent();
    
    public abstract void initTransform();


}
