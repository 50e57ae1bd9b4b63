/*
 * An enum of on/off switches for parts of the net view, each persisted as a boolean profile option
 * and forwarded to Swing-style item listeners. Each constant's init registers a listener that, on
 * a selection change, hides or shows the matching layer in ODA views, symbols in 2D views, zones,
 * or the fill mode. The constructor runs init, which lazily creates the per-constant
 * AbstractBooleanDatabaseOption that backs selection, listeners, loading and saving. The static
 * setDatabase, loadOptions and saveOptions methods apply the same call to every constant in
 * declaration order.
 */
package de.daldavik.infocable.geom.app.options.database.net;

import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.options.AbstractBooleanDatabaseOption;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.symbol.GeopinType;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.IfcaSceneObject;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * 
 * Options for visualizing parts of the Net. </p>
 * 
 *
 */
public enum VisualizeNetOptions implements ItemSelectable {
	
	// <editor-fold defaultstate="collapsed" desc="constants">
	InventoryNodes {
		@Override
		void init() {
			// The listener only toggles the TknArt flag; it touches no scene view directly.
			this.addItemListener(evt -> TknArt.INV.setVisible(evt.getStateChange() == ItemEvent.SELECTED));
		}
	},
	ZoneNodes {
		@Override
		void init() {
			this.addItemListener(evt -> TknArt.ZONE.setVisible(evt.getStateChange() == ItemEvent.SELECTED));
		}
	},
	PropertyPoint {
		@Override
		void init() {
			this.addItemListener(evt -> {
				boolean isVisible = evt.getStateChange() == ItemEvent.SELECTED;
				// The layer drives ODA views and the structure name filters symbols in 2D views,
				// so both must name the same kind of object.
				this.updateVisibility(OdaLayer.PropertyPointLayer, "UEBERGABEKNOTEN", isVisible);
			});
		}
	},
	PathWaySymbols {
		@Override
		void init() {
			this.addItemListener(evt -> {
				boolean isVisible = evt.getStateChange() == ItemEvent.SELECTED;
				this.updateVisibility(OdaLayer.PathWaySymbolLayer, "ROUTING", isVisible);
			});
		}
	},
	SupportNode {
		@Override
		void init() {
			this.addItemListener(evt -> {
				boolean isVisible = evt.getStateChange() == ItemEvent.SELECTED;
				this.updateVisibility(OdaLayer.SupportNodeLayer, "STUETZKNOTEN", isVisible);
			});
		}
	},
	VirtualPathWay {
		@Override
		void init() {
			this.addItemListener(evt -> {
				boolean isVisible = evt.getStateChange() == ItemEvent.SELECTED;
				this.updateVisibility(OdaLayer.VirtualPathWayLayer, "VTRASSE", isVisible);
			});
		}
	},
	Filling {
		@Override
		void init() {
			this.addItemListener(evt -> {
				boolean isVisible = evt.getStateChange() == ItemEvent.SELECTED;
				// A deselected Filling turns FILLMODE off in every ODA net database.
				this.updateFillMode(isVisible);
			});
		}
	},
	/**
	 * Haupttrassen keeps the empty init, so selecting it only changes and persists the flag.
	 */
	Haupttrassen,
	Zones {
		@Override
		void init() {
			this.addItemListener(evt -> {
				// Zones stay hidden while the ZONE licence cannot be checked out, even when
				// selected; the check may itself try a checkout.
				boolean isVisible = ZoneLicense.getInstance().isZoneLicenseCheckedOut() && (evt.getStateChange() == ItemEvent.SELECTED);
				this.updateZoneVisibility(isVisible);
			});
		}
		
		@Override
		boolean getDefault() {
			// Only Zones overrides this, so it starts selected when no stored value exists, while
			// every other constant defaults to false.
			return true;
		}
	},
	// </editor-fold> //schließt constants

	EntireBuilding;
	
	/**
	 * Created on first use by getBooleanDatabaseOption; it holds the selection state and the
	 * listeners for this constant.
	 */
	private AbstractBooleanDatabaseOption booleanDatabaseOption;
	
	VisualizeNetOptions() {
		// Runs while the constant is being constructed, so anything init calls must not rely on
		// other constants already existing.
		this.init();
	}

	/**
	 * Default does nothing; constants without a body, such as EntireBuilding, register no
	 * listener.
	 */
	void init() {
		//single options must initiate themselves
	}

	public static void setDatabase(Database database) {
		for(VisualizeNetOptions option : VisualizeNetOptions.values()) {
			option.getBooleanDatabaseOption().setDatabase(database);
		}
	}

	public static void loadOptions(Database database, String applicationName, String optionKey) {
		for(VisualizeNetOptions visualizeOption : values()) {
			visualizeOption.loadOption(database, applicationName, optionKey);
		}
	}
	
