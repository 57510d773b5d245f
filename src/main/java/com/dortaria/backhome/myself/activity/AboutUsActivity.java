/*
 * Shows the about-us screen: a simple title and a line with the app's version name, which
 * PhoneUtils reads for this context, filled into a string resource.
 */
package com.dortaria.backhome.myself.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.frame.androidframe.util.PhoneUtils;
import com.dpower.st.owner.R;

public class AboutUsActivity extends BaseAppActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.setting_about_us));
		TextView versionTextView = findViewById(R.id.tv_version);
		// The version name is the format argument of the current-version string.
		versionTextView.setText(getString(R.string.setting_about_us_current_version, PhoneUtils.getVersionName(this)));
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_about_us;
	}
}
