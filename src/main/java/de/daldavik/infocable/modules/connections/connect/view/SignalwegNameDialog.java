/*
 * A modal dialog that edits a SignalPath's name, art, type and telecommunication system through a
 * SignalpathNameHolder panel. It also has an auto-increment checkbox whose state is reported to a
 * callback. doModal copies the signal path's values into the controls and returns 0 when OK wrote
 * them back, or -1 otherwise. The holder reports name validity, and that drives whether the OK
 * action is enabled. Enter and the OK button go through execute, while Escape and cancel only hide
 * the dialog.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SignalwegNameDialog extends Dialog 
{
	private static final long serialVersionUID = 5949275361107588781L;
	public static final String KEY_SWG_ICON = "SignalwegNameDialog.SwgIcon";
	/**
	 * -1 means the dialog was closed without OK. It is reset on every doModal call.
	 */
	protected int returnAction = -1;
	protected SignalPath swgDialogData;
	protected SignalpathNameHolder signalpathNameHolder;
	protected OkCancelPanel okCancelPanel;
	protected final IfcaDatabase database;
	/**
	 * The checkbox listener reads this field when the event fires. It stays null when the
	 * four-argument constructor is used.
	 */
	private AutoIncrement autoIncrement;
	private JCheckBox cbSwgAutoInc;

	public interface AutoIncrement {
		void setIsAutoIncrement(boolean isAutoIncrement);
	}
	
	public SignalwegNameDialog(Component parent, AutoIncrement autoIncrement) {
		this(parent, ConnectResourceUtil.getString("4ba20085-009e-45ae-ba67-867aa6a3809b"), "SignalwegNameDialog", 0);
		// The field is set after the chained constructor has already built the checkbox. This
		// still works because the item listener reads the field only when the event fires.
		this.autoIncrement = autoIncrement;
	}
	
	public SignalwegNameDialog(Component parent, String title, String Name, int defaultHeight) {
		super(Dialog.getWindow(parent), title, Name, defaultHeight);
		// Field initialisers, including the two listeners declared below, have run by now. init
		// therefore passes non-null listeners to the holder.
		database = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		init();
	}

	public static String getSgArtName(SgArt sgArt) {
		// Any constant not listed gets the same text as DataProcessing.
		String name = ConnectResourceUtil.getString("fb6a9249-2700-431c-831f-6fd9c03ad07c");
		switch (sgArt) {
			case DataProcessing:
				name = ConnectResourceUtil.getString("fb6a9249-2700-431c-831f-6fd9c03ad07c");
				break;
			case TeleCommunication:
				name = ConnectResourceUtil.getString("9a9ae39b-89b9-4e65-bbe0-27992fa6ade8");
				break;
			case PowerSupply:
				name = ConnectResourceUtil.getString("4acb1afa-6e8f-413b-8de0-9dd05211ead2");
				break;
			default:
				break;
		}
		return name;
	}

	public static String getSgArtLongName(SgArt sgArt) {
		String name = ConnectResourceUtil.getString("6bc4ea5e-a16e-47c7-b898-ef171fcb4946");
		switch (sgArt) {
			case DataProcessing:
				name = ConnectResourceUtil.getString("6bc4ea5e-a16e-47c7-b898-ef171fcb4946");
				break;
			case TeleCommunication:
				name = ConnectResourceUtil.getString("e28611f8-47cd-47b5-a322-6d7fbe64a612");
				break;
			case PowerSupply:
				name = ConnectResourceUtil.getString("e829eb61-2770-49b7-a77e-9cf25540c06b");
				break;
			default:
				break;
		}
		return name;
	}

	private void init() {
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		setIconImage(ImgUtil.getImage(connSupp.getIcon(KEY_SWG_ICON, ImgSize.SMALL.getSize())));
		setResizable (false);
		final JPanel pa = new JPanel(new BorderLayout(0, 5));
		
		pa.setBorder(BorderFactory.createEmptyBorder());
		pa.add(createItemPanel(), BorderLayout.CENTER);
		pa.add(getOkCancelPanel(), BorderLayout.SOUTH);
		// Bindings go on the outer panel after its children are added, and pack then sizes the
		// dialog to its content.
		putActions(pa);
		getContentPane().add(pa);
		pack();
	}

	private void putActions(JPanel pa) {
		final String execute = SignalwegNameDialog.class + ".execute";
        final String cancel = SignalwegNameDialog.class + ".cancel";
        // WHEN_IN_FOCUSED_WINDOW makes Enter and Escape work wherever the focus is inside the
        // dialog.
        InputMap imww = pa.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), execute);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
        pa.getActionMap().put(cancel, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent e) {
            	// Escape only hides the dialog, so returnAction stays -1.
            	setVisible(false);
            }
        });
        pa.getActionMap().put(execute, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
            public void actionPerformed(ActionEvent e) {
            	// Enter goes through execute, so an invalid name still blocks it.
            	execute();
            }
        });
		
	}

	protected SignalpathNameHolder getSignalpathNameHolder() {
		if (Objects.isNull(signalpathNameHolder)) {
			signalpathNameHolder = new SignalpathNameHolder(sgArtActionListener, sgTypeActionListener);
		}
		return signalpathNameHolder;
	}
	
	protected JPanel createItemPanel() {
		// Name validity from the holder enables or disables the OK action.
		return getSignalpathNameHolder().createItemPanel(this::addAdditional, this::enableOk);
	}

	private void addAdditional(JPanel panel) {
		cbSwgAutoInc = new JCheckBox("");
		cbSwgAutoInc.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));
		cbSwgAutoInc.addItemListener(e -> autoIncrement.setIsAutoIncrement(cbSwgAutoInc.isSelected()));
		panel.add("br vcenter", new JLabel(ConnectResourceUtil.getString("0353e52d-e167-4229-b5e2-fa975464a5ff")));
		panel.add("tab", cbSwgAutoInc);
	}

	private void enableOk(boolean enable) {
		getOkCancelPanel().getOkAction().setEnabled(enable);
	}

	/**
	 * An art change rebuilds the type list for the new art, tries to reselect the signal path's
	 * stored type id, and then refills the telecommunication combo. A type change only refills the
	 * telecommunication combo.
	 */
	protected final ActionListener sgArtActionListener = evt -> {setCbSgTyp(); fillTkAnlage();};
	protected final ActionListener sgTypeActionListener = evt -> {fillTkAnlage();};
	

	protected OkCancelPanel getOkCancelPanel() {
		if (Objects.isNull(okCancelPanel)) {
			okCancelPanel = new OkCancelPanel();
			// Cancel hides the dialog without setting returnAction.
			okCancelPanel.addSingleActionListener(e -> setVisible(false));
			okCancelPanel.getOkAction().addActionListener(e -> execute());
		}
		return okCancelPanel;
	}

	public int doModal(SignalPath swgDialogData, boolean auto) {
		this.swgDialogData = swgDialogData;
		initData(auto);
		// The reset happens after initData, so each call starts as not confirmed. The value is
		// read once super.doModal returns.
		returnAction = -1;
		super.doModal();
		return returnAction;
	}

	/**
	 * Set initial values for dialog components
	 */
	protected void initData(boolean auto) {
		// Order matters here. The art is selected with its listener detached, so the type list and
		// the telecommunication combo have to be filled explicitly afterwards. cbSwgAutoInc exists
		// because the constructor already built the panel.
		getSignalpathNameHolder().initSignalpathName(swgDialogData.getName());
		cbSwgAutoInc.setSelected(auto);
		initCbSgArt();
		fillCbSgTyp();
		fillTkAnlage();
	}

	/**
	 * Get dialog data into signalpath
	 */
	protected void getData() {
		// The subnet is not written, so the telecommunication selection is not copied into the
		// signal path.
		getSignalpathNameHolder().getData(swgDialogData);
	}

	protected void initCbSgArt() {
		getSignalpathNameHolder().initCbSgArt(swgDialogData.getType().getSgArt());
	}

	protected void fillCbSgTyp() {
		getSignalpathNameHolder().fillCbSgTyp(swgDialogData.getType().getId());
	}

	protected void setCbSgTyp() {
		getSignalpathNameHolder().setCbSgTyp(swgDialogData.getType().getId());
	}

	/**
	 * Befuelle die TK-Anlage-Combo
	 */
	protected void fillTkAnlage() {
		getSignalpathNameHolder().fillTkAnlage();
	}

	private void execute() {
		// This check is needed because Enter reaches execute even while OK is disabled.
		if (getOkCancelPanel().getOkAction().isEnabled()) {
			returnAction = 0;
			getData();
			setVisible(false);
		}
	}
	
	protected static class OkCancelPanel extends SingleActionPanel {

		
		private static final long serialVersionUID = -4971575110549233779L;
		private RibbonAction okAction;
		
		public OkCancelPanel() {
			super(ActionType.CANCEL);
		}

		@Override
		protected Collection<RibbonAction> createRibbonActions() {
			// Only OK is added here. The cancel action is requested through the constructor's
			// ActionType.CANCEL.
			ArrayList<RibbonAction> actions = new ArrayList<>(2);
			actions.add(getOkAction());
			return actions;
		}
		
		RibbonAction getOkAction() {
			// Created lazily so the dialog and the ribbon share one action instance. Enabling it
			// in the dialog therefore also affects the button.
			if (Objects.isNull(okAction)) {
				okAction = createOkAction();
			}
			return okAction;
		}

		private RibbonAction createOkAction() {
	    	ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
			String name = ConnectResourceUtil.getString("3e125403-fa3e-4610-9cf7-939f093cfa74");
			Icon icon = connSupp.getIcon(KEY_SWG_ICON, ImgSize.LARGE.getSize());
			// The same large icon fills both icon slots, and the name is used as both label and
			// description.
			return new RibbonAction(name, icon, icon, name);
		}
	}
}
