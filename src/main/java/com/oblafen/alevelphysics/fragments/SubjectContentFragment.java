/*
 * Builds a subject's detail screen: a title, a cover image picked by the subject's first word, a
 * screen-sized cover area and a column of card rows from CardHandler. The title survives
 * recreation through the saved-instance bundle. One scroll listener drives every scroll effect,
 * hiding and lifting the activity's floating button, fading and shifting the cover, and shrinking
 * and sliding the title. The listener is run once after layout so the first frame matches the
 * current scroll position.
 */
package com.oblafen.alevelphysics.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.SubjectActivity;
import com.oblafen.alevelphysics.handlers.CardHandler;
import com.oblafen.alevelphysics.interpolators.ErrorFunction;

/**
 * A simple {@link Fragment} subclass.
 */
public class SubjectContentFragment extends Fragment {

    /**
     * Set by newInstance, or read back from the saved bundle when the fragment is recreated
     * through the empty constructor.
     */
    private String subjectTitle;

    public SubjectContentFragment() {}

    public static SubjectContentFragment newInstance(String subjectTitle) {
        SubjectContentFragment subjectContentFragment = new SubjectContentFragment();
        subjectContentFragment.subjectTitle = subjectTitle;
        return subjectContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_subjectcontent, container, false);

        // A title already set by newInstance wins; the bundle is used only when the field is still
        // null.
        if (savedInstanceState != null)
            if (subjectTitle == null)
                subjectTitle = savedInstanceState.getString("Subject_Title");

        // subjectTitle must be non-null here, since getFirstWord dereferences it.
        String firstWord = getFirstWord(subjectTitle); //Get the first word of the subject (used for drawable IDs and cards)
        final SubjectActivity currentActivity = (SubjectActivity)getActivity();

        final TextView titleTextView = view.findViewById(R.id.title_textview);
        titleTextView.setText(subjectTitle);
        if (titleTextView.getLineCount() > 1) {
            //Use a smaller text size for multi-line titles
            titleTextView.setTextSize(24.0f);
        }
        titleTextView.post(new Runnable() {
            @Override
            public void run() {
                //The line count and height are only known once the TextView has been laid out
                if (titleTextView.getLineCount() > 1) {
                    titleTextView.setTextSize(24.0f);
                }

                titleTextView.setPivotX(0.0f);
                titleTextView.setPivotY(titleTextView.getHeight()/2);
            }
        });

        final ImageView coverImage = view.findViewById(R.id.cover_image);
        // The drawable is looked up by name, so "Nuclear Physics" needs a drawable named
        // cover_nuclear; a missing name yields resource id 0.
        coverImage.setImageResource(currentActivity.getResources().getIdentifier("cover_" + firstWord.toLowerCase(), "drawable", getActivity().getPackageName()));

        RelativeLayout coverLayout = view.findViewById(R.id.cover_layout);
        Point realSize = new Point();
        currentActivity.getWindowManager().getDefaultDisplay().getSize(realSize);
        // Portrait 1080x1920: 1080*2/3 = 720, then 24dp is taken off (72px at density 3), giving
        // 648. Landscape 1920x1080: 1920*2/9 = 426 after integer division, with no 24dp cut.
        int coverHeight = realSize.x * 2 / 3; //The cover should be a 3:2 ratio - width:height
        if (realSize.x > realSize.y) //Landscape
            coverHeight = realSize.x * 2 / 9;
        else if (coverHeight > (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, currentActivity.getResources().getDisplayMetrics()))
            coverHeight -= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, currentActivity.getResources().getDisplayMetrics());
        // Width is the full display width, so the cover spans the screen regardless of the
        // parent's padding.
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(realSize.x, coverHeight));

        final FloatingActionButton floatingActionButton = currentActivity.findViewById(R.id.floatingactionbutton);
        ((FrameLayout.LayoutParams)floatingActionButton.getLayoutParams()).topMargin = coverHeight - (40 * currentActivity.DP_1); //40dp extra margin from the top
        floatingActionButton.show();

        LinearLayout cardLayout = view.findViewById(R.id.card_layout);
        // Rows are appended in the order CardHandler returns them, below the cover inside the
        // scroll content.
        for (View cardView : new CardHandler(currentActivity, firstWord).getCardRowViews())
            cardLayout.addView(cardView);

        //Make the cardview scroll above the cover
        final ScrollView scrollView = view.findViewById(R.id.cardfragment_scrollview);
        final ImageView coverTopImage = view.findViewById(R.id.cover_top);
        final ImageView coverBottomImage = view.findViewById(R.id.cover_bottom);
        // Scroll distance over which the fade and shrink run; it stops 56dp short of the cover
        // height.
        final int maxScrollingHeight = coverHeight - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, currentActivity.getResources().getDisplayMetrics());
        final float changeInMarginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, currentActivity.getResources().getDisplayMetrics());
        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener= new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Runs on every scroll change, and once directly from the post below.
                int scrollY = scrollView.getScrollY(); //The top of the visible window
                if (scrollY < 0) scrollY = 0; //Account for over scrolling
                if (scrollY == 0)
                    floatingActionButton.show();
                else
                    floatingActionButton.hide();
                // Moves the button up by the scrolled distance so it travels with the content.
                floatingActionButton.setTranslationY(scrollY * -1.0f);
                // Below the threshold every effect is interpolated. For a max of 480 and scrollY
                // 240, alpha is 255 - 240*255/480 = 128.
                if (scrollY < maxScrollingHeight) {
                    currentActivity.setOpaqueToolbar(false);
                    double sRatio = ErrorFunction.ratioToSmoothTransition((double)scrollY/(double)maxScrollingHeight); //Smooth the transition between 0 and 1
                    // If the smoothed ratio reaches 1, the scale is 0.622, close to the fixed
                    // 1/1.6 (0.625) used past the threshold.
                    float animatedScale = (float)(1.0-0.378*sRatio);
                    titleTextView.setScaleX(animatedScale);
                    titleTextView.setScaleY(animatedScale);
                    if (titleTextView.getLineCount() > 1) {
                        titleTextView.setTextSize(24.0f);
                    }
                    titleTextView.setTranslationX(changeInMarginLeft * (float)sRatio);
                    int alpha = 255 - (scrollY * 255 / maxScrollingHeight);
                    coverImage.setImageAlpha(alpha);
                    // Half the scroll distance, by integer division, so the cover moves slower
                    // than the content.
                    coverImage.setTranslationY(scrollY/2);
                    coverTopImage.setImageAlpha(alpha);
                    coverBottomImage.setImageAlpha(alpha);
                } else if (coverImage.getImageAlpha() > 0) {
                    currentActivity.setOpaqueToolbar(true);
                    coverImage.setImageAlpha(0);
                    coverTopImage.setImageAlpha(0);
                    coverBottomImage.setImageAlpha(0);
                    titleTextView.setScaleX(1/1.6f);
                    titleTextView.setScaleY(1/1.6f);
                    if (titleTextView.getLineCount() > 1) {
                        titleTextView.setTextSize(24.0f);
                    }
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        // Applies the scroll-dependent state once after layout, before any scroll event arrives.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                onScrollChangedListener.onScrollChanged();
            }
        });

        return view;
    }

    //region Misc utils
    public static String getFirstWord(String text) {
        // "Particle Physics" gives "Particle"; text without a space is returned whole, and a
        // leading space gives an empty string.
        if (text.indexOf(' ') > -1) { //If it contains a word split
            return text.substring(0, text.indexOf(' '));
        }
        return text;
    }
    //endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save instance state
        outState.putString("Subject_Title", subjectTitle);
    }
}
