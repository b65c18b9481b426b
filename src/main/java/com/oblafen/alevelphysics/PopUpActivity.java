/*
 * Shows one of four contents in a single container, picked by the intent's "fragment_type" extra.
 * Two of them are fragments added to the container, and two are layouts inflated straight into it.
 * The rearrange view reads the favourite card names through PreferenceHandler and turns them into
 * headers with CardHandler. It rebuilds all its rows after every move or removal. The message
 * view's send button reaches onButtonClick, which hands the text to a mail app, records the time
 * and leaves the screen through onBackPressed.
 */
package com.oblafen.alevelphysics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.alevelphysics.fragments.AlertFragment;
import com.oblafen.alevelphysics.fragments.ViewPagerListFragment;
import com.oblafen.alevelphysics.handlers.CardHandler;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;
import com.oblafen.alevelphysics.handlers.UserFeedbackHandler;

import java.util.ArrayList;

/**
 * One container whose content the extra "fragment_type" picks: "whats_new",
 * "rearrange_favourites", "message_us" or "unlock".
 */
public class PopUpActivity extends ParentActivity {

    /**
     * Created in onCreate before the switch, so every branch and button handler can use it.
     */
    private PreferenceHandler preferenceHandler;
    /**
     * Only set in the "rearrange_favourites" branch, and stays null otherwise. showFavourites runs
     * only from that branch and from its own row listeners.
     */
    private CardHandler cardHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        preferenceHandler = new PreferenceHandler(this);
        ViewGroup container = findViewById(R.id.popup_container);

        Fragment fragment = null;
        // The intent must carry this extra, because switching on a null String throws
        // NullPointerException. An unknown value matches no case and leaves the container empty.
        switch (getIntent().getStringExtra("fragment_type")) {
            case "whats_new":
                fragment = ViewPagerListFragment.newInstance(getString(R.string.whatsnew_title), getString(R.string.whatsnew_description), R.drawable.page_whatsnew, false);
                break;
            case "rearrange_favourites":
                // Passing the container as root attaches the inflated rows layout to it at once,
                // so rearrange_list can be found right after.
                getLayoutInflater().inflate(R.layout.popup_rearrange, container);
                cardHandler = new CardHandler(this, "Rearrange Favourites");
                // Must come after the inflate and the CardHandler, since it looks up
                // rearrange_list and uses cardHandler.
                showFavourites();
                break;
            case "message_us":
                getLayoutInflater().inflate(R.layout.popup_message, container);
                break;
            case "unlock":
                fragment = new AlertFragment();
                break;
        }
        // The fragment manager restores an added fragment when the activity is recreated.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.popup_container, fragment).commit();
        }
    }

    /**
     * Lists the favourite cards' headers in their stored order. Each change is committed at once,
     * and the list is rebuilt from it.
     */
    private void showFavourites() {
        LinearLayout list = findViewById(R.id.rearrange_list);
        // Each rebuild starts empty, otherwise rows from the last pass would stay above the new
        // ones.
        list.removeAllViews();
        ArrayList<String> headers = cardHandler.getCardHeaderList(preferenceHandler.getFavouriteCardNameList());

        for (int i = 0; i < headers.size(); i++) {
            // The listeners capture the position the row had when it was built. This stays right
            // only because every change rebuilds all rows.
            final int index = i;
            View row = getLayoutInflater().inflate(R.layout.popup_rearrange_row, list, false);
            ((TextView) row.findViewById(R.id.rearrange_header)).setText(headers.get(i));

            View upButton = row.findViewById(R.id.rearrange_upbutton);
            // INVISIBLE rather than GONE keeps the button's space on the top row.
            upButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the card up one place. With kinematicsEqns, errorEqns, newtonLaws
                    // stored, pressing up on row 2 gives kinematicsEqns, newtonLaws, errorEqns.
                    preferenceHandler.rearrangeFavouriteCardsInPreferences(index, index - 1);
                    // Written out before the rebuild, which reads the stored list again, so the
                    // homepage sees the new order when it resumes.
                    preferenceHandler.commitFavouriteCardList();
                    showFavourites();
                }
            });

            row.findViewById(R.id.rearrange_removebutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the last row leaves an empty list and no rows.
                    preferenceHandler.removeFavouriteCardInPreferences(index);
                    preferenceHandler.commitFavouriteCardList();
                    showFavourites();
                }
            });
            list.addView(row);
        }
    }

    /**
     * Only the send button is handled; any other id falls through and nothing happens.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.message_sendbutton:
                String message = ((EditText) findViewById(R.id.message_field)).getText().toString();
                // Text of only spaces is not empty and is sent.
                if (message.isEmpty()) {
                    UserFeedbackHandler.showToast(this, "Write a message first");
                    break;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // EXTRA_EMAIL expects an array of addresses, not a single String.
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@notes.example"});
                send.putExtra(Intent.EXTRA_SUBJECT, "PhyWiz Notes Feedback");
                send.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(send);
                // Recorded once the mail app is started, whether or not the user then sends the
                // mail.
                preferenceHandler.setLastFeedbackTime();
                onBackPressed();
                break;
        }
    }

    /**
     * No enter animation, and this screen fades out.
     */
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition affects the transition begun just before it, so it has to
        // follow the finish that super.onBackPressed() starts.
        overridePendingTransition(R.anim.nullanim, R.anim.fade_out);
    }
}
