/*
 * Loader task that adds text symbols to a set of rack transform groups and then has the port text
 * control update them, using one TextSymbolLoader on the given database.
 */
package de.daldavik.infocable.geom.j2d.model.rack.loader;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.loader.text.TextSymbolLoader;
import de.daldavik.infocable.geom.app.options.util.port.PortTextSymbolControl;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.j2d.model.rack.loader.res.InstallationLoaderResourceUtil;

class TextSymbolLoaderTask2D extends AbstractLoader {
    
    public static final String TEXT_SYMBOL_LOADER_TASK = TextSymbolLoaderTask2D.class.getSimpleName();
    /**
     * The groups are iterated when perform runs, not at construction.
     */
    private final Iterable<J2DRackTransformGroup> j2DRackTransformGroups;
    private final IfcaDatabase ifcaDatabase;

    TextSymbolLoaderTask2D(IfcaDatabase db, Iterable<J2DRackTransformGroup> rackTransformGroups) {
        super(TEXT_SYMBOL_LOADER_TASK);
        this.j2DRackTransformGroups = rackTransformGroups;
        this.ifcaDatabase = db;
    }
    
    @Override
    public String getDisplayname() {
        // The display name is looked up in the resource bundle by key.
        return InstallationLoaderResourceUtil.getString("7c5c85d4-6f6e-49eb-babc-6378f30e135d");
    }

    public void perform() throws Throwable {
        // One loader instance serves every group.
        TextSymbolLoader textSymbolLoader = new TextSymbolLoader(this.ifcaDatabase);
        for (J2DRackTransformGroup j2DRackTransformGroup : this.j2DRackTransformGroups) {
            // For each group, text symbols are loaded first and the port text symbols are updated
            // afterwards.
            textSymbolLoader.loadTextSymbols(j2DRackTransformGroup);
            PortTextSymbolControl.getInstance().updateTextSymbols(j2DRackTransformGroup);            
        }
    }
}
