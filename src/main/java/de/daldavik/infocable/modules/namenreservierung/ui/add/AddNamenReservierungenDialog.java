/*
 * Dialog that reserves a block of consecutive names for a chosen logon. The user picks a logon,
 * whose contact is shown beside the picker, and fills in the block panel. The Add action is
 * enabled and disabled by the panel's validity property. Pressing Add queues add() on the event
 * thread. add() disables the dialog and, in a SwingWorker, builds one NamenReservierung for each
 * number from von to bis and stores them through AddNamenReservierungen. The returned list is then
 * handed to the consumer, and the dialog is re-enabled. Close only hides the dialog.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.add;

import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.LogonRenderer;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.modules.namenreservierung.database.AddNamenReservierungen;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;
import de.daldavik.infocable.modules.namenreservierung.ui.logon.SelectableLogon;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class AddNamenReservierungenDialog extends JDialog implements Disableable, IfcaDatabaseCompound, LogonRenderer {

	private static final long serialVersionUID = 2113304792668836482L;
	private final transient IfcaDatabase ifcaDatabase;
	private final NamenReservierungsBlockPanel namenReservierungsBlockPanel = new NamenReservierungsBlockPanel();
	private final transient Consumer<List<NamenReservierung>> namenReservierungsConsumer;
	private final SelectableLogon selectableLogon;
	private AddNamenReservierungen addNamenReservierungen;
	private RibbonAction addRibbonAction;

	public AddNamenReservierungenDialog(Window owner, IfcaDatabase ifcaDatabase, Consumer<List<NamenReservierung>> namenReservierungsConsumer) {
		// Application modality blocks input to every other window of the application while the
		// dialog is shown.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		this.ifcaDatabase = ifcaDatabase;
		this.namenReservierungsConsumer = namenReservierungsConsumer;
		this.selectableLogon = new SelectableLogon(this, ifcaDatabase);
		initUI();
	}

	/**
	 * JDialog's constructor calls this before the fields of this class are assigned, so it may
	 * only set window properties and must not touch instance fields.
	 */
	@Override
	protected void dialogInit() {
		super.dialogInit();
		setTitle(NamenReservierungsModulResourceUtil.getString("1a84c4d5-3aa0-4842-842a-f385da15074b"));
		setLayout(new BorderLayout(5, 5));
		setType(Type.UTILITY);
		// Closing only hides the window, so the same instance, with its lazily created action and
		// database helper, can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);
		WindowUtil.closeJDialogWithEscape(this);
		getRootPane().setGlassPane(new DisabledGlassPane());
	}

	private void initUI() {
		add(BorderLayout.CENTER, createContent());
		add(BorderLayout.SOUTH, createCloseActionPanel());
		pack();
	}

	private JPanel createContent() {
		JPanel jPanel = new JPanel(new RiverLayout(5, 5));
		jPanel.add("hfill", createDBUserPanel());
		jPanel.add("br hfill", namenReservierungsBlockPanel);
		return jPanel;
	}

	private JPanel createDBUserPanel() {
		JPanel jPanel = new JPanel(DialogLayout.standard());
		JLabel employeeLabel = new JLabel();
		jPanel.add(new JLabel(NamenReservierungsModulResourceUtil.getString("c7874e5c-96ff-4c44-b8df-cc78f466a329")));
		jPanel.add(selectableLogon);
		jPanel.add(new JLabel(NamenReservierungsModulResourceUtil.getString("0b62a8fd-9768-4d97-8ea5-3a53aec020f8")));
		jPanel.add(employeeLabel);
		// The label is filled once here, then refreshed when the combo box model is replaced and
		// when the selection changes.
		updatEemployeeLabel(employeeLabel, selectableLogon);
		selectableLogon.getComboBox().addPropertyChangeListener("model", evt -> updatEemployeeLabel(employeeLabel, selectableLogon));
		selectableLogon.getComboBox().addActionListener(evt -> updatEemployeeLabel(employeeLabel, selectableLogon));
		return jPanel;
	}

	private void updatEemployeeLabel(JLabel employeeLabel, SelectableLogon selectableLogon) {
		employeeLabel.setText(getContact((Logon) selectableLogon.getSelectedItem(), ""));
	}

	@Override
	public String getContact(Logon logon, String defaultValue) {
		return Optional.ofNullable(logon)
				.map(l -> LogonRenderer.super.getContact(l, ""))
				.orElse("");
	}

	private SingleActionPanel createCloseActionPanel() {
		SingleActionPanel singleActionPanel = new SingleActionPanel(ActionType.CLOSE) {
			private static final long serialVersionUID = 4200516857179912180L;

			@Override
			protected Collection<RibbonAction> createRibbonActions() {
				// Adds the Add action next to the panel's own close action; getAddRibbonAction
				// creates it only once.
				Collection<RibbonAction> ribbonActions = super.createRibbonActions();
				ribbonActions.add(getAddRibbonAction());
				return ribbonActions;
			}

			@Override
			protected ImgSize getImgSize() {
				return ImgSize.SMALL;
			}
		};
		singleActionPanel.addSingleActionListener(evt -> setVisible(false));
		return singleActionPanel;
	}

	private RibbonAction getAddRibbonAction() {
		// The action is created lazily once. The listener on the block panel's validity property
		// then keeps its enabled state in step with the input.
		if (Objects.isNull(addRibbonAction)) {
			addRibbonAction = ActionType.ADD.createRibbonAction(ImgSize.SMALL);
			addRibbonAction.addActionListener(evt -> SwingUtilities.invokeLater(this::add));
			namenReservierungsBlockPanel.addPropertyChangeListener(NamenReservierungsBlockPanel.PROPERTY_IST_GUELTIG, evt -> addRibbonAction.setEnabled((Boolean) evt.getNewValue()));
		}
		return addRibbonAction;
	}

	private void add() {
		// The dialog is disabled before the worker starts. It is re-enabled in done()'s finally
		// block, so a failed insert does not leave it locked.
		setDisabled(true);
		new SwingWorker<List<NamenReservierung>, Void>() {

			@Override
			protected List<NamenReservierung> doInBackground() throws Exception {
				return addNamenReservierungen();
			}

			@Override
			protected void done() {
				try {
					// get() rethrows a background failure as ExecutionException; in that case it
					// is logged and the consumer is not called.
					namenReservierungsConsumer.accept(get());
				} catch (InterruptedException | ExecutionException ex) {
					OdErrorLogger.logThrowable(ex);
				} finally {
					setDisabled(false);
				}
			}

		}.execute();
	}

	private List<NamenReservierung> addNamenReservierungen() {
		List<NamenReservierung> namenReservierungen = createNamenReservierungen();
		return getAddNamenReservierungen().add(namenReservierungen);
	}

	private List<NamenReservierung> createNamenReservierungen() {
		Logon logon = (Logon) selectableLogon.getSelectedItem();
		String prefix = namenReservierungsBlockPanel.prefix();
		Integer von = namenReservierungsBlockPanel.von();
		Integer bis = namenReservierungsBlockPanel.bis();
		Integer numDigits = namenReservierungsBlockPanel.maxNumDigits();
		// The end of IntStream.range is exclusive, hence bis + 1: for von 5 and bis 7 it yields 5,
		// 6 and 7, so three reservations.
		return IntStream.range(von, bis + 1)
				.mapToObj(nummer -> createNamenReservierung(logon, prefix, nummer, numDigits))
				.collect(Collectors.toList());
	}

	private NamenReservierung createNamenReservierung(Logon logon, String prefix, Integer nummer, Integer numDigits) {
		// The doubled percent signs produce a second format string: numDigits 3 gives "%s%03d", so
		// prefix "A" and number 7 become "A007". Numbers wider than numDigits are not cut.
		String format = String.format("%%s%%0%dd", numDigits);
		String nreName = String.format(format, prefix, nummer);
		// Each new reservation gets the current time and starts with its placed flag set to false.
		return new NamenReservierung(NegativeUnique.nextLong(), nreName, logon, Date.from(Instant.now()), false);
	}

	private AddNamenReservierungen getAddNamenReservierungen() {
		// Created on first use with the dialog's owner and then reused for later additions.
		if (Objects.isNull(addNamenReservierungen))
			addNamenReservierungen = new AddNamenReservierungen(getOwner(), ifcaDatabase);
		return addNamenReservierungen;
	}

	@Override
	public IfcaDatabase getDatabase() {
		return ifcaDatabase;
	}

	@Override
	public boolean isDisabled() {
		return WindowUtil.isDisabled(this);
	}

	@Override
	public void setDisabled(boolean disable) {
		if (disable)
			WindowUtil.disableJDialog(this);
		else
			WindowUtil.enableJDialog(this);
	}
}
