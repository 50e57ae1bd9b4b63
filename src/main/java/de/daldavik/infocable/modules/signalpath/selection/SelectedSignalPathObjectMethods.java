package de.daldavik.infocable.modules.signalpath.selection;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.selection.gui.MultiSwgAuswahl;
import de.daldavik.infocable.modules.signalpath.selection.model.SelectedSignalPathObject;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathSelection;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathType;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.modules.signalpath.selection.wlan.WlanPpvMethods;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Selektieren der Mittel, um die Selektion zu treffen. Das umfasst
 * die Auswahl der Spinne im Clientport.
 *
 */
public class SelectedSignalPathObjectMethods
{
	/**
	 * Created lazily by getSwgAuswahl and kept for later dialogs; only the parent window is
	 * swapped.
	 */
	private MultiSwgAuswahl multiSwgAuswahl;
	
	/**
	 * Constructor
	 */
	private SelectedSignalPathObjectMethods()
	{
		// Private so the holder below stays the only way to get an instance.
		super();
	}
	
	//---------------------------------------------------------------------------
	/**
	 * This method returns the only existing instance of the class.
	 * 
	 * @return instance
	 */
	public static SelectedSignalPathObjectMethods getInstance()
	{
		return SelectedObjectMethodsHolder.INSTANCE;
	}

	//---------------------------------------------------------------------------
	/**
	 * Holder for the only existing instance of the class.
	 */
	private static class SelectedObjectMethodsHolder {
		/**
		 * Built on the first getInstance call; the holder class loads lazily and thread-safely.
		 */
		private static final SelectedSignalPathObjectMethods INSTANCE = new SelectedSignalPathObjectMethods();
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Checks whether the selected object is a port-instance, the spinne option is
	 * set and the signal-paths still have to be chosen at the client-port.
	 * 
	 * @param selectedSignalPathObject selected object
	 * @param calculateSwgOptions options
	 * @return true, if the selection has to be prepared
	 */
	public boolean needToPrepareSelection( SelectedSignalPathObject selectedSignalPathObject
			                             , CalculateSwgOptions calculateSwgOptions )
	{
		// All three must hold; checkSwgs runs only for a port instance with the spinne option set.
		return    selectedSignalPathObject.getObject() instanceof PortInstance
		       && calculateSwgOptions.isSpinne()
		       && checkSwgs(selectedSignalPathObject);
	}

