/*
 * Menu item showing a structure's label; choosing it passes that structure to the given consumer.
 */
package de.daldavik.infocable.geom.app.options.ui.structure;

import de.daldavik.infocable.model.catalog.Structure;

import java.util.function.Consumer;

import javax.swing.JMenuItem;

class StructureMenuItem extends JMenuItem {

	private static final long serialVersionUID = 5861886345323793030L;

	StructureMenuItem(Structure structure, Consumer<Structure> structureConsumer) {
		super(structure.getLabel());
		addActionListener(evt -> {
			structureConsumer.accept(structure);
		});
	}

}
