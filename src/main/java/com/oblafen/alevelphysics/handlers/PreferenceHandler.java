/*
 * Wraps the app's private SharedPreferences file to persist favourite card names, search
 * suggestions, recently used names, a random user group value, rating prompt timing and a few
 * settings. Favourites are cached in an in-memory list loaded at construction. The reorder and
 * remove-by-index methods change only that cache until commitFavouriteCardList writes it back,
 * while the add and remove-by-name methods write at once. Lists are stored as JSON array strings
 * and read back element by element; a parse error is printed and yields an empty list. Writes use
 * apply(), which updates the in-memory preference values at once, so later reads in the same run
 * see them.
 */
package com.oblafen.alevelphysics.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceHandler {

    private SharedPreferences sharedPreferences;
    /**
     * Cache of favourite names in display order; getFavouriteCardNameList hands out this same
     * list, so changes made through it also change what commitFavouriteCardList writes.
     */
    private ArrayList<String> favouriteCardNameList;

    public PreferenceHandler(Context context) {
        sharedPreferences = context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE);
        favouriteCardNameList = getFavouriteCardsListFromPref();
    }

    /* Reordering Code */

    public void rearrangeFavouriteCardsInPreferences(int from, int to) {
        // Moves a favourite within the cache only; for [A, B, C] with from 0 and to 2, removing A
        // gives [B, C] and inserting at 2 gives [B, C, A]. Indices outside the list throw
        // IndexOutOfBoundsException.
        String cardName = favouriteCardNameList.get(from);

        favouriteCardNameList.remove(from);
        favouriteCardNameList.add(to, cardName);
    }

    /**
     * Changes only the cache; commitFavouriteCardList must follow for the removal to persist.
     */
    public void removeFavouriteCardInPreferences(int index) {
        favouriteCardNameList.remove(index);
    }

    /* Add remove favourite */

    public boolean isFavouriteCard(String cardName) {
        return favouriteCardNameList.contains(cardName);
    }

    public boolean addFavouriteCardSuccess(String cardName) {
        return addFavouriteCardSuccess(cardName, favouriteCardNameList.size());
    }

    /**
     * A name already present is refused with false and nothing is written; otherwise it goes in at
     * position, which must lie from 0 to the list size, and the list is saved.
     */
    public boolean addFavouriteCardSuccess(String cardName, int position) {
        if (!favouriteCardNameList.contains(cardName)) {
            favouriteCardNameList.add(position, cardName);
            commitFavouriteCardList();
            return true;
        } else {
            return false;
        }
    }

    public boolean removeFavouriteCardSuccess(String cardName) {
        if (favouriteCardNameList.contains(cardName)) {
            favouriteCardNameList.remove(cardName);
            commitFavouriteCardList();
            return true;
        } else {
            return false;
        }
    }

    /* Get Favourite Card Names */

    private ArrayList<String> getFavouriteCardsListFromPref() {
        // A missing key gives null and so an empty list.
        String json = sharedPreferences.getString("Favourite_Cards", null);
        ArrayList<String> favouriteCardNameList = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    favouriteCardNameList.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return favouriteCardNameList;
    }

    public ArrayList<String> getFavouriteCardNameList() {
        return favouriteCardNameList;
    }

    public String getFavouriteCardNameListJSON() {
        return ArrayListToJSONString(favouriteCardNameList);
    }

    /* Commit Changes to favourite cards */

    public String ArrayListToJSONString(ArrayList<String> cardNameList) {
        JSONArray array = new JSONArray();
        for (String cardName : cardNameList) {
            array.put(cardName);
        }

        return array.toString();
    }

    public void commitFavouriteCardList() {
        if (!favouriteCardNameList.isEmpty()) {
            sharedPreferences.edit().putString("Favourite_Cards", ArrayListToJSONString(favouriteCardNameList)).apply();
        } else {
            // Storing null removes the key, which getFavouriteCardsListFromPref then reads back as
            // an empty list.
            sharedPreferences.edit().putString("Favourite_Cards", null).apply();
        }
    }

    public PreferenceHandler updateFavouriteCards() {
        // Reloads from storage, dropping any cached reorder or removal not yet committed; returns
        // this for chaining.
        this.favouriteCardNameList = getFavouriteCardsListFromPref();
        return this;
    }

    public void setUserOptiID() {
        // Stores the random value in [0, 1) by its raw bits, since SharedPreferences has no double
        // type.
        sharedPreferences.edit().putLong("user_opti_id", Double.doubleToLongBits(Math.random())).apply();
    }

    public double getUserOptiID() {
        double userID = Double.longBitsToDouble(sharedPreferences.getLong("user_opti_id", 0));

        // Bits of 0 decode to 0.0, which marks an ID not yet stored, so one is created and read
        // again.
        if (userID != 0) {
            return userID;
        } else {
            setUserOptiID();
            return getUserOptiID();
        }
    }

    public int getUserOptiGroup(int maxOptiGroup) {
        // Scales the ID in [0, 1) to a group from 0 to maxOptiGroup - 1; an ID of 0.37 with 4
        // groups gives 1.48, truncated to 1.
        return (int) (getUserOptiID() * maxOptiGroup);
    }

    /*
        Search Related
     */

    public ArrayList<String> getSearchSuggestions() {
        // Unlike the other list readers, this returns null when nothing has been stored yet, and
        // an empty list only on a parse error.
        String json = sharedPreferences.getString("search_suggestions", null);

        if(json != null) {
            ArrayList<String> suggestions = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {
                    suggestions.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return suggestions;
        }

        return null;
    }

    public void putSearchSuggestion(String suggestion) {
        // Suggestions are kept lowercase with the newest first; one already stored stays where it
        // is, and the list has no size limit.
        suggestion = suggestion.toLowerCase();
        ArrayList<String> suggestions = getSearchSuggestions();

        if(suggestions == null) {
            suggestions = new ArrayList<>();
        }

        if(!suggestions.contains(suggestion)) {
            suggestions.add(0, suggestion);
        }

        sharedPreferences.edit().putString("search_suggestions", ArrayListToJSONString(suggestions)).apply();
    }

    public void clearSearchSuggestions() {
        sharedPreferences.edit().remove("search_suggestions").apply();
    }

    /*
        Ratings
     */

    public boolean showRating() {
        // The first call only records the time and returns false. After that, true is returned
        // once at least two days have passed since the recorded time, and the time is recorded
        // again, restarting the wait. The never flag turns prompts off entirely.
        if(!sharedPreferences.getBoolean("never_show_rating", false)) {
            long lastTime = sharedPreferences.getLong("last_rating_time", 0);
            if(lastTime == 0) {
                sharedPreferences.edit().putLong("last_rating_time", System.currentTimeMillis()).apply();
                return false;
            } else if (System.currentTimeMillis() - lastTime < TimeUnit.DAYS.toMillis(2)) {
                return false;
            } else {
                sharedPreferences.edit().putLong("last_rating_time", System.currentTimeMillis()).apply();
                return true;
            }
        } else {
            return false;
        }
    }

    public void neverShowRating(boolean neverRepeat) {
        sharedPreferences.edit().putBoolean("never_show_rating", neverRepeat).apply();
    }

    public String[] getRecentlyUsed() {
        String json = sharedPreferences.getString("recently_used", null);
        List<String> recentlyUsed = new ArrayList<>();

        if(json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {
                    recentlyUsed.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returns an empty array when nothing is stored.
        return recentlyUsed.toArray(new String[recentlyUsed.size()]);
    }

    public void putRecentlyUsed(String name) {
        String json = sharedPreferences.getString("recently_used", null);
        List<String> recentlyUsed = new ArrayList<>();

        if(json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for(int i = 0; i < array.length(); i++) {
                    recentlyUsed.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Keeps at most three names, newest first. A name already first returns before any write;
        // a name stored further back moves to the front, so [A, B, C] with B gives [B, A, C], and
        // a new D gives [D, A, B] after the cut to three.
        if(recentlyUsed.size() < 1) {
            recentlyUsed.add(name);
        } else {
            if(recentlyUsed.get(0).equals(name)) {
                return;
            }

            if(recentlyUsed.contains(name)) {
                recentlyUsed.remove(name);
            }

            recentlyUsed.add(0, name);

            if(recentlyUsed.size() > 3) {
                recentlyUsed = recentlyUsed.subList(0, 3);
            }
        }

        JSONArray array = new JSONArray();
        for (String cardName : recentlyUsed) {
            array.put(cardName);
        }

        sharedPreferences.edit().putString("recently_used", array.toString()).apply();
    }

    public void setDefaultHomepage(int position) {
        sharedPreferences.edit().putInt("default_homepage", position).apply();
    }

    public int getDefaultHomepage() {
        // Moves the older favourites flag over to the default_homepage value 0 and deletes the
        // flag, so the conversion happens once; apply() updates memory at once, so the read below
        // already sees 0. With neither value stored, the default is 1.
        if(favouritesIsHomepage()) {
            // Converts the preference over to this preference
            setDefaultHomepage(0);
            sharedPreferences.edit().remove("favourites_is_homepage").apply();
        }

        return sharedPreferences.getInt("default_homepage", 1);
    }

    public void setLastVersionCode(int versionCode) {
        sharedPreferences.edit().putInt("last_version_code", versionCode).apply();
    }

    public int getLastVersionCode() {
        return sharedPreferences.getInt("last_version_code", 0);
    }

    public long getLastFeedbackTime() {
        return sharedPreferences.getLong("last_feedback_time", 0);
    }

    public void setLastFeedbackTime() {
        sharedPreferences.edit().putLong("last_feedback_time", System.currentTimeMillis()).apply();
    }

    public boolean trackingOn() {
        // Tracking is on unless it has been turned off; toggleTracking flips the stored value,
        // starting from this default.
        return sharedPreferences.getBoolean("tracking_on", true);
    }

    public void toggleTracking() {
        sharedPreferences.edit().putBoolean("tracking_on", !trackingOn()).apply();
    }

    public boolean firstLaunch() {
        // On the first launch the flag is cleared and showRating is called so the rating timer
        // starts now; its result is ignored here.
        boolean firstLaunch = sharedPreferences.getBoolean("first_launch", true);
        if(firstLaunch) {
            sharedPreferences.edit().putBoolean("first_launch", false).apply();
            showRating();
        }

        return firstLaunch;
    }

    public void clearPreferences() {
        sharedPreferences.edit().clear().apply();
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public boolean oldFirstLaunch(Context context) {
        // Reads the first-launch flag from the older AppPref file, which gives true when that file
        // holds no flag, marks first_launch false in the main file and then clears the old file.
        boolean firstLaunch = context.getSharedPreferences("AppPref", Context.MODE_PRIVATE).getBoolean("my_first_time", true);
        sharedPreferences.edit().putBoolean("first_launch", false).apply();
        context.getSharedPreferences("AppPref", Context.MODE_PRIVATE).edit().clear().apply();
        return firstLaunch;
    }

    public boolean favouritesIsHomepage() {
        return sharedPreferences.getBoolean("favourites_is_homepage", false);
    }

    public SharedPreferences get() {
        return sharedPreferences;
    }

    public static final class Pref {
        public static String DISMISSED_PHYWIZ_ALERT = "dismissed_phywiz_alert";
    }

}
