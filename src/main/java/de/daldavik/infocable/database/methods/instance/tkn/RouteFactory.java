package de.daldavik.infocable.database.methods.instance.tkn;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

/**
 * Factory, die {@link Instance}-Sammlungen je Id sowie die realen
 * {@link TknLocation}-Objekte eines Projekts zwischenspeichert.
 */
public class RouteFactory extends IfcaFactory
{
    /**
     * Created lazily on the first put, so getInstances returns null until then.
     */
    private HashMap<Long, Collection<Instance>> instances;

    private Collection<TknLocation> tknLocations;

    public RouteFactory( IfcaDatabase database)
    {
        super( database);
    }

    /**
     * Empties the instance cache and drops the location list, so the next getProjectTknLocations
     * reloads from the database.
     */
    @Override
    protected void clear()
    {
        super.clear();
        if( Objects.nonNull( this.instances))
        {
            this.instances.clear();
        }
        this.tknLocations = null;
    }



    /**
     * Returns null both when nothing is cached for the id and before any put.
     */
    public Collection<Instance> getInstances( long id)
    {
        Collection<Instance> i = null;
        if( Objects.nonNull( this.instances))
        {
            i = this.instances.get( id);
        }
        return i;
    }


    /**
     * Passing null removes the entry for the id rather than storing null.
     */
    public void putInstances( long id, Collection<Instance> i)
    {
        if( Objects.isNull( this.instances))
        {
            this.instances = new HashMap<>();
        }
        if( Objects.nonNull( i))
        {
            this.instances.put( id, i);
        }
        else
        {
            this.instances.remove( id);
        }
    }

    /**
     * Liefert alle realen {@link TknLocation}-Objekte eines
     * {@link de.daldavik.infocable.model.variant.ProjectVariant}s.
     * @return die alle realen {@link TknLocation}-Objekte eines
     * {@link de.daldavik.infocable.model.variant.ProjectVariant}s oder
     * {@code null}, wenn noch keine realen {@link TknLocation}-Objekte
     * gesetzt wurden.
     */
    public Collection<TknLocation> getTknLocations()
    {
        return this.tknLocations;
    }

    /**
     * Setzt alle realen {@link TknLocation}-Objekte eines
     * {@link de.daldavik.infocable.model.variant.ProjectVariant}s.
     * @param t die realen {@link TknLocation}-Objekte.
     */
    public void setTknLocations( Collection<TknLocation> t)
    {
        this.tknLocations = t;
    }
}
