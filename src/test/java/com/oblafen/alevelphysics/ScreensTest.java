/*
 * Robolectric tests for the rating dialog, subject page, search, calculator, user guide, pop-up
 * and tracking. Each screen is built from an intent with the extras it reads, then run through its
 * full lifecycle with posted main-looper work drained. The search helper swaps AsyncTask's
 * executor so background work runs in the test, or is held for a chosen moment. Calculator tests
 * keep the ActivityController so they can recreate the activity and check values survive rotation.
 * Preference seeding and tab and header helpers come from HomepageTest.
 */
package com.oblafen.alevelphysics;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblafen.alevelphysics.fragments.HomepageRatingFragment;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static com.oblafen.alevelphysics.HomepageTest.header;
import static com.oblafen.alevelphysics.HomepageTest.returningUser;
import static com.oblafen.alevelphysics.HomepageTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other screens, each started from its Activity and intent as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each entry holds, comma-separated, a name, space-separated variable names and two forms of
     * one equation in which {n} marks the nth variable. The first reads v = u + a t, which the
     * calculator tests below solve.
     */
    static final String[] CALCULATORS = {
            "Final velocity, Final_velocity Initial_velocity Acceleration Time, {1}={2}+{3}{4}, {1}={2}+{3}*{4}",
            "Newton's Second Law, Force Mass Acceleration, {1}={2}{3}, {1}={2}*{3}"};

    private static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setClass points the caller's intent at the activity under test, so callers only supply
        // extras.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SearchActivity search(String term) {
        // The search task's background work runs at once, and its result reaches the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // "start_search" makes the activity search on creation. Without it the test has to call
        // startSearch() itself.
        return start(SearchActivity.class, new Intent().putExtra("search_term", term).putExtra("start_search", true));
    }

    private static ActivityController<CalculatorActivity> calculator(String... data) {
        // The varargs reach the intent as a String[] extra. The controller is returned without
        // idling, so callers drain the looper themselves.
        return Robolectric.buildActivity(CalculatorActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("calculator_data", data)).setup();
    }

    private static EditText valueField(android.app.Activity activity, int row) {
        LinearLayout rows = activity.findViewById(R.id.calculator_inputvalueslayout);
        // Input rows sit at even child indices with one other view after each, so row n is child
        // 2n.
        return rows.getChildAt(2 * row).findViewById(R.id.calculator_valuesfield);
    }

    private static View rating(OldHomepageActivity activity) {
        HomepageRatingFragment rating = new HomepageRatingFragment();
        // Shown over the homepage under the same tag the homepage uses, then the looper idles so
        // the show transaction runs and getView() is not null.
        rating.show(activity.getSupportFragmentManager(), "rating_dialog");
        ShadowLooper.idleMainLooper();
        return rating.getView();
    }

    private static String lastGuidePageTitle(UserGuideActivity activity) {
        // The last page's fragment exists only once the pager has created page 3, so callers must
        // have reached it first.
        View lastPage = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.userguide_viewpager + ":3").getView();
        return text(lastPage, R.id.viewpagerlist_title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ratingStarsLeadToAReviewOrFeedbackAndStopTheDialog() {
        returningUser();
        // Steps by 4, so it tries star 0 (a low rating) and star 4 (a high one). Only ratings
        // above index 2 lead to a review.
        for (int star = 0; star < 5; star += 4) {
            OldHomepageActivity activity = HomepageTest.homepage();
            View view = rating(activity);
            ((ViewGroup) view.findViewById(R.id.rating_starslayout)).getChildAt(star).performClick();
            TextView positive = view.findViewById(R.id.rating_positivebutton);
            assertEquals(star > 2 ? "Leave a review" : "Send feedback", positive.getText().toString());
            assertEquals("No", text(view, R.id.rating_negativebutton));
            // Picking any star already stops the dialog from coming back, before either button is
            // pressed.
            assertFalse(new PreferenceHandler(activity).showRating());
            positive.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A high rating opens the store (ACTION_VIEW), and a low one opens mail (ACTION_SEND).
            assertEquals(star > 2 ? Intent.ACTION_VIEW : Intent.ACTION_SEND, next.getAction());
        }
    }

    @Test
    public void reviewWithoutAnAppStoreLeavesTheAppRunning() {
        returningUser();
        OldHomepageActivity activity = HomepageTest.homepage();
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, as on a device without an app store.
        shadowOf(activity.getApplication()).checkActivities(true);
        View view = rating(activity);
        ((ViewGroup) view.findViewById(R.id.rating_starslayout)).getChildAt(4).performClick();
        view.findViewById(R.id.rating_positivebutton).performClick();
        tab(activity, 3);
        activity.findViewById(R.id.options_review).performClick();
        // Both review paths catch the failure and show no toast. Reaching this line shows neither
        // crashed.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void ratingNeverStopsTheDialog() {
        returningUser();
        OldHomepageActivity activity = HomepageTest.homepage();
        rating(activity).findViewById(R.id.rating_negativebutton).performClick();
        // The negative button stores "never_show_rating".
        assertTrue(HomepageTest.prefs().getBoolean("never_show_rating", false));
    }

    @Test
    public void subjectPageShowsItsCardsThatExpandFavouriteAndScroll() {
        // "Mechanics" has two cards, in the order asserted below.
        SubjectActivity activity = start(SubjectActivity.class, new Intent().putExtra("Subject_Title", "Mechanics"));
        assertNotNull(((ImageView) activity.findViewById(R.id.cover_image)).getDrawable());
        LinearLayout cards = activity.findViewById(R.id.card_layout);
        assertEquals(Arrays.asList("Equations of motion (suvat)", "Newton's laws of motion"), Arrays.asList(header(cards.getChildAt(0)), header(cards.getChildAt(1))));

        // Clicking a card toggles its expand layout, which holds more than the two views a
        // collapsed card shows.
        cards.getChildAt(0).performClick();
        LinearLayout expanded = cards.getChildAt(0).findViewById(R.id.card_expandlayout);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertTrue(expanded.getChildCount() > 2);

        cards.getChildAt(1).findViewById(R.id.favoriteicon_switcher).performClick();
        assertTrue(new PreferenceHandler(activity).isFavouriteCard("newtonLaws"));
        // A second press on the same icon undoes the first, in storage as well.
        cards.getChildAt(1).findViewById(R.id.favoriteicon_switcher).performClick();
        assertFalse(new PreferenceHandler(activity).isFavouriteCard("newtonLaws"));

        View toolbar = activity.findViewById(R.id.detail_toolbar);
        // At the top of the page the toolbar colour is 0, fully transparent.
        assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getColor());
        ScrollView sv = activity.findViewById(R.id.cardfragment_scrollview);
        sv.scrollTo(0, 5000);
        // Android tells the tree's scroll listeners when it draws the next frame, which the host skips.
        ReflectionHelpers.callInstanceMethod(sv.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Once scrolled past the cover, the toolbar shows this fully opaque colour.
        assertEquals(0xFF8BC34A, ((ColorDrawable) toolbar.getBackground()).getColor());

        // The floating button opens the same alert as the homepage, under the same tag.
        activity.findViewById(R.id.floatingactionbutton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));
    }

    @Test
    public void searchShowsTheBestCardFirstAndStoresTheQuery() {
        SearchActivity activity = search("uncertainty");
        LinearLayout cards = activity.findViewById(R.id.card_layout);
        assertEquals("Uncertainties", header(cards.getChildAt(0)));
        // A search that finds cards stores its term as a suggestion.
        assertTrue(new PreferenceHandler(activity).getSearchSuggestions().contains("uncertainty"));
        int shown = cards.getChildCount();
        // Searching again for the same term replaces the cards rather than adding to them, so the
        // count stays the same.
        activity.startSearch();
        ShadowLooper.idleMainLooper();
        assertEquals(shown, cards.getChildCount());
    }

    @Test
    public void aSecondSearchStartedBeforeTheFirstEndsKeepsEachQuery() {
        final List<Runnable> queued = new ArrayList<>();
        SearchActivity activity = start(SearchActivity.class, new Intent().putExtra("search_term", "uncertainty"));
        // The method reference makes an Executor that only queues, so neither search runs until
        // the loop below.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity.startSearch();
        ((TextView) activity.findViewById(R.id.search_input)).setText("resistance");
        activity.startSearch();
        // Both tasks run in start order before their results are delivered. The second search's
        // cards end up on top, and both terms are stored.
        for (Runnable search : queued) search.run();
        ShadowLooper.idleMainLooper();
        assertTrue(new PreferenceHandler(activity).getSearchSuggestions().containsAll(Arrays.asList("uncertainty", "resistance")));
        assertTrue(header(((LinearLayout) activity.findViewById(R.id.card_layout)).getChildAt(0)).startsWith("Resistance"));
    }

    @Test
    public void searchWithoutResultsOffersToAsk() {
        SearchActivity activity = search("zzzz");
        // A search with no results stores nothing. With no earlier searches the suggestion list
        // stays null rather than empty.
        assertNull(new PreferenceHandler(activity).getSearchSuggestions());
        // The ask button offers to send the question by mail.
        activity.findViewById(R.id.search_askbutton).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void calculatorSolvesForTheOneEmptyRow() {
        // Two calculators are listed, and clicking the first opens its rows.
        CalculatorActivity activity = start(CalculatorActivity.class, new Intent().putExtra("calculator_data", CALCULATORS));
        ListView list = activity.findViewById(R.id.calculator_listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        TextView response = activity.findViewById(R.id.calculator_responsetext);
        String[] values = {"1", "0", "9.81", "2"};
        // The response text needs exactly one empty row to name the unknown. After "1" and "0" two
        // rows are still empty. After "9.81" only time is empty. After "2" none is, so the user is
        // asked to leave one empty.
        String[] responses = {"Enter known values", "Enter known values", "Find time", "Leave unknown values empty"};
        for (int i = 0; i < 4; i++) {
            valueField(activity, i).setText(values[i]);
            assertEquals(responses[i], response.getText().toString());
        }
        // Clearing row 0 makes final velocity the single unknown.
        valueField(activity, 0).setText("");
        assertEquals("Find final velocity", response.getText().toString());

        // Clicking the response text solves: v = 0 + 9.81 × 2 = 19.62.
        response.performClick();
        ShadowLooper.idleMainLooper();
        LinearLayout solution = activity.findViewById(R.id.calculator_solutionlayout);
        String answer = ((TextView) solution.getChildAt(solution.getChildCount() - 1)).getText().toString();
        assertEquals("Final velocity is 19.62 m s\u22121.", answer);
        assertEquals("Solution for final velocity", response.getText().toString());
    }

    @Test
    public void calculatorKeepsEachRowThroughTheSolutionAndRotation() {
        ActivityController<CalculatorActivity> calculator = calculator(CALCULATORS);
        ((ListView) calculator.get().findViewById(R.id.calculator_listview)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Row 0 stays empty while the others are filled, so the solve gives -2 + 9.81 × 2 = 17.62.
        String[] values = {"", "-2", "9.81", "2"};
        for (int i = 1; i < 4; i++) valueField(calculator.get(), i).setText(values[i]);
        calculator.get().findViewById(R.id.calculator_responsetext).performClick();
        ShadowLooper.idleMainLooper();
        // Back from the solution returns to the input rows rather than closing.
        calculator.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        for (int rotation = 0; rotation < 2; rotation++) {
            // Each pass checks all four rows and then recreates. Row 0 stays empty, since the
            // solved 17.62 is never written into it.
            for (int i = 0; i < 4; i++) assertEquals(values[i], valueField(calculator.get(), i).getText().toString());
            calculator.recreate();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aSingleCalculatorSurvivesRotationAndBackClosesIt() {
        // With one calculator the rows open at once, with no list to pick from.
        ActivityController<CalculatorActivity> calculator = calculator(CALCULATORS[1]);
        valueField(calculator.get(), 1).setText("2");
        calculator.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("2", valueField(calculator.get(), 1).getText().toString());
        calculator.get().onBackPressed();
        // With no list to go back to, back finishes the activity.
        assertTrue(calculator.get().isFinishing());
    }

    @Test
    public void userGuidePagesKeepTheirTextThroughTwoRotations() {
        ActivityController<UserGuideActivity> guide = Robolectric.buildActivity(UserGuideActivity.class).setup();
        ((ViewPager) guide.get().findViewById(R.id.userguide_viewpager)).setCurrentItem(3, false);
        ((ViewPager) guide.get().findViewById(R.id.userguide_viewpager)).setCurrentItem(0, false);
        guide.recreate();
        guide.recreate();
        ViewPager pager = guide.get().findViewById(R.id.userguide_viewpager);
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // After two recreations, the restored page 3 still shows the fourth title from the string
        // array.
        assertEquals(guide.get().getResources().getStringArray(R.array.userguide_titles)[3], lastGuidePageTitle(guide.get()));
    }

    @Test
    public void userGuideGoesThroughFourPagesThenCloses() {
        UserGuideActivity activity = start(UserGuideActivity.class, new Intent());
        ViewPager pager = activity.findViewById(R.id.userguide_viewpager);
        TextView next = activity.findViewById(R.id.userguide_nextbutton);
        assertEquals(4, pager.getAdapter().getCount());
        // The progress bar starts at 90 on the first page.
        assertEquals(90, ((ProgressBar) activity.findViewById(R.id.userguide_progressbar)).getProgress());
        for (int page = 1; page < 4; page++) {
            // Each press of next moves one page, checked after the looper runs the page change.
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the next button's label changes.
        assertEquals("Start exploring", next.getText().toString());
        assertEquals(activity.getResources().getStringArray(R.array.userguide_titles)[3], lastGuidePageTitle(activity));
        // Next on the last page finishes the guide.
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popUpShowsWhatsNew() {
        PopUpActivity activity = start(PopUpActivity.class, new Intent().putExtra("fragment_type", "whats_new"));
        // The what's-new page is a ViewPagerListFragment, so its title is found in the window's
        // view tree.
        assertEquals(activity.getString(R.string.whatsnew_title), text(activity.getWindow().getDecorView(), R.id.viewpagerlist_title));
    }

    @Test
    public void popUpRearrangesFavouritesForTheFavesTab() {
        returningUser();
        PreferenceHandler preferences = new PreferenceHandler(RuntimeEnvironment.getApplication());
        for (String card : new String[]{"kinematicsEqns", "errorEqns", "newtonLaws"})
            preferences.addFavouriteCardSuccess(card);
        ActivityController<OldHomepageActivity> homepage = HomepageTest.start();
        // Pausing the homepage here matches the pop-up covering it. Its resume below must show the
        // new order.
        homepage.pause();

        PopUpActivity activity = start(PopUpActivity.class, new Intent().putExtra("fragment_type", "rearrange_favourites"));
        LinearLayout list = activity.findViewById(R.id.rearrange_list);
        assertEquals("Newton's laws of motion", text(list.getChildAt(2), R.id.rearrange_header));
        // Starting from kinematicsEqns, errorEqns, newtonLaws, up on row 2 gives kinematics,
        // newton, error. Up on row 1 then gives newton, kinematics, error. Removing row 2 leaves
        // newton, kinematics.
        list.getChildAt(2).findViewById(R.id.rearrange_upbutton).performClick();
        list.getChildAt(1).findViewById(R.id.rearrange_upbutton).performClick();
        list.getChildAt(2).findViewById(R.id.rearrange_removebutton).performClick();
        assertEquals(2, list.getChildCount());
        // updateFavouriteCards() reloads from storage, so this checks what the pop-up committed.
        assertEquals(Arrays.asList("newtonLaws", "kinematicsEqns"), preferences.updateFavouriteCards().getFavouriteCardNameList());

        homepage.resume();
        // The favourites tab shows the order stored by the pop-up once the homepage resumes.
        Fragment faves = tab(homepage.get(), 0);
        LinearLayout cards = faves.getView().findViewById(R.id.favouritecards_layout);
        assertEquals(Arrays.asList("Newton's laws of motion", "Equations of motion (suvat)"), Arrays.asList(header(cards.getChildAt(0)), header(cards.getChildAt(1))));
    }

    @Test
    public void popUpMessageRefusesAnEmptyMessageAndSendsText() {
        PopUpActivity activity = start(PopUpActivity.class, new Intent().putExtra("fragment_type", "message_us"));
        View send = activity.findViewById(R.id.message_sendbutton);
        send.performClick();
        // An empty message only shows a toast, and no intent is started.
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.message_field)).setText("Add optics");
        send.performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Add optics", email.getStringExtra(Intent.EXTRA_TEXT));
        // Sending stores a feedback time and closes the pop-up.
        assertTrue(new PreferenceHandler(activity).getLastFeedbackTime() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popUpUnlockShowsTheAlertInside() {
        PopUpActivity activity = start(PopUpActivity.class, new Intent().putExtra("fragment_type", "unlock"));
        // Inside the pop-up the alert is not a dialog, so its buttons are found in the activity's
        // own views.
        activity.findViewById(R.id.alert_getbutton).performClick();
        assertEquals("market://details?id=xyz.oblafen.phywiz.calc", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.alert_dismissbutton).performClick();
        assertTrue(HomepageTest.prefs().getBoolean(PreferenceHandler.Pref.DISMISSED_PHYWIZ_ALERT, false));
        // With no dialog to dismiss, the dismiss button closes the pop-up and still stores the
        // dismissal.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackingRecordsHitsUntilToggledOff() {
        search("force");
        // Tracking starts on with fresh preferences, and a search logs more than one hit.
        assertTrue(ShadowLog.getLogsForTag("TrackerHandler").size() > 1);
        // This search term switches tracking off. The log is then cleared so only later hits would
        // count.
        search("test toggletracking");
        ShadowLog.clear();
        search("force");
        assertTrue(ShadowLog.getLogsForTag("TrackerHandler").isEmpty());
    }
}
