/*
 * Wraps the AndPermission library for runtime permission requests. Each requestPermissions
 * overload targets one kind of host (Activity, Context, platform Fragment or support Fragment),
 * with or without a caller-written rationale, and builds the same chain: forward granted
 * permissions to the listener, on denial show a settings toast when the library reports a
 * permanently denied permission and then forward the denied list, and show a confirmation dialog
 * when the library asks for a rationale. The two showPermissionRationale methods build that dialog
 * and pass the user's choice to the library's RequestExecutor. getDeniedPermissions only checks
 * grants and requests nothing.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dortaria.backhome.widget.dialog.CommonConfirmDialog;
import com.dpower.st.owner.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Outcome callback; onDenied has an empty default, so a lambda can supply just onGranted, the
     * only abstract method.
     */
    public interface OnPermissionResultListener {
        void onGranted(List<String> permissions);

        default void onDenied(List<String> permissions) {
        }
    }
	
	/**
	 * Throwing here means even a reflective call cannot create an instance; only the static
	 * methods are for use.
	 */
	private PermissionUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Activity activity, final OnPermissionResultListener resultListener, String... permissions) {
        // An empty permission list returns at once and the listener is never called, neither
        // onGranted nor onDenied, so callers must not wait on it in that case.
        if (permissions.length == 0) {
            return;
        }

        // start() begins the request; the outcome arrives later through the lambdas below, with
        // pms holding the permissions the library reports for that outcome.
        AndPermission.with(activity)
                .permission(permissions)
                .onGranted(pms -> {
                    // The listener may be null; the request, toast and rationale dialog still
                    // happen and only the callbacks are skipped.
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    // When AndPermission.hasAlwaysDeniedPermission(activity, pms) returns true, a toast shows
                    // setting_permission_warning. It is filled with Permission.transformText over the full
                    // permissions array joined by ", ", not only pms.
                    if (AndPermission.hasAlwaysDeniedPermission(activity, pms)) {
                        ToastUtil.showShort(activity, activity.getString(R.string.setting_permission_warning, TextUtils
                                .join(", ", Permission.transformText(activity, permissions))));
                    }

                    // Runs whether or not the permanent-denial toast was shown.
                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, pms, executor))
                .start();
    }

    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Activity activity, String rationale,
                                          final OnPermissionResultListener resultListener, String... permissions) {
        // Same flow as the overload above, except that the rationale dialog shows the caller's
        // rationale string as given instead of a text built from the permission names.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(activity)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    // True when the user has chosen not to be asked again for some permission in
                    // pms, so another request would not bring up the system prompt; only then is
                    // the toast shown.
                    if (AndPermission.hasAlwaysDeniedPermission(activity, pms)) {
                        ToastUtil.showShort(activity, activity.getString(R.string.setting_permission_warning, TextUtils
                                .join(", ", Permission.transformText(activity, permissions))));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, executor, rationale))
                .start();
    }


    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Context context, final OnPermissionResultListener resultListener, String... permissions) {
        // For callers holding only a Context; the empty-list return and the null-listener rule
        // match the Activity overloads.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(context)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    // The Context overloads put the raw permission strings into the toast without
                    // passing them through Permission.transformText.
                    if (AndPermission.hasAlwaysDeniedPermission(context, pms)) {
                        // Shown only for a permanent denial; an ordinary denial goes straight to
                        // the listener with no message.
                        ToastUtil.showShort(context,
                                context.getString(R.string.setting_permission_warning, TextUtils.join(", ", permissions)));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((ctx, pms, executor) -> showPermissionRationale(ctx, pms, executor))
                .start();
    }

    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Context context, String rationale,
                                          final OnPermissionResultListener resultListener, String... permissions) {
        // Context overload with a caller rationale; toast and listener behave as in the Context
        // overload above.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(context)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    if (AndPermission.hasAlwaysDeniedPermission(context, pms)) {
                        ToastUtil.showShort(context,
                                context.getString(R.string.setting_permission_warning, TextUtils.join(", ", permissions)));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((ctx, pms, executor) -> showPermissionRationale(ctx, executor, rationale))
                .start();
    }


    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Fragment fragment, final OnPermissionResultListener resultListener, String... permissions) {
        // The platform android.app.Fragment overloads read strings and show the toast through
        // fragment.getActivity(), so the fragment must still be attached to its Activity when a
        // denial arrives, since getActivity() is null once it is detached.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(fragment)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    if (AndPermission.hasAlwaysDeniedPermission(fragment, pms)) {
                        // Unlike the Context overloads, the names pass through
                        // Permission.transformText, here with the fragment's Activity, as the
                        // Activity overloads do.
                        String pmNames = TextUtils.join(", ", Permission.transformText(fragment.getActivity(), permissions));
                        ToastUtil.showShort(fragment.getActivity(),
                                fragment.getActivity().getString(R.string.setting_permission_warning, pmNames));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, pms, executor))
                .start();
    }

    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull Fragment fragment, String rationale,
                                          final OnPermissionResultListener resultListener, String... permissions) {
        // Platform Fragment overload with a caller rationale; denial handling matches the overload
        // above.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(fragment)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    if (AndPermission.hasAlwaysDeniedPermission(fragment, pms)) {
                        String pmNames = TextUtils.join(", ", Permission.transformText(fragment.getActivity(), permissions));
                        ToastUtil.showShort(fragment.getActivity(),
                                fragment.getActivity().getString(R.string.setting_permission_warning, pmNames));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, executor, rationale))
                .start();
    }


    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull android.support.v4.app.Fragment fragment, final OnPermissionResultListener resultListener, String... permissions) {
        // Same as the platform Fragment overload but for the support-library Fragment, which the
        // imports do not cover, so the type is written fully qualified.
        if (permissions.length == 0) {
            return;
        }

        // with(fragment) here resolves to AndPermission's support Fragment overload.
        AndPermission.with(fragment)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    if (AndPermission.hasAlwaysDeniedPermission(fragment, pms)) {
                        String pmNames = TextUtils.join(", ", Permission.transformText(fragment.getActivity(), permissions));
                        ToastUtil.showShort(fragment.getActivity(),
                                fragment.getActivity().getString(R.string.setting_permission_warning, pmNames));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, pms, executor))
                .start();
    }

    /**
     * 动态权限
     */
    public static void requestPermissions(@NonNull android.support.v4.app.Fragment fragment, String rationale,
                                          final OnPermissionResultListener resultListener, String... permissions) {
        // Support Fragment overload with a caller rationale; only the dialog text differs from the
        // overload above.
        if (permissions.length == 0) {
            return;
        }

        AndPermission.with(fragment)
                .permission(permissions)
                .onGranted(pms -> {
                    if (resultListener != null) {
                        resultListener.onGranted(pms);
                    }
                })
                .onDenied(pms -> {
                    if (AndPermission.hasAlwaysDeniedPermission(fragment, pms)) {
                        String pmNames = TextUtils.join(", ", Permission.transformText(fragment.getActivity(), permissions));
                        ToastUtil.showShort(fragment.getActivity(),
                                fragment.getActivity().getString(R.string.setting_permission_warning, pmNames));
                    }

                    if (resultListener != null) {
                        resultListener.onDenied(pms);
                    }
                })
                .rationale((context, pms, executor) -> showPermissionRationale(context, executor, rationale))
                .start();
    }

    /**
     * Confirmation dialog whose body is setting_permission_request_again filled with
     * Permission.transformText of pms joined by ", ".
     */
    private static void showPermissionRationale(Context context, List<String> pms, RequestExecutor executorCallback) {
        // transformText turns each permission into display text; with two entries the join gives
        // "A, B", which fills the format argument of setting_permission_request_again.
        String names = TextUtils.join(", ", Permission.transformText(context, pms));

        // The dialog styling (layout, view ids, colors, text sizes, 0.8 width ratio) is repeated
        // verbatim in the other overload; change both together to keep the two dialogs alike.
        new CommonConfirmDialog.ConfirmDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setTitle(R.string.setting_permissions_ask_for)
                .setTitleColor(ContextCompat.getColor(context, R.color.c_333333))
                .setTitleSize(20.0F)
                .setContent(context.getString(R.string.setting_permission_request_again, names))
                .setContentTextSize(16.0F)
                .setContentTextColor(ContextCompat.getColor(context, R.color.c_999999))
                .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_white_rounded_corner_dialog))
                .setPositiveText(context.getString(R.string.common_str_ok))
                .setPositiveBackgroundRes(R.color.white)
                .setPositiveTextColor(ContextCompat.getColor(context, R.color.c_FF0628))
                .setPositiveTextSize(14.0F)
                .setNegativeText(context.getString(R.string.common_str_cancel))
                .setNegativeBackgroundRes(R.color.white)
                .setNegativeTextColor(ContextCompat.getColor(context, R.color.c_999999))
                .setNegativeTextSize(14.0F)
                .setOnButtonClickListener((dialog, which) -> {
                    // Each button first dismisses the dialog and then calls one executor method:
                    // positive calls execute() and negative calls cancel(). Any other which value
                    // calls neither.
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            executorCallback.execute();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            executorCallback.cancel();
                            break;
                    }
                })
                .setWidthRatio(0.8f)
                .build()
                .show();
    }

    /**
     * Used by the rationale overloads: the content is the caller's text as given, pms is not
     * consulted, and the buttons work the same as in the overload above.
     */
    private static void showPermissionRationale(Context context, RequestExecutor executorCallback, String rationale) {

        new CommonConfirmDialog.ConfirmDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setTitle(R.string.setting_permissions_ask_for)
                .setTitleColor(ContextCompat.getColor(context, R.color.c_333333))
                .setTitleSize(20.0F)
                .setContent(rationale)
                .setContentTextSize(16.0F)
                .setContentTextColor(ContextCompat.getColor(context, R.color.c_999999))
                .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_white_rounded_corner_dialog))
                .setPositiveText(context.getString(R.string.common_str_ok))
                .setPositiveBackgroundRes(R.color.white)
                .setPositiveTextColor(ContextCompat.getColor(context, R.color.c_FF0628))
                .setPositiveTextSize(14.0F)
                .setNegativeText(context.getString(R.string.common_str_cancel))
                .setNegativeBackgroundRes(R.color.white)
                .setNegativeTextColor(ContextCompat.getColor(context, R.color.c_999999))
                .setNegativeTextSize(14.0F)
                .setOnButtonClickListener((dialog, which) -> {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            executorCallback.execute();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            executorCallback.cancel();
                            break;
                    }
                })
                .setWidthRatio(0.8f)
                .build()
                .show();
    }

    /**
     * 返回没有被授予的权限，全部已授予时返回 null
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        // Both an empty argument list and a fully granted set return null, never an empty list, so
        // callers test for null rather than isEmpty().
        if (permissions.length == 0) {
            return null;
        }

        // Sized for the case where every permission is denied.
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            // Only the current grant state is read; nothing is requested and no prompt appears.
            // Example: CAMERA granted and RECORD_AUDIO not gives a one-element list holding
            // RECORD_AUDIO.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.isEmpty() ? null : deniedPermissions;
    }
}
