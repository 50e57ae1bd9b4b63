/*
 * A scrollable Swing form that shows and edits one key record of the access-control module: name,
 * description, product, manufacturer, supplier, a count and a PIN button. initData fills the
 * product list for a record not yet stored, and setObject loads a stored Instance into the fields.
 * Combo box and button events arrive in actionPerformed, which refreshes the fields that depend on
 * the product, writes manufacturer or supplier changes at once, or opens the PIN dialog. save and
 * copy create instances through makeKey, and saveModified writes back name and description edits.
 * The field kt_last carries the chosen catalog object between all of these paths.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * The panel registers itself as the listener of its three combo boxes and the PIN button, so every
 * action from them goes through actionPerformed.
 */
public class SchluesselData extends JScrollPane implements ActionListener {

	private static final long serialVersionUID = 3446965296302752931L;

	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");

	/**
	 * The owning view supplies the table selection, the attribute value that filters products, the
	 * name generator and the name save used by this panel.
	 */
	private final Schluesselverwaltung schluesselverwaltung;
	/**
	 * Created on the first openP4cDialog call and then reused for later calls.
	 */
	private P4cDialog p4cDialog;

	private JComboBox<CatalogObject> cbProduct;
	private JComboBox<Company> cbManufacturer;
	private JComboBox<Company> cbSupplier;
	private JTextField tfAnzahl;
	private JTextField tfName;
	private JTextArea taBeschr;
	private JButton btnPin;
	/**
	 * Its validity flag decides whether saveNameModified stores the typed name or puts the stored
	 * name back.
	 */
	private NameDocumentFilter nameDocFilter;
	private CountDocumentFilter countDocFilter;

	/**
	 * initProduct selects this product in the list, or makes the first loaded row this product
	 * when it is null, and save uses it as the catalog object of new instances.
	 */
	private CatalogObject kt_last = null;

	public SchluesselData(Schluesselverwaltung schluesselverwaltung) {
		this.schluesselverwaltung = schluesselverwaltung;
		init();
	}

	private void init() {

		final JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout());
		panel.setBorder(BorderFactory.createEmptyBorder());

		panel.add(createDataPanel());
		panel.add("br", createPinPanel());