	public void loadOption(Database database, String applicationName, String optionKey){
		this.getBooleanDatabaseOption().loadOptions(database, applicationName, optionKey);
	}

	public static void saveOptions(Database database, String applicationName, String optionKey) {
		for(VisualizeNetOptions visualizeOption : values()) {
			visualizeOption.saveOption(database, applicationName, optionKey);
		}
	}
	
	public void saveOption(Database database, String applicationName, String optionKey) {
		this.getBooleanDatabaseOption().saveOptions(database, applicationName, optionKey);
	}

	public boolean isSelected() {
		return this.getBooleanDatabaseOption().isSelected();
	}

	public void setSelected(boolean selected) {
		this.getBooleanDatabaseOption().setSelected(selected);
	}

	@Override
	public Object[] getSelectedObjects() {
		return this.getBooleanDatabaseOption().getSelectedObjects();
	}

	@Override
	public void addItemListener(ItemListener l) {
		this.getBooleanDatabaseOption().addItemListener(l);
	}

	@Override
	public void removeItemListener(ItemListener l) {
		this.getBooleanDatabaseOption().removeItemListener(l);
	}

	/** 
	 * @param odaLayer
	 * @param structureName
	 * @param visible 
	 */
	void updateVisibility(OdaLayer odaLayer, String structureName, boolean visible) {
		// Deferred to the Swing event thread; each Net-type panel is handled according to whether
		// it is an ODA or a 2D view, and other panel types are skipped.
		SwingUtilities.invokeLater(
				() ->
		SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net).forEach(jSceneViewPanel -> {
			if(jSceneViewPanel instanceof OdaNetView odaNetView) {
				setOdaLayerVisible(odaNetView, visible, odaLayer);
			} else if(jSceneViewPanel instanceof J2DNetView j2DNetView) {
				setStructurSymbols2DVisible(j2DNetView, structureName, visible);
			}
		}));
	}
	
	/**
	 * @param visible 
	 */
	void updateZoneVisibility(boolean visible) {
		SwingUtilities.invokeLater(
				() ->
		SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net).forEach(jSceneViewPanel -> {
			if(jSceneViewPanel instanceof OdaNetView odaNetView) {
				setOdaLayerVisible(odaNetView, visible, OdaLayer.ZoneLayer, OdaLayer.ZoneTextLayer, OdaLayer.ZoneTknLayer);
			} else if(jSceneViewPanel instanceof J2DNetView j2DNetView) {
				setZones2DVisible(j2DNetView, visible);
			}
		}));
	}

	/**
	 * @param odaNetView
	 * @param visible
	 */
	private void setOdaLayerVisible(OdaNetView odaNetView, boolean visible, OdaLayer... odaLayers) {
		// The layer changes are queued to run inside the OpenGL handler before the next display,
		// not immediately on this thread.
		odaNetView.getOpenGLEventHandler().updateBeforeDisplay((jOdaSceneViewPanel, odaGLEventHandler) -> {
			jOdaSceneViewPanel.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The memory transaction is closed by try-with-resources, and the finally block
			// restores the cursor even if a layer call throws.
			try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
				OdDbDatabase odDbDatabase = jOdaSceneViewPanel.getOdDbDatabase();
				for(OdaLayer odaLayer : odaLayers) {
					// reference and virtual path way layers are frozen instead of switched off
					if(Stream.of(OdaLayer.ReferenceLayer, OdaLayer.VirtualPathWayLayer).anyMatch(l -> odaLayer == l)) {
						// Frozen is the inverse of visible: hiding sets frozen or off to true,
						// showing sets it to false.
						OdaLayerUtil.setIsFrozen(odDbDatabase, odaLayer.name(), !visible);
					} else {
						OdaLayerUtil.setIsOff(odDbDatabase, odaLayer.name(), !visible);
					}
				}
			} finally {
				jOdaSceneViewPanel.getCanvas().setCursor(Cursor.getDefaultCursor());
			}
		});
		// Requests a redraw, which runs the queued layer update first.
		odaNetView.getCanvas().display();
	}
	
	/**
	 * @param j2dNetView
	 * @param structureName
	 * @param visible
	 */
	private void setStructurSymbols2DVisible(J2DNetView j2dNetView, String structureName, boolean visible) {
		IfcaSceneObjectCollector ifcaSceneObjectCollector = new IfcaSceneObjectCollector(IfcaSceneObject.INSTANCE);
		// Only instances under the net's INSTANCES category are searched; with no such category
		// nothing changes.
		SceneObject sceneCategoryObject = SceneViewUtil.getSceneCategoryObject(j2dNetView.getSceneRoot(), NetCategory.INSTANCES);
		if(Objects.nonNull(sceneCategoryObject)) {
			ifcaSceneObjectCollector.collect(sceneCategoryObject);
			// Each collected scene object is mapped to its instance, and only those matching
			// structureName have their visibility set.
			ifcaSceneObjectCollector.getInstanceSceneObjects().stream()
				.map(SceneObjectWizard::getInstance)
				.filter(instance -> StructureConstants.testInstance(instance, structureName))
				.forEach(instance -> instance.setVisible(visible));
		}
	}

	/**
	 * @param j2dNetView
	 * @param visible 
	 */
	private void setZones2DVisible(J2DNetView j2dNetView, boolean visible) {
		IfcaSceneObjectCollector ifcaSceneObjectCollector = new IfcaSceneObjectCollector(IfcaSceneObject.ZONE);
		// Zones are looked up under the ZONES category, and the view is repainted only when that
		// category exists.
		SceneObject sceneCategoryObject = SceneViewUtil.getSceneCategoryObject(j2dNetView.getSceneRoot(), NetCategory.ZONES);
		if(Objects.nonNull(sceneCategoryObject)) {
			ifcaSceneObjectCollector.collect(sceneCategoryObject);
			ifcaSceneObjectCollector.getZoneSceneObjects().stream()
			.map(SceneObjectWizard::getZone)
			.forEach(zone -> zone.setVisible(visible));
			j2dNetView.revalidateRepaint();
		}
	}
	
	public void updateFillMode(boolean visible) {
		SwingUtilities.invokeLater(
			() ->
		SceneViewUtil.consumeSceneRootObjects(sceneRoot -> {
			// Only ODA scene roots carry a drawing database; other Net roots are ignored.
			if(sceneRoot instanceof OdaIfcaSceneRootObject) {
				this.setOdaFillMode((OdaIfcaSceneRootObject<?>) sceneRoot, visible);
			}
		}, SceneType.Net));
	}

	/**
	 * @param odaIfcaSceneRootObject
	 */
	private void setOdaFillMode(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject, boolean visible) {
		OdDbDatabase odDbDatabase = odaIfcaSceneRootObject.getOdDbDatabase();
		// A root without a database is skipped, so no invalidation or redraw happens for it.
		Optional.ofNullable(odDbDatabase).ifPresent(odDb -> {
			this.setOdaFillMode(odDb, visible);
			// Invalidating the whole graphics model makes the changed fill mode appear on the next
			// display.
			odDb.gsNode().model().invalidate(OdGsModel.InvalidationHint.kInvalidateAll);
			// Only the first ODA panel found is redrawn; if none is registered, nothing is
			// displayed.
			getOpenGLPainted().ifPresent(openGLPainted -> openGLPainted.getCanvas().display());
		});
	}
	
	
	/**
	 * @param odDbDatabase
	 */
	private void setOdaFillMode(OdDbDatabase odDbDatabase, boolean visible) {
		odDbDatabase.setFILLMODE(visible);
	}


	private static Optional<OpenGLPainted> getOpenGLPainted() {
		// Each JOdaSceneViewPanel is cast to OpenGLPainted, so every such panel must implement
		// that interface.
		return SceneViewObserver.getInstance().stream(JOdaSceneViewPanel.class)
				.map(OpenGLPainted.class::cast)
				.findFirst();
	}

	/**
	 * @return the booleanDatabaseOption
	 */
	private AbstractBooleanDatabaseOption getBooleanDatabaseOption() {
		if(Objects.isNull(booleanDatabaseOption)) {
			// The option is keyed by enum class plus constant, for example
			// "…VisualizeNetOptions#Zones", while its profile variable name is the bare constant
			// name.
			booleanDatabaseOption = new AbstractBooleanDatabaseOption(VisualizeNetOptions.class.getName() + "#" + this.name()) {
				@Override
				protected String getPfVariableName() {
					return VisualizeNetOptions.this.name();
				}
				
				@Override
				public void loadOptions(Database database, String application, String optionKey) {
					// Passes this constant's default so a missing stored value yields false, or
					// true for Zones.
					super.loadOptions(database, application, optionKey, VisualizeNetOptions.this.getDefault());
				}
			};
		}
		return booleanDatabaseOption;
	}
	
	/**
	 * @return default (initial) visibility when the option was not set yet
	 */
	boolean getDefault() {
		return false;
	}
	
	/**
	 * 
	 * @param geopinType
	 * @return
	 */
	public static boolean isVisibleGeopinType(GeopinType geopinType) {
		// PROPERTY_POINT follows PropertyPoint, RISER follows PathWaySymbols and SUPPORT_NODE
		// follows SupportNode; any other type, or null, gives false.
		if(geopinType == GeopinType.PROPERTY_POINT) {
			return VisualizeNetOptions.PropertyPoint.isSelected();
		} else if(geopinType == GeopinType.RISER) {
			return VisualizeNetOptions.PathWaySymbols.isSelected();
		} else if(geopinType == GeopinType.SUPPORT_NODE) {
			return VisualizeNetOptions.SupportNode.isSelected();
		}
		return false;
	}
}
