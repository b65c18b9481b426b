package com.oblafen.alevelphysics;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: holds the pixel size of 1dp and the primary colour for their
 * fragments.
 */
public class ParentActivity extends AppCompatActivity {

    public int DP_1;
    public int PRIMARY_COLOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DP_1 = (int) getResources().getDimension(R.dimen.dp);
        PRIMARY_COLOR = ContextCompat.getColor(this, R.color.primary);
    }
}
