/*
 * Shows a modal dialog for splitting a signal path. In it the user picks one of two sides
 * (poiSeite), a naming option for the new path and a settings checkbox, while the old path's name,
 * art and type are shown read-only. doModal stores the old and new SignalPath, the side and the
 * naming option, then initData fills every control before the base dialog is shown. The side and
 * naming radio buttons live in the enum constants SwgSeiteBleibt and SwgNameType, so getPoiSeite
 * and getSwgNameType read the selection back from there. Editing of the new path's name, art and
 * type goes through the inherited signal path name holder, which getData and fillTkAnlage also use
 * to write results into the new path.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A dialog for splitting a signal path.
 */

public class SignalwegTrennenDialog extends SignalwegNameDialog {
	
	private static final long serialVersionUID = -4075926789776338993L;
	
	/**
	 * Titled panel whose title setBottomBorderText re-formats with the text of the side radio
	 * button that is not selected.
	 */
	private JPanel pBottom;
	/**
	 * Read-only fields showing the old path's name, art and type.
	 */
	private JTextField tfSwgNameOld, tfSgArtOld, tfSgTypOld;
	private JCheckBox cbSettings;
	/**
	 * Path being split; it is the source for the old-value fields, for the OLD and OLD_SHARP names
	 * and for the subnet in fillTkAnlage.
	 */
	private SignalPath swgOld;
	/**
	 * Index of the initially selected side, matched against SwgSeiteBleibt ordinals in initData.
	 */
	private int poiSeite;
	/**
	 * Naming option preselected in initData; later changes are read from the buttons via
	 * getSwgNameType.
	 */
	private SwgNameType swgNameType; 
	
	public SignalwegTrennenDialog(Component parent, String title, String Name, int defaultHeight) {
		super(parent, title, Name, defaultHeight);
	}
	
	@Override
	protected JPanel createItemPanel() {
		// createBottomPanel runs here before initData can change any side selection, which matters
		// because the side listener calls setBottomBorderText and that method dereferences
		// pBottom.
		JPanel pa = new JPanel( new RiverLayout() );
		pa.setBorder(BorderFactory.createEmptyBorder());
		pa.add( "hfill", createTopPanel());
		pa.add( "br hfill", createBottomPanel()); 
		pa.add( "br hfill", createQuestionPanel()); 
	    return pa;
	}
	
	private JPanel createTopPanel() {
		
		// Top
		JPanel top = new JPanel(new RiverLayout());
		top.setBorder(BorderFactory.createTitledBorder(ConnectResourceUtil.getString("29bc590a-195c-4a23-ae50-3247b7170500")));
		top.add(createPortRadioButtons());
		top.add( "br vcenter", new JLabel(ConnectResourceUtil.getString("ddd6b563-24ab-43f7-a11d-9a70565a2aa9")));
		top.add( "tab hfill", createNameRadioButtons());
		// enableOk is handed to the holder as the callback that switches the OK action on or off
		// with a boolean.
		getSignalpathNameHolder().addSignalpathTextField("br vcenter", top, this::enableOk);
		getSignalpathNameHolder().addSgArt("p vcenter", "tab", top);
		getSignalpathNameHolder().addSgType("tab vcenter", "tab hfill", top);
		return top;
	}
	
	private void enableOk(boolean enable) {
		getOkCancelPanel().getOkAction().setEnabled(enable);
	}
	
