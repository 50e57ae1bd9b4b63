package de.daldavik.infocable.modules.connections.options;

import de.daldavik.cafm.ui.text.DoubleTextField;
import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.profile.AllowanceOptions;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.infocable.AllowanceOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class represents the connection options for running the application with
 * different States and Crafts.
 * 
 */
public class ConnectOptionsPanelAs extends JPanel implements ConfigOptionPane, ConnectOptions
{

	private static final long serialVersionUID = -8240724638425206084L;
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ConnectOptionsPanelAs.class.getName()) + "/connectOptions");
	private JCheckBox cbMinLaenge, cbSex, cbPorttyp, cbProtokoll, cbPkFront, cbMaxAbgriff;
	private JCheckBox[] cbUniqueName;
	private JRadioButton rbCableDelete, rbCableStore, rbUnpatchAuto, rbUnpatchTree;
	private JComboBox<Object> cbState, cbCraft;

	private DoubleTextField txtAufschlag;
	private AllowanceOptions allowanceOpt;
	private final Options options = new Options();
	private final ActionHandler actionHandler = new ActionHandler();
	private final ItemHandler itemHandler = new ItemHandler();
	private final PlanningHandler planningListener = new PlanningHandler();

	/**
	 * Creates the connection options panel.
	 */
	public ConnectOptionsPanelAs()
	{
		init();
	}

	public PlanningListener getPlanningListener()
	{
		return planningListener;
	}

	/**
	 * Adds a database listener to the database of the connection support.
	 */
	public void addDatabaseListener()
	{
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		db.addDatabaseListener(new ConnectionOptionsPanelDatabaseListener(db));
	}

	private AllowanceOptions getAllowanceOptions()
	{
		if (allowanceOpt == null)
			allowanceOpt = AllowanceOptions.getInstance();

		return allowanceOpt;
	}

	/**
	 * Creates the plausibility checks panel.
	 * @return The panel.
	 */
	private JPanel createPlausi()
	{
		JPanel pPlausi = new JPanel();
		pPlausi.setLayout(new RiverLayout(10, 0));
		pPlausi.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("229adf9e-dac5-481e-9cd8-be9e0fd59573")));

		cbMinLaenge = new JCheckBox(RESOURCE.getString("0ecb3cd7-f732-49cc-8f33-6f7f4a7f061e"));
		cbMinLaenge.addActionListener(actionHandler);
		pPlausi.add(cbMinLaenge);

		cbSex = new JCheckBox(RESOURCE.getString("2a40bdcb-8174-4a3c-b433-14abd0fabaee"));
		cbSex.addActionListener(actionHandler);
		pPlausi.add("br", cbSex);

		cbPorttyp = new JCheckBox(RESOURCE.getString("0f3c05a3-90fa-44d0-8293-76f98f535795"));
		cbPorttyp.addActionListener(actionHandler);
		pPlausi.add("br", cbPorttyp);

		cbProtokoll = new JCheckBox(RESOURCE.getString("86d8af60-f595-435c-a4f1-2cf72c19a6af"));
		cbProtokoll.addActionListener(actionHandler);
		pPlausi.add("br", cbProtokoll);

		cbPkFront = new JCheckBox(RESOURCE.getString("26889abb-c066-449a-a1bd-f1130aa0f262"));
		cbPkFront.addActionListener(actionHandler);
		pPlausi.add("br", cbPkFront);

		return pPlausi;
	}

	/**
	 * Creates radio buttons for disconnect options.
	 * @return The panel.
	 */
	private JPanel createEntpatchen()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout());
		panel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("5f84b65e-f542-4457-86d0-6c7521414965")));

		// Handling frontside patch cable
		JPanel cPanel = new JPanel();
		cPanel.setLayout(new RiverLayout(10, 0));

		cPanel.add(new JLabel(RESOURCE.getString("88efec22-ac2c-443e-8843-b33c9269dfdb")));
		rbCableDelete = new JRadioButton(RESOURCE.getString("4bf0f467-e69a-43e5-9c4e-e05c0357336b"));
		rbCableDelete.addItemListener(itemHandler);
		cPanel.add("vcenter tab", rbCableDelete);
		cPanel.add("br", Box.createHorizontalStrut(10));

		rbCableStore = new JRadioButton(RESOURCE.getString("3d570c2a-5d2b-441d-b998-82d68d23f946"));
		rbCableStore.addItemListener(itemHandler);
		cPanel.add("vcenter tab", rbCableStore);

		ButtonGroup group = new ButtonGroup();
		group.add(rbCableDelete);
		group.add(rbCableStore);

		// Handling circuit disconnections
		JPanel tPanel = new JPanel();
		tPanel.setLayout(new RiverLayout(10, 0));

		tPanel.add(new JLabel(RESOURCE.getString("243e1f28-29b3-4c54-8d83-2304e985f8c3")));

		rbUnpatchAuto = new JRadioButton(RESOURCE.getString("4ee6285b-cdb9-4c34-8333-cd3f55c5bed4"));
		rbUnpatchAuto.addItemListener(itemHandler);
		tPanel.add("vcenter tab", rbUnpatchAuto);
		tPanel.add("br", Box.createHorizontalStrut(10));

		rbUnpatchTree = new JRadioButton(RESOURCE.getString("879bb2b2-9493-48cc-864c-39f70860f50d"));
		rbUnpatchTree.addItemListener(itemHandler);
		tPanel.add("vcenter tab", rbUnpatchTree);

		group = new ButtonGroup();
		group.add(rbUnpatchAuto);
		group.add(rbUnpatchTree);

		// only the patch cable panel is shown
		panel.add(cPanel);

		return panel;
	}

	/**
	 * Creates the information check box panel.
	 * @return The panel.
	 */
	private JPanel createInfo()
	{
		JPanel pInfo = new JPanel();
		pInfo.setLayout(new RiverLayout(10, 0));
		pInfo.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("5c6d335f-2719-40a5-b56e-5da38d9fcd93")));

		cbMaxAbgriff = new JCheckBox(RESOURCE.getString("366405fd-87f3-4cf2-b499-c5c862f52b35"));
		cbMaxAbgriff.addActionListener(actionHandler);
		pInfo.add(cbMaxAbgriff);

		return pInfo;
	}

	/**
	 * Creates the allowance panel for patch cables.
	 * @return The panel.
	 */
	private JPanel createPatchcable()
	{
		JPanel pKabel = new JPanel();
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		pKabel.setLayout(new RiverLayout());
		pKabel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("3efb437c-764b-49f1-b054-704922f12f14")));

		pKabel.add(new JLabel(RESOURCE.getString("379eca4f-0929-42d7-9182-3c8270362c7a")));
		txtAufschlag = AllowanceOptionPane.getInstance(db).createPatchOptionField();
		pKabel.add("vcenter hfill", txtAufschlag);

		return pKabel;
	}

	/**
	 * Creates the panel for the unique name options.
	 * @return The panel.
	 */
	private JPanel createUniqueName()
	{
		JPanel pUnique = new JPanel();
		pUnique.setLayout(new RiverLayout(10, 0));
		pUnique.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("9fd4495a-3c6f-4117-a61b-a96115288b48")));
		cbUniqueName = new JCheckBox[2];

		cbUniqueName[0] = new JCheckBox(RESOURCE.getString("1df3c845-80ce-4827-8caf-7a7cee61e52d"));
		cbUniqueName[0].addActionListener(actionHandler);
		pUnique.add(cbUniqueName[0]);

		cbUniqueName[1] = new JCheckBox(RESOURCE.getString("acae8749-5d93-40fb-a24a-371724ef5823"));
		cbUniqueName[1].addActionListener(actionHandler);
		pUnique.add("br", cbUniqueName[1]);

		return pUnique;
	}

	/**
	 * Creates the active state and craft panel.
	 * @return The panel.
	 */
	private JPanel createStateCraft()
	{
		JPanel pState = new JPanel(new RiverLayout());
		pState.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("a6b6badc-d696-4424-a2c5-ff428883ea96")));
		pState.add("vcenter", new JLabel(RESOURCE.getString("024c5e71-852e-4763-b8e6-d0ccf461c26f")));

		cbState = new JComboBox<Object>()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				// Both combo boxes widen to the larger of their current widths so the state and
				// craft columns line up.
				Dimension dim = super.getPreferredSize();
				if (cbCraft.getSize().getWidth() > dim.getWidth())
					dim.width = (int) cbCraft.getSize().getWidth();
				return dim;
			}
		};

		ComboBoxRenderer renderer = new ComboBoxRenderer();
		cbState.setRenderer(renderer);
		cbState.addActionListener(actionHandler);
		pState.add("tab", cbState);

		pState.add("br vcenter", new JLabel(RESOURCE.getString("e1ea86f2-1e6f-4dd3-b45f-76a35a5a2b7c")));

		cbCraft = new JComboBox<Object>()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize()
			{
				Dimension dim = super.getPreferredSize();
				if (cbState.getSize().getWidth() > dim.getWidth())
					dim.width = (int) cbState.getSize().getWidth();
				return dim;
			}
		};

		cbCraft.setRenderer(renderer);
		cbCraft.addActionListener(actionHandler);
		pState.add("tab", cbCraft);

		return pState;
	}

	/**
	 * Initializes the UI.
	 */
	private void init()
	{
		JPanel content = new JPanel();
		content.setLayout(new VerticalFlowLayout(true, false));
		content.add(createPlausi());
		content.add(createEntpatchen());
		content.add(createInfo());
		content.add(createPatchcable());
		content.add(createUniqueName());
		content.add(createStateCraft());
		add(content);
	}

	/**
	 * Initializes the plausibility checks options.
	 * @param cb The check box of the item.
	 * @param plausi_mask The plausibility bit mask for the item.
	 */
	private void initPlausi(JCheckBox cb, int plausi_mask)
	{
		// The box is checked only when every bit of the mask is set in the stored value, e.g. mask
		// 6 with stored 2 leaves it unchecked.
		cb.setSelected(plausi_mask == (options.getPlausi() & plausi_mask));
	}

	/**
	 * Initializes the disconnect options.
	 */
	private void initEntpatchen()
	{
		boolean store = options.isStorePK();

		// Listeners are removed around the programmatic selection so that setting one radio button
		// does not fire itemStateChanged and write storePK back while the pair is half updated.
		rbCableDelete.removeItemListener(itemHandler);
		rbCableStore.removeItemListener(itemHandler);
		rbCableStore.setSelected(store);
		rbCableDelete.setSelected(!store);
		rbCableDelete.addItemListener(itemHandler);
		rbCableStore.addItemListener(itemHandler);
	}

	/**
	 * Initializes the unique name option for any cable type.
	 * @param cb The check box of the cable type.
	 * @param unique The unique value to set.
	 */
	private void initUnique(JCheckBox cb, int unique)
	{
		cb.setSelected(unique > 0);
	}

	/**
	 * Sets the disconnect tree mode.
	 * @param upTree <b>true</b> unpatch a circuit automatically from start to end. <b>false</b> unpatch the circut partly from start port after confirmation
	 * of a given endpoint.
	 */
	public void setUnpatchTree(boolean upTree)
	{
		options.setUnpatchTree(upTree ? 1 : 0);
		initEntpatchen();
	}

	/**
	 * Sets the active state from the databasse to internal session value.
	 */
	@Override
	public void setStateValues()
	{
		try
		{
			options.setActStateSession(ConnectionModule.getInstance().getConnectionSupport().getDatabase().getActiveState());
			initState();
		}
		catch (Exception ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Initializes the states of the active state combo box from database.
	 */
	private void initState()
	{
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		FlagMethods fm = FlagMethods.getInstance(db);
		// The {0} and {1} placeholders are filled by MessageFormat; inside the pattern '' stands
		// for one literal quote, so the SQL receives 'PA', 'PA-' and ''. Changing quoting here
		// changes the SQL text.
		String sql = "select US_ID, US_KURZNAME, US_NAME from USTATUS where bitand(IS_ZUORD, {0}) {1} 0 and (IS_ZUORD != 1532 or US_KURZNAME != ''PA'' or SUBSTR(US_NAME, 1, 3)!= ''PA-'' or SUBSTR(US_NAME,-10) != LPAD(''''||US_ID, 10, ''0'')) order by 2";
		Object[] params =
		{
			BaseStatus.ENABLE_MERGE.getIsId() + "", db.getPlanning().getPlvTyp() == PlvTyp.PLV ? ">" : "="
		};
		sql = MessageFormat.format(sql, params);

		// The connection support's active state is reset to an empty name first; it is set again
		// below only if a session state exists, so a failed query or a null session state leaves
		// it empty.
		ConnectionModule.getInstance().getConnectionSupport().setActiveState("");

		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)))
		{
			if (rs != null)
			{
				List<Object> data = new ArrayList<>(2);
				// The "---" placeholder is always item 0; a String selection is later read as "no
				// state" or "no craft" by saveStateCraft.
				String dmy = "---";
				Object sel = dmy;
				data.add(dmy);

				while (rs.next())
				{
					Status status = fm.getStatus(rs.getLong("US_ID"));
					data.add(status);

					// A state equal to the profile state wins and also becomes the session state;
					// a match on the session state is honoured only while a profile state exists,
					// so without a profile the selection stays on the "---" entry.
					if (status.equals(options.getActStateProfile()))
					{
						options.setActStateSession(options.getActStateProfile());
						sel = status;
					}
					else if (status.equals(options.getActStateSession()) && options.getActStateProfile() != null)
						sel = status;
				}

				Object[] states = data.toArray(new Object[data.size()]);
				cbState.setModel(new DefaultComboBoxModel<>(states));

				if (options.getActStateSession() != null)
				{
					// The action listener is detached while the selection is set programmatically,
					// so restoring the stored state does not write it back as a user change
					// through setActStateSession and setActState.
					cbState.removeActionListener(actionHandler);
					cbState.setSelectedItem(sel);
					cbState.addActionListener(actionHandler);
					String name = null;

					// When no listed state matched, sel is still "---", so the active state name
					// passed on is null.
					if (sel instanceof Status)
						name = ((Status) sel).getName();

					ConnectionModule.getInstance().getConnectionSupport().setActiveState(name);
				}
			}
		}
		catch (SQLException ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Initializes the crafts of the active craft combo box from database.
	 */
	private void initCraft()
	{
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		FlagMethods fm = FlagMethods.getInstance(db);
		String sql = "select g.GW_ID, GW_NAME from PRO_MITGL_GW pmg, GEWERKE g where upper(MITGL)=user and PRO_ID={0} and pmg.GW_ID=g.GW_ID order by 2";
		sql = MessageFormat.format(sql, db.getProject().getId() + "");

		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)))
		{
			if (rs != null)
			{
				List<Object> data = new ArrayList<>(2);
				String dmy = "---";
				Object sel = dmy;
				data.add(dmy);

				while (rs.next())
				{
					Craft craft = fm.getCraft(rs.getLong("GW_ID"));
					data.add(craft);

					if (craft.equals(options.getActCraft()))
						sel = craft;
				}

				Object[] crafts = data.toArray(new Object[data.size()]);
				cbCraft.setModel(new DefaultComboBoxModel<>(crafts));

				if (options.getActCraft() != null)
				{
					cbCraft.removeActionListener(actionHandler);
					cbCraft.setSelectedItem(sel);
					cbCraft.addActionListener(actionHandler);
				}
			}
		}
		catch (SQLException ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Initializes check boxes and radio buttons of the UI.
	 */
	private void initItems()
	{
		initPlausi(cbMinLaenge, PlausiMask.LAENGE.getValue());
		initPlausi(cbSex, PlausiMask.SEX.getValue());
		initPlausi(cbPorttyp, PlausiMask.PT.getValue());
		initPlausi(cbProtokoll, PlausiMask.PR.getValue());
		initPlausi(cbPkFront, PlausiMask.KTINURV.getValue());
		initPlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF.getValue());
		initEntpatchen();
		initUnique(cbUniqueName[0], options.getUniqueKK());
		initUnique(cbUniqueName[1], options.getUniqueSwg());
		initCraft();
	}

	/**
	 * Returns the value of the selected radio button item.
	 * @param rb The selected radio button item.
	 * @return <b>1</b> if <b>rb</b> is selected. <b>0</b> if <b>rb</b> is not selected.
	 */
	private int saveRadioOptions(JRadioButton rb)
	{
		return rb.isSelected() ? 1 : 0;
	}

	/**
	 * Returns the unique value dependent on the selection state of the given check box.
	 * @param cb The selected checkbox.
	 * @return <b>1</b> if <b>cb</b> is selected. <b>0</b> if <b>cb</b> is not selected.
	 */
	private int saveUnique(JCheckBox cb)
	{
		return cb.isSelected() ? 1 : 0;
	}

	/**
	 * Saves the active state or craft in respect of the active selected combo box item.
	 * @param cb The combo box to take the selected item from.
	 * @param oldValue The old object value.
	 * @param setActState <b>false</b> return only the selected object. <b>true</b> also set the name of the selected state as active state of the
	 * connection support.
	 * @return The new selected Object value.
	 */
	private Object saveStateCraft(JComboBox<Object> cb, Object oldValue, boolean setActState)
	{
		Object newValue = oldValue;
		Object o = cb.getSelectedItem();

		if (o != null)
		{
			// The "---" placeholder maps to null; a null selection keeps oldValue unchanged.
			if (o instanceof String)
				newValue = null;
			else
				newValue = o;

			// Only states update the active state name; for crafts, setActState is false.
			if (setActState)
			{
				if (o instanceof String)
					ConnectionModule.getInstance().getConnectionSupport().setActiveState("");
				else if (o instanceof Status)
					ConnectionModule.getInstance().getConnectionSupport().setActiveState(((Status) o).getName());
			}
		}

		return newValue;
	}

	@Override
	public int getPlausi()
	{
		return options.getPlausi();
	}

	@Override
	public boolean isStorePK()
	{
		return options.isStorePK();
	}

	@Override
	public Warehouse getWarehouse()
	{
		return null;
	}

	@Override
	public boolean isUnpatchTree()
	{
		return options.getUnpatchTree() > 0;
	}

	@Override
	public void setStorePK(boolean store)
	{
		options.setStorePK(store);
		initEntpatchen();
	}

	@Override
	public double getAufschlag()
	{
		return getAllowanceOptions().getPatchMM();
	}

	@Override
	public boolean isUniqueNameKK()
	{
		return options.getUniqueKK() > 0;
	}

	@Override
	public boolean isUniqueNameSwg()
	{
		return options.getUniqueSwg() > 0;
	}

	@Override
	public String getName()
	{
		return null;
	}

	public JComponent getPane()
	{
		return this;
	}

	public boolean isOptionValid()
	{
		return false;
	}

	public void apply()
	{
		options.saveSettings2DB();

		try
		{
			// allowanceOpt is set only by getAllowanceOptions, so apply and cancel rely on it
			// having been called before.
			allowanceOpt.saveOptions(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
		}
		catch (SQLException ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void cancel()
	{
		options.restore();

		try
		{
			allowanceOpt.loadOptions(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
		}
		catch (SQLException ex)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	private class ActionHandler implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object o = e.getSource();

			if (o.equals(cbMinLaenge))
				options.savePlausi(cbMinLaenge, PlausiMask.LAENGE.getValue());
			else if (o.equals(cbSex))
				options.savePlausi(cbSex, PlausiMask.SEX.getValue());
			else if (o.equals(cbPorttyp))
				options.savePlausi(cbPorttyp, PlausiMask.PT.getValue());
			else if (o.equals(cbProtokoll))
				options.savePlausi(cbProtokoll, PlausiMask.PR.getValue());
			else if (o.equals(cbPkFront))
				options.savePlausi(cbPkFront, PlausiMask.KTINURV.getValue());
			else if (o.equals(cbMaxAbgriff))
				options.savePlausi(cbMaxAbgriff, PlausiMask.PORTABGRIFF.getValue());
			else if (o.equals(cbUniqueName[0]))
				options.setUniqueKK(saveUnique(cbUniqueName[0]));
			else if (o.equals(cbUniqueName[1]))
				options.setUniqueSwg(saveUnique(cbUniqueName[1]));
			else if (o.equals(cbState))
			{
				// The session state is updated from the combo box before setActState pushes it to
				// the database.
				options.setActStateSession((Status) saveStateCraft(cbState, options.getActStateSession(), true));
				options.setActState();
			}
			else if (o.equals(cbCraft))
			{
				options.setActCraft((Craft) saveStateCraft(cbCraft, options.getActCraft(), false));
				options.setActCraft();
			}
		}
	}

	private class ItemHandler implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			Object o = e.getSource();

			if (o.equals(rbCableDelete) || o.equals(rbCableStore))
				options.setStorePK(saveRadioOptions(rbCableStore) == 1);
			else if (o.equals(rbUnpatchAuto) || o.equals(rbUnpatchTree))
				options.setUnpatchTree(saveRadioOptions(rbUnpatchTree));
		}
	}

	private class PlanningHandler implements PlanningListener
	{

		@Override
		public void planningChanged()
		{
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

			if (db.isConnected())
			{
				Project project = options.getProject();

				// Profile, allowance options and item boxes are reloaded only when the project
				// changes; the state list is rebuilt on every planning change, because the listed
				// states depend on the planning type.
				if (project == null || !project.equals(db.getProject()))
				{
					try
					{
						options.loadProfile(false);
						getAllowanceOptions().loadOptions(db);
						initItems();
						options.setActCraft();
					}
					catch (Exception ex)
					{
						Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
					}

					// The project is recorded even when loading failed, so the reload is not
					// retried until the project changes again.
					options.setProject(db.getProject());
				}

				// The session state is cleared so initState takes the profile state, or "---" when
				// the profile state is not listed.
				options.setActStateSession(null);
				initState();
				options.setActState();
			}
		}

	}

	/**
	 * The renderer class for the combo box items.
	 */
	class ComboBoxRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Statuses and crafts show their names; the "---" String keeps the default text.
			if (value instanceof Status)
				setText(((Status) value).getName());
			else if (value instanceof Craft)
				setText(((Craft) value).getName());

			return comp;
		}
	}

	/**
	 * Options items to save, restore and load.
	 * 
	 */
	enum OptionName
	{
		PF_PLAUSI("ng->plausi"), PF_STOREPK("ng->bKtiLager"), PF_UNPATCHTREE("bUnpatchTree"), PF_KKAUFSCHLAG("ng->kkAufschlag"), PF_UNIQUENAMEKK(
			"ngEindeutNamKKab"), PF_UNIQUENAMESWG("ngEindeutNamSwg"), PF_ACTSTATE("ng->actState"), PF_ACTCRAFT("ng->actCraft");

		private final String variable;

		/**
		 * Creates a new option with the specified name from database.
		 * 
		 * @param variable the name value of the Variable field from
		 * database
		 */
		private OptionName(String variable)
		{
			this.variable = variable;
		}

		/**
		 * The variable as it is specified in the database.
		 * 
		 * @return the variable name
		 */
		public String getVariable()
		{
			return variable;
		}
	}

	/**
	 * Inner class to manage the plausibility values for saving and the restore.
	 * 
	 */
	public class Options
	{
		private int plausi;
		/**
		 * Stored as ints 0/1 to match the int profile options; any value above 0 counts as true.
		 */
		private int storePK = 0;
		private int unpatchTree = 1;
		private int uniqueKK = 1;
		private int uniqueSwg = 1;
		private Project project = null;
		private Craft actCraft = null;
		private Status actStateProfile = null;
		private Status actStateSession = null;
		private int plausi_db;
		private int storePK_db;
		private int unpatchTree_db;
		private int uniqueKK_db;
		private int uniqueSwg_db;
		private Craft actCraft_db;

		/**
		 * Creates a new Options object.
		 */
		public Options()
		{
			createOptions();
		}

		/**
		 * Sets all plausibility values to default value.
		 */
		private void createOptions()
		{
			// Defaults enable every listed check; the _db copies make these the restore point
			// until a profile is loaded.
			plausi = PlausiMask.LAENGE.getValue() | PlausiMask.SEX.getValue() | PlausiMask.PT.getValue() | PlausiMask.PR.getValue()
				| PlausiMask.TYPWAHL.getValue() | PlausiMask.LTINURH.getValue() | PlausiMask.KTINURV.getValue() | PlausiMask.PORTABGRIFF.getValue();
			storePK = 0;
			unpatchTree = 1;
			uniqueKK = 1;
			uniqueSwg = 1;
			plausi_db = plausi;
			storePK_db = storePK;
			unpatchTree_db = unpatchTree;
			uniqueKK_db = uniqueKK;
			uniqueSwg_db = uniqueSwg;
			actCraft_db = actCraft;
		}

		/**
		 * Returns <b>true</b> if PK has to be stored after disconnection. <b>false</b> if PK has to be deleted after disconnection.
		 * 
		 * @return <b>true</b> or <b>false</b>
		 */
		public boolean isStorePK()
		{
			return storePK > 0;
		}

		/**
		 * Saves the state of the cable disconnections.
		 * @param store <b>true</b> if the PK has to be stored. <b>false</b> if the PK has to be deleted.
		 */
		public void setStorePK(boolean store)
		{
			storePK = store ? 1 : 0;
		}

		/**
		 * @return the project
		 */
		public Project getProject()
		{
			return project;
		}

		/**
		 * @param project the project to set
		 */
		public void setProject(Project project)
		{
			this.project = project;
		}

		/**
		 * @return the unpatchTree
		 */
		public int getUnpatchTree()
		{
			return unpatchTree;
		}

		/**
		 * @param unpatchTree the unpatchTree to set
		 */
		public void setUnpatchTree(int unpatchTree)
		{
			this.unpatchTree = unpatchTree;
		}

		/**
		 * Returns the plausibility bits of all checks in the ConnectionModule as one integer value.
		 * 
		 * @return The integer value of all set bits.
		 */
		public int getPlausi()
		{
			return plausi;
		}

		/**
		 * Sets the plausibility bits of all check options.
		 * @param plausi The integer value of all set bits.
		 */
		public void setPlausi(int plausi)
		{
			this.plausi = plausi;
		}

		/**
		 * @return the actStateProfile
		 */
		public Status getActStateProfile()
		{
			return actStateProfile;
		}

		/**
		 * @param actStateProfile the actStateProfile to set
		 */
		public void setActStateProfile(Status actStateProfile)
		{
			this.actStateProfile = actStateProfile;
		}

		/**
		 * @return the actStateSession
		 */
		public Status getActStateSession()
		{
			return actStateSession;
		}

		/**
		 * @param actStateSession the actStateSession to set
		 */
		public void setActStateSession(Status actStateSession)
		{
			this.actStateSession = actStateSession;
		}

		/**
		 * @return the actCraft
		 */
		public Craft getActCraft()
		{
			return actCraft;
		}

		/**
		 * @param actCraft the actCraft to set
		 */
		public void setActCraft(Craft actCraft)
		{
			this.actCraft = actCraft;
		}

		/**
		 * @return the uniqueKK
		 */
		public int getUniqueKK()
		{
			return uniqueKK;
		}

		/**
		 * @param uniqueKK the uniqueKK to set
		 */
		public void setUniqueKK(int uniqueKK)
		{
			this.uniqueKK = uniqueKK;
		}

		/**
		 * @return the uniqueSwg
		 */
		public int getUniqueSwg()
		{
			return uniqueSwg;
		}

		/**
		 * @param uniqueSwg the uniqueSwg to set
		 */
		public void setUniqueSwg(int uniqueSwg)
		{
			this.uniqueSwg = uniqueSwg;
		}

		/**
		 * Sets the plausibility options. Use bit mask to enable/disable options.
		 * @param cb The checkbox of the option.
		 * @param plausi_mask The bit mask of the option.
		 */
		private void savePlausi(JCheckBox cb, int plausi_mask)
		{
			int selected = cb.isSelected() ? 1 : 0;

			// Sets or clears only the bits of the mask; e.g. plausi 0b1011 with mask 0b0010
			// unchecked becomes 0b1001.
			if (selected != 0)
				plausi |= plausi_mask;
			else
				plausi &= ~plausi_mask;
		}

		/**
		 * Loads the default profile from the IFC database.
		 * 
		 * @param onlyState not evaluated.
		 * @throws Exception if loading an option fails
		 */
		void loadProfile(boolean onlyState) throws Exception
		{
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			ProfileMethods pm = ProfileMethods.getInstance(db);
			FlagMethods fm = FlagMethods.getInstance(db);

			// All options are read from and written to the "DEFAULT" profile only.
			String profile = "DEFAULT";
			// Each loaded value is copied into both the working field and its _db backup, so
			// cancel() returns to what was loaded; the current value is passed as the fallback
			// default.
			plausi_db = plausi = pm.loadIntOption(OptionName.PF_PLAUSI.getVariable(), profile, plausi);
			storePK_db = storePK = pm.loadIntOption(OptionName.PF_STOREPK.getVariable(), profile, storePK);
			uniqueKK_db = uniqueKK = pm.loadIntOption(OptionName.PF_UNIQUENAMEKK.getVariable(), profile, uniqueKK);
			uniqueSwg_db = uniqueSwg = pm.loadIntOption(OptionName.PF_UNIQUENAMESWG.getVariable(), profile, uniqueSwg);
			// The profile state is used as the initial session state; a stored id of 0 is handed
			// to getStatus as is.
			actStateProfile = actStateSession = fm.getStatus(pm.loadLongOption(OptionName.PF_ACTSTATE.getVariable(), profile, 0L));
			actCraft_db = actCraft = fm.getCraft(pm.loadLongOption(OptionName.PF_ACTCRAFT.getVariable(), profile, 0L));
		}

		/**
		 * Saves the current plausibility settings to database and assigns the current values to backup values.
		 */
		private void saveSettings2DB()
		{
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			ProfileMethods pm = ProfileMethods.getInstance(db);
			String profile = "DEFAULT";

			try
			{
				pm.saveIntOption(OptionName.PF_PLAUSI.getVariable(), profile, plausi);
				pm.saveIntOption(OptionName.PF_STOREPK.getVariable(), profile, storePK);
				pm.saveIntOption(OptionName.PF_UNIQUENAMEKK.getVariable(), profile, uniqueKK);
				pm.saveIntOption(OptionName.PF_UNIQUENAMESWG.getVariable(), profile, uniqueSwg);
				// A null state or craft is stored as id 0.
				pm.saveLongOption(OptionName.PF_ACTSTATE.getVariable(), profile, actStateSession != null ? actStateSession.getId() : 0L);
				pm.saveLongOption(OptionName.PF_ACTCRAFT.getVariable(), profile, actCraft != null ? actCraft.getId() : 0L);
				// Backups are updated only after all saves succeed; on an SQLException the earlier
				// values stay the restore point even if some options were already written.
				plausi_db = plausi;
				storePK_db = storePK;
				unpatchTree_db = unpatchTree;
				uniqueKK_db = uniqueKK;
				uniqueSwg_db = uniqueSwg;
				// The saved session state becomes the profile state, so initState prefers it on
				// the next load.
				actStateProfile = actStateSession;
				actCraft_db = actCraft;
			}
			catch (SQLException ex)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}

		/**
		 * Restores the backed up settings and refreshes the UI.
		 */
		private void restore()
		{
			plausi = plausi_db;
			storePK = storePK_db;
			unpatchTree = unpatchTree_db;
			uniqueKK = uniqueKK_db;
			uniqueSwg = uniqueSwg_db;
			actCraft = actCraft_db;
			actStateSession = actStateProfile;

			// initItems reloads the craft list before setActCraft validates the restored craft
			// against the project.
			initItems();
			initState();
			setActState();
			setActCraft();
		}

		/**
		 * Sets the active state of the session.
		 */
		private void setActState()
		{
			try
			{
				ConnectionModule.getInstance().getConnectionSupport().getDatabase().setActiveState(actStateSession);
			}
			catch (SQLException ex)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}

		/**
		 * Sets the active craft of the session.
		 */
		private void setActCraft()
		{
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			String sql = "select count(g.GW_ID) from PRO_MITGL_GW pmg, GEWERKE g where upper(MITGL)=user and PRO_ID=%d and pmg.GW_ID=g.GW_ID and g.GW_ID=%d";

			try
			{
				// The craft is dropped when the current user is not a member of it in the current
				// project (count 0); a null craft is passed to setActiveCraft unchanged.
				if (actCraft != null)
				{
					// Formatting replaces the %d placeholders in the local string, so the template
					// is used only once per call.
					sql = String.format(sql, db.getProject().getId(), actCraft.getId());

					try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)))
					{
						if (rs != null && rs.next() && rs.getInt(1) == 0)
							actCraft = null;
					}
				}

				db.setActiveCraft(actCraft);
			}
			catch (SQLException ex)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Updates the state and craft combo boxes when the active state or craft of the database changes.
	 * 
	 */
	private class ConnectionOptionsPanelDatabaseListener implements DatabaseListener, PropertyChangeListener
	{

		/**
		 * Keeps the state and craft boxes in sync with property changes of the database's active
		 * state and craft.
		 */
		private ConnectionOptionsPanelDatabaseListener(Database database)
		{
			init(database);
		}

		private void init(Database database)
		{
			// Listeners are registered at once only if already connected; otherwise
			// databaseConnected registers them.
			if (database.isConnected())
			{
				((IfcaDatabase) database).addPropertyChangeListener("OprDatabase.ActiveState", this);
				((IfcaDatabase) database).addPropertyChangeListener("OprDatabase.ActiveCraft", this);
			}
		}

		public void databaseConnected(Database database)
		{
			((IfcaDatabase) database).addPropertyChangeListener("OprDatabase.ActiveState", this);
			((IfcaDatabase) database).addPropertyChangeListener("OprDatabase.ActiveCraft", this);
		}

		public void databaseDisconnected(Database database)
		{
			((IfcaDatabase) database).removePropertyChangeListener("OprDatabase.ActiveState", this);
			((IfcaDatabase) database).removePropertyChangeListener("OprDatabase.ActiveCraft", this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

			if ("OprDatabase.ActiveState".equals(evt.getPropertyName()))
			{
				Status status = db.getActiveState();
				// The action listener is detached so mirroring a database change does not write
				// the same value back to the database.
				cbState.removeActionListener(actionHandler);

				if (status != null)
					cbState.setSelectedItem(status);
				else if (cbState.getItemCount() > 0)
					cbState.setSelectedIndex(0);

				cbState.addActionListener(actionHandler);
			}
			else if ("OprDatabase.ActiveCraft".equals(evt.getPropertyName()))
			{
				Craft craft = db.getActiveCraft();
				cbCraft.removeActionListener(actionHandler);

				if (craft != null)
					cbCraft.setSelectedItem(db.getActiveCraft());
				else if (cbCraft.getItemCount() > 0)
					cbCraft.setSelectedIndex(0);

				cbCraft.addActionListener(actionHandler);
			}
		}
	}
}
