/*
 * Mutable record of one zone type, filled through its setters in the constructor and identified
 * only by zotId: equals and hashCode read no other field, so instances that differ in name,
 * symbol, class or order still compare equal when their zotIds match.
 */
package de.daldavik.infocable.model.infrastructure.zone;

/**
 * Typ einer Zone (Gebäude, Raum, ...).
 */
public class ZoneType {

    /**
     * Shared zotId values; because equality rests on zotId alone, comparing getZotId() against
     * these identifies the type whatever its other fields hold.
     */
    public static final long GEBAEUDE_ZOT_ID = 20;
    public static final long RAUM_ZOT_ID     = 50;

    private long             sty_id          = 0;
    private long             zotId;
    private String           zotTypname;
    private String           symbol;
    private int              zotOrder;
    private ZoneClass        zoneClass;
    private int              order;

    public ZoneType( long zotId, String typName, String symbol, long sty_id, ZoneClass zoneClass, int order ) {
        super( );
        setZotId( zotId );
        setZotTypname( typName );
        setSymbol( symbol );
        setZotOrder( order );
        setZoneClass( zoneClass );
        setSty_id( sty_id );
    }

    public void setSty_id( long sty_id ) {
        this.sty_id = sty_id;
    }

    public long getSty_id() {
        return sty_id;
    }

    public long getZotId() {
        return zotId;
    }

    public void setZotId( long zotId ) {
        this.zotId = zotId;
    }

    public String getZotTypname() {
        return zotTypname;
    }

    public void setZotTypname( String zotTypname ) {
        this.zotTypname = zotTypname;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol( String symbol ) {
        this.symbol = symbol;
    }

    public int getZotOrder() {
        return zotOrder;
    }

    public void setZotOrder( int zotOrder ) {
        this.zotOrder = zotOrder;
    }

    public ZoneClass getZoneClass() {
        return zoneClass;
    }

    public void setZoneClass( ZoneClass zoneClass ) {
        this.zoneClass = zoneClass;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder( int order ) {
        this.order = order;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its upper and lower halves; for zotId 20 the
        // upper half is 0, so the result is 31 * 1 + 20 = 51.
        result = prime * result + (int) (zotId ^ (zotId >>> 32));
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Requires the exact same class rather than instanceof, so a subclass instance never
        // equals a plain ZoneType, even with the same zotId.
        if( getClass() != obj.getClass() )
            return false;
        ZoneType other = (ZoneType) obj;
        if( zotId != other.zotId )
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Name, symbol and class are printed only when non-null, each followed by ", ".
        return "ZoneType [id=" + zotId + ", " + ( zotTypname != null ? "name=" + zotTypname + ", " : "" )
                + ( symbol != null ? "symbol=" + symbol + ", " : "" )
                + ( zoneClass != null ? "zoneClass=" + zoneClass + ", " : "" ) + "order=" + order + "]";
    }

}
