/*
 * Restricts the shared group dialog to port groups and, while the dialog is being built, wires the
 * ribbon buttons for port groups and their ports to this dialog's actions. Ports reach the
 * selected group by two paths: clicking in a rack scene view, or choosing in a modal port
 * selection dialog. Both paths end in addSelectedNetObjects. The group shown in the objects table
 * is the shared state that both paths consult to leave out ports it already holds. The selection
 * consumers enable or disable the buttons based on write access, editability and whether the group
 * or port is marked Deleted.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.ui;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.Statusbar;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.group.GroupInstanceMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.gruppen.app.ports.geom.PortAuswahlMouseMonitorListener;
import de.daldavik.infocable.modules.gruppen.app.ports.geom.PortAuswahlPredicate;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon.PortEditButtons;
import de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon.PortGruppenEditButtons;
import de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon.PortGruppenRibbonTask;
import de.daldavik.infocable.modules.gruppen.app.ports.ui.table.PortTableModel;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstanceOperations;
import de.daldavik.infocable.modules.gruppen.core.ui.GroupInstanceDialog;
import de.daldavik.infocable.modules.gruppen.core.ui.ribbon.GroupRibbonTask;
import de.daldavik.infocable.modules.gruppen.core.ui.table.objects.NetObjectsTable;
import de.daldavik.infocable.modules.portauswahl.PortAuswahlDialog;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class PortGruppenDialog extends GroupInstanceDialog {
	
	
	private static final long serialVersionUID = 3497268923987220770L;
	
	
	/**
	 * The {@link PortAuswahlDialog}.
	 */
	private PortAuswahlDialog portAuswahlDialog;

	
	/**
	 * Creates a new {@link GroupInstanceDialog}.
	 * 
	 * @param ownerWindow The ownerWindow.
	 * @param ifcaDatabase The {@link IfcaDatabase}.
	 * @param groupInstanceOperations {@link GroupInstanceOperations}.
	 * @param statusbar The {@link Statusbar}.
	 */
	public PortGruppenDialog(Window ownerWindow, IfcaDatabase ifcaDatabase, GroupInstanceOperations groupInstanceOperations,
			Statusbar statusbar) {
		// The dialog is limited to the single type GroupType.PORT, which is also the type
		// addNewGroupInstance is given.
		super(ownerWindow, ifcaDatabase,
				groupInstanceOperations,
				new GroupType[] { GroupType.PORT });
		portGruppenDialogInit(statusbar);
	}
	
	
	private void portGruppenDialogInit(Statusbar statusbar) {
		addPortGruppenEditListener();
		addPortEditListener(statusbar);		
	}
	
	
	private void addPortGruppenEditListener() {
		PortGruppenEditButtons.NewPortGroup.addActionListener(evt -> addNewGroupInstance(GroupType.PORT));
		PortGruppenEditButtons.DeletePortGroup.addActionListener(evt -> deleteSelectedGroupInstance());
	}
	
	
	private void addPortEditListener(Statusbar statusbar) {
		createPortAuswahlMouseMonitorListener(statusbar);
		PortEditButtons.Add.addActionListener(evt -> portAuswahl());
		PortEditButtons.Delete.addActionListener(evt -> removeSelectedNetObjects());	
		addPortMoveListeners();
	}
	

	private PortAuswahlMouseMonitorListener createPortAuswahlMouseMonitorListener(Statusbar statusbar) {
		// Hiding the dialog unselects the Select toggle button, so the button no longer shows as
		// selected after the dialog is hidden.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				((RibbonToggleButton)PortEditButtons.Select.getRibbonAbstractButton()).setSelected(false);
			}
		});
		// The mouse listener drives the Select button's action and accepts only ports that are
		// missing from the group shown in the objects table, which serves as the exclusion list.
		// It hands the picked objects to addSelectedNetObjects.
		return new PortAuswahlMouseMonitorListener(PortEditButtons.Select.getRibbonAbstractButton().getAction(), getDatabase(),
				new PortAuswahlPredicate(() -> getNetObjectsTable().getGroupInstance()),
				statusbar,
				netObjects -> addSelectedNetObjects(netObjects));
	}
	
	
	private void portAuswahl() {
		// The selection dialog opens at the Add button's screen position. Because it is
		// application modal, setVisible blocks until the dialog closes, so the chosen ports are
		// collected and added as NetObjects only after that.
		Point screenLocation = PortEditButtons.Add.getRibbonAbstractButton().getLocationOnScreen();
		getPortAuswahlDialog().setLocation(screenLocation);
		getPortAuswahlDialog().setVisible(true);
		getPortAuswahlDialog().consumeSelectedPortInstances(portInstances -> addSelectedNetObjects(
				portInstances.stream()
				.map(NetObject.class::cast)
				.collect(Collectors.toList())
		));
	}
	
	
	public PortAuswahlDialog getPortAuswahlDialog() {
		// The dialog is created on first use and reused afterwards, with this dialog as its owner.
		if (Objects.isNull(portAuswahlDialog)) {
			String title = PortGruppenResourceUtil.getString("0eec73aa-df01-49ce-b1da-3403c6993878");
			portAuswahlDialog = new PortAuswahlDialog(this, title,
					getDatabase(), predicatePortInstance());
			portAuswahlDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		}
		return portAuswahlDialog;
	}
	
	
	private Predicate<PortInstance> predicatePortInstance() {
		// A port passes only if a group is shown and that group does not already contain it. With
		// no group shown, every port is rejected.
		return portInstance -> Optional.ofNullable(getNetObjectsTable().getGroupInstance()).filter(groupInstance -> {
			return !groupInstance.contains(portInstance);
		}).isPresent();
	}
	
	
	private void addPortMoveListeners() {
		PortEditButtons.Up.addActionListener(evt -> moveRFolge(-1));
		PortEditButtons.Down.addActionListener(evt -> moveRFolge(1));
	}
	
	
	@Override
	protected String getGroupInstanceDialogTitle() {
		// Uses the same resource key as the ribbon action label in PortGruppen.
		return PortGruppenResourceUtil.getString("46ef515d-3bb9-4802-8aa7-5daf51dd4b18");
	}


	@Override
	protected GroupRibbonTask createGruppenRibbonTask(Consumer<Pattern> patternConsumer,
			Consumer<GroupType[]> groupTypesConsumer) {
		// Only the pattern consumer reaches the ribbon task. The group-type consumer is dropped
		// because the type is fixed to PORT.
		return new PortGruppenRibbonTask(patternConsumer);
	}
	
	
	@Override
	protected Consumer<GroupInstance> getSelectedGroupInstanceConsumer() {
		// Runs the base consumer first. It then enables Delete group, Select and Add only when the
		// user has write access, the group is editable, and the group table does not mark the
		// group Deleted.
		return super.getSelectedGroupInstanceConsumer().andThen(groupInstance -> {
			boolean isEditable = hasWriteAccess() &&
					isEditable(groupInstance) &&
					getGroupInstanceTable().getDataState(groupInstance) != DataState.Deleted;
			PortGruppenEditButtons.DeletePortGroup.setEnabled(isEditable);
			PortEditButtons.Select.setEnabled(isEditable);
			PortEditButtons.Add.setEnabled(isEditable);
		});
		
	}
	
	
	@Override
	protected NetObjectsTable createNetObjectsTable() {
		PortTableModel portTableModel = new PortTableModel(getDatabase());
		return new NetObjectsTable(portTableModel);
	}
	
	@Override
	protected Consumer<List<NetObject>> getSelectedNetObjectsConsumer() {
		// Recomputes the port buttons on each selection change, using the same group check as the
		// group consumer.
		return netObjects -> {
			boolean isEditable = hasWriteAccess() && 
					isEditable(getSelectedGroupInstance()) &&
					getGroupInstanceTable().getDataState(getSelectedGroupInstance()) != DataState.Deleted;
			// Delete needs at least one selected port that is not marked Deleted, so an empty
			// selection disables it.
			PortEditButtons.Delete.setEnabled(isEditable &&
					netObjects.stream()
					.anyMatch(netObject -> getNetObjectsTable().getDataState(netObject) != DataState.Deleted));
			// Up and Down need exactly one selected port, and the size check guarantees this
			// before get(0) is reached. Example: in a group of three ports, selecting the port at
			// index 2 enables Up (2 > 0) but not Down (2 < 2 fails).
			PortEditButtons.Up.setEnabled(isEditable
					&& netObjects.size() == 1
					&& getSelectedGroupInstance().indexOf(netObjects.get(0)) > 0
					&& getNetObjectsTable().getDataState(netObjects.get(0)) != DataState.Deleted);
			PortEditButtons.Down.setEnabled(isEditable
					&& netObjects.size() == 1
					&& getSelectedGroupInstance().indexOf(netObjects.get(0)) < getSelectedGroupInstance().size() - 1
					&& getNetObjectsTable().getDataState(netObjects.get(0)) != DataState.Deleted);
		};
	}
	
	
	/**
	 * Selects the {@link GroupInstance}s and adds their {@link PortInstance}s to them.
	 * 
	 * @param groupTypes The {@link GroupType}s of the {@link GroupInstance}s to select.
	 * @return The selected {@link GroupInstance}s.
	 */
	@Override
	protected List<GroupInstance> selectGroupInstances (GroupType[] groupTypes) {
		// The base selection runs first. Ports are then loaded into all returned groups in a
		// single call, and an empty result skips the database entirely.
		List<GroupInstance> groupInstances = super.selectGroupInstances(groupTypes);
		if (groupInstances.size() > 0) {
			try {
				GroupInstanceMethods groupInstanceMethods = GroupInstanceMethods.getInstance(getDatabase());
				groupInstanceMethods.addPortInstances(groupInstances);
			} catch (SQLException ex) {
				// A database failure is only logged, and the groups are still returned.
				LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
		}
		// The New port group button follows write access alone, whatever the selection returned.
		PortGruppenEditButtons.NewPortGroup.setEnabled(hasWriteAccess());
		return groupInstances;
	}

}
