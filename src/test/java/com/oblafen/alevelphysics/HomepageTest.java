/*
 * Robolectric tests that launch OldHomepageActivity and check which activities it starts, which
 * dialogs it shows and what it writes to the "main_preferences" SharedPreferences. Each test seeds
 * those preferences first, because the launch reads them while the activity starts. Static helpers
 * start the activity, switch its ViewPager tabs, read the header of a card and run posted
 * main-looper work so fragment transactions finish. ScreensTest reuses these helpers.
 */
package com.oblafen.alevelphysics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.alevelphysics.handlers.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homepage as the launcher starts it: start-up, its four tabs and the rating dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE. Tests seed and inspect the app's state here by key.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_preferences", 0);
    }

    /** A user who has launched this version before, seen the alert off and been asked to rate today. */
    static void returningUser() {
        // commit() writes synchronously, so the values are in place before the homepage is built.
        // Here first_launch false and version code 1 keep the guide and what's-new from opening,
        // as the next tests show. A rating time of now keeps the rating dialog away, and the
        // dismissed flag keeps the alert away.
        prefs().edit().putBoolean("first_launch", false).putInt("last_version_code", 1)
                .putBoolean(PreferenceHandler.Pref.DISMISSED_PHYWIZ_ALERT, true)
                .putLong("last_rating_time", System.currentTimeMillis()).commit();
    }

    static OldHomepageActivity homepage() {
        // Gives the activity only, for tests that don't need to pause, resume or recreate it.
        return start().get();
    }

    static ActivityController<OldHomepageActivity> start() {
        // setup() runs create, start, postCreate, resume and visible. Idling the main looper then
        // runs the fragment transactions those steps committed.
        ActivityController<OldHomepageActivity> controller = Robolectric.buildActivity(OldHomepageActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static Fragment tab(OldHomepageActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.mainactivity_viewpager)).setCurrentItem(position, false);
        // Switching pages makes the pager add its fragment in a transaction, which only runs when
        // the looper idles.
        ShadowLooper.idleMainLooper();
        // FragmentPagerAdapter tags each page's fragment "android:switcher:" followed by the pager
        // id and the position, so this finds the page without reaching into the adapter.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainactivity_viewpager + ":" + position);
    }

    static String startedClass(android.app.Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one. With none queued it returns null, and getComponent() then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The header line of a card row made by CardHandler. */
    static String header(View card) {
        // Depends on CardHandler's card layout putting the header TextView first inside
        // card_innerlayout.
        return ((TextView) ((ViewGroup) card.findViewById(R.id.card_innerlayout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void firstLaunchOpensTheGuideAndTheAlertOnTheDefaultTab() {
        // No preferences are seeded, so this is a first launch.
        OldHomepageActivity activity = homepage();
        assertEquals(UserGuideActivity.class.getName(), startedClass(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));
        // With no default homepage stored, the pager opens on tab 1, the subject list.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.mainactivity_viewpager)).getCurrentItem());
    }

    @Test
    public void anUpdateOpensWhatsNewOnce() {
        returningUser();
        // A stored version code lower than the app's marks the launch as an update.
        prefs().edit().putInt("last_version_code", 0).commit();
        Intent whatsNew = shadowOf(homepage()).getNextStartedActivity();
        assertEquals("whats_new", whatsNew.getStringExtra("fragment_type"));
        // The first launch stored the current version code, so a second homepage starts nothing.
        assertNull(shadowOf(homepage()).getNextStartedActivity());
    }

    @Test
    public void theRatingDialogComesEveryTwoDaysInsteadOfTheAlert() {
        returningUser();
        // The alert is not dismissed and the last rating prompt was three days ago, more than the
        // two-day gap.
        prefs().edit().putBoolean(PreferenceHandler.Pref.DISMISSED_PHYWIZ_ALERT, false)
                .putLong("last_rating_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        OldHomepageActivity activity = homepage();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("rating_dialog"));
        // Only one of the two dialogs appears on a launch, and the rating dialog comes first.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));
        // The next launch, within two days, shows the alert instead.
        assertNotNull(homepage().getSupportFragmentManager().findFragmentByTag("alertFragment"));
    }

    @Test
    public void aDismissedAlertStaysAway() {
        // Empty preferences, so the first launch shows the alert.
        OldHomepageActivity activity = homepage();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alertFragment");
        // The get button starts the store page but leaves the alert open, so the dismiss button is
        // still there.
        alert.getView().findViewById(R.id.alert_getbutton).performClick();
        assertEquals("market://details?id=xyz.oblafen.phywiz.calc", shadowOf(activity).getNextStartedActivity().getDataString());
        alert.getView().findViewById(R.id.alert_dismissbutton).performClick();
        // dismiss() removes the fragment in a posted transaction, which runs only once the looper
        // idles.
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));
        // The dismissal is stored, so a fresh homepage skips the alert too.
        assertNull(homepage().getSupportFragmentManager().findFragmentByTag("alertFragment"));
    }

    @Test
    public void favouritesGetStartedThenUnfavouriteAndUndo() {
        returningUser();
        OldHomepageActivity activity = homepage();
        View page = tab(activity, 0).getView();
        // Get started fills an empty favourites tab with three cards, in the order asserted below.
        page.findViewById(R.id.favouritecards_getstartedbutton).performClick();
        LinearLayout cards = page.findViewById(R.id.favouritecards_layout);
        assertEquals(Arrays.asList("Equations of motion (suvat)", "Uncertainties", "Newton's laws of motion"),
                Arrays.asList(header(cards.getChildAt(0)), header(cards.getChildAt(1)), header(cards.getChildAt(2))));

        // Pressing the favourite icon on the middle card unfavourites it, which removes both the
        // row and its stored name.
        cards.getChildAt(1).findViewById(R.id.favoriteicon_switcher).performClick();
        assertEquals(2, cards.getChildCount());
        assertEquals(Arrays.asList("kinematicsEqns", "newtonLaws"), new PreferenceHandler(activity).getFavouriteCardNameList());

        View toast = (View) activity.findViewById(R.id.toast_button).getParent();
        // The undo bar sits at the bottom centre of the CoordinatorLayout.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((CoordinatorLayout.LayoutParams) toast.getLayoutParams()).gravity);
        // Undo puts the card back at its old index 1, both on screen and in storage.
        activity.findViewById(R.id.toast_button).performClick();
        assertEquals("Uncertainties", header(cards.getChildAt(1)));
        assertEquals(Arrays.asList("kinematicsEqns", "errorEqns", "newtonLaws"), new PreferenceHandler(activity).getFavouriteCardNameList());
    }

    @Test
    public void unfavouritingTheLastCardBringsBackGetStarted() {
        returningUser();
        // One favourite is stored before launch, so the tab opens with a single card.
        new PreferenceHandler(RuntimeEnvironment.getApplication()).addFavouriteCardSuccess("newtonLaws");
        OldHomepageActivity activity = homepage();
        LinearLayout cards = tab(activity, 0).getView().findViewById(R.id.favouritecards_layout);
        cards.getChildAt(0).findViewById(R.id.favoriteicon_switcher).performClick();
        // Removing the only card brings the get-started button back inside the same layout.
        // Pressing it adds the three starting cards again.
        cards.findViewById(R.id.favouritecards_getstartedbutton).performClick();
        assertEquals(3, cards.getChildCount());
    }

    @Test
    public void subjectListOpensASubjectAndRemembersIt() {
        returningUser();
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<OldHomepageActivity> controller = start();
        OldHomepageActivity activity = controller.get();
        ListView list = (ListView) tab(activity, 1).getView();
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second of the three subjects. The launched intent names it in
        // "Subject_Title".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent subject = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("Measurements and Errors", subject.getStringExtra("Subject_Title"));

        // Pausing and resuming rebuilds the list with the subject just opened. That gives 1 + 1 +
        // 1 + 3 = 6 rows, with the section labels at positions 0 and 2.
        controller.pause().resume();
        list = (ListView) tab(activity, 1).getView();
        // "Recently Used", the subject, "All Subjects", then the three subjects
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Measurements and Errors", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.subjectlist_label)).getText().toString());
        // Section label rows are disabled, so clicking them does nothing.
        assertFalse(list.getAdapter().isEnabled(0));
    }

    @Test
    public void dataPageShowsDataAndFormulaeAndScrollingMovesTheShadow() {
        returningUser();
        OldHomepageActivity activity = homepage();
        View page = tab(activity, 2).getView();
        LinearLayout rows = page.findViewById(R.id.dataformulae_cardlayout);
        assertEquals("Data", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Formulae", ((TextView) rows.getChildAt(6)).getText().toString());
        // "Data" at 0 and "Formulae" at 6 leave five data rows (1 to 5) and four formula rows (7
        // to 10), so 11 in all.
        assertEquals(11, rows.getChildCount());
        // Row 9 is a formula drawn as a fraction, with a separate top part.
        assertNotNull(rows.getChildAt(9).findViewById(R.id.card_fraction_top));

        View tabBar = activity.findViewById(R.id.mainactivity_toolbarbackground);
        NestedScrollView scrollView = page.findViewById(R.id.dataformulae_scrollview);
        // Any scroll away from the top raises the tab bar to elevation 4, and scrolling back to 0
        // drops it to 0.
        scrollView.scrollTo(0, 50);
        assertEquals(4f, tabBar.getElevation(), 0);
        scrollView.scrollTo(0, 0);
        assertEquals(0f, tabBar.getElevation(), 0);
    }

    @Test
    public void optionsSetTheDefaultHomepageAndOpenTheirScreens() {
        returningUser();
        OldHomepageActivity activity = homepage();
        tab(activity, 3);
        activity.findViewById(R.id.options_homepage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the dialog picks the favourites tab, stored as default homepage 0.
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(0, new PreferenceHandler(activity).getDefaultHomepage());
        // A fresh homepage now opens on that stored tab.
        assertEquals(0, ((ViewPager) homepage().findViewById(R.id.mainactivity_viewpager)).getCurrentItem());

        // types and options line up by index. Each option starts PopUpActivity with the matching
        // "fragment_type".
        String[] types = {"rearrange_favourites", "message_us", "unlock"};
        int[] options = {R.id.options_favourites, R.id.options_message, R.id.options_unlock};
        for (int i = 0; i < options.length; i++) {
            activity.findViewById(options[i]).performClick();
            Intent popUp = shadowOf(activity).getNextStartedActivity();
            assertEquals(PopUpActivity.class.getName(), popUp.getComponent().getClassName());
            assertEquals(types[i], popUp.getStringExtra("fragment_type"));
        }
        activity.findViewById(R.id.options_review).performClick();
        // Review opens the store page of this app's own package.
        assertEquals("market://details?id=com.oblafen.alevelphysics", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearDataConfirmedEmptiesThePreferencesAndRestarts() {
        returningUser();
        // A stored favourite lets the test check that clearing removes it.
        new PreferenceHandler(RuntimeEnvironment.getApplication()).addFavouriteCardSuccess("newtonLaws");
        OldHomepageActivity activity = homepage();
        tab(activity, 3);
        // The option sits on tab 3, and the tab call above makes its view exist. It acts only
        // after the confirm dialog's positive button.
        activity.findViewById(R.id.options_clearsearch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new PreferenceHandler(activity).getFavouriteCardNameList().isEmpty());
        // After clearing, firstLaunch() is still false, so the restarted homepage does not treat
        // the user as new.
        assertFalse(new PreferenceHandler(activity).firstLaunch());
        assertEquals(OldHomepageActivity.class.getName(), startedClass(activity));
        // The homepage starts a fresh copy of itself and finishes the old one.
        assertTrue(activity.isFinishing());
    }
}
