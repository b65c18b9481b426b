/*
 * Builds a scrolling page with a "Data" section and a "Formulae" section, each a header followed
 * by the rows that CardHandler returns for that name, and then fades and slides every row into
 * view in a staggered order. Vertical scroll positions go to the hosting OldHomepageActivity
 * through onScroll. The host must be an OldHomepageActivity, because getActivity is cast to it and
 * its PRIMARY_COLOR colours the headers.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.alevelphysics.OldHomepageActivity;
import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.handlers.CardHandler;

public class HomepageDataFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FrameLayout rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_homepage_data, container, false);

        final OldHomepageActivity activity = (OldHomepageActivity) getActivity();
        // The dimension is cast to int, which drops any fraction (for example 2.625 px becomes 2).
        // It is the unit for the margins and the slide distance below.
        final int DP_1 = (int) activity.getResources().getDimension(R.dimen.dp);
        final LinearLayout linearLayout = rootLayout.findViewById(R.id.dataformulae_cardlayout);

        CardHandler cardHandler = new CardHandler(activity, "Data & Formulae");
        LinearLayout.LayoutParams headerParams;

        //------------------- Data toplevel category -------------------
        headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first header gets only a small left inset. The second header below gets 4 units left
        // and 24 units top, which separates it from the data rows above it.
        headerParams.setMargins(DP_1,0,0,0);
        // The result is cast to TextView, so contentStringToView must return a TextView for this
        // string or the cast throws.
        TextView textView = (TextView) cardHandler.contentStringToView("sub Data");
        textView.setTextColor(activity.PRIMARY_COLOR);
        textView.setLayoutParams(headerParams);
        linearLayout.addView(textView);

        //retrieve data & add to the linearlayout
        for (View aView : cardHandler.getDatapageList("Data"))
            linearLayout.addView(aView);

        // ------------------- Formulae toplevel category -------------------
        textView = (TextView) cardHandler.contentStringToView("sub Formulae");
        textView.setTextColor(activity.PRIMARY_COLOR);
        headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(DP_1*4,DP_1*24,0,0);
        textView.setLayoutParams(headerParams);
        linearLayout.addView(textView);

        //retrieve data & add to the linearlayout
        for (View aView : cardHandler.getDatapageList("Formulae"))
            linearLayout.addView(aView);


        //scrollview listener
        NestedScrollView scrollView = rootLayout.findViewById(R.id.dataformulae_scrollview);
        // Only the new scrollY is passed on; the horizontal and old positions are ignored.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                //let the activity get the scroll position
                activity.onScroll(scrollY);
            }
        });


        //fade in each child
        for (int i = 0; i < linearLayout.getChildCount(); i++) {

            View child = linearLayout.getChildAt(i);
            // The alpha is set to zero at once so the row stays hidden during its start delay
            // instead of showing at full opacity.
            child.setAlpha(0f);

            // Each row starts 64 units below its place and eases up to zero offset.
            ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(child, "translationY", 64*DP_1, 0f);
            slideAnimator.setInterpolator(new LinearOutSlowInInterpolator());

            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(child, "alpha", 0f, 1f),
                    slideAnimator
            );
            int cappedIndex;
            // Duration grows by 30 ms per index but stops at index 8. For example, i=0 gives 300
            // ms, i=3 gives 390 ms, and i=12 is capped to 8, giving 540 ms.
            cappedIndex = (i > 8) ? 8 : i;
            set.setDuration(300 + cappedIndex*30);

            // The delay is not capped, so i=12 waits 360 ms before it starts.
            set.setStartDelay(i*30);
            set.start();
        }

        return rootLayout;
    }


}
