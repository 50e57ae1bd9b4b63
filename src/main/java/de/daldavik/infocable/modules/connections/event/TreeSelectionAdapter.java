package de.daldavik.infocable.modules.connections.event;

import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Abgespeckte Basis-Implementierung für eine {@link TreeSelectionSupport}. Dient zum Verwenden weniger
 * Methoden, wenn nur wenige in der {@link TreeSelectionSupport} eingesetzt werden müssen.
 */
public abstract class TreeSelectionAdapter implements TreeSelectionSupport
{

    /**
     * Every method does nothing or returns false, so subclasses override only what they need; by
     * default tree selection is never active and canHandle is false.
     */
    public TreeSelectionAdapter()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startTreeSelection(PatchenImpl patchenImpl, ObservableFilter<NetObject> filter)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTreeSelectionActive(boolean active)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTreeSelectionActive()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandle()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addTreeSelectionListener(TreeSelectionImpl l)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTreeSelectionListener(TreeSelectionImpl l)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fireStartTreeSelection()
    {
    }

}
