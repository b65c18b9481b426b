/*
 * Gives the user short feedback: a 30 ms vibration, a custom-layout toast, and an undo bar placed
 * inside the activity's CoordinatorLayout after a favourite card is removed. The undo bar puts the
 * removed row back into the favourites layout and re-adds its name to the stored favourites
 * through PreferenceHandler; it removes itself after three seconds either way.
 */
package com.oblafen.alevelphysics.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.alevelphysics.R;

public class UserFeedbackHandler {

    /**
     * True on API level 21 and above.
     */
    public static boolean AFTER_LOLLIPOP = (Build.VERSION.SDK_INT >= 21);

    private Context context;
    private Vibrator vibrator;

    public UserFeedbackHandler(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        vibrator.vibrate(30);
    }

    /**
     * The context given to the constructor must be an Activity, or this cast throws
     * ClassCastException.
     */
    public void showToast(String text) {
        showToast((Activity) context, text);
    }

    public static void showToast(final Activity activity, String text) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and set as the toast's view, shown across the
        // bottom at full width for the short duration.
        final View layout = inflater.inflate(R.layout.toastview_textonly, null);

        TextView toastText = layout.findViewById(R.id.toast_textview);
        toastText.setText(text);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Requires a CoordinatorLayout with id container in the activity's layout; position is reused
     * both as the view index and as the index in the favourites list.
     */
    public static void showToastWithUndo(final Activity context, String text, final LinearLayout favouriteCardLayout, final View cardRowView, final String cardName, final int position, final boolean lastChild) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastView = inflater.inflate(R.layout.toastview_withundo, null);
        final CoordinatorLayout container = context.findViewById(R.id.container);

        TextView toastText = toastView.findViewById(R.id.toast_textview);
        toastText.setText(text);

        View toastButton = toastView.findViewById(R.id.toast_button);
        toastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With lastChild set, every view currently in the layout is removed before the row
                // goes back in.
                if (lastChild) {
                    favouriteCardLayout.removeAllViews();
                }
                favouriteCardLayout.addView(cardRowView, position);
                UserFeedbackHandler.showToast(context, "Undone");
                container.removeView(toastView);
                // A new PreferenceHandler reads the stored list afresh, inserts the name at
                // position and saves it, or refuses when the name is already a favourite.
                new PreferenceHandler(context).addFavouriteCardSuccess(cardName, position);
            }
        });

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.toast_width), CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        int margin = dpToPx(32, context);

        params.setMargins(margin, margin, margin, (int) context.getResources().getDimension(R.dimen.toast_distance_from_bottom));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        toastView.setLayoutParams(params);

        container.addView(toastView);

        // Remove the toast again after three seconds
        Handler handler = new Handler();
        // The Handler posts to the calling thread's Looper, so this must run on such a thread,
        // such as the main one; if undo already removed the view, removing it again changes
        // nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(toastView);
            }
        }, 3000);
    }

    private static int dpToPx(int dp, Context context) {
        // Converts using the screen's horizontal physical density against the 160 dpi baseline, so
        // 32 dp at an xdpi of 320 gives 64 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
