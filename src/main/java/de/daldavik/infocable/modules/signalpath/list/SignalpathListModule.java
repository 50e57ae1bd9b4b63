/*
 * Loads signal path report data for a list of net objects in the background and tells listeners
 * when the load is done. A load wraps the objects in a SwgSelection and asks for the selected
 * signal paths with their children. It then builds SwgNodes for each through SwgNodeMethods,
 * writes them to the PPV data table, and passes the signal paths to every registered listener. The
 * options and the executor are created lazily and kept on the singleton across loads.
 */
package de.daldavik.infocable.modules.signalpath.list;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.db.methods.SwgNodeMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.DefaultSwgOptions;
import de.daldavik.infocable.modules.signalpath.list.db.SignalpathListMethods;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.util.ExecutorServiceHandler;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.SwingUtilities;

public class SignalpathListModule {
	private static SignalpathListModule module = null;
	/**
	 * This is null until set; getOptions then substitutes DefaultSwgOptions and keeps it for later
	 * loads.
	 */
	private CalculateSwgOptions options;
	private ExecutorServiceHandler executorHandler;
	/**
	 * Created on the first add; LinkedHashSet keeps registration order and ignores a listener
	 * added twice.
	 */
	private Collection<ListModuleListener> listeners;
	
	public static SignalpathListModule getInstance() {
		if(module == null)
			module = new SignalpathListModule();
		return module;
	}
	
	private SignalpathListModule() {}
	
	public void setOptions(CalculateSwgOptions options) {
		this.options = options;
	}
	
	public void addListener(ListModuleListener l) {
		if(listeners == null)
			listeners = new LinkedHashSet<>();
		listeners.add(l);
	}
	
	public void removeListener(ListModuleListener l) {
		if(listeners != null)
			listeners.remove(l);
	}
	
	/**
	 * Called from LoadData.run, so listeners are invoked on whichever thread runs that task.
	 */
	protected void fireDataLoaded(SwgSelection selection, Collection<SignalPath> signalpaths) {
		if(listeners != null)
			listeners.forEach(l -> l.dataLoaded(selection, signalpaths));
	}
	
	public void loadSignalpathReportData(IfcaDatabase database, Component parent, List<NetObject> objects) {
		LoadData loader = new LoadData(database, parent, objects);
		// Returns at once, and the loading happens when the executor runs the loader.
		getExecutor().submit(loader, true);
	}
	
	private ExecutorServiceHandler getExecutor() {
		if(executorHandler == null)
			executorHandler = new ExecutorServiceHandler();
		return executorHandler;
	}
	
	private CalculateSwgOptions getOptions() {
		if(options == null)
			options = new DefaultSwgOptions();
		return options;
	}
	
	private Optional<List<SignalPath>> loadSignalpathReportData(IfcaDatabase database, Component parent, SwgSelection selection) throws InterruptedException, SQLException {
		CalculateSwgOptions options = getOptions();
		List<SignalPath> list = null;
		// An empty Optional here leads to an empty result, and then no listener is called.
		Optional<Map<SelectedSignalpath, List<SignalPath>>> signalpaths = SelectedSignalPathObjectMethods.getInstance().selectSignalpaths(database, SwingUtilities.getWindowAncestor(parent), selection, options);
		if(signalpaths.isPresent()) {
			SwgNodeMethods snm = SwgNodeMethods.getInstance();
			// Keyed by each selected signal path, with insertion order kept so the returned list
			// follows the selection order; a path selected twice keeps only its last node list.
			Map<SignalPath, List<SwgNode>> swgNodes = new LinkedHashMap<>();
			for(Map.Entry<SelectedSignalpath, List<SignalPath>> e : signalpaths.get().entrySet()) {
				swgNodes.put(e.getKey().getSignalpath(), snm.getSwgNodes(database, e.getKey(), e.getValue(), options));
			}
			// The nodes are written to the table before the result list is built, so an
			// SQLException here ends the load without any notification.
			SignalpathListMethods.getInstance().insertIntoPPVDataTable(database, swgNodes);
			list = new ArrayList<>(swgNodes.keySet());
		}
		return Optional.ofNullable(list);
	}
	
	@FunctionalInterface
	public static interface ListModuleListener {
		void dataLoaded(SwgSelection selection, Collection<SignalPath> signalpaths);
	}
	
	private class LoadData implements Runnable {
		private Component parent;
		private SwgSelection selection;
		private IfcaDatabase database;
		
		public LoadData(IfcaDatabase database, Component parent, List<NetObject> objects) {
			this.parent = parent;
			this.database = database;
			selection = new SwgSelection(objects, true);
		}
		
		@Override
		public void run() {
			try {
				loadSignalpathReportData(database, this.parent, this.selection).ifPresent(list -> fireDataLoaded(this.selection, list));
			} catch(InterruptedException | SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
