/*
 * Shows the splash ad's linked page in a web view, started through start with a WebViewParameter
 * under the "parameters" extra. Finishing always opens the next screen before closing this one:
 * the main screen when UserUtil.isUserChecked() is true, otherwise the identity check screen.
 */
package com.dortaria.backhome.adv;

import android.content.Context;
import android.content.Intent;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.common.web.WebViewActivity;
import com.dortaria.backhome.common.web.WebViewParameter;
import com.dortaria.backhome.myself.activity.IdentityAuthActivity;
import com.dortaria.backhome.util.UserUtil;

/**
 * 启动页广告详情
 * <p>
 * The splash screen opens this page in place of the next page (an ad is only shown to a logged-in
 * user), so leaving it enters the app.
 */
public class AdvActivity extends WebViewActivity {

    @Override
    public void finish() {
        // The choice is made at finish time, so it follows the user's state at that moment, not
        // when the page was opened.
        if (UserUtil.isUserChecked()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, IdentityAuthActivity.class));
        }
        super.finish();
    }

    public static void start(Context context, WebViewParameter parameter) {
        Intent intent = new Intent(context, AdvActivity.class);
        intent.putExtra("parameters", parameter);
        context.startActivity(intent);
    }
}
