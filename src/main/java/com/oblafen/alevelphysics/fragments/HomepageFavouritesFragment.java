/*
 * Shows the user's favourite cards as rows in a scrolling column. When there are none, it shows a
 * placeholder whose button adds three preset favourites and then calls refreshCards to replace the
 * placeholder with real rows. favouriteCardsLayout is shared by onCreateView and refreshCards, and
 * refreshCards does nothing until onCreateView has set it. Scroll positions go to the hosting
 * OldHomepageActivity, and the rows shown at creation fade and slide in.
 */
package com.oblafen.alevelphysics.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblafen.alevelphysics.OldHomepageActivity;
import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.handlers.CardHandler;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;

import java.util.List;

public class HomepageFavouritesFragment extends Fragment{

    /**
     * The column that refreshCards empties and fills again. It is null until onCreateView runs.
     */
    private LinearLayout favouriteCardsLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //set layout
        View rootView = inflater.inflate(R.layout.fragment_favoritecards, container, false);

        //get relevant views
        favouriteCardsLayout = rootView.findViewById(R.id.favouritecards_layout);

        //create basic vars
        final OldHomepageActivity activity = (OldHomepageActivity) getActivity();

        //get favourite cards
        CardHandler handler = new CardHandler(this, "Favourite Cards Page", favouriteCardsLayout);
        // The handler is given this fragment and the target layout as well as a page name.
        List<View> viewList = handler.getFavouriteCardsRowViews();

        //if there are no cards, show "no-card" view
        if (viewList.size() != 0)
        {
            for (View view : viewList)
                favouriteCardsLayout.addView(view);
        }
        else
        {
            //add "no-cards" view to favouritecards
            View noCardsView = inflater.inflate(R.layout.fragment_favouritecards_nocards, container, false);
            // The placeholder is inflated with container only for its layout params (attachToRoot
            // false), then added to the card column instead.
            favouriteCardsLayout.addView(noCardsView);

            //set onclicklistener on button
            noCardsView.findViewById(R.id.favouritecards_getstartedbutton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three card keys are saved through PreferenceHandler before
                            // refreshCards reloads, so the reload already sees them.
                            final PreferenceHandler prefs = new PreferenceHandler(activity);
                            prefs.addFavouriteCardSuccess("kinematicsEqns");
                            prefs.addFavouriteCardSuccess("errorEqns");
                            prefs.addFavouriteCardSuccess("newtonLaws");
                            refreshCards();
                        }
                    }
            );
        }

        //scrollview listener
        NestedScrollView scrollView = rootView.findViewById(R.id.favouritecards_scrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                //let the activity get the scroll position
                activity.onScroll(scrollY);
            }
        });

        //fade in each child
        for (int i = 0; i < favouriteCardsLayout.getChildCount(); i++) {
            View child = favouriteCardsLayout.getChildAt(i);
            child.setAlpha(0f);

            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(child,
                    "translationY", 64*activity.DP_1, 0f);
            slideAnimator.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(child, "alpha", 0f, 1f),
                    slideAnimator
            );
            int cappedIndex;
            // Same cap as the data page: index 8 and above all get 540 ms.
            cappedIndex = (i > 8) ? 8 : i;
            set.setDuration(300 + cappedIndex*30);

            // The stagger here is 60 ms per row, so row 3 starts after 180 ms.
            set.setStartDelay(i*60);
            set.start();
        }

        return rootView;
    }

    /**
     * Refresh Fav Cards Layout
     * 1. Reload cards into handler
     * 2. remove all views from layout
     * 3. readd fav views
     */
    public void refreshCards()
    {
        // Guards against calls made before onCreateView has set the layout.
        if (favouriteCardsLayout != null)
        {
            CardHandler handler = new CardHandler(this, "Favourite Cards Page", favouriteCardsLayout);
            // The new rows are built before the old ones are removed.
            List<View> viewList = handler.getFavouriteCardsRowViews();

            // Clearing first removes the placeholder or the old rows, so nothing is shown twice.
            // Rows added by a refresh are not animated.
            favouriteCardsLayout.removeAllViews();

            if (viewList.size() != 0)
            {
                for (View view : viewList)
                    favouriteCardsLayout.addView(view);
            }
            else
            {
                //add "no-cards" view to favouritecards
                View noCardsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_favouritecards_nocards, favouriteCardsLayout, false);
                favouriteCardsLayout.addView(noCardsView);

                //set onclicklistener on button
                noCardsView.findViewById(R.id.favouritecards_getstartedbutton).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity is looked up at click time rather than captured
                                // when the view is built.
                                final PreferenceHandler prefs = new PreferenceHandler(getActivity());
                                prefs.addFavouriteCardSuccess("kinematicsEqns");
                                prefs.addFavouriteCardSuccess("errorEqns");
                                prefs.addFavouriteCardSuccess("newtonLaws");
                                refreshCards();
                            }
                        }
                );
            }
        }
    }
}