	/**
	 * Checks the signal-paths if they still have to be selected.
	 * 
	 * @param selectedSignalPathObject selected-object with signal-path
	 * @return true, if the signal-paths still have to be selected
	 */
	private boolean checkSwgs( SelectedSignalPathObject selectedSignalPathObject )
	{
		final SignalpathSelection signalpathSelection = selectedSignalPathObject.getSignalpaths();
		// An undefined type always needs a choice.
		boolean checkSwgs = signalpathSelection.getType() == SignalpathType.UNDEFINED;
		
		if (!checkSwgs)
		{
			// SINGLE needs a choice when no child paths are selected; any type other than NORMAL
			// needs one when no host is set.
			checkSwgs =    (   signalpathSelection.getType().equals(SignalpathType.SINGLE)
                           	   && (signalpathSelection.getSelectedChildSignalPaths() == null || signalpathSelection.getSelectedChildSignalPaths().isEmpty())
                           )
			            || (   !signalpathSelection.getType().equals(SignalpathType.NORMAL)
			            	   && signalpathSelection.getHost() == null
			            	   );
		}
		
		return checkSwgs;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Adds the given signal-path to a new selected-object.
	 * 
	 * @param parent parent-window
	 * @param signalpath signal-path to check
	 * @return selected-object with signal-paths, if all is correct
	 */
	public Optional<SelectedSignalPathObject> chooseSignalpath(Window parent, SignalPath signalpath)
	{
		// Capacity 2 is only a size hint; the list holds just the one path.
		final List<SignalPath> signalpaths = new ArrayList<>(2);
		signalpaths.add(signalpath);
		
		// Passing null lets the dialog's chosen path create a new selected object.
		return prepareSignalpaths(parent, signalpaths, null);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Prompts for the spinne selection of the given signal-paths
	 * 
	 * @param parentWindow parent-window
	 * @param signalpaths list with signal-paths to select
	 * @param selectedSignalPathObject selected-object, or null, if it should get created
	 * @return selected-object with signal-paths, if all is correct
	 */
	private Optional<SelectedSignalPathObject> prepareSignalpaths( Window parentWindow
			                                                     , List<SignalPath> signalpaths
			                                                     , SelectedSignalPathObject selectedSignalPathObject )
	{
		final MultiSwgAuswahl swgAuswahl = getSwgAuswahl(parentWindow);
		
		final SignalpathSelection signalpathSelection = swgAuswahl.selectSignalpaths(signalpaths);
		
		if (signalpathSelection != null)
		{
			// A new object is built only when none was given and the dialog returned a path;
			// otherwise the result stays empty.
			if (selectedSignalPathObject == null && signalpathSelection.getSelectedSignalpath() != null)
			{
				selectedSignalPathObject = new SelectedSignalPathObject(signalpathSelection.getSelectedSignalpath());
			}
			
			if (selectedSignalPathObject != null)
			{
				// A passed-in object is updated in place, so the caller's instance carries the new
				// selection.
				selectedSignalPathObject.setSignalpaths(signalpathSelection);
			}
		}
		else
		{
			//...Cancel pressed
			selectedSignalPathObject = null;
		}
		
		// Empty means cancel, or no object given and no path chosen.
		return Optional.ofNullable(selectedSignalPathObject);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Prompts for spinne and sign-path selection, if the objects selected on the 
	 * diagram allow to choose.
	 * 
	 * @param database object to access the database
	 * @param parent parent-window
	 * @param swgSelection selection on the diagram to get the signal-paths
	 * @param calculateSwgOptions configuration for the spinne selection
	 * @return map assigning the selected child signal-paths to the corresponding
	 *              selected signal-paths
	 * @throws SQLException database-error
	 */
	public Optional<Map<SelectedSignalpath, List<SignalPath>>> selectSignalpaths( IfcaDatabase database
                                                                                , Window parent
                                                                                , SwgSelection swgSelection
                                                                                , CalculateSwgOptions calculateSwgOptions ) throws InterruptedException, SQLException
	{
		Map<SelectedSignalpath, List<SignalPath>> signalpaths = null;
		// An empty result means the user cancelled one of the objects, so nothing is returned.
		final Map<SelectedSignalPathObject, List<SelectedSignalpath>> spMap = loadAndSelectSignalpaths( database
                                                                                                      , parent
                                                                                                      , swgSelection
                                                                                                      , calculateSwgOptions )
				                                                                     .orElse(null);
		if (spMap != null)
		{
			signalpaths = new LinkedHashMap<>(2);
	        for (SelectedSignalPathObject selectedSignalPathObject : spMap.keySet())
	        {
	        	// Every selected path of one object maps to the same child list; null children
	        	// become an empty list.
	        	List<SignalPath> children = selectedSignalPathObject.getSignalpaths().getSelectedChildSignalPaths();
	        	if (children == null)
	        	{
	        		children = Collections.emptyList();
	        	}
	        	
	        	for (SelectedSignalpath selectedSignalpath : spMap.get(selectedSignalPathObject))
	        	{
	        		// When two objects yield the same selected path, the later object's children
	        		// replace the earlier ones.
	        		signalpaths.put(selectedSignalpath, children);
	        	}
	        }
		}

		return Optional.ofNullable(signalpaths);
	}

	//---------------------------------------------------------------------------
	/**
	 * Prompts for spinne and sign-path selection, if the objects selected on the 
	 * diagram allow to choose.
	 * 
	 * @param database object to access the database
	 * @param parent parent-window
	 * @param swgSelection selection on the diagram to get the signal-paths
	 * @param calculateSwgOptions configuration for the spinne selection
	 * @return Map with selected-objects and the corresponding selected- signal-paths
	 * @throws SQLException database-error
	 */
	public Optional<Map<SelectedSignalPathObject, List<SelectedSignalpath>>> loadAndSelectSignalpaths( IfcaDatabase database
			                                                                                         , Window parent
                                                                                                     , SwgSelection swgSelection
                                                                                                     , CalculateSwgOptions calculateSwgOptions )
                                                                                                       		throws InterruptedException
                                                                                                       		     , SQLException
	{
		// LinkedHashMap keeps the diagram selection order for later steps.
		Map<SelectedSignalPathObject, List<SelectedSignalpath>> signalpathsMap = new LinkedHashMap<>(2);
		
        for (SelectedSignalPathObject selectedObject : swgSelection.getSelection())
        {
			List<SelectedSignalpath> selectedSignalpaths = getSelectedSignalpaths(database, parent, selectedObject, calculateSwgOptions).orElse(null);
			if (selectedSignalpaths == null)
			{
				// A cancel on any object drops the whole result and stops asking for the rest.
				signalpathsMap = null;
				break;
			}
			
			signalpathsMap.put(selectedObject, selectedSignalpaths);
        }
		
		return Optional.ofNullable(signalpathsMap);
	}

	//---------------------------------------------------------------------------
	/**
	 * Prompts for spinne and sign-path selection, if the object selected on the 
	 * diagram allows to choose.
	 * 
	 * @param db object to access the database
	 * @param parentWindow parent-window
	 * @param selectedSignalPathObject selected-object
	 * @param calculateSwgOptions configuration for the spinne selection
	 * @return List with the signal-path selected
	 * @throws SQLException database-error
	 */
	public Optional<List<SelectedSignalpath>> getSelectedSignalpaths( IfcaDatabase db
			                                                        , Window parentWindow
			                                                        , SelectedSignalPathObject selectedSignalPathObject
			                                                        , CalculateSwgOptions calculateSwgOptions ) throws SQLException
	{
		boolean bRet = true;
		
		final List<SelectedSignalpath> selectedSignalpaths = getSelectedSwgs( db
		                                                                    , selectedSignalPathObject
		                                                                    , calculateSwgOptions );
		// The dialog runs only when the port still needs a choice; otherwise bRet stays true.
		if (needToPrepareSelection(selectedSignalPathObject, calculateSwgOptions))
        {
			final List<SignalPath> signalpaths = selectedSignalpaths.stream().map(selectedSignalPath -> selectedSignalPath.getSignalpath()).collect(Collectors.toList());
        	// prepareSignalpaths writes the dialog result into selectedSignalPathObject, which the
        	// steps below read.
        	bRet = prepareSignalpaths(parentWindow, signalpaths, selectedSignalPathObject).isPresent();
        }

		if (bRet)
		{
			//...search the sign-path if already selected
	        if (selectedSignalPathObject.getSignalpaths() != null)
	        {
	        	// When the chosen path is among the loaded paths, only that one is kept; otherwise
	        	// all stay.
	        	final SignalPath signalpath = selectedSignalPathObject.getSignalpaths().getSelectedSignalpath();
	        	final Optional<SelectedSignalpath> optionalSelectedSignalpath = selectedSignalpaths.stream()
			            .filter(selectedSignalPath -> selectedSignalPath.getSignalpath().equals(signalpath))
			            .findFirst();
	        	if (optionalSelectedSignalpath.isPresent())
	        	{
	        		selectedSignalpaths.clear();
	        		selectedSignalpaths.add(optionalSelectedSignalpath.get());
	        	}
	        }
	        
			// An empty list looks for client WLAN paths of the object; a non-empty one gets
			// access-point WLAN paths added.
			if (selectedSignalpaths.isEmpty())
			{
				addClientWlanSignalPaths(db, selectedSignalPathObject, calculateSwgOptions, selectedSignalpaths);
			}
			else
			{
				addAccessPointWlanPpvs(db, calculateSwgOptions, selectedSignalpaths);
			}
	        
	        //...normalize the selected spinne signal-paths
	        selectedSignalPathObject.normalize();
		}
		
        // Empty tells the caller the user cancelled.
        return bRet ? Optional.of(selectedSignalpaths) : Optional.empty();
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Adds the client wlan-signal-paths of the object-port
	 * 
	 * @param db database to read
	 * @param selectedSignalPathObject selected-signal-path-object with the object ot add the sign-path to
	 * @param calculateSwgOptions swg-options to be from the appropriate ppv
	 * @param allSignalpaths list to add selected-signal-paths created from the client-wlan-signal-paths
	 * @throws SQLException loading error
	 */
	private void addClientWlanSignalPaths( IfcaDatabase db
			                             , SelectedSignalPathObject selectedSignalPathObject
                                         , CalculateSwgOptions calculateSwgOptions
                                         , List<SelectedSignalpath> allSignalpaths ) throws SQLException
	{
		// Only instances can carry client WLAN paths; other objects leave the list unchanged.
		if (selectedSignalPathObject.getObject() instanceof Instance)
		{
			WlanPpvMethods wlanPpvMethods = WlanPpvMethods.getInstance(db);
			wlanPpvMethods.addClientWlanSignalpaths( (Instance) selectedSignalPathObject.getObject()
	                                               , calculateSwgOptions
			                                       , allSignalpaths );
		}
	}

	//---------------------------------------------------------------------------
	/**
	 * Adds the accesspoint-wlan-signal-paths
	 * 
	 * @param db database to read
	 * @param calculateSwgOptions swg-options to be from the appropriate ppv
	 * @param allSignalpaths list to add selected-signal-paths created from the accesspoint-wlan-signal-paths
	 * @throws SQLException database-error
	 */
	private void addAccessPointWlanPpvs(IfcaDatabase db, CalculateSwgOptions calculateSwgOptions, List<SelectedSignalpath> allSignalpaths)
			throws SQLException {
		WlanPpvMethods wlanPpvMethods = WlanPpvMethods.getInstance(db);
		wlanPpvMethods.addAccessPointWlanPpvs(calculateSwgOptions, allSignalpaths);
	}

	//---------------------------------------------------------------------------
	/**
	 * Get a list of SelectedSignalPaths with the corresponding signal-paths.
	 * 
	 * @param database database to read
	 * @param selectedSignalPathObject selected object, may be a port-instance, signal-path or other net-object
	 * @param calculateSwgOptions calculation-options
	 * @return list of SelectedSignalPaths, which also can be empty with PPVs in wlan
	 * @throws SQLException loading error
	 */
	public List<SelectedSignalpath> getSelectedSwgs( final IfcaDatabase database
			                                       , SelectedSignalPathObject selectedSignalPathObject
			                                       , CalculateSwgOptions calculateSwgOptions ) throws SQLException
	{
		// Assumes the object already has a signal path selection; a null one throws here.
		final SignalpathSelection signalpathSelection = selectedSignalPathObject.getSignalpaths();
		
		final SignalpathType signalpathType = signalpathSelection.getType();
		
		List<SelectedSignalpath> selectedSignalpaths = new ArrayList<>(2);
        
        final SignalPathDatabaseMethods signalPathDatabaseMethods = SignalPathDatabaseMethods.getInstance(database);
        
        final SignalPath signalPath = signalpathSelection.getSelectedSignalpath();
        
		NetObject netObject = selectedSignalPathObject.getObject();
		if (netObject instanceof PortInstance)
		{
			// Port instances are narrowed by the path already chosen in the selection, which may
			// be null.
			selectedSignalpaths = signalPathDatabaseMethods.getSelectedSignalpathsFromPortInstance( (PortInstance) netObject
					                                                                              , signalPath
					                                                                              , calculateSwgOptions );
		}
		else if (netObject instanceof SignalPath)
		{
			// Passes true when the selection type is SUM; a null head leaves the list empty.
			SelectedSignalpath head = signalPathDatabaseMethods.getSelectedSwgsFromSignalPath( (SignalPath) netObject
					                                                                         , signalpathType.equals(SignalpathType.SUM) );
			if (head != null)
			{
				selectedSignalpaths.add(head);
			}
		}
		else
		{
			selectedSignalpaths = signalPathDatabaseMethods.getSelectedSwgs( netObject
	                                                                       , calculateSwgOptions );
		}
        
		// Runs for every branch so each returned path has its children and parent loaded.
		addHostAndChildSwgs(database, selectedSignalpaths);
		
		return selectedSignalpaths;
	}

	//---------------------------------------------------------------------------
	/**
	 * Add parents and children for all sign-paths
	 * 
	 * @param database database to read
	 * @param swgs swgs to add hosts and children in
	 * @throws SQLException database-error
	 */
	private void addHostAndChildSwgs(IfcaDatabase database, Collection<SelectedSignalpath> swgs) throws SQLException
	{
		SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(database);
		for (SelectedSignalpath sp : swgs)
        {
        	signalPathMethods.addChildren(sp.getSignalpath());
        	// The return value is ignored; the call is kept only for loading the parent.
        	signalPathMethods.getParentSignalpath(sp.getSignalpath());
        }
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Tries to get the signal-path-selection object. When calling for a new parent, it
	 * will be changed in the existing object, so we don't create the window over and over again.
	 * 
	 * @param parent parent-window, it should be the core-window, but this is not checked
	 * @return object to select the signal-paths.
	 */
	private MultiSwgAuswahl getSwgAuswahl(Window parent)
	{
		// Reuses the dialog, so its state may carry over between calls; only the parent changes.
		if (multiSwgAuswahl == null)
		{
			multiSwgAuswahl = new MultiSwgAuswahl(parent);
		}
		else
		{
			multiSwgAuswahl.setParent(parent);
		}
		
		return multiSwgAuswahl;
	}
}
