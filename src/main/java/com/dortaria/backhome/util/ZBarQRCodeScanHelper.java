/*
 * Wraps the round trip to ZBarQRCodeScannerActivity: openQRScanner starts it for a result, and the
 * caller passes the resultCode and Intent from onActivityResult to obtainScanResult.
 */
package com.dortaria.backhome.util;

import android.app.Activity;
import android.content.Intent;

import com.dortaria.backhome.common.ZBarQRCodeScannerActivity;

/**
 * Opens the QR scanner and reads what it found.
 */
public class ZBarQRCodeScanHelper {

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void openQRScanner(Activity activity, int requestCode) {
        ZBarQRCodeScannerActivity.showThisActivityForResult(activity, requestCode);
    }

    /**
     * The scanned text, or null when the scan was cancelled or failed.
     */
    public static String obtainScanResult(int resultCode, Intent data) {
        // A cancel and a missing Intent both give null, so callers need only check for null.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(ZBarQRCodeScannerActivity.SCAN_RESULT);
    }
}
