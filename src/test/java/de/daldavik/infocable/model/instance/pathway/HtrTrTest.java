package de.daldavik.infocable.model.instance.pathway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The text of an auxiliary route: its own line, then those of the cable entries it has.
 */
class HtrTrTest {

    @Test
    void theTextShowsTheRouteAndThenItsCableEntries() {
        HtrTr htr = new HtrTr(7, "H1", null, null);
        assertEquals("HtrTr [id=7, name=H1, ]", htr.toString());

        htr.setCableEntry2(new PathWay(8, "T8", null, null));
        assertEquals("HtrTr [id=7, name=H1, ]\nPathWay [id=8, name=T8, ]", htr.toString());
    }
}
