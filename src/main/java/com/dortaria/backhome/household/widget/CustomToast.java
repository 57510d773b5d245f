/*
 * Shows a toast built from a custom layout: the text with an icon above it, either centred or in
 * the default place. One static Toast is kept and reused across calls instead of a new one being
 * made each time.
 */
package com.dortaria.backhome.household.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaria.backhome.util.DensityUtil;
import com.dpower.st.owner.R;

public class CustomToast {

    private static Toast toast;

    public static void showToast(@NonNull Context context, @NonNull String text, @DrawableRes int iconRes, boolean showInCenter) {
        // The static toast outlives the caller, so it and its view hold only the application context.
        context = context.getApplicationContext();
        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_open_door, null);
        TextView tvText = toastView.findViewById(R.id.tv_text);
        tvText.setText(text);
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        // setCompoundDrawables draws using the drawable's bounds, so the icon is given an explicit
        // 37 dp square here.
        int wh = DensityUtil.dp2px(context, 37);
        icon.setBounds(0, 0, wh, wh);
        tvText.setCompoundDrawablePadding(DensityUtil.dp2px(context, 10));
        tvText.setCompoundDrawables(null, icon, null, null);
        // A centred toast can't be put back to the default place, so a new one is made when that changes.
        if (toast == null || showInCenter != (toast.getGravity() == Gravity.CENTER)) toast = new Toast(context);
        // Only the centred case sets gravity; a freshly made toast keeps the default position.
        if (showInCenter) toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }
}
