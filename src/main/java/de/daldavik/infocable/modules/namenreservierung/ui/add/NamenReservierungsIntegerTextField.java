/*
 * Integer field limited to 1 through Integer.MAX_VALUE whose text is kept in AppData under the key
 * passed in as prefix. When the field becomes displayable, it restores the saved text, or "1" if
 * none is saved, and from then on stores each edit that leaves the field valid. Tooltip text is
 * ignored, so neither callers nor the superclass can set one.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.add;

import de.daldavik.cafm.ui.text.IntegerTextField;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.text.DocumentAdapter;

class NamenReservierungsIntegerTextField extends IntegerTextField {

	private static final long serialVersionUID = -7196198733390364694L;
	private final transient AppData appData = AppDataFactory.getInstance().getAppData(this);
	private final String prefix;

	NamenReservierungsIntegerTextField(String prefix, int columns) {
		super(columns, 1, Integer.MAX_VALUE);
		this.prefix = prefix;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		setText(appData.getProperty(prefix, "1"));
		getDocument().addDocumentListener(new DocumentAdapter(() -> {
			if (istGueltig())
				appData.setProperty(prefix, getText());
		}));
	}

	@Override
	public void setToolTipText(String text) {
	}
}
