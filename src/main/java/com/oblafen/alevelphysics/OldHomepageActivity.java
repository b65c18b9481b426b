/*
 * Runs the app's home screen: a four-page tab pager (favourites, subject list, data, options) and
 * the launch-time checks that may open a guide, a "what's new" popup, a rating dialog or an alert.
 * onCreate runs those checks, builds the pager and jumps to the saved default page. onButtonClick
 * handles taps by view id, either opening PopUpActivity with a "fragment_type" extra, showing
 * dialogs or writing preferences. The field favouriteCardsJSONList is shared by onResume and the
 * get-started branch, so the favourites page is refreshed only when the stored list string has
 * changed. onScroll toggles the tab bar's shadow.
 */
package com.oblafen.alevelphysics;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.oblafen.alevelphysics.fragments.AlertFragment;
import com.oblafen.alevelphysics.fragments.HomepageDataFragment;
import com.oblafen.alevelphysics.fragments.HomepageFavouritesFragment;
import com.oblafen.alevelphysics.fragments.HomepageOptionsFragment;
import com.oblafen.alevelphysics.fragments.HomepageRatingFragment;
import com.oblafen.alevelphysics.fragments.HomepageSubjectListFragment;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;
import com.oblafen.alevelphysics.handlers.TrackerHandler;
import com.oblafen.alevelphysics.handlers.UserFeedbackHandler;

/*
The initial activity screen with tabs: favourites, all subjects, data and options.
 */
public class OldHomepageActivity extends ParentActivity {
    /**
     * Last favourite-card list string that was acted on. It is null until the first check, so the
     * first comparison always counts as a change.
     */
    private String favouriteCardsJSONList; //To allow refreshing of favourite cards

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Resources resources = getResources();
        PreferenceHandler preferences = new PreferenceHandler(this);
        // The guide takes priority over the "what's new" popup, so at most one of them opens per
        // launch. Both store the current version code, so the update branch fails on later
        // launches until the version resource grows. Example: stored 5, current 6 gives the popup,
        // and 6 is stored.
        if (preferences.firstLaunch()) { //First Launch
            preferences.setLastVersionCode(resources.getInteger(R.integer.current_version_number));
            Intent guide = new Intent(this, UserGuideActivity.class);
            startActivity(guide);
            overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
        } else if (preferences.getLastVersionCode() < resources.getInteger(R.integer.current_version_number)) { //App updated. Show the "What's New" screen
            preferences.setLastVersionCode(resources.getInteger(R.integer.current_version_number));
            Intent whatsNew = new Intent(this, PopUpActivity.class);
            whatsNew.putExtra("fragment_type", "whats_new");
            startActivity(whatsNew);
            //Overridden so the transition to the PopUpActivity is smoother
            overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
        }
        // At most one dialog is shown per launch. The rating dialog wins if its handler allows it
        // and the separate "apprate_prefs" file does not hold dont_show_again as true. Otherwise
        // the alert shows unless DISMISSED_PHYWIZ_ALERT is true.
        if (preferences.showRating() && !getSharedPreferences("apprate_prefs", MODE_PRIVATE).getBoolean("dont_show_again", false)) { //Ask the user for a rating
            HomepageRatingFragment rateMe = new HomepageRatingFragment();
            rateMe.show(getSupportFragmentManager(), "rating_dialog");
        } else if (!preferences.get().getBoolean(PreferenceHandler.Pref.DISMISSED_PHYWIZ_ALERT, false)) { //Show alert to PhyWiz users
            AlertFragment fragment = new AlertFragment();
            fragment.show(getSupportFragmentManager(), "alertFragment");
        }

        //Adds a slight dropshadow under the tab layout. Compatible with pre- and post- Lollipop
        if (UserFeedbackHandler.AFTER_LOLLIPOP) {
            findViewById(R.id.mainactivity_toolbarbackground).setElevation(4);
        } else {
            findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
        }

        //Initialise the viewpager and adapter
        ViewPager viewPager = findViewById(R.id.mainactivity_viewpager);
        TabLayout tabLayout = findViewById(R.id.mainactivity_tablayout);
        viewPager.setAdapter(new MainActivityViewPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        //Show the options icon on the last tab, and switch to the default homepage on launch
        tabLayout.getTabAt(3).setIcon(R.drawable.icon_header_menu);
        // The saved value is used directly as a pager position, with no scroll animation. It is
        // the list index chosen in the options_homepage dialog, so that string array's order has
        // to match the adapter's page order.
        viewPager.setCurrentItem(preferences.getDefaultHomepage(), false);
    }

