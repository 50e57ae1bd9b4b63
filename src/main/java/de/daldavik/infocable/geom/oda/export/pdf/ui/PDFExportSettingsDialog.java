/*
 * A modal dialog for PDF export settings: page format, page size, DPI, and header, footer and
 * monochrome switches, which callers read through PDFExportSettings. Values are loaded from the
 * application data store when the dialog is built and again on every cancel or close, and are
 * written back only by Apply. The check boxes and the DPI combo feed one shared ExportOptions
 * object, and its change listener pushes values back into those controls, so loading stored values
 * into ExportOptions also refreshes the UI. Callers show the dialog, which blocks until it is
 * hidden, then check getActionType before using the getters.
 */
package de.daldavik.infocable.geom.oda.export.pdf.ui;

import static de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil.getString;

import de.daldavik.cafm.geom.app.view.export.DPI;
import de.daldavik.cafm.geom.app.view.export.ExportOptions;
import de.daldavik.cafm.geom.app.view.export.ExportPageFormat;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;
import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFExportSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class PDFExportSettingsDialog extends JDialog implements PDFExportSettings {

	private static final long serialVersionUID = -5026162183663561060L;

	/**
	 * Store for the chosen settings; enums are kept by constant name and switches as booleans,
	 * under the keys used in setAppData and saveAppData.
	 */
	private final transient AppData appData = AppDataFactory.getInstance().getAppData(this);

	private final JComboBox<ExportPageFormat> exportPageFormats = new JComboBox<>(ExportPageFormat.values());

	private final JComboBox<ExportPageSize> exportPageSizes = new JComboBox<>(ExportPageSize.values());

	private final JComboBox<DPI> dpi = new JComboBox<DPI>(DPI.values());

	/**
	 * Shared model for the check boxes and DPI combo; item listeners write control changes into
	 * it, and its own listener writes model changes back into the controls.
	 */
	private final transient ExportOptions exportOptions = new ExportOptions();

	private final JCheckBox exportHeaderCheckBox = new JCheckBox(getString("0d792c35-1881-4900-9282-824de0bbd1e9")); //$NON-NLS-1$

	private final JCheckBox exportFooterCheckBox = new JCheckBox(getString("bec2aeac-b129-438c-982a-d273864ac5dc")); //$NON-NLS-1$

	private final JCheckBox monochromCheckBox = new JCheckBox(getString("91cd7757-6e4f-4f49-94a6-5d58cebfa618")); //$NON-NLS-1$

	/**
	 * Set to APPLY by the Apply action and back to CANCEL by cancel, so closing by window button
	 * or Escape counts as cancel.
	 */
	private ActionType actionType = ActionType.CANCEL;

	public PDFExportSettingsDialog(final Window owner) {
		// APPLICATION_MODAL makes setVisible(true) block the caller until one of the actions hides
		// the dialog, so actionType is final by the time the call returns.
		super(owner, getString("6a358dfd-1554-4798-b3cd-a3727e93fddf"), Dialog.ModalityType.APPLICATION_MODAL); //$NON-NLS-1$
		initUI();
	}

	@Override
	protected void dialogInit() {
		// Runs inside the JDialog constructor, before this class's field initializers, so it only
		// registers listeners that read fields later, at event time.
		super.dialogInit();
		setType(Window.Type.UTILITY);
		// The close button only triggers the listener below, which hides the dialog instead of
		// disposing it, so the same instance can be shown again.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent evt) {
				// Reloading the stored values drops any unsaved edits, so the next showing starts
				// from the last applied state.
				setAppData();
				actionType = ActionType.CANCEL;
				setVisible(false);
			}
		});
		WindowUtil.closeJDialogWithEscape(this);
	}

	private void initUI() {
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add("Center", getContentPanel()); //$NON-NLS-1$
		getContentPane().add("South", getSingleActionPanel());//$NON-NLS-1$
		// Must come after the panels are built, because only then are the check box listeners and
		// the ExportOptions listener registered that carry the loaded values into the controls.
		setAppData();
		pack();
	}

	private JPanel getContentPanel() {
		final JPanel jPanel = new JPanel(new RiverLayout(5, 5));
		jPanel.add("hfill", getLayoutPanel()); //$NON-NLS-1$
		jPanel.add("br hfill", getExportOptionsPanel()); //$NON-NLS-1$
		return jPanel;
	}

	private JPanel getLayoutPanel() {
		final JPanel jPanel = new JPanel(DialogLayout.standard());
		jPanel.setBorder(createCompoundBorder("d4118c51-8fc2-4d78-961e-b1f277950235")); //$NON-NLS-1$
		jPanel.add(new JLabel(getString("b390f6b1-0072-4ad2-b6c6-f840b08136b5"))); //$NON-NLS-1$
		exportPageFormats.setRenderer(createExportPageFormatsRenderer());
		jPanel.add(exportPageFormats);
		jPanel.add(new JLabel(getString("cf4ea404-db8c-4b8a-b9d3-0a8debe960db"))); //$NON-NLS-1$
		jPanel.add(exportPageSizes);
		dpi.setRenderer(createDpiCellRenderer());
		// JComboBox fires DESELECTED for the old item before SELECTED for the new one, so
		// exportOptions ends up holding the newly chosen DPI.
		dpi.addItemListener(evt -> exportOptions.setDPI((DPI) evt.getItem()));
		jPanel.add(new JLabel(getString("3c201404-0ed6-4682-9f7f-c53a88899cab"))); //$NON-NLS-1$
		jPanel.add(dpi);
		return jPanel;
	}

	/**
	 * Shows each page format with its own icon and text; any other value, including null, falls
	 * back to Objects.toString, which gives "null" for null.
	 */
	private DefaultListCellRenderer createExportPageFormatsRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = -4300930008627083512L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				final Component component = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				Icon icon = null;
				String text = null;
				if (value instanceof ExportPageFormat) {
					icon = ((ExportPageFormat) value).getIcon();
					text = ((ExportPageFormat) value).getText();
				}
				setIcon(icon);
				setText(Optional.ofNullable(text).orElseGet(() -> Objects.toString(value)));
				return component;
			}
		};
	}

	/**
	 * Shows every DPI entry with the shared DPI icon and its numeric resolution as the text, for
	 * example 1200 for DPI_1200.
	 */
	private DefaultListCellRenderer createDpiCellRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = -4300930008627083512L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
					final boolean isSelected, final boolean cellHasFocus) {
				final Component component = super.getListCellRendererComponent(list, value, index, isSelected,
						cellHasFocus);
				Icon icon = null;
				String text = null;
				if (value instanceof DPI) {
					final DPI dpi = ((DPI) value);
					icon = DPI.getIcon();
					text = Objects.toString(((DPI) value).getDpi());
				}
				setIcon(icon);
				setText(Optional.ofNullable(text).orElseGet(() -> Objects.toString(value)));
				return component;
			}
		};
	}

	private JPanel getExportOptionsPanel() {
		final JPanel jPanel = new JPanel(new RiverLayout(5, 5));
		jPanel.setBorder(createCompoundBorder("e127dd56-6894-46d7-916f-df0e53fb1978")); //$NON-NLS-1$
		exportHeaderCheckBox.addItemListener(createItemListener(exportOptions::setExportHeader));
		jPanel.add(exportHeaderCheckBox);
		exportFooterCheckBox.addItemListener(createItemListener(exportOptions::setExportFooter));
		jPanel.add("br", exportFooterCheckBox); //$NON-NLS-1$
		monochromCheckBox.addItemListener(createItemListener(exportOptions::setMonochrom));
		jPanel.add("br", monochromCheckBox); //$NON-NLS-1$
		// Registered before the first sync so any later change to exportOptions, such as
		// setAppData, updates the check boxes and the DPI combo.
		exportOptions.addExportOptionsListener(this::setExportOptions);
		setExportOptions(exportOptions);
		return jPanel;
	}

	private CompoundBorder createCompoundBorder(final String titleResource) {
		final Border outsideBorder = BorderFactory.createTitledBorder(getString(titleResource));
		final Border insideBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		return BorderFactory.createCompoundBorder(outsideBorder, insideBorder);
	}

	/**
	 * Adapts a check box to a boolean setter: SELECTED gives true, DESELECTED gives false.
	 */
	private ItemListener createItemListener(final Consumer<Boolean> consumer) {
		return evt -> consumer.accept(evt.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * Copies the model into the controls; each setSelected fires the check box's item listener
	 * only when its state changes, and that listener writes the same value back into the model.
	 */
	private void setExportOptions(final ExportOptions options) {
		exportHeaderCheckBox.setSelected(options.isExportHeader());
		exportFooterCheckBox.setSelected(options.isExportFooter());
		monochromCheckBox.setSelected(options.isMonochrom());
		dpi.setSelectedItem(options.getDPI());
	}

	/**
	 * APPLY only when the last hide came from the Apply action; CANCEL after the cancel action,
	 * the close button, or if the dialog was never applied.
	 */
	public ActionType getActionType() {
		return actionType;
	}

	/**
	 * Missing keys fall back to PORTRAIT, A4, header and footer on, monochrome off and DPI_1200; a
	 * stored name that is not an enum constant makes valueOf throw IllegalArgumentException.
	 */
	private void setAppData() {
		exportPageFormats.setSelectedItem(
				ExportPageFormat.valueOf(appData.getProperty("ExportPageFormat", ExportPageFormat.PORTRAIT.name()))); //$NON-NLS-1$
		exportPageSizes
				.setSelectedItem(ExportPageSize.valueOf(appData.getProperty("ExportPageSize", ExportPageSize.A4.name()))); //$NON-NLS-1$
		exportOptions.setExportHeader(appData.getBoolean("ExportHeader", true)); //$NON-NLS-1$
		exportOptions.setExportFooter(appData.getBoolean("ExportFooter", true)); //$NON-NLS-1$
		exportOptions.setMonochrom(appData.getBoolean("Monochrom", false)); //$NON-NLS-1$
		exportOptions.setDPI(DPI.valueOf(appData.getProperty("DPI", DPI.DPI_1200.name()))); //$NON-NLS-1$

	}

	private void saveAppData() {
		// DPI is read from the combo rather than from exportOptions; the two are kept equal by the
		// listeners.
		appData.setProperty("ExportPageFormat", ((ExportPageFormat) exportPageFormats.getSelectedItem()).name()); //$NON-NLS-1$
		appData.setProperty("ExportPageSize", ((ExportPageSize) exportPageSizes.getSelectedItem()).name()); //$NON-NLS-1$
		appData.setBoolean("ExportHeader", exportOptions.isExportHeader()); //$NON-NLS-1$
		appData.setBoolean("ExportFooter", exportOptions.isExportFooter()); //$NON-NLS-1$
		appData.setBoolean("Monochrom", exportOptions.isMonochrom()); //$NON-NLS-1$
		appData.setProperty("DPI", ((DPI) dpi.getSelectedItem()).name()); //$NON-NLS-1$

	}

	@Override
	public ExportPageFormat getExportPageFormat() {
		return (ExportPageFormat) exportPageFormats.getSelectedItem();
	}

	@Override
	public ExportPageSize getExportPageSize() {
		return (ExportPageSize) exportPageSizes.getSelectedItem();
	}

	@Override
	public ExportOptions getExportOptions() {
		// Returns the live shared instance, so later edits in this dialog also change what the
		// caller holds.
		return exportOptions;
	}

	private SingleActionPanel getSingleActionPanel() {
		final SingleActionPanel singleActionPanel = createSingleActionPanel();
		// Cancel restores the stored values in the controls before hiding, the same way the close
		// button does.
		singleActionPanel.addSingleActionListener(evt -> {
			setAppData();
			actionType = ActionType.CANCEL;
			setVisible(false);
		});
		return singleActionPanel;
	}

	private SingleActionPanel createSingleActionPanel() {
		// The base panel is built with the cancel action only, and this subclass adds Apply next
		// to it.
		return new SingleActionPanel(ActionType.CANCEL) {
			private static final long serialVersionUID = 7969425215189322435L;

			@Override
			protected Collection<RibbonAction> createRibbonActions() {
				final Collection<RibbonAction> actions = super.createRibbonActions();
				final RibbonAction applyRibbonAction = ActionType.APPLY.createRibbonAction(getImgSize());
				applyRibbonAction.addActionListener(evt -> {
					// Saving before hiding means that a later cancel, which reloads from the
					// store, keeps the applied values.
					saveAppData();
					PDFExportSettingsDialog.this.actionType = ActionType.APPLY;
					PDFExportSettingsDialog.this.setVisible(false);
				});
				actions.add(applyRibbonAction);
				return actions;
			}

			@Override
			protected ImgSize getImgSize() {
				return ImgSize.SMALL;
			}

		};
	}

}
