/*
 * Loads the front-view scene model from the IfcaDatabase as a chain of loader tasks, each run
 * through performLoad. Symbol loading runs root instances first, then installations, then ports,
 * pins and attachments. Each later loader gets the earlier loader as a Supplier, so it reads that
 * loader's results only once its own task calls get. Text symbols load after the superclass step
 * and are followed by a zoom and a linetype scale update. Each zoom is put off until the front
 * view is next displayed, and happens only if a view was set.
 */
package de.daldavik.infocable.geom.oda.model.front.loader;

import com.opendesign.core.OdAbstractViewPE;
import com.opendesign.core.OdGsView;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontViewLinetypeScaleUtil;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontModelLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaClearFrontModelLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaFrontAttachmentsLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaFrontTextSymbolLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaInstallationLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaPinLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaPortInstanceLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.tasks.OdaRootInstanceLoader;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OdaFrontModelLoader extends AbstractOdaFrontModelLoader {

	private final IfcaDatabase ifcaDatabase;

	public OdaFrontModelLoader(IfcaDatabase ifcaDatabase, OdaFrontModel odaFrontModel) {
		super(odaFrontModel);
		this.ifcaDatabase = ifcaDatabase;
	}

	/**
	 * Anzahl der Ladeschritte; beim vorherigen Leeren des Modells kommt ein Schritt hinzu.
	 *
	 * @param clearUserModel true, wenn das Modell vor dem Laden geleert wird
	 * @return Anzahl der Ladeschritte
	 */
	@Override
	protected int getNumLoaderTasks(boolean clearUserModel) {
		// The base value matches the six performLoad calls in the symbol chain and text step of
		// this class; with clearing, the result is 7, which the progress monitor uses as its
		// total.
		int numLoaderTasks = 6;
		if (clearUserModel) {
			numLoaderTasks++;
		}
		return numLoaderTasks;
	}

	protected void clearUserModel() {
		// This clear task is the extra step counted by getNumLoaderTasks.
		performLoad(new AbstractLoader[]{new OdaClearFrontModelLoader(ifcaDatabase, getOdaSceneModel())});
	}

	/**
	 * Implementiert {@link AbstractOdaModelLoader#loadSymbols()}
	 */
	@Override
	protected void loadSymbols() {
		super.loadSymbols();
		OdaRootInstanceLoader odaRootInstanceLoader = new OdaRootInstanceLoader(ifcaDatabase, getSceneRoot());
		// Root instances must be loaded before installations, because the installation loader
		// reads them through this loader as a Supplier.
		performLoad(new AbstractLoader[]{odaRootInstanceLoader});
		// Zooming here frames the root instances before installations are added.
		zoomExtents();
		loadInstallations(odaRootInstanceLoader);
	}

	protected void loadInstallations(Supplier<Collection<OdaFrontInstance>> loadedOdaRackInstances) {
		OdaInstallationLoader odaInstallationLoader = new OdaInstallationLoader(ifcaDatabase, getSceneRoot(), loadedOdaRackInstances);
		performLoad(new AbstractLoader[]{odaInstallationLoader});
		// Ports and pins run after the installation task, so calling get on the installation
		// loader returns the installations just loaded.
		loadPorts(odaInstallationLoader);
		loadPins(odaInstallationLoader);
		// The lambda is evaluated only when the attachments loader calls get, and then joins root
		// instances and installations into one list.
		loadDocuments(() -> Stream.concat(loadedOdaRackInstances.get().stream(), odaInstallationLoader.get().stream()).collect(Collectors.toList()));
	}

	protected void loadPorts(Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
		OdaPortInstanceLoader odaPortInstanceLoader = new OdaPortInstanceLoader(ifcaDatabase, getSceneRoot(), loadedOdaInstallationsSupplier);
		performLoad(new AbstractLoader[]{odaPortInstanceLoader});
	}

	protected void loadPins(Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
		performLoad(new AbstractLoader[]{new OdaPinLoader(ifcaDatabase, getSceneRoot(), loadedOdaInstallationsSupplier)});
	}

	private void loadDocuments(Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
		performLoad(new AbstractLoader[]{
			new OdaFrontAttachmentsLoader(ifcaDatabase, getSceneRoot(), loadedOdaInstallationsSupplier)
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadTextSceneSymbols() {
		super.loadTextSceneSymbols();
		// Uses getDatabase(), the database taken from the model in the superclass, not the
		// constructor field.
		performLoad(new AbstractLoader[]{new OdaFrontTextSymbolLoader(getDatabase(), getSceneRoot())});
		zoomExtents();
		OdaFrontViewLinetypeScaleUtil.updateLinetypeScaleMultiplier(getSceneRoot());
	}

	/**
	 * Does nothing unless a front view was set through setOdaFrontView.
	 */
	private void zoomExtents() {
		// Entsprechende View ermitteln zum Zoomen
		Optional.ofNullable(getOdaFrontView()).ifPresent(odaRackView -> {
			// Zoomen vor der nächsten Anzeige ausführen
			odaRackView.getCanvas().getOpenGLEventHandler().updateBeforeDisplay(
				(view, handler) -> {
					// Holds the view database's write lock and a memory transaction during the
					// zoom; both close when the block ends.
					try (@SuppressWarnings("unused") AutoCloseable autoClosable = OdaLock.writeLock(odaRackView.getOdDbDatabase());
						@SuppressWarnings("unused") OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
						final OdGsView mainOdGsView = odaRackView.getMainOdGsView();
						OdAbstractViewPE.cast(mainOdGsView).zoomExtents(mainOdGsView);
					} catch (Throwable ex) {
						// Any failure is only logged, so a failed zoom does not escape the display
						// callback.
						OdErrorLogger.logThrowable(ex);
					}
				}
			);
			// View anzeigen, damit das Zoomen ausgeführt wird
			OpenGLPainted.display(odaRackView.getOdDbDatabase());
		});
	}

}