	private JPanel createPortRadioButtons() {
		JPanel rbPanel =  new JPanel(new VerticalFlowLayout());
		rbPanel.setBorder(BorderFactory.createEmptyBorder());
		// Runs on every select and deselect of a side button, finds the first button that is not
		// selected and puts its text into the bottom panel's title; for example, selecting S0
		// leaves S1 unselected, so the title shows S1's text.
		ItemListener itemListenser = e -> {
			for (SwgSeiteBleibt swgSeiteBleibt : SwgSeiteBleibt.values()) {
				JRadioButton rb = swgSeiteBleibt.getRadioButton();
				if (!rb.isSelected()) {
					setBottomBorderText(rb);
					break;
				}
			}
		};
		// The group makes the two side buttons mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		for (SwgSeiteBleibt swgSeiteBleibt : SwgSeiteBleibt.values()) {
			JRadioButton rb = swgSeiteBleibt.getRadioButton();
			rb.addItemListener(itemListenser);
			rbPanel.add( rb);
			group.add(rb);
		}
		return rbPanel;
	}
	
	private JPanel createNameRadioButtons() {
		JPanel rbPanel =  new JPanel( new RiverLayout());
		rbPanel.setBorder(BorderFactory.createEmptyBorder());
		ButtonGroup group = new ButtonGroup();
		for (SwgNameType snt : SwgNameType.values()) {
			JRadioButton rb = snt.getRadioButton();
			// Swing fires an item event for both the deselected and the newly selected button;
			// each event reruns initSwgName with the selection read at that moment and passes the
			// resulting name to the holder.
			rb.addItemListener(evt -> {
				initSwgName(getSwgNameType(), swgDialogData, swgOld);
				getSignalpathNameHolder().initSignalpathName(swgDialogData.getName());
			});
			rbPanel.add( rb);
			group.add(rb);
		}
		return rbPanel;
	}
	
	private JPanel createBottomPanel() {
		// Bottom
        pBottom = new JPanel(new RiverLayout());
        // The title format gets an empty argument here; setBottomBorderText later fills in the
        // unselected side's text.
        String bTitle = String.format(ConnectResourceUtil.getString("1a46eaaf-6f1a-401c-9464-eed322771ebd"), "");
        pBottom.setBorder(BorderFactory.createTitledBorder(bTitle));
        
        tfSwgNameOld = new JTextField(25);
        tfSwgNameOld.setEditable(false);
        pBottom.add("vcenter", new JLabel(ConnectResourceUtil.getString("88cf8dea-af91-4dab-8980-7352360fbe77")));
        pBottom.add("tab hfill", tfSwgNameOld);
        pBottom.add("p vcenter", new JLabel(ConnectResourceUtil.getString("948a526d-ee63-4f30-92f0-32ece1ac400d")));
        // Takes the size the holder reports for its art field when present, otherwise the field's
        // own preferred size.
        tfSgArtOld = new JTextField(5) {
			private static final long serialVersionUID = 1L;

			@Override 
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				if (getSignalpathNameHolder().getSpArtSize().isPresent()) {
					dim = getSignalpathNameHolder().getSpArtSize().get();
				}
				return dim;
			} 
        };
        tfSgArtOld.setEditable(false);
        pBottom.add("tab", tfSgArtOld);
        pBottom.add("tab vcenter", new JLabel(ConnectResourceUtil.getString("f85255f2-afda-48e0-8af5-dad58f997f16")));
        tfSgTypOld = new JTextField(15);
        tfSgTypOld.setEditable(false);
        pBottom.add("tab hfill", tfSgTypOld);
		return pBottom;
	}
	
	private JPanel createQuestionPanel() {
		// Frage
        JPanel pQuestion = new JPanel(new RiverLayout());
        String bTitle = String.format(ConnectResourceUtil.getString("f24dc0d8-e06e-43d5-9e07-782fb0eec2e0"), "");
        pQuestion.setBorder(BorderFactory.createTitledBorder(bTitle));
        
        cbSettings = new JCheckBox(ConnectResourceUtil.getString("e86a0015-75d0-42d8-9ad7-07c91bf9c63e"));
        cbSettings.setSelected(false);
        pQuestion.add(cbSettings);
		return pQuestion;
	}
	
	/**
	 * Shows the modal dialog.
	 * @param oldNewList Pair, old at index 0 and the split result at index 1
	 * @param poiName  Array of the PoI names, left or right signal path side.
	 * @param poiSeite Left signal path side or right
	 * @param swgNameType Naming option for the new signal path
	 * @param splitAutomatic Initial state of the settings checkbox
	 * @return Cancel or OK
	 */
	int doModal(List<SignalPath> oldNewList, String[] poiName, int poiSeite, SwgNameType swgNameType, boolean splitAutomatic) {
		// Index 1 is the new path the dialog edits and index 0 the path being split; all four
		// fields must be set before initData, which reads each of them.
		swgDialogData = oldNewList.get(1);
		swgOld  = oldNewList.get(0);
		this.poiSeite = poiSeite;
		this.swgNameType = swgNameType;
		initData(poiName, splitAutomatic);
		// Reset so that -1 is returned unless returnAction is changed while the base dialog is
		// shown.
		returnAction = -1;
		super.doModal();
		return returnAction;
	}
	
	/**
	 * Initially fills the created and empty new dialog data.
	 * @param swgNameType Automatic, old, or sharp name.
	 * @param newData The data to be initialized.
	 * @param oldData The old data.
	 */
	static void initSwgName(SwgNameType swgNameType, SignalPath newData, SignalPath oldData) {
		// The three cases cover every constant; a null swgNameType throws NullPointerException at
		// the switch.
		switch (swgNameType) {
		case AUTOMATIC:
			// The name is preset before the creator and SignalUtil.incrementName work on newData.
			newData.setName("SWG_0");
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			SignalpathCreator.getInstance(db).getAutomaticName(newData);
			SignalUtil.incrementName(newData);
			break;
		case OLD:
			newData.setName(oldData.getName());
			break;
		case OLD_SHARP:
			newData.setName(InstanceNames.createSharpName(oldData.getName(), SignalPath.class));
			break;
		}
	}
	
	private void setBottomBorderText(JRadioButton rb) {
		Border border = pBottom.getBorder();
		// Only a titled border can be retitled, and changing a border's title does not repaint the
		// panel by itself, hence revalidate and repaint.
		if (border instanceof TitledBorder) {
			String bTitle = String.format(ConnectResourceUtil.getString("1a46eaaf-6f1a-401c-9464-eed322771ebd"),  rb.getText());
			((TitledBorder) border).setTitle(bTitle);
			pBottom.revalidate();
			pBottom.repaint();
		}
	}
	
	private void setOldArt() {
		ComboBoxModel<SgArt> model = getSignalpathNameHolder().getSpArtComboBoxModel();
		for (int i = 0; i < model.getSize(); i++) {
			SgArt sgart = model.getElementAt(i);
			// Finds the model entry equal to the old path's SgArt and shows its name; the field
			// stays unchanged when no entry matches or swgOld is null.
			if (swgOld != null && sgart.equals(swgOld.getType().getSgArt())) {
				tfSgArtOld.setText(SignalwegNameDialog.getSgArtName(sgart));
				break;
			}
		}
	}
	
	private void setOldTyp() {
		ComboBoxModel<SignalPathType> model = getSignalpathNameHolder().getSpTypeComboBoxModel();
		for (int i = 0; i < model.getSize(); i++) {
			SignalPathType spt = model.getElementAt(i);
			// Types are matched by id rather than by equals; the field stays unchanged when no id
			// matches.
			if (spt.getId() == swgOld.getType().getId()) {
				tfSgTypOld.setText(spt.getName());
				break;
			}
		}
	}
	
	/**
	 * Initial of all data
	 * @param poiName Strings of the PoI's
	 * @param splitAutomatic Initial state of the settings checkbox
	 */
	protected void initData(String[] poiName, boolean splitAutomatic) {
		
		// Each side button gets the PoI name at its ordinal if the array is long enough; the
		// button whose ordinal equals poiSeite is selected, and the other one names the bottom
		// panel's title, so poiSeite 1 selects S1 and the title gets S0's text.
		for (SwgSeiteBleibt sSB : SwgSeiteBleibt.values()) {
			JRadioButton rb = sSB.getRadioButton();
			int ord = sSB.ordinal();
			if (ord < poiName.length) {
				rb.setText(poiName[ord]);
			}
			if (poiSeite == ord) {
				rb.setSelected(true);
			} else {
				setBottomBorderText(rb);
			}
		}
		// Selecting a button that is already selected fires no item event, so initSwgName is also
		// called directly below to make sure the name is set.
		swgNameType.getRadioButton().setSelected(true);

		initSwgName(swgNameType, swgDialogData, swgOld);
		getSignalpathNameHolder().initSignalpathName(swgDialogData.getName());
		
		// setOldArt and setOldTyp search the holder's combo box models, so they follow initCbSgArt
		// and fillCbSgTyp.
		initCbSgArt();
		fillCbSgTyp();
		tfSwgNameOld.setText(swgOld.getName());

		setOldArt();
		setOldTyp();

		cbSettings.setSelected(splitAutomatic);
	}
	
	public int getPoiSeite() {
		// Returns the ordinal of the selected side, e.g. 1 for S1, or 0 if no button is selected.
		int side = 0;
		for (SwgSeiteBleibt sSB : SwgSeiteBleibt.values()) {
			if (sSB.getRadioButton().isSelected()) {
				side = sSB.ordinal();
				break;
			}
		}
		return side;
	}
	
	SwgNameType getSwgNameType() {
		// AUTOMATIC is the fallback when no naming button is selected.
		SwgNameType snt = SwgNameType.AUTOMATIC;
		for (SwgNameType sNT : SwgNameType.values()) {
			if (sNT.getRadioButton().isSelected()) {
				snt = sNT;
				break;
			}
		}
		return snt;
	}
	
	public boolean isSplitAutomatic() {
		return cbSettings.isSelected();
	}
	
	@Override
	protected void getData() {
		// Writes the holder's edited values into the new path, not into swgOld.
		getSignalpathNameHolder().getData(swgDialogData, false);
	}
	
	@Override
	protected void fillTkAnlage() {
		// Passes the old path's subnet, so swgOld must already be set by doModal.
		getSignalpathNameHolder().fillTkAnlage(swgDialogData, swgOld.getSubnet());
	}
	
	/**
	 * Side options: each constant owns one radio button created once when the enum loads, so every
	 * dialog instance shares the same two buttons and their selection.
	 */
	enum SwgSeiteBleibt {
		S0(new JRadioButton()),
		S1(new JRadioButton());
		
		private final JRadioButton rb;
		
		SwgSeiteBleibt(JRadioButton rb) {
			this.rb = rb;
		}

		public JRadioButton getRadioButton() {
			return rb;
		}
	}
}
