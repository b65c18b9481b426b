/*
 * Runs a text search over the notes and shows the matching cards in a scrolling layout. onCreate
 * wires the return key, the suggestion drop-down and the search button so that each one calls
 * startSearch, and startSearch runs a new SearchTask. The task's onPreExecute reads the field on
 * the UI thread into the shared userQuery and its own query. doInBackground asks SearchHandler for
 * the cards, and onPostExecute swaps the cards in, stores the query as a suggestion and hides the
 * spinner after a delay. The search_term and start_search intent extras can pre-fill a fresh
 * screen and start its search.
 */
package com.oblafen.alevelphysics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.alevelphysics.handlers.CardHandler;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;
import com.oblafen.alevelphysics.handlers.SearchHandler;
import com.oblafen.alevelphysics.handlers.TrackerHandler;
import com.oblafen.alevelphysics.handlers.UserFeedbackHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SearchActivity extends AppCompatActivity {

    private LinearLayout card_layout;
    private ScrollView sv;
    /**
     * True until the first search runs. While it is true, tapping the background closes the
     * screen, and the first SearchTask uses it to play the background transition once.
     */
    private boolean firstSearch = true;
    private TrackerHandler trackerHandler;
    private UserFeedbackHandler userFeedbackHandler;
    private RelativeLayout main_bg;
    /**
     * Last query a search accepted. It starts as a single space, so any real typed text differs
     * from it on the first search. It is written under Search_Term in onSaveInstanceState.
     */
    private String userQuery;
    private AutoCompleteTextView searchField;
    private InputMethodManager imm;
    private PreferenceHandler preferenceHandler;
    private SearchHandler searchHandler;
    /**
     * Carries the delayed spinner hide posted by onPostExecute, so a new search can cancel it
     * before showing its own spinner.
     */
    private final Handler spinnerHandler = new Handler();


    @SuppressLint({"InflateParams", "NewApi"})
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        trackerHandler = new TrackerHandler(this, "Searchpage");
        trackerHandler.sendScreen();

        preferenceHandler = new PreferenceHandler(this);
        userFeedbackHandler = new UserFeedbackHandler(this);
        searchHandler = new SearchHandler(this);

        View toolbar = findViewById(R.id.main_toolbar);
        card_layout = findViewById(R.id.card_layout);
        main_bg = findViewById(R.id.main_bg);
        sv = findViewById(R.id.dataformulae_scrollview);

        userQuery = " ";
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // Lollipop and later use toolbar elevation; older versions show a separate drop-shadow
        // view instead.
        if(UserFeedbackHandler.AFTER_LOLLIPOP){
            toolbar.setElevation(4);
        }else{
            findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
        }

        //dismisses search box on click background
        main_bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(firstSearch) onBackPressed();
            }
        });

        //return key works as search pressed
        searchField = findViewById(R.id.search_input);
        searchField.requestFocus();
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to key-down, so one Enter press starts one search. Returning false
                // leaves the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    startSearch();
                }
                return false;
            }
        });

        //sets adapter for suggestions
        ArrayList<String> searchSuggestions = preferenceHandler.getSearchSuggestions();
        // Stored suggestions can come back null; an empty list lets the bundled extra suggestions
        // still be added.
        if(searchSuggestions == null){
            searchSuggestions = new ArrayList<>();
        }
        Collections.addAll(searchSuggestions, getResources().getStringArray(R.array.search_additionalsuggestions));
        // Passing through a HashSet drops duplicates, such as a saved query that is also in the
        // resource array. The list then takes the set's order, not the order of its sources.
        Set<String> hs = new HashSet<>();
        hs.addAll(searchSuggestions);
        searchSuggestions.clear();
        searchSuggestions.addAll(hs);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.activity_search_suggestiontext, R.id.search_suggestiontext, searchSuggestions);
        searchField.setAdapter(adapter);
        searchField.setDropDownVerticalOffset(0);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion text is read from the second child of the row's FrameLayout. A
                // row of any other shape is ignored and starts no search.
                if(view instanceof FrameLayout){
                    FrameLayout frameLayout = (FrameLayout)view;
                    if(frameLayout.getChildAt(1) instanceof TextView){
                        TextView suggestionTextView = (TextView)frameLayout.getChildAt(1);
                        String suggestion = suggestionTextView.getText().toString();
                        searchField.setText(suggestion);
                        searchField.setSelection(suggestion.length());
                        startSearch();
                    }
                }
            }
        });

        ImageView searchButton = findViewById(R.id.search_searchbutton);
        searchButton.setColorFilter(ContextCompat.getColor(this, R.color.black_540), PorterDuff.Mode.MULTIPLY);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userFeedbackHandler.vibrate();
                startSearch();
            }
        });
        searchButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                userFeedbackHandler.vibrate();

                Toast.makeText(getApplicationContext(), "Search", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // search_term pre-fills the field with the cursor at its end. start_search then runs that
        // text at once, after all listeners and the adapter are in place.
        String searchTerm = getIntent().getStringExtra("search_term");
        if(searchTerm != null) {
            searchField.setText(searchTerm);
            searchField.setSelection(searchTerm.length());
        }
        if(getIntent().getBooleanExtra("start_search", false)){
            startSearch();
        }
    }

    /**
     * Handles clicks from views that name this method. The ask button starts an ACTION_SEND
     * plain-text intent with a fixed recipient and subject, and the back button closes the screen.
     */
    public void onButtonClick(View v){
        switch(v.getId()){
            case R.id.search_askbutton:
                final Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@notes.example"});
                send.putExtra(Intent.EXTRA_SUBJECT, "PhyWiz Notes Feedback");
                startActivity(send);
                break;
            case R.id.search_backbutton:
                onBackPressed();
                break;
        }
    }

    /**
     * Rows are appended. onPostExecute clears the old cards first.
     */
    public void addCardsToCardsLayout(String[] cards){
        // Builds one row view per entry of cards through a new CardHandler, tagged with the same
        // screen name the tracker uses.
        CardHandler cardHandler = new CardHandler(this, "Searchpage");
        for(View view : cardHandler.getCardRowViews(cards)){
            card_layout.addView(view);
        }
    }

    /**
     * Closes the suggestion list so it does not cover the results. A new task is made on each call
     * because an AsyncTask instance runs only once, and doInBackground never reads the "Search"
     * argument.
     */
    public void startSearch(){
        searchField.dismissDropDown();
        SearchTask searchTask = new SearchTask();
        searchTask.execute("Search");
    }

    /**
     * Reads the field on the UI thread, runs the search on a background thread, then updates the
     * cards and the spinner back on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, Integer,String[]>{

        View progressBar;
        View searchButton;
        String query; //this task's own query, kept when another search starts before it ends

        @Override
        protected void onPreExecute() {
            // Plays the background TransitionDrawable once over 150 ms and ends the tap-to-dismiss
            // behaviour of the background.
            if(firstSearch){
                ((TransitionDrawable) main_bg.getBackground()).startTransition(150);
                firstSearch = false;
            }

            //hide keyboard
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

            if(userQuery == null) return;

            // A new search scrolls up and shows the spinner only when the text is non-empty and
            // differs from the last query. Otherwise userQuery keeps its previous value, which
            // doInBackground then uses.
            if(!(userQuery.equals(searchField.getText().toString())) && searchField.getText().toString().length() >= 1) {
                sv.scrollTo(0, 0);
                card_layout.removeAllViews(); //Clear old search
                // Example: the field holds "momentum" after a search for "force". The text differs
                // and is not empty, so the view scrolls up, the old cards are cleared and
                // userQuery becomes "momentum".
                userQuery = searchField.getText().toString();
                // Each task starts with these views null, so they are looked up on the task's
                // first use.
                if(progressBar == null || searchButton == null) {
                    progressBar = findViewById(R.id.search_progressbar);
                    searchButton = findViewById(R.id.search_searchbutton);
                }
                spinnerHandler.removeCallbacksAndMessages(null); //an earlier search's delayed hide must not end this spinner
                progressBar.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
            // This is set even when the condition above failed. An empty field after a search for
            // "force" therefore searches "force" again.
            query = userQuery;
        }

        @Override
        protected String[] doInBackground(String... params) {
            // The query is lower-cased only for SearchHandler. This runs off the UI thread, so it
            // touches no views.
            return searchHandler.getSearchResults(query.toLowerCase());
        }

        @Override
        protected void onPostExecute(String[] cards) {

            // Only a query that found cards is stored as a suggestion. Its cards replace any shown,
            // so a repeated search does not add them twice. The no-results view is added only to
            // an empty layout, so it never sits under earlier results.
            if(cards.length > 0){
                card_layout.removeAllViews();
                addCardsToCardsLayout(cards); //adds new search
                preferenceHandler.putSearchSuggestion(query);
            }else if(card_layout.getChildCount()<1){
                final View view = getLayoutInflater().inflate(R.layout.activity_search_noresults,null);
                card_layout.addView(view);
                // A "No Results" event is logged in addition to the "Search" event below.
                trackerHandler.send("Search", "No Results", query);
            }
            trackerHandler.send("Search", "Search", query); //Log that search was carried out

            // A query of the form "test <command>" also runs a maintenance action, and the command
            // is the text after the five-character prefix. For example, "test rating" gives
            // "rating". query itself is not lower-cased, so both the prefix and the command must
            // be typed in lower case.
            if(query.startsWith("test ")){
                switch(query.substring(5)){
                    case "clearpreferences":
                        preferenceHandler.clearPreferences();
                        userFeedbackHandler.showToast("Preferences cleared");
                        break;
                    case "toggletracking":
                        preferenceHandler.toggleTracking();
                        userFeedbackHandler.showToast("Tracking "+preferenceHandler.trackingOn());
                        break;
                    case "rating":
                        // Resets the stored rating time to 1 and clears the never-show flag.
                        preferenceHandler.getSharedPreferences().edit().putLong("last_rating_time", 1L).apply();
                        preferenceHandler.neverShowRating(false);
                        userFeedbackHandler.showToast("Rating preferences reset");
                        break;
                    case "userguide":
                        startActivity(new Intent(SearchActivity.this, UserGuideActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
                        break;
                    case "whatsnew":
                        Intent whatsNewIntent = new Intent(SearchActivity.this, PopUpActivity.class);
                        whatsNewIntent.putExtra("fragment_type", "whats_new");
                        startActivity(whatsNewIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
                        break;
                }
            }

            if(progressBar == null || searchButton == null) {
                progressBar = findViewById(R.id.search_progressbar);
                searchButton = findViewById(R.id.search_searchbutton);
            }
            // Hides the spinner and shows the button one second after the results arrive, unless a
            // newer search clears the handler first.
            spinnerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }, 1000);

            // With the hide_search_bar extra, the keyboard is hidden again once results are shown.
            if(getIntent().getBooleanExtra("hide_search_bar", false))
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0); //Re-hide keyboard
        }

    }

    public void onSaveInstanceState(@NonNull Bundle savedState) {
        super.onSaveInstanceState(savedState);
        savedState.putString("Search_Term", userQuery);
    }

    /**
     * Closes with no enter animation and a fade-out. The background tap also closes through here.
     */
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.nullanim, R.anim.fade_out);
    }
}
