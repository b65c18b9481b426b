/*
 * Checks the order and number of SearchHandler results for the activity's bundled card content.
 * Results are card names, best match first. Matches in a card's header and keywords rank above
 * matches in its body, and case does not matter.
 */
package com.oblafen.alevelphysics.handlers;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHandlerTest {

    private final SearchHandler search = new SearchHandler(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void headerAndKeywordMatchesRankFirst() {
        // "resistance" stands in the header and keywords of resistanceEqns, and in the body of currentCharge.
        assertEquals("resistanceEqns", search.getSearchResults("resistance")[0]);
        // The apostrophe and the space do not stop a two-word query from matching.
        assertEquals("newtonLaws", search.getSearchResults("newton's laws")[0]);
        assertEquals("resistanceEqns", search.getSearchResults("Resistance")[0]);
    }

    @Test
    public void severalWordsOnOneLineRankAboveOne() {
        String[] results = search.getSearchResults("initial velocity");
        // Both words of the query appear on one line of kinematicsEqns, which ranks it first.
        assertEquals("kinematicsEqns", results[0]);
    }

    @Test
    public void pluralsMatchTheirSingular() {
        // A trailing s in the query is dropped so that "inertias" matches "inertia".
        assertEquals("newtonLaws", search.getSearchResults("inertias")[0]);
    }

    @Test
    public void atMostSixResultsAndNoneWithoutAMatch() {
        // A single-letter query matches many cards, but at most six results are returned.
        assertEquals(6, search.getSearchResults("e").length);
        assertEquals(0, search.getSearchResults("zzzz").length);
        // A leading space in the query does not produce matches.
        assertEquals(0, search.getSearchResults(" zzzz").length);
    }
}
