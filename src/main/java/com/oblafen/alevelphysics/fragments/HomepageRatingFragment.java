/*
 * A title-less dialog asks the user to rate the app with five stars and then offers a follow-up
 * action. Tapping a star fills the stars up to it, disables all the stars, reports the rating,
 * sets the never-show flag and relabels both buttons. The shared button listener then picks its
 * action from the button's label. Every button press ends with dismiss.
 */
package com.oblafen.alevelphysics.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;
import com.oblafen.alevelphysics.handlers.TrackerHandler;
import com.oblafen.alevelphysics.handlers.UserFeedbackHandler;

import java.util.ArrayList;
import java.util.List;

public class HomepageRatingFragment extends DialogFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The window feature has to be requested before the dialog's content is added, so this
        // comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_homepage_rating, container, false);

        final LinearLayout starsLayout = rootView.findViewById(R.id.rating_starslayout);
        final TextView message = rootView.findViewById(R.id.rating_message);
        final TextView positiveButton = rootView.findViewById(R.id.rating_positivebutton);
        final TextView negativeButton = rootView.findViewById(R.id.rating_negativebutton);

        // One tracker is shared by the button listener and the star listeners.
        final TrackerHandler trackerHandler = new TrackerHandler(getActivity(), "Rating Popup");

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The action is chosen by the button's current label, lowercased; renaming a label
                // set below means updating these cases too. Any other label only dismisses.
                switch (((TextView) v).getText().toString().toLowerCase())
                {
                    case "leave a review":
                        trackerHandler.send("Optimization", "");
                        try {
                            // The market URI opens this package's store listing. If no app can
                            // handle it, the exception skips the thank-you toast, and the dialog
                            // is still dismissed below.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                            new UserFeedbackHandler(getActivity()).showToast("Thank you!");
                        } catch (ActivityNotFoundException e) {
                            // no app store on this device
                        }
                        break;
                    case "send feedback":
                        // Opens a chooser-free plain-text send with a preset recipient and
                        // subject.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, "PhyWiz Notes Feedback");
                        startActivity(i);
                        break;
                    case "no":
                    // Both labels record that the prompt should not appear again.
                    case "never":
                        new PreferenceHandler(getActivity()).neverShowRating(true);
                        break;
                }
                dismiss();
            }
        };




        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        final List<ImageView> stars = new ArrayList<>();
        // Stars are created only when the layout starts empty, so five star views are added once
        // and the stars list mirrors them in order.
        if (starsLayout.getChildCount() < 1) {
            for (int i = 0; i < 5; i++) {
                ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_homepage_rating_star, starsLayout, false);
                starsLayout.addView(imageView);

                View.OnClickListener ratingOnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The star's index is the 0-based rating. Tapping the third star gives 2,
                        // and "2" is what the tracker receives.
                        int rating = stars.indexOf(v);
                        trackerHandler.send("Optimization", "Rating", "" + rating);
                        for (int i = 0; i < 5; i++) {
                            // Stars up to and including the tapped one are filled; for rating 2
                            // that is stars 0, 1 and 2. The listener is cleared on all five, so
                            // the rating cannot change afterwards.
                            if (i <= rating)
                                stars.get(i).setImageResource(R.drawable.icon_card_favourited);
                            stars.get(i).setOnClickListener(null);
                        }
                        negativeButton.setText("No");
                        positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_500));
                        // Index 3 or 4 (the fourth or fifth star) leads to the review offer; the
                        // first three stars lead to the feedback offer. Lowercased, these labels
                        // must equal the switch cases above.
                        if (rating > 2) {
                            positiveButton.setText("Leave a review");
                            message.setText("Thank you! Would you like to review us on Google Play?");
                        } else {
                            positiveButton.setText("Send feedback");
                            message.setText("Thank you! Would you like to send us your feedback?");
                        }

                        // Rating alone is enough to stop future prompts, whichever button is
                        // pressed next.
                        new PreferenceHandler(getActivity()).neverShowRating(true);
                    }
                };
                imageView.setOnClickListener(ratingOnClick);
                stars.add(imageView);
            }
        }

        return rootView;

    }
}
