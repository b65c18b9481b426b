package com.oblafen.alevelphysics.handlers;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views and events while tracking is on. The analytics service itself is not part
 * of this project: this stand-in writes each hit to the log, and nothing when tracking is off.
 */
public class TrackerHandler {

    private PreferenceHandler preferenceHandler;
    private String screenName;

    public TrackerHandler(Context context, String screenName) {
        this.preferenceHandler = new PreferenceHandler(context);
        this.screenName = screenName;
    }

    public void sendScreen() {
        if (preferenceHandler.trackingOn())
            Log.i("TrackerHandler", "screen: " + screenName);
    }

    public void send(String category, String action) {
        send(category, action, null);
    }

    public void send(String category, String action, String label) {
        if (preferenceHandler.trackingOn())
            Log.i("TrackerHandler", "event: " + screenName + ", " + category + ", " + action + (label == null ? "" : ", " + label));
    }
}
