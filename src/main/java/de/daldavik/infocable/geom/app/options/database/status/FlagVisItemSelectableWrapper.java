/*
 * Keeps the item listeners of one AbstractFlagVisOptions and turns each change of those options
 * into one ItemEvent that is delivered to all of them. The options create this object lazily and
 * call fireItemStateChanged after a setting or the flag list changes. The event's source is the
 * options object, and its item is the array of the options' non-null flags.
 */
package de.daldavik.infocable.geom.app.options.database.status;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.event.EventListenerList;

class FlagVisItemSelectableWrapper<T> implements ItemSelectable
{

    private EventListenerList eventListenerList;

    private final AbstractFlagVisOptions<T> source;

    FlagVisItemSelectableWrapper(AbstractFlagVisOptions<T> source)
    {
        this.source = source;
    }

    void fireItemStateChanged()
    {
        final ItemEvent itemEvent = createItemEvent();
        // Listeners are called synchronously on the calling thread, in the order EventListenerList
        // returns them, and all of them share one event object.
        for(ItemListener itemListener: getEventListenerList()
                .getListeners(ItemListener.class))
        {
            itemListener.itemStateChanged(itemEvent);
        }
    }

    private ItemEvent createItemEvent()
    {
        // The inverted-visibility setting is passed as the event id. The state comes from
        // getStateChange.
        return new ItemEvent(source,
                             source.getVisByFlagInv(),
                             getSelectedObjects(),
                             getStateChange());
    }

    private int getStateChange()
    {
        // SELECTED requires a nonzero setting and at least one flag. For example, a setting of 1
        // with an empty list gives DESELECTED.
        if(source.isVisByFlag())
        {
            return ItemEvent.SELECTED;
        }
        else
        {
            return ItemEvent.DESELECTED;
        }
    }

    @Override
    public Object[] getSelectedObjects()
    {
        return source.getSelectedObjects();
    }

    @Override
    public void addItemListener(ItemListener itemListener)
    {
        ItemListener[] itemListeners = getEventListenerList()
                                           .getListeners(ItemListener.class)
                ;
        // EventListenerList accepts repeated entries, so this equals check keeps a listener from
        // being registered twice and getting each event twice.
        if(Arrays.stream(itemListeners)
                .noneMatch(l -> Objects.equals(l, itemListener)))
        {
            getEventListenerList().add(ItemListener.class, itemListener);
        }
    }

    @Override
    public void removeItemListener(ItemListener itemListener)
    {
        getEventListenerList()
                .remove(ItemListener.class, itemListener);
    }

    private EventListenerList getEventListenerList()
    {
        if(Objects.isNull(eventListenerList))
        {
            eventListenerList = new EventListenerList();
        }
        return eventListenerList;
    } 
}
