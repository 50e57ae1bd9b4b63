/*
 * Instance subtype carrying a Zustand, a SchottArt and a linked Opening, plus a width and a height
 * kept in free attribute values chosen by KnId. Values are found by filtering the inherited free
 * attribute values with a predicate that matches any of the given KnIds. Reads take the first
 * match and default to 0.0, while writes go to every match. Changes to Zustand and to the width
 * call invalidate().
 */
package de.daldavik.infocable.model.instance;

import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.records.SchottArt;
import de.daldavik.infocable.model.records.Zustand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DoWi extends Instance {

    /**
     * Shared unmodifiable empty list; any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static final List<DoWi> EMPTY_DO_WI_LIST = Collections.unmodifiableList( new ArrayList<>( 2 ) );

    private Zustand                zustand          = Zustand.UNBEKANNT;
    private SchottArt              schottArt        = SchottArt.ArtSonstigeSchott;
    private Opening                opening;

    public DoWi( long id, String name, CatalogObject catalogObject, Zustand zustand ) {
        this( id, name, null, catalogObject, zustand );

    }

    public DoWi( long id, String name, String description, CatalogObject catalogObject, Zustand zustand ) {
        super( id, name, description, catalogObject );
        setZustand( zustand );
    }

    public Zustand getZustand() {
        // Maps a null zustand, which setZustand accepts, to UNBEKANNT.
        return Optional.ofNullable( zustand ).orElse( Zustand.UNBEKANNT );
    }

    public void setZustand( Zustand neuerZustand ) {
        // Objects.equals tolerates null on either side, and invalidate runs only when the value
        // actually changes, so setting the current state again does nothing.
        if( !Objects.equals( zustand, neuerZustand ) ) {
            zustand = neuerZustand;
            invalidate( );
        }
    }

    public double getOpeningWidthMM() {
        // Either of two KnIds may hold the width; the first match in list order wins.
        return getFloatValue( "0000/00/00/FA/00/00/00000001/0",
                "0000/00/00/FA/00/00/00000004/0"
        );
    }

    public void setOpeningWidthMM( double openingWidthMM ) {
        // Writes the same width into every value that matches either KnId, then invalidates even
        // when nothing matched.
        setFloatValue( openingWidthMM, "0000/00/00/FA/00/00/00000001/0",
                "0000/00/00/FA/00/00/00000004/0" );
        invalidate( );
    }

    public double getAllgHoeheMM() {
        return getFloatValue( "0000/00/00/FA/00/00/00000002/0" );
    }

    public void setAllgHoeheMM( double allgHoeheMM ) {
        setFloatValue( allgHoeheMM, "0000/00/00/FA/00/00/00000002/0" );
    }

    // value of the first matching attribute, 0.0 if there is none
    private double getFloatValue( String... knIds ) {
        return freeAttributeValues( knIds ).stream( )
                .findFirst( )
                .map( FreeAttributeValue::getFloatValue )
                .orElse( 0.0 );
    }

    private void setFloatValue( double doubleValue, String... knIds ) {
        freeAttributeValues( knIds ).forEach( fav -> fav.setFloatValue( doubleValue ) );
    }

    /**
     * Finds the FreeAttributeValues whose attribute matches one of the given KnIDs.
     * 
     * @param knIds the KnIDs to look for
     * @return the matching values
     */
    public List<FreeAttributeValue> freeAttributeValues( String... knIds ) {
        return getFreeAttributeValues( predicateKnId( knIds ) );
    }

    private Predicate<FreeAttributeValue> predicateKnId( String... knIds ) {
        // A value matches when its attribute's testKnId accepts any of the ids; an empty knIds
        // array matches nothing, so reads then yield 0.0 and writes change nothing.
        return fav -> Stream.of( knIds ).anyMatch( knId -> fav.getFreeAttribute( ).testKnId( knId ) );
    }

    public Opening getOpening() {
        return opening;
    }

    public void setOpening( Opening opening ) {
        this.opening = opening;
    }

    public SchottArt getSchottArt() {
        return schottArt;
    }

    public void setSchottArt( SchottArt artSchott ) {
        // Null falls back to ArtSonstigeSchott, the same as the field default, so getSchottArt
        // never returns null.
        schottArt = Optional.ofNullable( artSchott ).orElse( SchottArt.ArtSonstigeSchott );
    }

}