    //Touch handler
    public void onButtonClick(View view) {
        switch (view.getId()) {
            // Seeds three fixed favourite cards, then applies the same change check as onResume.
            // Page 0 shows them at once, and the next onResume sees the same string and does not
            // refresh again.
            case R.id.favouritecards_getstartedbutton:
                //Get started button on empty page pressed
                PreferenceHandler preferenceHandler = new PreferenceHandler(this);
                preferenceHandler.addFavouriteCardSuccess("kinematicsEqns");
                preferenceHandler.addFavouriteCardSuccess("errorEqns");
                preferenceHandler.addFavouriteCardSuccess("newtonLaws");
                String currentFavouriteCardsJSONList = new PreferenceHandler(this).getFavouriteCardNameListJSON();
                if (favouriteCardsJSONList == null || !currentFavouriteCardsJSONList.equals(favouriteCardsJSONList)) {
                    //If favourite cards list has changed, reload it. Use this in conjunction with onResume so doesn't reload multiple times
                    favouriteCardsJSONList = currentFavouriteCardsJSONList;
                    // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
                    // id>:<item id>", and the item id defaults to the position. This therefore
                    // finds page 0 if it has been created; if it has not, nothing is refreshed.
                    HomepageFavouritesFragment fragment = (HomepageFavouritesFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainactivity_viewpager + ":0");
                    if (fragment != null) {
                        fragment.refreshCards();
                    }
                }
                // The toast is shown whether or not the list changed.
                UserFeedbackHandler.showToast(this, "Added some favourite cards");
                break;
            case R.id.options_homepage:
                //Set default homepage
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Select default homepage");
                final String[] types = getResources().getStringArray(R.array.options_homepages);
                // which is the tapped item's index in types. It names the choice in the toast and
                // the tracking event, and it is the value saved as the default page.
                alertBuilder.setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UserFeedbackHandler(OldHomepageActivity.this).showToast(types[which] + " set"); //Show selected type
                        new PreferenceHandler(OldHomepageActivity.this).setDefaultHomepage(which);
                        new TrackerHandler(OldHomepageActivity.this, "Options").send("Optimization", "Set Homepage", types[which]);
                        dialog.dismiss();
                    }
                });
                alertBuilder.show();
                break;
            case R.id.options_favourites:
                //Rearrange favourite cards
                Intent intent = new Intent(this, PopUpActivity.class);
                intent.putExtra("fragment_type", "rearrange_favourites");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
                break;
            case R.id.options_clearsearch:
                //Clear data
                AlertDialog.Builder alertDialogBuilderClear = new AlertDialog.Builder(this);
                alertDialogBuilderClear.setMessage("This will clear all search history, favourites and recently used. Confirm?");
                alertDialogBuilderClear.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PreferenceHandler(OldHomepageActivity.this).clearPreferences();
                        new PreferenceHandler(OldHomepageActivity.this).firstLaunch(); //Reset as settings cleared
                        new UserFeedbackHandler(OldHomepageActivity.this).showToast("Cleared");
                        // Restarts the app from its package's launch intent. finish() plus
                        // FLAG_ACTIVITY_CLEAR_TOP replace this instance, so a new home screen runs
                        // onCreate again against the cleared preferences.
                        Intent intent = OldHomepageActivity.this.getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(OldHomepageActivity.this.getBaseContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finish();
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // Cancel only closes the dialog; nothing is cleared.
                alertDialogBuilderClear.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilderClear.show();
                break;
            case R.id.options_message:
                //Message the developer
                Intent contact = new Intent(this, PopUpActivity.class);
                contact.putExtra("fragment_type", "message_us");
                startActivity(contact);
                overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
                break;
            case R.id.options_review:
                // The market: scheme is handled by an installed app store. When no activity
                // handles it, the exception is swallowed and the tap does nothing.
                Intent sendToPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(sendToPlayStore);
                } catch (ActivityNotFoundException e) {
                    // no app store on this device
                }
                break;
            case R.id.options_unlock:
                //Opens the "Unlock it now" message
                new TrackerHandler(this, "Unlock Popup").send("Campaign", "Opened unlock popup", "Drawer footer");
                Intent unlock = new Intent(this, PopUpActivity.class);
                unlock.putExtra("fragment_type", "unlock");
                startActivity(unlock);
                overridePendingTransition(R.anim.fade_in, R.anim.nullanim);
                break;
        }
    }

    /**
     * Called by the scrolling tabs: the tab bar's shadow stands while the page is scrolled and goes
     * when it is back at its top.
     */
    @SuppressLint("NewApi")
    public void onScroll(int scrollY) {
        // Example: scrollY 120 gives elevation 4 or a visible dropshadow, while scrollY 0 gives
        // elevation 0 or GONE. Any value not above 0 counts as the top.
        if (UserFeedbackHandler.AFTER_LOLLIPOP) {
            findViewById(R.id.mainactivity_toolbarbackground).setElevation(scrollY > 0 ? 4 : 0);
        } else {
            findViewById(R.id.dropshadow).setVisibility(scrollY > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the stored favourites string each time the activity returns to the foreground, for
     * example after the rearrange popup closes. It refreshes page 0 only if the string differs
     * from the last one seen.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Refresh favourite cards list on resume if changed
        String currentFavouriteCardsJSONList = new PreferenceHandler(this).getFavouriteCardNameListJSON();
        if (favouriteCardsJSONList == null || !currentFavouriteCardsJSONList.equals(favouriteCardsJSONList)) {
            favouriteCardsJSONList = currentFavouriteCardsJSONList;
            HomepageFavouritesFragment fragment = (HomepageFavouritesFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainactivity_viewpager + ":0");
            if (fragment != null) {
                fragment.refreshCards();
            }
        }
    }

    /**
     * Supplies the four pages by position. FragmentPagerAdapter calls getItem only when no
     * fragment with that position's tag exists in the fragment manager, and each call here returns
     * a new instance.
     */
    private class MainActivityViewPagerAdapter extends FragmentPagerAdapter {
        public MainActivityViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new HomepageFavouritesFragment();
                case 1:
                    return new HomepageSubjectListFragment();
                case 2:
                    return new HomepageDataFragment();
                default:
                    // Position 3, the options page, falls under default, as does any other
                    // position not listed.
                    return new HomepageOptionsFragment();
            }
        }

        @Override
        public int getCount() {
            // Fixed page count. onCreate's getTabAt(3) and the page-0 tag lookups rely on it.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Faves";
                case 1:
                    return "All";
                case 2:
                    return "Data";
                default:
                    // Empty title for the options tab, which shows the icon set in onCreate
                    // instead.
                    return "";
            }
        }
    }
}
