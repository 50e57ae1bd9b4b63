package de.daldavik.infocable.modules.namenreservierung.ui.add;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.ui.text.IntegerTextField;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.database.methods.instance.NamenReservierungMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.namenreservierung.ui.NamenReservierungsDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The dialog that adds a block of name reservations, from the program's start on the database
 * stand-in, where the user IFCA has write right in the project: Data task, name reservations, add.
 * Start and count give the block's end, the block's validity (an empty prefix is invalid) switches
 * the add action, and the added block is stored and listed; a name already reserved in the project
 * is asked about.
 */
class AddNamenReservierungenDialogTest {

	/**
	 * These keys are matched exactly as written. NEW is compared with the action name of the
	 * list's button, ADD with the add button's text, and CONTINUE and CANCEL are given as answers
	 * to option panes.
	 */
	private static final String NEW = "a9d0eef9-24df-4f50-a97e-6ca8d8273484";
	private static final String ADD = "c96cd2ce-8f11-43e2-9c4d-3f1e1cee40a9";
	private static final String CONTINUE = "00fd449f-5468-4304-a2b4-e7644581db5f";
	private static final String CANCEL = "67305cdb-b31e-4b1c-902e-9e7d96ea130d";

	private NamenReservierungsDialog list;
	private AddNamenReservierungenDialog dialog;

	@BeforeAll
	static void start() throws Exception {
		MainWindowTestSupport.open();
	}

	@BeforeEach
	void open() throws Exception {
		MainWindowTestSupport.click("2ada3ab9-55b2-45d6-b533-06887a6ffd92");
		list = MainWindowTestSupport.await(NamenReservierungsDialog.class);
		// The dialog's ribbon task lies in its menu bar, not in a ribbon, so its button is clicked here.
		AbstractButton add = MainWindowTestSupport.await(() -> MainWindowTestSupport.find(AbstractButton.class, button -> button.isEnabled()
				&& SwingUtilities.getWindowAncestor(button) == list && button.getAction() != null && NEW.equals(button.getAction().getValue(Action.NAME))));
		// invokeLater leaves the test thread free to await the dialog, even if the click only
		// returns once the dialog closes.
		SwingUtilities.invokeLater(add::doClick);
		dialog = MainWindowTestSupport.await(AddNamenReservierungenDialog.class);
	}

	@AfterEach
	void close() throws Exception {
		// Only windows are closed and stored reservations stay, which is why each test that stores
		// uses a prefix of its own.
		MainWindowTestSupport.closeWindows();
	}

