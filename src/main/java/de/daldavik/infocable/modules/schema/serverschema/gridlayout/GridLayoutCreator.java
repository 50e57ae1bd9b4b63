package de.daldavik.infocable.modules.schema.serverschema.gridlayout;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPoints;

import java.awt.geom.Rectangle2D;

/**
 * Erzeugt GridLayouts fuer die Bereiche einer Komponente.
 * Die Anzahl der Rechtecke hängt von der Größe des Server-Components ab.
 */
public interface GridLayoutCreator
{
    /**
     * @return GridLayout. 
     * Das GridLayout wird in Objekte der klasse "J2DGridLayoutNode" gespeichert.
     */
    public J2DGridLayoutNodeCollector createGridlayouts(ServerSchemeComponent component);
    
    /**
     * Fixes the component bounds that the regions are taken from.
     */
    public void setBounds(Rectangle2D bounds);
    
    /**
     * Supplies the split points that divide the component into upper, lower, left and right
     * regions.
     */
    public void setAreaPartitionPoints(AreaPartitionPoints areaPartitionPoints);
}
