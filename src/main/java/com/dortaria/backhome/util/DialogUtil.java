/*
 * Shows a single-choice gender dialog built from a string array resource and reports the tapped
 * index and its label to a listener.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.dpower.st.owner.R;

/**
 * Small choice dialogs.
 */
public class DialogUtil {

    /**
     * Lets the user pick 男 (0) or 女 (1), with checkedIndex marked; the pick is reported and the
     * dialog closes.
     */
    public static AlertDialog showGenderDialog(Activity activity, int checkedIndex, GenderDialogListener listener) {
        final String[] genders = activity.getResources().getStringArray(R.array.gender_items);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_gender_title)
                .setSingleChoiceItems(genders, checkedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    // which indexes the same array that was shown, so the label matches the row
                    // tapped.
                    listener.onGenderSelected(which, genders[which]);
                })
                .show();
    }

    public interface GenderDialogListener {
        void onGenderSelected(int which, String text);
    }
}
