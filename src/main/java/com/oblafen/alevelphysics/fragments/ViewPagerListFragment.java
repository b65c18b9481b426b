/*
 * Shows one page of a pager: a title, a description and an image, in a light or dark layout.
 * newInstance sets the four values, onSaveInstanceState writes them to the bundle and onCreate
 * reads them back, so onCreateView always has them after the fragment is recreated.
 */
package com.oblafen.alevelphysics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.alevelphysics.R;

public class ViewPagerListFragment extends Fragment {

    private String title;
    private String description;
    private int imageID;
    /**
     * Chooses between the two layouts; both must contain the three view ids looked up below.
     */
    private boolean darkTheme;

    public ViewPagerListFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the fields directly; after recreation they come only from the saved bundle.
     */
    public static ViewPagerListFragment newInstance(String title, String description, int imageID, boolean darkTheme) {
        ViewPagerListFragment viewPagerListFragment = new ViewPagerListFragment();
        viewPagerListFragment.title = title;
        viewPagerListFragment.description = description;
        viewPagerListFragment.imageID = imageID;
        viewPagerListFragment.darkTheme = darkTheme;
        return viewPagerListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values replace the fields unconditionally; the keys must match those written in
        // onSaveInstanceState. They are read here, not in onCreateView, because a page that is
        // off screen is recreated and saved again without a view.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            imageID = savedInstanceState.getInt("imageid");
            darkTheme = savedInstanceState.getBoolean("darktheme");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both layout files are expected to share the same three ids, so the binding code below
        // serves both.
        if (!darkTheme)
            view = inflater.inflate(R.layout.fragment_viewpagerlist, container, false);
        else
            view = inflater.inflate(R.layout.fragment_viewpagerlist_darktheme, container, false);

        ((TextView)view.findViewById(R.id.viewpagerlist_title)).setText(title);
        ((TextView)view.findViewById(R.id.viewpagerlist_description)).setText(description);
        ((ImageView)view.findViewById(R.id.viewpagerlist_image)).setImageResource(imageID);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate.
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putInt("imageid", imageID);
        outState.putBoolean("darktheme", darkTheme);
    }

}
