package de.daldavik.infocable.geom.oda.model.front.loader.core;

import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;

import java.util.Optional;

/**
 * Hilfsmethoden zum Laden des Modells einer Frontansicht
 */
public class OdaFrontLoaderUtil {

	/**
	 * Private Konstruktor, da nur statische Methoden
	 */
	private OdaFrontLoaderUtil() {
		/* Nicht implementieren */
	}

	/**
	 * Lädt das Modell der Ansicht. Läuft gerade ein Ladevorgang, wird erst nach dessen Ende geladen.<br>
	 * <br>
	 *
	 * @param abstractOdaFrontView
	 * @param fitView<br>
	 * true: Ansicht wird nach dem Laden zentriert<br>
	 * false: Ansicht wird nicht zentriert<br>
	 * <br>
	 * @param clearUserModel<br>
	 * true: Model wird vor dem Laden geleert<br>
	 * false: Model wird ohne vorheriges Leeren geladen<br>
	 */
	public static void loadOdaFrontViewModel(AbstractOdaFrontView<?> abstractOdaFrontView, final boolean fitView, final boolean clearUserModel) {
		// Model Loader der Ansicht ermitteln
		AbstractOdaFrontModelLoader odaFrontModelLoader = abstractOdaFrontView.getUserModelLoader();
		// A load is running: this request is deferred. The listener calls this method again after
		// a successful load, which checks isLoading once more. If the running load is interrupted,
		// the request is dropped.
		if (odaFrontModelLoader.isLoading()) {
			odaFrontModelLoader.addUserModelLoaderListener(
				createAfterModelLoaderListener(
					() -> loadOdaFrontViewModel(abstractOdaFrontView, fitView, clearUserModel)
				)
			);
		} else {
			// A view without a selection model is skipped here.
			Optional.ofNullable(abstractOdaFrontView.getSceneSelectionModel()).ifPresent(SceneSelectionModel::clearAll);
			// With fitView false, a view set earlier stays in place.
			if (fitView) {
				odaFrontModelLoader.setOdaFrontView(abstractOdaFrontView);
			}
			odaFrontModelLoader.loadUserModel(clearUserModel, null);
		}
	}

	/**
	 * Listener, der sich nach dem Laden oder Abbruch selbst entfernt und nur nach erfolgreichem Laden {@code update} ausführt
	 *
	 * @param update
	 * @return Listener
	 */
	private static OdaFrontModelLoaderListener createAfterModelLoaderListener(final Update update) {
		return new OdaFrontModelLoaderListener() {
			@Override
			public void afterModelLoad(OdaFrontRoot userModelData, UserModelLoaderListenerSupport<OdaFrontRoot> listenerSupport) {
				// The listener removes itself before update, so it fires at most once, even when
				// update registers a new listener.
				listenerSupport.removeUserModelLoaderListener(this);
				update.update();
			}

			@Override
			public void interrupted(OdaFrontRoot userModelData, UserModelLoaderListenerSupport<OdaFrontRoot> listenerSupport) {
				listenerSupport.removeUserModelLoaderListener(this);
			}
		};
	}

}
