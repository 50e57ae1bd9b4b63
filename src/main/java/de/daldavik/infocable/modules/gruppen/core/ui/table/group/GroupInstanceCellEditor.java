/*
 * Cell editor for group names, built on a text field that uses a LimitedTextDocument. The field's
 * border turns red while the document reports itself invalid. When a GroupInstance cell is edited,
 * the field starts with the instance's name. The editor's value afterwards is therefore the typed
 * string, not the instance.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.core.ui.text.document.DefaultDocument;
import de.daldavik.core.ui.text.document.LimitedTextDocument;
import de.daldavik.infocable.model.instance.group.GroupInstance;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class GroupInstanceCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -234886613410630398L;

	GroupInstanceCellEditor() {
		super(createTextField());
	}

	private static JTextField createTextField() {
		JTextField jTextField = new JTextField();
		jTextField.setDocument(new LimitedTextDocument(1, 30));
		// The listener is attached after setDocument so that it observes the limited document;
		// attaching it earlier would bind it to the field's replaced default document.
		jTextField.getDocument().addDocumentListener(new TextFieldDocumentListener(jTextField));
		return jTextField;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (value instanceof GroupInstance) {
			value = ((GroupInstance)value).getName();
		}
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	private static class TextFieldDocumentListener implements DocumentListener {

	    private final JTextField jTextField;
	    /**
	     * Border captured when the listener is built. It is restored whenever the text becomes
	     * valid again.
	     */
	    private final Border border;

	    private TextFieldDocumentListener(JTextField jTextField) {
			this.jTextField = jTextField;
			border = jTextField.getBorder();
		}

		@Override
		public void insertUpdate(DocumentEvent evt) {
			changedUpdate(evt);
		}

		@Override
		public void removeUpdate(DocumentEvent evt) {
			changedUpdate(evt);
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {
			Border b = border;
			// The field's document must be a DefaultDocument, otherwise this cast fails on the
			// first edit.
			if (!((DefaultDocument)evt.getDocument()).isValid()) {
				b = new LineBorder(Color.red);
			}
			jTextField.setBorder(b);
		}

	}

}
