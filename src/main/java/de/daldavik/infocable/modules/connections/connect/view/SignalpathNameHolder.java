/*
 * Builds the input controls for a signal path's name, art, type and telecommunication system, and
 * copies their values back into a SignalPath. createItemPanel must run first, because it creates
 * the combo boxes that the other methods read. fillCbSgTyp loads the type lists for every art into
 * sgData. setCbSgTyp then shows the list that matches the art combo's selected index. fillTkAnlage
 * fills the telecommunication combo and enables it only for the telecommunication art. The two
 * listeners passed in react to user changes; initCbSgArt and setCbSgTyp detach them while they
 * select items in code.
 */
package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.TkGroupInstance;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public class SignalpathNameHolder {
	/**
	 * Fires when the art selection changes. initCbSgArt detaches it so that a selection made in
	 * code does not fire it.
	 */
	private final ActionListener sgArtActionListener;
	/**
	 * Fires when the type selection changes. setCbSgTyp detaches it only while it reselects a
	 * stored type id.
	 */
	private final ActionListener sgTypeActionListener;
	protected JComboBox<SignalPathType> cbSgTyp;
	protected JComboBox<SgArt> cbSgArt;
	protected JTextField tfSwgName;
	/**
	 * Created lazily by getSwgNameFilter. The same instance is installed on the document and also
	 * reports name validity.
	 */
	private SwgNameFilter tfDocFilter;
	private JComboBox<TkGroupInstance> cbTkAnlage;
	private JLabel lbTkAnlage;
	private JPanel itemPanel;
	
	@SuppressWarnings("unchecked")
	private final List<SignalPathType>[] sgData = new List[3];

	public SignalpathNameHolder(ActionListener sgArtActionListener, ActionListener sgTypeActionListener) {
		this.sgArtActionListener = sgArtActionListener;
		this.sgTypeActionListener = sgTypeActionListener;
	}
	
	public JPanel createItemPanel(Consumer<JPanel> additional, Consumer<Boolean> actionConsumer) {
        // The panel is built only once. Later calls return the same panel and ignore both
        // consumers, so extra content and the validity listener are attached only on the first
        // call.
        if (Objects.isNull(itemPanel)) {
            itemPanel = new JPanel(new RiverLayout());
            addSignalpathTextField("vcenter", itemPanel, actionConsumer);
            // The caller's extra rows go between the name field and the art combo.
            additional.accept(itemPanel);
            addSgArt("br vcenter", "tab hfill", itemPanel);
            addSgType("br vcenter", "tab hfill", itemPanel);
            
            lbTkAnlage = new JLabel(ConnectResourceUtil.getString("aa6b52bb-ebe9-4bae-940b-bdf8d71bf218"));
            itemPanel.add("br vcenter", lbTkAnlage);
            cbTkAnlage = new JComboBox<>();
			itemPanel.add("tab hfill", cbTkAnlage);
			// Editable so that a value not in the list can be typed. getData then takes the typed
			// text through toString.
			cbTkAnlage.setEditable(true);
        }
        return itemPanel;
    }

	public boolean isSwgNameValid() {
		return getSwgNameFilter().isValid();
	}

	protected void addSignalpathTextField(String labelConstraint, JPanel panel, Consumer<Boolean> actionConsumer) {
		// Installing the filter also creates it. The listener below is therefore registered on the
		// same instance that watches the field.
		setSwgNameDocumentFilter();
		// Each validity change is passed on to the caller, for example to enable or disable an OK
		// action.
		getSwgNameFilter().addSignalpathNameValidationListener(v -> actionConsumer.accept(v));
		panel.add(labelConstraint, new JLabel(ConnectResourceUtil.getString("88cf8dea-af91-4dab-8980-7352360fbe77")));
		panel.add("tab hfill", getTextFieldSwgName());
	}

	protected void addSgArt(String labelConstraint, String comboboxConstraint, JPanel panel) {
		panel.add(labelConstraint, new JLabel(ConnectResourceUtil.getString("948a526d-ee63-4f30-92f0-32ece1ac400d")));
		// Offers every SgArt constant in declaration order. That order is the index setCbSgTyp
		// uses into sgData.
		cbSgArt = new JComboBox<>(SgArt.values());
		cbSgArt.addActionListener(sgArtActionListener);
		cbSgArt.setRenderer(new SgArtRenderer());
		panel.add(comboboxConstraint, cbSgArt);
	}

	protected void addSgType(String labelConstraint, String comboboxConstraint, JPanel panel) {
		panel.add(labelConstraint, new JLabel(ConnectResourceUtil.getString("f85255f2-afda-48e0-8af5-dad58f997f16")));
		// Starts empty. setCbSgTyp supplies the model once the type lists are loaded.
		cbSgTyp = new JComboBox<>();
		cbSgTyp.addActionListener(sgTypeActionListener);
		cbSgTyp.setRenderer(new SignalPathTypeRenderer());
		// Select the first type whose name starts with the typed character
		JComboBox.KeySelectionManager manager = new JComboBox.KeySelectionManager()
		{
		    @Override
			public int selectionForKey(char aKey, ComboBoxModel aModel)
		    {
		        // Both the key and the names are lower-cased, so typing "k" or "K" selects the
		        // same entry. The scan always returns the first match, so pressing the same key
		        // again stays on it.
		        char keyStroke = Character.toLowerCase(aKey);
		        for (int i = 0; i < aModel.getSize(); i++)
		        {
		        	Object object = aModel.getElementAt(i);
		        	if (object instanceof SignalPathType)
		        	{
		        		SignalPathType type = (SignalPathType)object;
		        		String text = type.getName().toLowerCase();
		        		if (text.indexOf(keyStroke) == 0)
		        		{
		        			return i;
		        		}
		        	}
		        }
		        // -1 tells the combo that nothing matches, so the current selection is kept.
		        return -1;
		    }
		  };
		  cbSgTyp.setKeySelectionManager(manager);
		panel.add(comboboxConstraint, cbSgTyp);
	}

	protected ComboBoxModel<SgArt> getSpArtComboBoxModel() {
		return cbSgArt.getModel();
	}

	protected ComboBoxModel<SignalPathType> getSpTypeComboBoxModel() {
		return cbSgTyp.getModel();
	}

	protected Optional<Dimension> getSpArtSize() {
		// Empty until addSgArt has created the combo.
		return Optional.ofNullable(cbSgArt).map(box -> box.getSize());
	}

	private SwgNameFilter getSwgNameFilter() {
		if (Objects.isNull(tfDocFilter)) {
			tfDocFilter = new SwgNameFilter(getTextFieldSwgName(), 100);
		}
		return tfDocFilter;
	}

	public JTextField getTextFieldSwgName() {
		if (Objects.isNull(tfSwgName)) {
			// 25 is the column count that sets the field's preferred width.
			tfSwgName = new JTextField(25);
		}
		return tfSwgName;
	}

	public void getData(SignalPath signalpath) {
		getData(signalpath, false);
		
	}
	public void getData(SignalPath signalpath, boolean withSubnet) {
		// When the field is disabled, the signal path keeps its existing name.
		if (getTextFieldSwgName().isEnabled()) {
			signalpath.setName(getTextFieldSwgName().getText());
		}
		signalpath.getType().setSgArt((SgArt) cbSgArt.getSelectedItem());
		// The type id is taken from the type currently selected, so a type must be selected.
		signalpath.getType().setId(((SignalPathType) cbSgTyp.getSelectedItem()).getId());
		if (withSubnet) {
			// A single space is the default when nothing is selected, matching the dummy entry's
			// name.
			String subNet = " ";
			Object o = cbTkAnlage.getSelectedItem();
			if (o != null) {
				// Text typed into the editable combo arrives as a plain object rather than a list
				// entry, so it falls through to toString.
				if (o instanceof TkGroupInstance) {
					subNet= ((GroupInstance) o).getName();
				} else {
					subNet= o.toString();
				}
			}
			signalpath.setSubnet(subNet);
		}
	}

	public SignalPathType getSgType() {
		return (SignalPathType) cbSgTyp.getSelectedItem();
	}

	public void setSwgNameDocumentFilter() {
		((AbstractDocument) getTextFieldSwgName().getDocument()).setDocumentFilter(getSwgNameFilter());
	}

	public void clearSwgNameDocumentFilter() {
		((AbstractDocument) getTextFieldSwgName().getDocument()).setDocumentFilter(null);
	}

	public void initSignalpathName(String name) {
		getTextFieldSwgName().setText(name);
	}

	public void initCbSgArt(SgArt sgArt) {
		// The listener is detached so that selecting the stored art does not rebuild the type list
		// and the telecommunication combo before the caller fills them.
		cbSgArt.removeActionListener(sgArtActionListener);
		cbSgArt.setSelectedItem(sgArt);
		cbSgArt.addActionListener(sgArtActionListener);
	}

	public void setCbSgTyp(long sgTypeId) {
		// Example: with the second SgArt constant selected, index 1 picks sgData[1], and the new
		// model shows only that art's types.
		int index = cbSgArt.getSelectedIndex();
		SignalPathType[] spType = sgData[index].toArray(new SignalPathType[sgData[index].size()]);
		// A DefaultComboBoxModel built from a non-empty array preselects its first element. That
		// element stays selected when sgTypeId is 0 or less, or is not found.
		cbSgTyp.setModel(new DefaultComboBoxModel<>(spType));
		if (sgTypeId > 0) {
			// Detached so that matching the stored id does not refill the telecommunication combo.
			// Only the first matching id is selected.
			cbSgTyp.removeActionListener(sgTypeActionListener);
			ComboBoxModel<SignalPathType> model = cbSgTyp.getModel();
			for (int i = 0; i < model.getSize(); i++) {
				SignalPathType spt = model.getElementAt(i);
				if (spt.getId() == sgTypeId) {
					cbSgTyp.setSelectedIndex(i);
					break;
				}
			}
			cbSgTyp.addActionListener(sgTypeActionListener);
		}
	}

	/**
	 * Befuelle die TK-Anlage-Combo
	 */
	public void fillTkAnlage() {
		final SgArt sgArt = (SgArt) cbSgArt.getSelectedItem();
		List<TkGroupInstance>data = new ArrayList<>(2);
		final de.daldavik.infocable.database.IfcaDatabase db= ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		// Only the telecommunication art queries the database. When getTKData returns false, a
		// dummy entry is added.
		boolean isTk = sgArt.equals(SgArt.TeleCommunication);
		if (isTk) {
			if (!ConnectionMethods.getInstance(db).getTKData(db.getProject().getId(), data)) {
				// Falls es keine TK-Anlagen gibt, Dummy TkGroupInstance hinzu
				TkGroupInstance group = new TkGroupInstance(0l, " ", null);
				data.add(group);
			}
		} else {
			// Keine TK-Signalwegart, nur Dummy TkGroupInstance hinzu
			TkGroupInstance group = new TkGroupInstance(0l, " ", null);
			data.add(group);
		}
		final TkGroupInstance[] groups = data.toArray(new TkGroupInstance[data.size()]);
		// The new model replaces all earlier entries. Arts other than telecommunication show a
		// single disabled entry whose name is a space.
		cbTkAnlage.setModel(new DefaultComboBoxModel<>(groups));
		enableCbTkAnlage(isTk);
	}

	protected void fillTkAnlage(final SignalPath signalpath, String subnet) {
		SgArt sgArt = (SgArt) cbSgArt.getSelectedItem();
		// Telecommunication keeps the given subnet. Every other art gets an empty string, whereas
		// getData would write a single space.
		if (sgArt.equals(SgArt.TeleCommunication)) {
			signalpath.setSubnet(subnet);
		} else {
			signalpath.setSubnet("");
		}
	}

	/**
	 * Fill signalpath type for signalpath spart chng
	 * @param sgTypeId id of the signalpath type to select
	 */
	public void fillCbSgTyp(long sgTypeId) {
		final de.daldavik.infocable.database.IfcaDatabase db= ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		ConnectionMethods cm = ConnectionMethods.getInstance(db);
		// Liste der Signalwegarten laden
		if (cm.getSgData(sgData)) {
			setCbSgTyp(sgTypeId);
		}
	}
	
	private void enableCbTkAnlage(boolean enable) {
		// The label and the combo are always toggled together.
		lbTkAnlage.setEnabled(enable);
		cbTkAnlage.setEnabled(enable);
	}
}