	/**
	 * Depth first, with each container before its children and the children in container order, so
	 * the found lists keep the order of the component tree.
	 */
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
		// Set on the EDT and waited for, so the derived end and the validity are worked out from
		// all three texts.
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
		// Each empty call returns once every event queued before it has run. The second call also
		// drains what those events queued, such as the block's later validity report.
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> {
		});
		return addButton().isEnabled();
	}

	private AbstractButton addButton() {
		return find(dialog, AbstractButton.class, new ArrayList<>()).stream()
				.filter(button -> ADD.equals(button.getText()))
				.findFirst().orElseThrow();
	}

	/**
	 * Adds the block and gives the option panes it brings up their answers.
	 */
	private void add(String prefix, String von, String anzahl, Object... answers) throws Exception {
		enter(prefix, von, anzahl);
		// Asserted first, so a block the dialog rejects fails here rather than as a click that
		// does nothing.
		assertTrue(addEnabled());
		// invokeLater, as in open, so the option panes the click brings up can be answered from
		// this thread.
		SwingUtilities.invokeLater(addButton()::doClick);
		// One answer per option pane, in the order the panes come up.
		for (Object answer : answers)
			MainWindowTestSupport.answer(answer);
	}

	/**
	 * Waits until the list shows these names of the prefix, in this order.
	 */
	private void awaitListed(String prefix, String... names) throws Exception {
		MainWindowTestSupport.await(() -> {
			List<String> listed = new ArrayList<>();
			JTable table = find(list, JTable.class, new ArrayList<>()).get(0);
			for (int row = 0; row < table.getRowCount(); row++) {
				String name = ((NamenReservierung) table.getValueAt(row, 0)).getNreName();
				if (name.startsWith(prefix))
					listed.add(name);
			}
			// Returning null keeps await polling. Order counts, so the same names in another order
			// also keep it waiting.
			return listed.equals(List.of(names)) ? listed : null;
		});
	}

	/**
	 * The names of the prefix stored for the user IFCA, in the order the list loads them.
	 */
	private static List<String> stored(String prefix) throws Exception {
		// Read from the database, not from the list, so this checks what was stored.
		IfcaDatabase database = MainWindowTestSupport.open().getIfcaDatabase();
		Logon logon = LogonMethods.getInstance(database).getLogon(database.getProject(), "ifca");
		return NamenReservierungMethods.getInstance(database).getNamenReservierungen(logon).stream()
				.map(NamenReservierung::getNreName)
				.filter(name -> name.startsWith(prefix))
				.collect(Collectors.toList());
	}

	@Test
	void theDialogOpensAndItsFieldsGiveABlockOfNames() throws Exception {
		// End = start + count - 1 = 8 + 5 - 1 = 12, padded to the three digits of "008".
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
	void aClearedPrefixIsInvalidAndSwitchesAddOffUntilOneIsTyped() throws Exception {
		NamenReservierungsPrefixTextField prefix = find(dialog, NamenReservierungsPrefixTextField.class, new ArrayList<>()).get(0);
		enter("", "1", "2");
		assertFalse(prefix.istGueltig());
		assertFalse(addEnabled());

		enter("K-", "1", "2");
		assertTrue(prefix.istGueltig());
		assertTrue(addEnabled());
	}

	@Test
	void aCountThatRunsPastTheStartsDigitsSwitchesAddOff() throws Exception {
		// 98 + 2 - 1 = 99 still fits in two digits. 98 + 5 - 1 = 102 needs three, more than "98"
		// has, so the block turns invalid even though the end field shows 102.
		enter("K-", "98", "2");
		assertEquals("99", numbers().get(1).getText());
		assertTrue(addEnabled());

		enter("K-", "98", "5");
		assertEquals("102", numbers().get(1).getText());
		assertFalse(block().istGueltig());
		assertFalse(addEnabled());
	}

	@Test
	void addReservesTheBlockAndListsIt() throws Exception {
		// "08" sets two digits, giving 08, 09 and 10.
		add("A-", "08", "3");
		awaitListed("A-", "A-08", "A-09", "A-10");
		assertEquals(List.of("A-08", "A-09", "A-10"), stored("A-"));
	}

	@Nested
	class ANameAlreadyReservedInTheProject {

		@Test
		void isLeftOutWhenTheUserGoesOn() throws Exception {
			add("B-", "1", "2");
			awaitListed("B-", "B-1", "B-2");
			// B-2 is already reserved, so CONTINUE leaves it out and stores only B-3.
			add("B-", "2", "2", CONTINUE);
			awaitListed("B-", "B-1", "B-2", "B-3");
			assertEquals(List.of("B-1", "B-2", "B-3"), stored("B-"));
		}

		@Test
		void cancelsTheWholeBlock() throws Exception {
			// The clashing name goes straight into the table for the user IFCA, outside the
			// dialog.
			MainWindowTestSupport.execute("insert into NAMENRESERVIERUNG (NRE_ID, PLV_ID, PRO_ID, MITGL, NRE_NAME) values (S_NAMENRESERVIERUNG.nextval, 1, 1, 'IFCA', 'C-2')");
			add("C-", "1", "3", CANCEL);
			// Waits until the dialog is no longer disabled, so the cancelled add is over before
			// the database is read.
			MainWindowTestSupport.await(() -> dialog.isDisabled() ? null : dialog);
			// CANCEL drops C-1 and C-3 as well, leaving only the row inserted above.
			assertEquals(List.of("C-2"), stored("C-"));
		}
	}
}
