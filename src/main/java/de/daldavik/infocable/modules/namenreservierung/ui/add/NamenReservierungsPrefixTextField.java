/*
 * Prefix text field whose text is kept in AppData under the key passed in as prefix. The document
 * and filter are static, so every instance shows the same text and shares one validity state.
 * addNotify loads the saved prefix, or a fixed default, into the shared document and attaches a
 * listener that stores edits while the filter reports the text valid. removeNotify detaches that
 * listener.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.add;

import de.daldavik.cafm.ui.text.GueltigkeitTextField;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.text.DocumentAdapter;
import de.daldavik.core.ui.text.document.DefaultDocument;

public class NamenReservierungsPrefixTextField extends GueltigkeitTextField<NamenReservierungsPrefixDocumentFilter> {

	private static final long serialVersionUID = 6048699007141128572L;
	/**
	 * Shared by every instance, so the filter's validity reflects the one shared document.
	 */
	private static final NamenReservierungsPrefixDocumentFilter DOCUMENT_FILTER = new NamenReservierungsPrefixDocumentFilter();
	private static final DefaultDocument DEFAULT_DOCUMENT = new DefaultDocument();
	private final transient AppData APP_DATA = AppDataFactory.getInstance().getAppData(this);
	private final String prefix;
	private transient DocumentAdapter documentListener;

	public NamenReservierungsPrefixTextField(String prefix, int columns) {
		super(false);
		setColumns(columns);
		setDocument(DEFAULT_DOCUMENT);
		this.prefix = prefix;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		DEFAULT_DOCUMENT.setText(APP_DATA.getProperty(prefix, "KVM_"));
		// The field's validity is set from whether the loaded text is empty.
		setzeGueltig(!DEFAULT_DOCUMENT.getText().isEmpty());
		documentListener = new DocumentAdapter(() -> {
			if (DOCUMENT_FILTER.istGueltig())
				APP_DATA.setProperty(prefix, DEFAULT_DOCUMENT.getText());
		});
		DEFAULT_DOCUMENT.addDocumentListener(documentListener);
	}

	@Override
	public void removeNotify() {
		// Removing the listener and clearing the reference means each later addNotify leaves
		// exactly one listener attached for this field.
		if (documentListener != null) {
			DEFAULT_DOCUMENT.removeDocumentListener(documentListener);
			documentListener = null;
		}
		super.removeNotify();
	}

	@Override
	public NamenReservierungsPrefixDocumentFilter getGueltigkeitDocumentFilter() {
		return DOCUMENT_FILTER;
	}
}
