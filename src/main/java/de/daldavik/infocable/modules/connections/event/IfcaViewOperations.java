package de.daldavik.infocable.modules.connections.event;

import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;

public interface IfcaViewOperations
{

    /**
     * Liefert den gerade akiven {@link J2DIfcaView} welcher den Fokus besitzt.
     *
     * @return Gerade aktive View.
     */
    public J2DIfcaView getActiveView();

}
