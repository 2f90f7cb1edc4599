/*
 * Asks for a dangerous runtime permission, placing an explanatory dialog first when Android
 * reports that a rationale should be shown. The RationaleDialog fragment keeps its request code
 * and finish flag in its arguments bundle. Its OK button starts the system request, while
 * dismissing it any other way with the finish flag set shows a toast and closes the activity.
 */
package com.FenvaTo.flashlight.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.FenvaTo.flashlight.R;

/**
    Wrapper class to request manifest dangerous (from permissions point of view) permissions.
*/
public abstract class PermissionRequester {

    /**
        Request given permission.

        If a rationale should be shown, the rationale dialog with explanation will be displayed.
        Otherwise the system permission request dialog will be displayed.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission, boolean finishOnDismiss) {
        // Without a rationale the system prompt opens directly; its result reaches the activity's
        // permission-result callback with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestCode, finishOnDismiss).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /** Dialog explaining why the permission is needed */
    public static class RationaleDialog extends DialogFragment {

        /**
         * Read from the arguments in onCreateDialog and cleared by OK, so only a cancel or back
         * press finishes the activity.
         */
        private boolean finishOnDismiss = false;

        public static RationaleDialog newInstance(int code, boolean finishOnDismiss) {
            Bundle args = new Bundle();
            // Storing values in the arguments bundle lets a recreated fragment read them again.
            args.putInt("requestCode", code);
            args.putBoolean("finish", finishOnDismiss);

            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final int requestCode = args.getInt("requestCode");
            finishOnDismiss = args.getBoolean("finish");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale_location)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request names fine-location permission, whatever permission
                            // requestPermission was given.
                            ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                requestCode);
                            // The click runs before onDismiss, so clearing the flag here keeps the
                            // activity open after OK.
                            finishOnDismiss = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishOnDismiss) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

}
