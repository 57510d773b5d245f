/*
 * Checks for a newer release and offers to open its download. checkVersion sends the installed
 * version name through UpdateApi, unwraps the reply with ResponseHandler and applies RxUtil's
 * shared composition for the activity. When compareVersion finds the server's version higher and a
 * download link exists, it shows a confirm dialog whose positive button opens the link with
 * ACTION_VIEW. Versions are compared as numbers, part by part.
 */
package com.dortaria.backhome.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dortaria.frame.androidframe.util.PhoneUtils;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * 版本更新
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";

    private UpdateUtil() {
        // All members are static, so creating an instance is refused, even by reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String getAppVersion(Context context) {
        return PhoneUtils.getVersionName(context);
    }

    /**
     * Asks the server for the latest version; when it is newer than this one, the user is told and
     * may open its download link. Failures are only logged.
     */
    public static void checkVersion(Activity activity) {
        String localVersion = getAppVersion(activity);
        RetrofitManager.getInstance().get(UpdateApi.class)
                .getLatestVersion(localVersion)
                .map(ResponseHandler::handleResponse)
                .compose(RxUtil.compose(activity))
                .subscribe(versionInfo -> {
                    // No dialog is shown when the link is empty or when the activity is finishing
                    // by the time the reply arrives.
                    if (compareVersion(versionInfo.latestVersion, localVersion) > 0
                            && !TextUtils.isEmpty(versionInfo.updateURL) && !activity.isFinishing()) {
                        showUpdateDialog(activity, versionInfo.latestVersion, versionInfo.updateDesc, versionInfo.updateURL);
                    }
                }, e -> Timber.tag(TAG).e(e));
    }

    private static void showUpdateDialog(Activity activity, String version, String desc, String url) {
        new CommonConfirmDialog.ConfirmDialogBuilder(activity)
                .setTitle(activity.getString(R.string.update_new_version, version))
                .setContent(desc)
                .setPositiveText(activity.getString(R.string.update_now))
                .setNegativeText(activity.getString(R.string.update_later))
                .setOnButtonClickListener((dialog, which) -> {
                    // Either button closes the dialog; only the positive one opens the link,
                    // leaving the download to whichever app handles the URL.
                    dialog.dismiss();
                    if (which == Dialog.BUTTON_POSITIVE) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setWidthRatio(0.8f)
                .build()
                .show();
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing or
     * non-numeric part counts as 0.
     */
    static int compareVersion(String version, String other) {
        // A null version has no parts, so each of its parts counts as 0 and it compares equal to
        // "0".
        String[] parts = version == null ? new String[0] : version.split("\\.");
        String[] otherParts = other == null ? new String[0] : other.split("\\.");
        // The loop runs to the longer of the two lengths, so "1.2" and "1.2.0" compare equal while
        // "1.2.1" is newer than "1.2". For example, "1.10" against "1.9": the first parts are 1
        // and 1, then 10 > 9 gives a positive result.
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int diff = Integer.compare(number(parts, i), number(otherParts, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            // trim allows spaces around a part; a part such as "0-beta" fails to parse and counts
            // as 0.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
