package de.daldavik.infocable.geom.oda.model.front.loader.core;

import de.daldavik.cafm.geom.oda.model.loader.AbstractOdaModelLoader;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.model.loader.progress.UserModelLoaderProgress;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontModel;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.oda.core.exception.OdErrorLogger;

/**
 * Abstrakter C.A.F.M. Loader für die Aufbaumodellansicht
 */
public abstract class AbstractOdaFrontModelLoader extends AbstractOdaModelLoader<OdaFrontRoot> implements IfcaDatabaseCompound {

	private final IfcaDatabase ifcaDatabase;

	/**
	 * für automatisches zoomExtents auf View
	 */
	private AbstractOdaFrontView<?> odaFrontView;

	/**
	 * Standard-Konstruktor
	 *
	 * @param odaFrontModel {@link OdaFrontModel} Instanz
	 */
	public AbstractOdaFrontModelLoader(OdaFrontModel odaFrontModel) {
		super(odaFrontModel);
		// The database always comes from the model, so it matches the one the model was built on.
		ifcaDatabase = odaFrontModel.getDatabase();
	}

	/**
	 * Überschreibt {@link AbstractOdaModelLoader#getOdaSceneModel()}
	 */
	@Override
	protected OdaFrontModel getOdaSceneModel() {
		return (OdaFrontModel) super.getOdaSceneModel();
	}

	/**
	 * Setting null turns off the automatic zoomExtents after loading.
	 */
	public void setOdaFrontView(AbstractOdaFrontView<?> odaFrontView) {
		this.odaFrontView = odaFrontView;
	}

	protected AbstractOdaFrontView<?> getOdaFrontView() {
		return odaFrontView;
	}

	/**
	 * Anzahl der Ladeschritte für die Fortschrittsanzeige
	 *
	 * @param clearUserModel true, wenn das Modell vor dem Laden geleert wird
	 * @return Anzahl der Ladeschritte
	 */
	protected abstract int getNumLoaderTasks(boolean clearUserModel);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadUserModel(boolean firstClearUserModel, Resume resume) {
		// Runtime exceptions are logged and turned into interrupt() instead of reaching the
		// caller.
		try {
			super.loadUserModel(firstClearUserModel, resume);
		} catch (RuntimeException ex) {
			OdErrorLogger.logThrowable(ex);
			interrupt();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void load(boolean clearUserModel) {
		// The progress monitor is registered before super.load, with the task count of the
		// subclass, so it covers every step of this load.
		UserModelLoaderProgress.getInstance().monitorProgress(this, getNumLoaderTasks(clearUserModel));
		super.load(clearUserModel);
	}

	/**
	 * Implementiert {@link AbstractOdaModelLoader#createModelLoaderListenerSupport()}
	 * @return {@link OdaFrontModelLoaderListenerSupport} Instanz
	 */
	@Override
	protected OdaFrontModelLoaderListenerSupport createModelLoaderListenerSupport() {
		return new OdaFrontModelLoaderListenerSupport(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IfcaDatabase getDatabase() {
		return ifcaDatabase;
	}

}
