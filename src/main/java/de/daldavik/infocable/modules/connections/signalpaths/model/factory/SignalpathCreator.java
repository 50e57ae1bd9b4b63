/*
 * Creates new SignalPath objects from a sample path, giving them negative ids and incremented
 * names. It asks the user through SignalwegNameDialog unless auto-increment lets the incremented
 * name pass. setSignalpathSample must be called before createNewSignalpath. Each accepted path
 * becomes the new sample, so the next name increments from it. createNewSignalpathData fills a
 * given path's type and name in the same way, editing a copy that is written back only on
 * acceptance.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.naming.UpdateNameSupport;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.view.SignalwegNameDialog;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.name.test.UniqueNameUtil;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

public class SignalpathCreator implements ISignalpathCreator {

	/**
	 * Created on the first getInstance call; later calls return this object, whatever database
	 * they pass.
	 */
	private static SignalpathCreator INSTANCE;

	private final IfcaDatabase database;
	/**
	 * Counts the paths created since the last reset. New ids are its negation: -1, then -2. A
	 * cancelled creation rolls it back, so that id is used again.
	 */
	private int countNewSwg = 0;
	private SignalPath signalpathSample;
	private Component parent;
	private boolean autoIncrement;
	private boolean checkUnique;

	public SignalpathCreator(IfcaDatabase database) {
		this.database = database;
	}

	public static SignalpathCreator getInstance(IfcaDatabase database) {
		if (Objects.isNull(INSTANCE)) {
			INSTANCE = new SignalpathCreator(database);
		}
		return INSTANCE;
	}

	public void setSignalpathSample(SignalPath signalpathSample) {
		this.signalpathSample = signalpathSample;
	}

	public void resetCounter() {
		countNewSwg = 0;
	}

	public Component getParent() {
		return parent;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isCheckUnique() {
		return checkUnique;
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public void setCheckUnique(boolean checkUnique) {
		this.checkUnique = checkUnique;
	}

	@Override
	public IfcaDatabase getDatabase() {
		return database;
	}

	@Override
	public Optional<SignalPath> createNewSignalpath() {
		countNewSwg++;

		SignalPath swgNew = new SignalPath(-countNewSwg,
			InstanceNames.inkrementiereName(signalpathSample.getName(), UpdateNameSupport.getMaxSize(SignalPath.class)),
			signalpathSample.getWiring(), signalpathSample.getSubnet(),
			signalpathSample.getType(), signalpathSample.getBandwidth(), signalpathSample.getMetric());

		// The first creation after a reset always opens the dialog; auto-naming needs
		// autoIncrement and a count above 1.
		boolean created = isAutoName(swgNew.getName());
		if (!created) {
			// ask user:
			created = setSignalpathPropertiesByDialog(swgNew);
		}
		// The sample takes over name, type, subnet and wiring, so the next call increments from
		// the accepted name.
		if (created) {
			signalpathSample.setName(swgNew.getName());
			signalpathSample.setType(swgNew.getType());
			signalpathSample.setSubnet(swgNew.getSubnet());
			signalpathSample.setWiring(swgNew.getWiring());
		} else {
			swgNew = null;
			countNewSwg--;
		}
		return Optional.ofNullable(swgNew);
	}

	private boolean isAutoName(String name) {
		boolean auto = isAutoIncrement() && countNewSwg > 1;
		if (auto) {
			auto = acceptName(name);
		}
		return auto;
	}

	private boolean setSignalpathPropertiesByDialog(SignalPath sample) {
		int returnAction = 1;
		// The callback keeps autoIncrement in step with the user's choice in the dialog.
		SignalwegNameDialog dlg = new SignalwegNameDialog(getParent(), (auto) -> setAutoIncrement(auto));
		// doModal returning 0 means accept and 1 means show again; any other value ends the loop,
		// and the method returns false. A rejected name turns 0 into 1.
		while (returnAction == 1) {
			// Name-Dialog aufrufen ...
			returnAction = dlg.doModal(sample, isAutoIncrement());
			if (returnAction == 0) {
				returnAction = acceptName(sample.getName()) ? returnAction : 1;
			}
		}
		dlg.dispose();
		return returnAction == 0;
	}

	private boolean acceptName(String name) {
		// With checkUnique off, every name is accepted.
		return !isCheckUnique() || UniqueNameUtil.isUniqueOrAcceptSignalpathName(database, getParent(), name, 0);
	}

	@Override
	public boolean createNewSignalpathData(SignalPath swg, SignalData signalData, boolean checkUniqueName, boolean autoSwg) {
		int returnAction = 0;
		// ---- Ermittle Signalweg-Typ-Arbeit - default:
		if (swg.getType().getId() == 0 && autoSwg) {
			// ---> nach Möglichkeit den leeren (NOT NULL!) Signalwegtyp füllen:
			int[] sgId = new int[1];
			// Runs only for an automatic path whose type id is 0. sgId is an out-parameter, and
			// the type stays unchanged when the lookup fails.
			boolean bRet = ConnectionMethods.getInstance(database).getDefaultSignalwegtyp(
				SgArt.DataProcessing.getSymbol(), sgId);
			if (bRet) {
				swg.getType().setSgArt(SgArt.DataProcessing);
				swg.getType().setId(sgId[0]);
			}
		}
		// ask the user for name, subnet, etc. unless auto
		SignalwegNameDialog dlg = null;
		// The dialog edits a copy, so swg changes only if the user accepts.
		SignalPath swgDlg = new SignalPath(0, null);
		copySignalpath(swg, swgDlg);
		do {
			// In auto mode, the first pass skips the dialog with returnAction 0. If the name is
			// then rejected, returnAction becomes 1 and the next pass opens the dialog.
			if (returnAction == 1 || !autoSwg) { // not auto or name rejected -> ask user
				if (dlg == null) {
					// Created at most once, on first need, and disposed after the loop.
					dlg = new SignalwegNameDialog(signalData.getParent(), (auto) -> signalData.setSwgAutoIncrement(auto));
				}
				// Name-Dialog aufrufen ...
				returnAction = dlg.doModal(swgDlg, signalData.isSwgAutoIncrement());
			}
			if (returnAction == 0 && checkUniqueName) {
				returnAction = UniqueNameUtil.isUniqueOrAcceptSignalpathName(database, signalData.getParent(), swgDlg.getName(), 0)
					? returnAction : 1;
			}
		} while (returnAction == 1);
		if (dlg != null) {
			dlg.dispose();
		}
		boolean bRet;
		// The assignment stores the result and also decides whether the copy is written back.
		if (bRet = returnAction == 0) {
			copySignalpath(swgDlg, swg);
		}
		return bRet;
	}

	private void copySignalpath(SignalPath source, SignalPath dest) {
		// Copies only id, name, type, subnet and wiring; all other fields of dest stay as they
		// are.
		dest.setId(source.getId());
		dest.setName(source.getName());
		dest.setType(source.getType());
		dest.setSubnet(source.getSubnet());
		dest.setWiring(source.getWiring());
	}

	@Override
	public void getAutomaticName(SignalPath swg) {
		// The one-element array is an in/out parameter; the name changes only if the call returns
		// true and fills in a non-null value.
		String[] swgName = new String[1];
		swgName[0] = swg.getName();
		// Without an automatic name yet the given name stays, which the callers then increment.
		if (ConnectionMethods.getInstance(database).automaticSignalName(
			swgName) && swgName[0] != null) {
			swg.setName(swgName[0]);
		}
	}

}
