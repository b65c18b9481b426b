/*
 * Lists the subject titles from a string array, optionally preceded by a "Recently Used" section
 * built from PreferenceHandler's stored titles. Tapping a row stores its title as recently used
 * and opens SubjectActivity with the title in the "Subject_Title" extra. onResume builds a fresh
 * adapter so the recent section reflects the latest choice. The inner adapter merges both sections
 * and their two header labels into one list and marks the header positions as a separate, disabled
 * view type.
 */
package com.oblafen.alevelphysics.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.alevelphysics.ParentActivity;
import com.oblafen.alevelphysics.R;
import com.oblafen.alevelphysics.SubjectActivity;
import com.oblafen.alevelphysics.handlers.PreferenceHandler;
import com.oblafen.alevelphysics.handlers.TrackerHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomepageSubjectListFragment extends Fragment {

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ListView rootView = (ListView) inflater.inflate(R.layout.fragment_subjectlist, container, false);

        // The host must be a ParentActivity for this cast to succeed.
        final ParentActivity activity = (ParentActivity) getActivity();
        PreferenceHandler prefs = new PreferenceHandler(activity);

        TrackerHandler trackerHandler = new TrackerHandler(activity, "Subject List Page");
        // The screen is reported each time the view is created, not on every resume.
        trackerHandler.sendScreen();

        String[] subjectNamesArray = activity.getResources().getStringArray(R.array.subject_titles);
        String[] recentlyUsedArray = prefs.getRecentlyUsed();

        //set listviewadapter
        rootView.setAdapter(new SubjectListViewAdapter(activity, subjectNamesArray, recentlyUsedArray));

        //when item is clicked, new activity opens
        rootView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(activity, SubjectActivity.class);

                //get title
                TextView textView = view.findViewById(R.id.subjectlist_label);
                // The title comes from the row's own label, so recent rows and full-list rows
                // behave the same. Headers are disabled and cannot reach here.
                String title = textView.getText().toString();

                intent.putExtra("Subject_Title", title);

                PreferenceHandler prefs = new PreferenceHandler(activity);
                // The title is stored before the new activity starts, so the rebuilt list on
                // return already includes it.
                prefs.putRecentlyUsed(title);

                //slide-in activity
                activity.startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_from_right, R.anim.shrink_fade_out).toBundle());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getView is null before onCreateView has returned. On the first resume, this replaces the
        // adapter that onCreateView has just set.
        if (getView() != null) {
            ListView rootView = (ListView) getView();

            Activity activity = getActivity();
            PreferenceHandler prefs = new PreferenceHandler(activity);

            String[] subjectNamesArray = activity.getResources().getStringArray(R.array.subject_titles);
            String[] recentlyUsedArray = prefs.getRecentlyUsed();

            //set listviewadapter
            rootView.setAdapter(new SubjectListViewAdapter(activity, subjectNamesArray, recentlyUsedArray));
        }
    }

    //the subject listview adapter
    private class SubjectListViewAdapter extends ArrayAdapter<String> {

        private final Context context;
        /**
         * The full display list. For example, recents ["Waves","Forces"] and subjects [A,B,C] give
         * ["Recently Used","Waves","Forces","All Subjects",A,B,C].
         */
        private List<String> subjectNamesList;
        /**
         * The number of recent entries. The second header sits at this value plus 1, which is
         * index 3 in the example.
         */
        int recentlyUsedSize;
        boolean showRecentlyUsed;
        private final LayoutInflater inflater;

        /**
         * The count comes from the merged list rather than from the array handed to the
         * superclass.
         */
        public int getCount() {
            return subjectNamesList.size();
        }

        public SubjectListViewAdapter(Context context, String[] subjectNamesString, String[] recentlyUsedArray) {
            super(context, R.layout.fragment_subjectlist_rowlayout, subjectNamesString);
            this.context = context;

            showRecentlyUsed = (recentlyUsedArray.length > 0);
            if (showRecentlyUsed) {
                recentlyUsedSize = recentlyUsedArray.length;
                subjectNamesList = new ArrayList<>(Arrays.asList(recentlyUsedArray));
                // Inserting at 0 puts the first header ahead of the recents, and the second header
                // is appended after them.
                subjectNamesList.add(0, "Recently Used");
                subjectNamesList.add("All Subjects");
                Collections.addAll(subjectNamesList, subjectNamesString);
            }
            else
                subjectNamesList = new ArrayList<>(Arrays.asList(subjectNamesString));

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Caches the row's views in its tag. For headers, subjectListIcon stays null, and it is
         * never used for them.
         */
        private class ViewHolder {
            public TextView subjectListLabel;
            public ImageView subjectListIcon;
        }

        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            final View rowView;

            ViewHolder viewHolder;

            boolean isHeader = (SubjectListViewAdapter.this.getItemViewType(position) == 1);

            // Because getViewTypeCount and getItemViewType separate headers from rows, a recycled
            // convertView always has the same type, so its tagged holder matches the layout.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();

                if (!isHeader) {
                    rowView = inflater.inflate(R.layout.fragment_subjectlist_rowlayout, parent, false);
                    viewHolder.subjectListLabel = rowView.findViewById(R.id.subjectlist_label);
                    viewHolder.subjectListIcon = rowView.findViewById(R.id.subjectlist_icon);
                }
                else
                {
                    rowView = inflater.inflate(R.layout.fragment_subjectlist_subheader, parent, false);
                    viewHolder.subjectListLabel = rowView.findViewById(R.id.subjectlist_label);
                }

                rowView.setTag(viewHolder);
            }
            else
            {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }

            //change the labels and icon of textview & imageview
            String label = subjectNamesList.get(position);
            viewHolder.subjectListLabel.setText(label);
            if (!isHeader) {
                // The icon name comes from the first word of the label, lowercased; "Electric
                // Fields" looks up icon_subject_electric. getIdentifier returns 0 when no drawable
                // of that name exists.
                String drawable = "icon_subject_" + getFirstWord(label).toLowerCase();
                int resID = context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
                viewHolder.subjectListIcon.setImageResource(resID);
            }

            return rowView;
        }

        public String getFirstWord(String text) {
            // The word ends at the first space. Text with no space is returned whole, and an empty
            // string stays empty.
            if (text.indexOf(' ') > -1) { // Check if there is more than one word.
                return text.substring(0, text.indexOf(' ')); // Extract first word.
            } else {
                return text; // Text is the first word itself.
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the two header positions, 0 and recentlyUsedSize + 1. Without recents,
            // every position is type 0.
            return (showRecentlyUsed && (position == 0 || position == recentlyUsedSize + 1)) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header positions are disabled so they ignore clicks. Without recents, every position
            // is enabled.
            return (!showRecentlyUsed || (position != 0 && position != recentlyUsedSize + 1));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false tells the ListView to check isEnabled position by position.
            return false;
        }

        public long getItemId(int position) {
            // Each item's id is simply its position in the merged list.
            return position;
        }

    }
}