		setViewportView(panel);
	}

	/**
	 * The returned box is as wide as tfName once tfName has been laid out, so the fields line up
	 * in one column.
	 */
	private <T> JComboBox<T> createComboBox(Class<T> clazz, DefaultListCellRenderer renderer) {

		final JComboBox<T> cbox = new JComboBox<T>() {

			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {

				Dimension dim = super.getPreferredSize();
				// Until tfName exists and has a width above zero, the box keeps its own preferred
				// width.
				if (SchluesselData.this.tfName != null) {
					Rectangle r1 = SchluesselData.this.tfName.getBounds();
					if (r1.width > 0) {
						dim.width = r1.width;
					}
				}
				return dim;
			}
		};
		// Registering here means that user selections reach actionPerformed; programmatic
		// selections in this class remove the listener first.
		cbox.addActionListener(this);

		cbox.setRenderer(renderer);
		return cbox;
	}

	private JPanel createDataPanel() {

		final JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder(RESOURCE.getString("09cbc5c9-56ac-4db0-aa50-6b49e068326b"))));

		// The limit of 30 matches the length used by getNameSharp and by the name update in save.
		tfName = new JTextField(30);
		((AbstractDocument) tfName.getDocument())
				.setDocumentFilter(nameDocFilter = new NameDocumentFilter(tfName, 30));
		nameDocFilter.setVerwaltung(schluesselverwaltung);

		panel.add(new JLabel(RESOURCE.getString("9c5138e7-fc1b-41cb-bf87-20b1b309761d")));
		panel.add("tab", tfName);

		taBeschr = new JTextArea(6, 30);
		taBeschr.setFont(tfName.getFont());
		taBeschr.setLineWrap(true);
		taBeschr.setWrapStyleWord(true);

		panel.add("br", new JLabel(RESOURCE.getString("63a8728b-6064-4d99-8fd9-dc7077996e74")));

		((AbstractDocument) taBeschr.getDocument()).setDocumentFilter(new DescriptionDocumentFilter(256));

		final JScrollPane scroll = new JScrollPane(taBeschr);
		scroll.setBorder(tfName.getBorder());
		panel.add("tab", scroll);

		final KeyDataCellRenderer renderer = new KeyDataCellRenderer();

		panel.add("br", new JLabel(RESOURCE.getString("7bccb68e-e222-4c99-805d-555e322b57e8")));
		cbProduct = createComboBox(CatalogObject.class, renderer);
		panel.add("tab", cbProduct);

		panel.add("br", new JLabel(RESOURCE.getString("9cf4950c-7661-485a-b0b1-da7f8f5d7664")));
		cbManufacturer = createComboBox(Company.class, renderer);
		panel.add("tab", cbManufacturer);

		panel.add("br", new JLabel(RESOURCE.getString("aa50184a-bdf6-439d-b896-9d07f01f83b1")));
		cbSupplier = createComboBox(Company.class, renderer);
		panel.add("tab", cbSupplier);

		panel.add("br", new JLabel(RESOURCE.getString("01f418fb-77fe-4da5-834e-8eb6ab2ec131")));

		// save reads this field as the number of instances to create.
		tfAnzahl = new JTextField(5);
		((AbstractDocument) tfAnzahl.getDocument())
				.setDocumentFilter(countDocFilter = new CountDocumentFilter(tfAnzahl, 1));
		panel.add("tab", tfAnzahl);

		return panel;
	}

	private JPanel createPinPanel() {

		final JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout(0, 0));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(RESOURCE.getString("2317a4c5-013d-4ade-9881-94c3bf7f63ee")),
						BorderFactory.createEmptyBorder(5, 10, 5, 10))));

		btnPin = new JButton(RESOURCE.getString("e734a84f-9ffd-43a6-b7c5-919b0093b240"));
		panel.add(btnPin);
		btnPin.addActionListener(this);
		return panel;
	}

	/**
	 * Returns true while the name filter has not been built.
	 */
	public boolean isValidData() {
		return nameDocFilter == null ? true : nameDocFilter.isValid();
	}

	public void setValidData(boolean b) {
		if (nameDocFilter != null) {
			nameDocFilter.setValid(b);
		}
	}

	/**
	 * The count is the number of rows that initProduct loaded.
	 */
	protected int getCountProducts() {
		return cbProduct.getModel().getSize();
	}

	public CatalogObject getProduct() {
		return (CatalogObject) cbProduct.getSelectedItem();
	}

	/**
	 * Passing true to initProduct proposes a generated name and clears the description. The PIN
	 * button stays disabled until setData enables it for a stored instance.
	 */
	protected void initData() {
		initProduct(true);
		tfAnzahl.setText("1");
		tfAnzahl.setEditable(tfAnzahl.isEnabled());
		btnPin.setEnabled(false);

	}

	/**
	 * Only Instance objects are handled, and anything else leaves the form unchanged. kt_last is
	 * set before initProduct so that the instance's own catalog object is selected. Passing false
	 * keeps the name and description, which are then taken from the instance.
	 */
	private void setData(Object obj) {

		if (obj instanceof Instance) {

			// This read-write flag governs editing of the name, description, vendors and PIN
			// button. The product and count stay locked for a stored instance.
			final boolean rw = AccessControlModule.getInstance().getSupport().canReadWrite();
			final Instance inst = (Instance) obj;
			kt_last = inst.getCatalogObject();
			initProduct(false);
			initHeLi();
			tfName.setText(inst.getName());
			taBeschr.setText(inst.getDescription());
			tfName.setEditable(rw);
			cbProduct.setEnabled(false);
			tfAnzahl.setText("1");
			tfAnzahl.setEditable(false);
			btnPin.setEnabled(rw);
			// The vendor lists were reloaded by initHeLi just before, so the instance's ids are
			// looked up in fresh models.
			setCBSelection(cbManufacturer, inst.getManufacturer().getId());
			setCBSelection(cbSupplier, inst.getSupplier().getId());
			taBeschr.setEditable(rw);
			cbManufacturer.setEnabled(rw);
			cbSupplier.setEnabled(rw);
		}
	}

	/**
	 * The search runs only when the model holds more than one entry. If no company has the id, the
	 * current selection stays. The listener is removed around setSelectedIndex so that loading a
	 * selection does not trigger saveFirma and a database write.
	 */
	private void setCBSelection(JComboBox<Company> cb, final long id) {

		final ComboBoxModel<Company> model = cb.getModel();
		if (model.getSize() > 1) {
			for (int i = 0; i < model.getSize(); i++) {
				Company company = model.getElementAt(i);
				if (company.getId() == id) {
					cb.removeActionListener(this);
					cb.setSelectedIndex(i);
					cb.addActionListener(this);
					return;
				}
			}
		}
	}

	/**
	 * The product query is filtered by the view's attribute value id: an id of 7 gives "=7", and 0
	 * or below gives "!=" with that id, for example "!=0". Each returned KT_ID is loaded as a
	 * catalog object together with its attributes.
	 */
	private void initProduct(boolean init) {

		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		final CatalogObjectMethods com = CatalogObjectMethods.getInstance(db);
		final AttributeMethods am = AttributeMethods.getInstance(db);

		final AttributeValue aw = schluesselverwaltung.getSchlossartV();
		long wert_id = aw.getId();
		final String wert = wert_id > 0 ? "=" + wert_id : "!=" + wert_id;
		final String sql = String.format(ZutrittsStatements.getQuery("SEL_KEY_TYP"), wert);

		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

			final List<CatalogObject> data = new ArrayList<CatalogObject>(2);
			int index = -1;
			int i = 0;
			while (rs.next()) {

				CatalogObject co = com.getCatalogObject(rs.getLong("KT_ID"));
				am.getAttributes(co);
				data.add(co);
				// With no previous product, the first row becomes kt_last and index 0 is selected.
				// If kt_last is not among the rows, index stays at -1, nothing is selected and the
				// dependent fields are not refreshed.
				if (kt_last == null) {
					kt_last = co;
				}
				if (kt_last.equals(co)) {
					index = i;
				}
				i++;
			}
			cbProduct.setModel(new DefaultComboBoxModel<CatalogObject>(data.toArray(new CatalogObject[data.size()])));
			if (index >= 0) {
				// The listener is removed so that actionPerformed does not run
				// setProductDependent(false) as well. The dependents are then refreshed once with
				// the caller's init flag.
				cbProduct.removeActionListener(this);
				cbProduct.setSelectedIndex(index);
				cbProduct.addActionListener(this);
				setProductDependent(init);
				setAssoziatedData();
			}

		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}

	/**
	 * Reloads the manufacturer and supplier lists for the selected product and syncs kt_last with
	 * that product. Nothing happens when no product is selected.
	 */
	private void initHeLi() {
		final CatalogObject co = getProduct();
		if (co != null) {
			kt_last = co;
			PatchStatements.setVendor(cbManufacturer, "HERSTELLER", co.getId());
			PatchStatements.setVendor(cbSupplier, "LIEFERANTEN", co.getId());
		}
	}

	/**
	 * With no products, the product and count fields are disabled and the vendor lists and name
	 * are cleared. Otherwise the vendor lists are reloaded, and with init the view's name
	 * generator proposes a name for the catalog id, using 0 when kt_last is null. Only init clears
	 * the description.
	 */
	private void setProductDependent(boolean init) {

		cbProduct.setEnabled(getCountProducts() > 0);
		tfAnzahl.setEnabled(getCountProducts() > 0);

		if (getCountProducts() == 0) {
			cbManufacturer.removeAllItems();
			cbSupplier.removeAllItems();
			tfName.setText("");

		} else {

			initHeLi();

			if (init && schluesselverwaltung.getInstanceNames() != null) {

				String name = schluesselverwaltung.getInstanceNames().findeName(InstanceNames.CLASS_ZKS, InstanceNames.SUBCLASS_SCHLUESSEL,
						kt_last == null ? 0L : kt_last.getId());
				tfName.setText(name);
			}
		}

		if (init) {
			taBeschr.setText("");
		}
	}

	/**
	 * Only a selection with id 0, that is one not yet stored, gets the chosen product and a call
	 * to initSchluesselSchlossZuordnung.
	 */
	private void setAssoziatedData() {

		if (getCountProducts() > 0) {

			final CatalogObject co = getProduct();
			if (co != null) {

				kt_last = co;
				Object obj = schluesselverwaltung.getTableSelectionV();
				if (obj instanceof Instance && ((Instance) obj).getId() == 0) {
					((Instance) obj).setCatalogObject(co);
					schluesselverwaltung.initSchluesselSchlossZuordnung(obj);
				}
			}
		}
	}

	/**
	 * A null stored description counts as "". The database is written only when the text differs
	 * and the id is above 0. Empty text is stored as SQL null, and other text is quoted with
	 * single quotes doubled, so O'Neil becomes 'O''Neil'. When embedded is false, the pending
	 * transaction is committed first so that this update alone is committed or rolled back. The
	 * in-memory description changes even when the id is 0 or the write fails. Returns false only
	 * on an SQLException.
	 */
	private boolean updateKtiBeschr(Instance key, boolean embedded) {

		boolean bRet = true;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		String beschr = taBeschr.getText();
		String old = key.getDescription() == null ? "" : key.getDescription();

		if (!beschr.equals(old)) {
			if (key.getId() > 0) {
				final String sql = String.format(ZutrittsStatements.getQuery("UPDATE_KTI_DESC"),
						beschr.length() > 0 ? "'" + beschr.replaceAll("'", "''") + "'" : "null", key.getId());
				if (!embedded) {
					db.commitTransaction();
					db.startTransaction();
				}
				try {
					db.execute(sql);
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
					bRet = false;
				}
				if (!embedded) {
					if (bRet) {
						db.commitTransaction();
					} else {
						db.rollbackTransaction();
					}
				}
			}
			key.setDescription(beschr);
		}
		return bRet;
	}

	/**
	 * Marks the copy with '#'. "A1" becomes "A1#", and a name of 30 or more characters loses its
	 * last character before '#', so its length is kept. An empty name gives "#", and a null name
	 * is not allowed.
	 */
	private static String getNameSharp(String name) {

		if (name.length() < 30) {
			name += '#';
		} else {
			name = name.substring(0, name.length() - 1) + '#';
		}
		return name;
	}

	/**
	 * @return true wenn der Schlüssel erfolgreich dupliziert werden konnte
	 */
	protected boolean copy(Object[] obj) {

		// obj[0] is the source and obj[1] receives the new instance, so the array needs at least
		// two slots. The copy keeps the product, manufacturer and supplier. Its description is the
		// text now in taBeschr, written inside the caller's transaction.
		boolean bRet = obj[0] instanceof Instance;
		if (bRet) {
			final Instance key = (Instance) obj[0];
			final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

			final InstanceMethods im = InstanceMethods.getInstance(db);

			Instance newKey = makeKey(im, key.getCatalogObject(), getNameSharp(key.getName()),
					key.getManufacturer().getId(), key.getSupplier().getId(), 0L);

			if (bRet = (newKey != null)) {
				obj[1] = newKey;
				bRet = updateKtiBeschr(newKey, true);
			}
		}

		return bRet;
	}

	/**
	 * Creates anzahl instances with the same product and vendors, using id 0 when no vendor is
	 * selected, and stops at the first failure. After each creation the name field is advanced by
	 * aktualisiereNamen, so a count of 3 gives three successive names.
	 */
	protected boolean save(Object obj, List<Object> newKeys) {

		boolean bRet = obj instanceof Instance;
		if (bRet) {
			final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			final InstanceMethods im = InstanceMethods.getInstance(db);
			final Instance key = (Instance) obj;
			// A count of 0 or less runs the loop zero times and returns true.
			final int anzahl = new Integer(tfAnzahl.getText());
			final Company he = (Company) cbManufacturer.getSelectedItem();
			final long he_id = he != null ? he.getId() : 0L;
			final Company li = (Company) cbSupplier.getSelectedItem();
			final long li_id = li != null ? li.getId() : 0L;

			if (kt_last == null) {
				final CatalogObject co = getProduct();
				kt_last = co;
			}

			// An empty name field falls back to the name of the passed instance.
			if (tfName.getText().length() == 0) {
				tfName.setText(key.getName());
			}

			for (int i = 0; bRet && i < anzahl; i++) {

				Instance newKey = makeKey(im, kt_last, tfName.getText(), he_id, li_id, 0L);
				if (bRet = (newKey != null)) {
					tfName.setText(schluesselverwaltung.getInstanceNames().aktualisiereNamen(newKey.getName(), 30, true));
					bRet = updateKtiBeschr(newKey, true);
				}
			}
		}
		return bRet;
	}

	/**
	 * @param name  nicht <code>null</code>
	 * @param heId  Id des Herstellers oder <code>0L</code>
	 * @param liId  Id des Lieferanten oder <code>0L</code>
	 * @return <code>Instance</code> oder <code>null</code>
	 */
	private Instance makeKey(InstanceMethods im, CatalogObject co, String name, long heId, long liId, long apId) {

		// SQL errors are logged and null is returned, and callers treat null as failure.
		Instance newKey = null;
		try {
			newKey = im.createInstance(co, name, heId, liId, apId);

		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
		return newKey;
	}

	/**
	 * Both steps read the current table selection. The name is saved first and the description
	 * second.
	 */
	protected void saveModified() {

		saveNameModified();
		saveDescModified();
	}

	private void saveDescModified() {

		Object obj = schluesselverwaltung.getTableSelectionV();
		if (obj instanceof Instance) {
			updateKtiBeschr((Instance) obj, false);
		}
	}

	/**
	 * Only stored instances are handled. An unchanged name causes no save, and an invalid name
	 * reverts the field.
	 */
	private void saveNameModified() {

		Object obj = schluesselverwaltung.getTableSelectionV();
		if (obj instanceof Instance && ((Instance) obj).getId() > 0) {

			final Instance key = (Instance) obj;
			if (nameDocFilter.isValid()) {
				String name = tfName.getText();
				if (!name.equals(key.getName())) {
					key.setName(name);
					schluesselverwaltung.saveName(obj);
				}
			} else {
				tfName.setText(key.getName());
			}
		}
	}

	/**
	 * Writes the selected company id into the column colname (HE_ID or LI_ID) of the stored
	 * selection, in its own transaction after committing the pending one. When no company is
	 * selected or the selection is not stored, nothing happens.
	 */
	private void saveFirma(JComboBox<Company> cb, String colname) {

		boolean bRet = true;
		final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		final Company c = (Company) cb.getSelectedItem();

		if (c != null) {
			final long id = c.getId();
			final Object obj = schluesselverwaltung.getTableSelectionV();
			if (obj instanceof Instance && ((Instance) obj).getId() > 0) {

				final String sql = String.format(ZutrittsStatements.getQuery("UPDATE_KTI_HE_LI"), id,
						((Instance) obj).getId(), colname);
				db.commitTransaction();
				db.startTransaction();
				try {
					db.execute(db.prepareSql(sql));
				} catch (SQLException e) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
					bRet = false;
				}
				if (bRet) {
					db.commitTransaction();
				} else {
					db.rollbackTransaction();
				}
			}
		}
	}

	/**
	 * Acts only for a stored instance. The reused dialog is reinitialised with that id each time
	 * and then shown modally.
	 */
	private void openP4cDialog() {

		final Object obj = schluesselverwaltung.getTableSelectionV();
		if (obj instanceof Instance && ((Instance) obj).getId() > 0) {
			if (p4cDialog == null) {
				p4cDialog = new P4cDialog(btnPin);
			}
			p4cDialog.initData(((Instance) obj).getId());
			p4cDialog.doModal();
		}
	}

	public void setObject(Object obj) {
		setData(obj);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		final Object o = e.getSource();
		// A product change refreshes the dependent fields without init, keeping the name and
		// description, and attaches the product to a selection that is not yet stored.
		if (o.equals(cbProduct)) {
			setProductDependent(false);
			setAssoziatedData();

		} else if (o.equals(cbManufacturer)) {
			saveFirma(cbManufacturer, "HE_ID");

		} else if (o.equals(cbSupplier)) {
			saveFirma(cbSupplier, "LI_ID");
		} else if (o.equals(btnPin)) {
			openP4cDialog();
		}
	}

	/**
	 * Shows getName for CatalogObject and Company values. Other values keep the default text.
	 */
	public class KeyDataCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof CatalogObject) {
				setText(((CatalogObject) value).getName());
			} else if (value instanceof Company) {
				setText(((Company) value).getName());
			}
			return this;
		}
	}
}
