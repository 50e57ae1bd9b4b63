/*
 * Loads the visible DXF references of the view root's locality into that root's ODA database.
 * perform passes the task's database and root to loadReferences. That method builds an
 * OdaReferenceLoaderUtil for the locality and ODA database and loads the visible references
 * through it. Interruptions and runtime errors are logged rather than rethrown.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.exception.OdErrorLogger;

/**
 * Task to load DXF references into the OdaNetDatabase.
 */
public class OdaReferenceLoaderTask extends AbstractOdaLocalityLoaderTask {

    public static final String IDENTIFIER = OdaReferenceLoaderTask.class.getSimpleName();

    public OdaReferenceLoaderTask(IfcaDatabase database, OdaNetViewRoot sceneSymbolRoot) {
	super(IDENTIFIER, database, sceneSymbolRoot);
    }

    @Override
    public void perform() throws Throwable {
	loadReferences(getDatabase(), getSceneRootObject());
    }

    @Override
    protected OdaNetViewRoot getSceneRootObject() {
	// The cast holds because the constructor only accepts an OdaNetViewRoot.
	return (OdaNetViewRoot) super.getSceneRootObject();
    }

    public void loadReferences(IfcaDatabase infoCableDatabase, OdaNetViewRoot odaNetViewRoot) throws InterruptedException {
	final Locality locality = odaNetViewRoot.getInstance();
	try {
	    final OdaReferenceLoaderUtil odaReferenceLoaderUtil = new OdaReferenceLoaderUtil(
			locality, infoCableDatabase, odaNetViewRoot.getOdDbDatabase());
	    odaReferenceLoaderUtil.loadVisibleOdaDxfReferences();
	} catch (InterruptedException | RuntimeException ex) {
	    OdErrorLogger.logThrowable(ex);
	}
    }
}
