/*
 * Shows a paged user guide built from the title and description arrays and four images. A progress
 * bar follows the swipe position continuously, and the button moves to the next page or closes the
 * guide on the last page.
 */
package com.oblafen.alevelphysics;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblafen.alevelphysics.customclasses.ViewPagerListAdapter;

public class UserGuideActivity extends AppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userguide);

        Resources resources = getResources();

        viewPager = findViewById(R.id.userguide_viewpager);
        ViewPagerListAdapter adapter = new ViewPagerListAdapter(getSupportFragmentManager(), resources.getStringArray(R.array.userguide_titles), resources.getStringArray(R.array.userguide_descriptions), new int[] {R.drawable.page_userguide_1, R.drawable.page_userguide_2, R.drawable.page_userguide_3, R.drawable.page_userguide_4}, true);
        viewPager.setAdapter(adapter);

        final TextView nextButton = findViewById(R.id.userguide_nextbutton);
        final ProgressBar progressBar = findViewById(R.id.userguide_progressbar);

        final int fragments = viewPager.getAdapter().getCount();

        // Each page step is worth 300 units, and a tenth of the max is added as a start offset.
        // With 4 pages the max is 900, so the bar starts at 90, and on the last page 3*300+90 =
        // 990 is capped at 900.
        progressBar.setMax(300 * (fragments - 1));
        progressBar.setProgress(progressBar.getMax() / 10);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset is the 0-to-1 fraction of the way to the next page, so the bar
                // moves during a swipe rather than jumping.
                progressBar.setProgress((int) ((position + positionOffset) * 300 + progressBar.getMax() / 10));
            }

            @Override
            public void onPageSelected(int position) {
                // The last page relabels the button, and any earlier page sets "Next" back only
                // when the label differs.
                if(position == fragments - 1) {
                    nextButton.setText("Start exploring");
                }else if(!nextButton.getText().equals("Next")) {
                    nextButton.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    public void onButtonClick(View v){
        switch(v.getId()){
            case R.id.userguide_nextbutton:
                // On the last page the button closes the guide. The setCurrentItem call that
                // follows asks for a page past the end.
                if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1){
                    onBackPressed();
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;
        }
    }

    /**
     * Closes with no enter animation and a fade-out.
     */
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.nullanim, R.anim.fade_out);
    }
}
