/*
 * Checks that PreferenceHandler saves favourite cards, recently used cards, rating prompts, the
 * default homepage, search suggestions and the first-launch flag in shared preferences. Values are
 * read back through a new handler on the same context, which shows they were stored rather than
 * only cached. Robolectric resets the application between tests, so each test starts with empty
 * preferences. Some tests write raw keys through get() to set up stored state directly.
 */
package com.oblafen.alevelphysics.handlers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceHandler preferences = new PreferenceHandler(context);

    @Test
    public void favouritesAreAddedOnceRemovedAndKeptInOrder() {
        // Adding returns true only for a name not yet present; adding "a" again returns false.
        assertTrue(preferences.addFavouriteCardSuccess("a"));
        assertTrue(preferences.addFavouriteCardSuccess("b"));
        assertFalse(preferences.addFavouriteCardSuccess("a"));
        // The two-argument form inserts at an index, so "c" goes ahead of "a" and "b".
        assertTrue(preferences.addFavouriteCardSuccess("c", 0));
        assertEquals(Arrays.asList("c", "a", "b"), new PreferenceHandler(context).getFavouriteCardNameList());
        assertTrue(preferences.removeFavouriteCardSuccess("a"));
        assertFalse(preferences.removeFavouriteCardSuccess("a"));
        assertEquals("[\"c\",\"b\"]", new PreferenceHandler(context).getFavouriteCardNameListJSON());

        // Rearranging and removing by index are kept only once committed.
        preferences.rearrangeFavouriteCardsInPreferences(1, 0);
        assertEquals(Arrays.asList("c", "b"), new PreferenceHandler(context).getFavouriteCardNameList());
        preferences.commitFavouriteCardList();
        assertEquals(Arrays.asList("b", "c"), new PreferenceHandler(context).getFavouriteCardNameList());
        preferences.removeFavouriteCardInPreferences(0);
        // After the first removal the list is [c], so removing index 0 again empties it.
        preferences.removeFavouriteCardInPreferences(0);
        preferences.commitFavouriteCardList();
        assertTrue(new PreferenceHandler(context).getFavouriteCardNameList().isEmpty());
    }

    @Test
    public void recentlyUsedKeepsTheLastThreeNewestFirst() {
        // Only three names are kept: after b, a, c and d are added, the oldest, b, is dropped,
        // giving d, c, a.
        for (String name : new String[]{"b", "a", "c", "d"})
            preferences.putRecentlyUsed(name);
        assertArrayEquals(new String[]{"d", "c", "a"}, preferences.getRecentlyUsed());
        preferences.putRecentlyUsed("a");
        assertArrayEquals(new String[]{"a", "d", "c"}, preferences.getRecentlyUsed());
        // Adding the name already at the front changes nothing and leaves no duplicate.
        preferences.putRecentlyUsed("a");
        assertArrayEquals(new String[]{"a", "d", "c"}, preferences.getRecentlyUsed());
    }

    @Test
    public void ratingIsAskedAtMostEveryTwoDaysUntilNever() {
        // On a fresh install no rating prompt is shown, and calling again does not change that.
        assertFalse(preferences.showRating());
        assertFalse(preferences.showRating());
        // Setting the last prompt to just over two days ago makes the next call true; the call
        // right after it is false again.
        preferences.get().edit().putLong("last_rating_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2) - 1).apply();
        assertTrue(preferences.showRating());
        assertFalse(preferences.showRating());
        // A very old time would allow a prompt, but the never flag still blocks it.
        preferences.get().edit().putLong("last_rating_time", 1L).apply();
        preferences.neverShowRating(true);
        assertFalse(preferences.showRating());
    }

    @Test
    public void defaultHomepageConvertsTheOldFavouritesFlag() {
        // The default homepage is 1 when nothing is stored.
        assertEquals(1, preferences.getDefaultHomepage());
        preferences.get().edit().putBoolean("favourites_is_homepage", true).apply();
        // A stored old flag set to true maps to homepage 0, and afterwards favouritesIsHomepage()
        // reports false.
        assertEquals(0, preferences.getDefaultHomepage());
        assertFalse(preferences.favouritesIsHomepage());
        preferences.setDefaultHomepage(2);
        assertEquals(2, preferences.getDefaultHomepage());
    }

    @Test
    public void searchSuggestionsAreLowerCaseNewestFirstWithoutRepeats() {
        preferences.putSearchSuggestion("Force");
        preferences.putSearchSuggestion("wave");
        // "FORCE" is lower-cased to match "force", which moves to the front instead of being added
        // a second time.
        preferences.putSearchSuggestion("FORCE");
        assertEquals(Arrays.asList("wave", "force"), preferences.getSearchSuggestions());
    }

    @Test
    public void firstLaunchIsTrueOnce() {
        assertTrue(preferences.firstLaunch());
        assertFalse(preferences.firstLaunch());
        // The first launch also blocks the rating prompt.
        assertFalse(preferences.showRating());
    }
}
