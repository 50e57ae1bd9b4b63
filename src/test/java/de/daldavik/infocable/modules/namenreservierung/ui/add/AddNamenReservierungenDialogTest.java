package de.daldavik.infocable.modules.namenreservierung.ui.add;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.ui.text.IntegerTextField;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.namenreservierung.ui.NamenReservierungsDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The dialog that adds a block of name reservations, from the program's start on the database
 * stand-in, where the user IFCA has write right in the project: Data task, name reservations, add.
 * Start and count give the block's end, and the block's validity switches the add action.
 */
class AddNamenReservierungenDialogTest {

	private static final String NEW = "a9d0eef9-24df-4f50-a97e-6ca8d8273484";
	private static final String ADD = "c96cd2ce-8f11-43e2-9c4d-3f1e1cee40a9";

	private AddNamenReservierungenDialog dialog;

	@BeforeAll
	static void start() throws Exception {
		MainWindowTestSupport.open();
	}

	@BeforeEach
	void open() throws Exception {
		MainWindowTestSupport.click("2ada3ab9-55b2-45d6-b533-06887a6ffd92");
		NamenReservierungsDialog list = MainWindowTestSupport.await(NamenReservierungsDialog.class);
		// The dialog's ribbon task lies in its menu bar, not in a ribbon, so its button is clicked here.
		AbstractButton add = MainWindowTestSupport.await(() -> MainWindowTestSupport.find(AbstractButton.class, button -> button.isEnabled()
				&& SwingUtilities.getWindowAncestor(button) == list && button.getAction() != null && NEW.equals(button.getAction().getValue(Action.NAME))));
		SwingUtilities.invokeLater(add::doClick);
		dialog = MainWindowTestSupport.await(AddNamenReservierungenDialog.class);
	}

	@AfterEach
	void close() throws Exception {
		MainWindowTestSupport.closeWindows();
	}

	private static <T extends Component> List<T> find(Component component, Class<T> type, List<T> found) {
		if (type.isInstance(component))
			found.add(type.cast(component));
		if (component instanceof Container)
			Stream.of(((Container) component).getComponents()).forEach(child -> find(child, type, found));
		return found;
	}

	private NamenReservierungsBlockPanel block() {
		return find(dialog, NamenReservierungsBlockPanel.class, new ArrayList<>()).get(0);
	}

	/**
	 * The start, end and count fields, in the order the block shows them.
	 */
	private List<IntegerTextField> numbers() {
		return find(dialog, IntegerTextField.class, new ArrayList<>());
	}

	private void enter(String prefix, String von, String anzahl) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, NamenReservierungsPrefixTextField.class, new ArrayList<>()).get(0).setText(prefix);
			numbers().get(0).setText(von);
			numbers().get(2).setText(anzahl);
		});
	}

	/**
	 * The add action follows the block's validity, which the block reports later on the EDT.
	 */
	private boolean addEnabled() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		return find(dialog, AbstractButton.class, new ArrayList<>()).stream()
				.filter(button -> ADD.equals(button.getText()))
				.findFirst().orElseThrow().isEnabled();
	}

	@Test
	void theDialogOpensAndItsFieldsGiveABlockOfNames() throws Exception {
		enter("K-", "008", "5");
		NamenReservierungsBlockPanel block = block();
		assertEquals("012", numbers().get(1).getText());
		assertEquals("K-", block.prefix());
		assertEquals(8, block.von());
		assertEquals(12, block.bis());
		assertEquals(3, block.maxNumDigits());
		assertTrue(block.istGueltig());
		assertTrue(addEnabled());
	}

	@Test
	void aCountThatRunsPastTheStartsDigitsSwitchesAddOff() throws Exception {
		enter("K-", "98", "2");
		assertEquals("99", numbers().get(1).getText());
		assertTrue(addEnabled());

		enter("K-", "98", "5");
		assertEquals("102", numbers().get(1).getText());
		assertFalse(block().istGueltig());
		assertFalse(addEnabled());
	}
}
