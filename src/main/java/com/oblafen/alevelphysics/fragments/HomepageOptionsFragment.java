/*
 * Shows a fixed options page by inflating its layout with no further setup; the view is not
 * attached to the container and is returned for the fragment manager to place.
 */
package com.oblafen.alevelphysics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblafen.alevelphysics.R;

public class HomepageOptionsFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_homepage_options, container, false);
    }
}
