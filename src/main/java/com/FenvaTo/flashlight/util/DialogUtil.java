/*
 * Builds alert dialogs from string resource ids and uses one to ask the user before a runtime
 * permission request. showDialog adds a button only when its id is not Integer.MIN_VALUE, which
 * acts as the no-button marker, and routes clicks to an optional DialogCallback. checkPermission
 * reports at once whether the permission is held. When it is not, the actual request happens
 * later, and only if the user presses the dialog's positive button.
 */
package com.FenvaTo.flashlight.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.FenvaTo.flashlight.R;

public class DialogUtil {

    /**
     * Receives the button presses of a dialog built by showDialog; a method whose button was left
     * out is never called.
     */
    public static interface DialogCallback {
        void onPositive();

        void onNegative();
    }

    public static void showDialog(final Context context, int title, int message,
                                  int positiveBtn, int negativeBtn, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(title))
                .setMessage(context.getResources().getString(message));
        if (positiveBtn != Integer.MIN_VALUE) {
            builder.setPositiveButton(context.getResources().getString(positiveBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses first, then calls back; with a null callback the click only
                    // dismisses.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onPositive();
                    }
                }
            });
        }
        if (negativeBtn != Integer.MIN_VALUE) {
            builder.setNegativeButton(context.getResources().getString(negativeBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onNegative();
                    }
                }
            });
        }
        // Button colours are set after show(), because getButton finds buttons only once the
        // dialog has been created.
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(android.R.color.white));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(android.R.color.white));
    }

    public static boolean checkPermission(final Activity activity, final int requestCode, final String permission) {
        final boolean hasPermission;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Only a positive button is given, so onNegative below is never reached from this
            // dialog.
            showDialog(activity, R.string.request_permission_dialog_title, R.string.request_permission_dialog_message,
                    R.string.request_permission_dialog_positive_btn, Integer.MIN_VALUE, new DialogCallback() {
                        @Override
                        public void onPositive() {
                            requestPermissions(activity, requestCode, permission);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
            // Returns false without waiting. A grant, if any, arrives through the activity's
            // permission-result callback, tagged with requestCode.
            hasPermission = false;
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    private static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
