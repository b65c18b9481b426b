/*
 * Shows the content page for one subject, titled from the Subject_Title extra, with a
 * SubjectContentFragment added once into the layout. setOpaqueToolbar switches the toolbar between
 * transparent and opaque. onSaveInstanceState saves the title, the toolbar state and the title
 * size, and onCreate restores them so a recreated screen looks the same.
 */
package com.oblafen.alevelphysics;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.alevelphysics.fragments.AlertFragment;
import com.oblafen.alevelphysics.fragments.SubjectContentFragment;
import com.oblafen.alevelphysics.handlers.UserFeedbackHandler;

public class SubjectActivity extends ParentActivity {

	private TextView titleTextView;
	private RelativeLayout toolbarLayout;
	private View dropShadowView;
	private String subjectTitle;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);

		subjectTitle = getIntent().getStringExtra("Subject_Title");

		toolbarLayout = findViewById(R.id.detail_toolbar);
		dropShadowView = findViewById(R.id.dropshadow_view);

		if(UserFeedbackHandler.AFTER_LOLLIPOP){
			toolbarLayout.setElevation(4);
		}

		titleTextView = findViewById(R.id.title_textview);
		//Restore page state based on saved instance
		if(savedInstanceState != null){
			subjectTitle = savedInstanceState.getString("Subject_Title");
			setOpaqueToolbar(savedInstanceState.getBoolean("Toolbar_Opaque", false));
		}
		titleTextView.setText(subjectTitle);
		if(savedInstanceState != null){
			// getTextSize returns pixels, so the saved size is restored as COMPLEX_UNIT_PX,
			// falling back to 20 if the key is missing.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, savedInstanceState.getFloat("Title_Size", 20));
		}else {
			// Posted so it runs after layout, when getLineCount is known. A title that wraps to
			// two or more lines shrinks to 15sp.
			titleTextView.post(new Runnable() {
				@Override
				public void run() {
					if (titleTextView.getLineCount() > 1) {
						titleTextView.setTextSize(15);
					}
				}
			});
		}

		// The fragment manager restores the tagged fragment after recreation, so a new one is
		// added only when none exists; otherwise two would stack.
		if(getSupportFragmentManager().findFragmentByTag("Content_Fragment") == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.subject_contentfragment, SubjectContentFragment.newInstance(subjectTitle), "Content_Fragment").commitAllowingStateLoss();
		}
	}

	/**
	 * Opaque shows a solid green bar with the title. Transparent hides the title but keeps its
	 * space, because it uses INVISIBLE. Before Lollipop the shadow view follows the same state.
	 */
	public void setOpaqueToolbar(boolean opaque){
		if(opaque){
			toolbarLayout.setBackgroundColor(0xFF8BC34A);
			titleTextView.setVisibility(View.VISIBLE);
			if(!UserFeedbackHandler.AFTER_LOLLIPOP) dropShadowView.setVisibility(View.VISIBLE);
		}else{
			toolbarLayout.setBackgroundColor(Color.TRANSPARENT);
			titleTextView.setVisibility(View.INVISIBLE);
			if(!UserFeedbackHandler.AFTER_LOLLIPOP) dropShadowView.setVisibility(View.INVISIBLE);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.expand_fade_in, R.anim.slide_out_to_right);
	}

	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		savedState.putString("Subject_Title", subjectTitle);
		// The title's visibility stands in for the toolbar state, since setOpaqueToolbar keeps the
		// two in step.
		savedState.putBoolean("Toolbar_Opaque", titleTextView.getVisibility()==View.VISIBLE);
		savedState.putFloat("Title_Size", titleTextView.getTextSize());
	}

	public void onButtonClick(View v){
		switch(v.getId()){
			case R.id.floatingactionbutton:
				// If the named companion app has no launch intent, an AlertFragment is shown.
				// Otherwise that app opens in a fresh task with the subject title passed as
				// practiceName.
				final Intent launchIntent = getPackageManager().getLaunchIntentForPackage("xyz.oblafen.phywiz.calc");
				if(launchIntent == null){
					new AlertFragment().show(getSupportFragmentManager(), "alertFragment");
				}else{
					launchIntent.putExtra("practiceName", subjectTitle);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(launchIntent);
				}
				break;
		}
	}

}
