package de.daldavik.infocable.modules.connections.event;

/**
 * Dieser Listener dient zum Listen von Änderungen bezüglich der Planung.<br>
 * Mit einer solchen Variante kann der Ausbauplan und das Patchen in seinen Handlungen
 * entsprechend gestaltet werden.
 */
public interface PlanningListener
{

    /**
     * Mit diesen Änderungen werden die Änderungen am Planumfang ausgelöst.<br>
     * Diese Operation ist beispielsweise zum Sperren der Menüeinträge notwendig, falls der Planbereich sich selbst ändert.
     */
    void planningChanged();

}
