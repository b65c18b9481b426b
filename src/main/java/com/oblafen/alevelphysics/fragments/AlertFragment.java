package com.oblafen.alevelphysics.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;

/**
 * Tells of the calculator app (the package SubjectActivity launches): one button opens its store
 * page, the other dismisses the alert for good. Shown as a dialog, or inside the pop-up.
 */
public class AlertFragment extends DialogFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alert, container, false);

        rootView.findViewById(R.id.alert_getbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=xyz.oblafen.phywiz.calc")));
                } catch (ActivityNotFoundException e) {
                    // no app store on this device
                }
            }
        });

        rootView.findViewById(R.id.alert_dismissbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceHandler(getActivity()).get().edit().putBoolean(PreferenceHandler.Pref.DISMISSED_PHYWIZ_ALERT, true).apply();
                // Inside the pop-up there is no dialog to dismiss, so the pop-up closes instead.
                if (getShowsDialog())
                    dismiss();
                else
                    getActivity().onBackPressed();
            }
        });

        return rootView;
    }
}
