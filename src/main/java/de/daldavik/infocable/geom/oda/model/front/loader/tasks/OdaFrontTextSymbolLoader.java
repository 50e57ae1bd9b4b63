/*
 * Loads text symbols into the loader's instance with a TextSymbolLoader built on the database,
 * inside one memory transaction.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaFrontTextSymbolLoader extends AbstractOdaFrontLoader {
    
    public OdaFrontTextSymbolLoader(final IfcaDatabase db, final OdaFrontRoot odaFrontRoot) {
        super(FrontLoaderResourceUtil.getString("74bca3d8-48e8-4bd8-b370-8c9bcd659e36"), db, odaFrontRoot);
    }
    
    @Override
    public void perform() throws Throwable {
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            final TextSymbolLoader textSymbolLoader = new TextSymbolLoader(getDatabase());
            textSymbolLoader.loadTextSymbols(getInstance());
        } catch (Throwable throwable) {
            // The throwable is logged through OdErrorLogger and then rethrown unchanged, so the
            // caller still sees the original. By this point try-with-resources has already closed
            // the transaction.
            OdErrorLogger.logThrowable(throwable);
            throw throwable;
        }
    }
}
