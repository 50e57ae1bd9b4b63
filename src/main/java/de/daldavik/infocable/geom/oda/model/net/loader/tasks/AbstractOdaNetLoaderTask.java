/*
 * Same helpers as the locality task base, but for tasks whose root is an OdaNetViewRoot: a cached
 * token location support, the default layer id and a visibility test.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.loader.AbstractLocalityLoaderTask;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.util.Objects;

abstract class AbstractOdaNetLoaderTask extends AbstractLocalityLoaderTask<OdaNetViewRoot>
{
    private TknLocationSupport tknLocationSupport;

    AbstractOdaNetLoaderTask(String identifier,
                             IfcaDatabase database,
                             OdaNetViewRoot sceneRootObject)
    {
        super(identifier, database, sceneRootObject);
    }

    protected TknLocationSupport getTknLocationSupport()
    {

        if (Objects.isNull(this.tknLocationSupport))
        {
            // Cached after the first non-null result from getInstance(); a null result is looked
            // up again on the next call.
            tknLocationSupport = LocalityUtil.getTknLocationSupport(getInstance());
        }
        return this.tknLocationSupport;
    }

    protected OdDbObjectId getLayerId(OdDbDatabase odaNetDatabase)
    {
        return OdaLayerUtil.getLayerObjectId(odaNetDatabase, OdaLayer.DefaultLayer.name());
    }

    protected boolean istVisible(final NetObject netObject,
                                 final Boolean netObjectVisibility)
    {
        // Unboxes the flag, so passing null throws NullPointerException; otherwise both values
        // must be true.
        return (netObjectVisibility && netObject.isVisible());
    }
}
