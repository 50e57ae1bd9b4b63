/*
 * Delete action whose name comes from the view settings resources and which runs a listener given
 * at construction.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.infocable.geom.app.options.res.ViewSettingsResourceUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.AbstractAction;

final class StructureDeleteAction extends AbstractAction {

	private static final long serialVersionUID = -8074795621479844375L;

	private final ActionListener actionListener;

	StructureDeleteAction(ActionListener listener) {
		super(ViewSettingsResourceUtil.getString("02f43b31-8697-4a0a-a6da-bb2cd4b54039"));
		// A null listener is rejected at construction rather than on the first action.
		Objects.requireNonNull(listener);
		this.actionListener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		this.actionListener.actionPerformed(evt);
	}

}
