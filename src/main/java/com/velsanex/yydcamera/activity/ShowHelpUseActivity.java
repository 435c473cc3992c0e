/*
 * Shows a static help screen from use_info_activity, locked to portrait with an
 * indeterminate-progress window feature.
 */
package com.velsanex.yydcamera.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.velsanex.yydcamera.R;

public class ShowHelpUseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_info_activity);
	}
}
