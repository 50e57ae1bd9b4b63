package de.daldavik.infocable.modules.connections.event;

public interface TreeSelectionImpl
{

    /**
     * Bei diesem Prozess wird ausgelöst, wenn der Nutzer eine Auswahl tätigen will und den
     * Patchen- bzw. {@link TreeSelectionSupport#setTreeSelectionActive(boolean) Auswahl-Modus}
     * aktiviert hat.<br>
     * Mit diesem {@link TreeSelectionImpl#startTreeSelection()} wird definiert welche Objekte
     * gefiltert werden sollen.<br>
     * Ist der Modus aktiviert, wird das
     * {@link PatchenImpl#treeSelectionChanged(de.daldavik.infocable.model.core.NetObject)}-ereignis
     * aktiviert wenn der Nutzer dann in den Baum eine Auswahl tätigt.
     */
    void startTreeSelection();

}
