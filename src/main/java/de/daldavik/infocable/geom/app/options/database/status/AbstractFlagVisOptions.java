package de.daldavik.infocable.geom.app.options.database.status;

import de.daldavik.core.app.Version;
import de.daldavik.core.options.database.AbstractDatabaseOptions;

import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

/**
 * This class collects options with respect to the visualisation of
 * objects according to the assigned flags.
 *
 * @see #isVisByFlag()
 * @param <T> type of the flags
 */
public abstract class AbstractFlagVisOptions<T>
        extends AbstractDatabaseOptions
        implements ItemSelectable
{

    /* --------------------------- attributes ----------------------------- */
    /**
     * Kind of visualisation by flag; 0 means no filtering by flag.
     */
    private int iVisByFlag = 0;

    /**
     * Inverted visualisation by flag; 0 means not inverted.
     */
    private int iVisByFlagInv = 0;

    /**
     * Visualization of objects without flag.
     */
    private int iVisByFlagNoFlag = 0;

    /**
     * Created on first use by getFlag4Vis. It may hold duplicates and nulls; getSelectedObjects
     * drops the nulls.
     */
    private List<T> flags4Vis;

    /**
     * A generic T[] cannot be created directly, so subclasses pass a constructor such as
     * Craft[]::new.
     */
    private final IntFunction<T[]> arrayGeneratorFunction;

    private FlagVisItemSelectableWrapper<T> flagVisItemSelectableWrapper;
    
    /* --------------------------- constructors --------------------------- */
    /**
     * Default Constructor.
     *
     * @param optionKey Unique key of the options ensemble.
     * @param genFunc determines the functions to generate an array of T
     */
    AbstractFlagVisOptions(String optionKey, IntFunction<T[]> genFunc)
    {
        super(Version.getCurrentVersion().getAppName(), optionKey);
        arrayGeneratorFunction = genFunc;
    }

    //<editor-fold defaultstate="collapsed" desc="+-  isVisByFlag  -+">

    public boolean isVisByFlag()
    {
        // A nonzero mode alone is not enough: with no flags selected, filtering by flag counts as
        // off.
        return iVisByFlag != 0 && getFlag4Vis().size() > 0;
    }

    /**
     *
     * @param newValue 0 --> no filter according to Flag takes place, i.e.
     * all objects are visible as long as they are not filtered by any other
     * option flag.
     */
    public void setVisByFlag(int newValue)
    {
        // Events fire only on an actual change; setting the same value is silent.
        if(iVisByFlag != newValue)
        {
            this.iVisByFlag = newValue;
            getFlagVisItemSelectableWrapper().fireItemStateChanged();

        }
    }

    public int getVisByFlag()
    {
        return iVisByFlag;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  isVisByFlagInv  -+">

    public boolean isVisByFlagInv()
    {
        return iVisByFlagInv != 0;
    }

    public void setVisByFlagInv(int newValue)
    {
        if(iVisByFlagInv != newValue)
        {
            this.iVisByFlagInv = newValue;
            getFlagVisItemSelectableWrapper().fireItemStateChanged();

        }
    }

    public int getVisByFlagInv()
    {
        return iVisByFlagInv;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  getVisByNoC  -+">

    public boolean isVisByNoFlag()
    {
        return iVisByFlagNoFlag != 0;
    }

    public void setVisByNoFlag(int newValue)
    {
        if(iVisByFlagNoFlag != newValue)
        {
            this.iVisByFlagNoFlag = newValue;
            getFlagVisItemSelectableWrapper().fireItemStateChanged();

        }
    }

    public int getVisByNoFlag()
    {
        return iVisByFlagNoFlag;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  addFlag4Vis  -+">

    public void addFlag4Vis(T newValue)
    {
        // Always fires, and does not check whether the flag is already present.
        getFlag4Vis().add(newValue);
        getFlagVisItemSelectableWrapper().fireItemStateChanged();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="+-  removeFlag4Vis  -+">

    public void removeFlag4Vis(T oldValue)
    {
        // Removes only the first equal entry and fires even if nothing was removed.
        getFlag4Vis().remove(oldValue);
        getFlagVisItemSelectableWrapper().fireItemStateChanged();
    }
    //</editor-fold>

    public void removeAllFlags4Vis()
    {
        // Unlike add and remove, this clears the list without firing an item event.
        getFlag4Vis().clear();
    }

    /**
     * Returns an array of the selected Flags that devise the visibility of
     * objects.
     *
     * @return array of the non-null selected flags
     */
    @Override
    public T[] getSelectedObjects()
    {
        // Null entries are dropped, so the array can be shorter than the list.
        return getFlag4Vis().stream()
                .filter(Objects::nonNull)
                .toArray(arrayGeneratorFunction);
    }

    /**
     * Returns the live list. Callers in this package mutate it directly, and such changes fire no
     * item event.
     */
    List<T> getFlag4Vis()
    {
        if(Objects.isNull(flags4Vis))
        {
            flags4Vis = new ArrayList<>(2);
        }
        return flags4Vis;
    }

    

    /**
     * Adds a listener to receive item events.
     */
    @Override
    public void addItemListener(ItemListener l)
    {
        getFlagVisItemSelectableWrapper().addItemListener(l);
    }

    /**
     * Removes a listener from receiving item events.
     */
    @Override
    public void removeItemListener(ItemListener l)
    {
        getFlagVisItemSelectableWrapper().removeItemListener(l);
    }
    
    
    
    private FlagVisItemSelectableWrapper<T> getFlagVisItemSelectableWrapper()
    {
        if(Objects.isNull(flagVisItemSelectableWrapper))
        {
            flagVisItemSelectableWrapper = new FlagVisItemSelectableWrapper<>(this);
        }
        return flagVisItemSelectableWrapper;
    }
}
