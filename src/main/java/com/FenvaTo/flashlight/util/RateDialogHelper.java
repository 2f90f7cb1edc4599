/*
 * Counts app launches in a private preferences file and shows a rate-the-app dialog on certain
 * launches. The dialog's form depends on time zone, language, country and how long ago the app
 * first started. onLaunch is the entry point: it loads the preferences, bumps the count, records
 * the first-start time and chooses one of two call paths. showRateDialog then decides whether to
 * show a dialog and which variant. Pressing rate or feedback sets the rted flag, after which
 * onLaunch shows nothing again. onLaunch must run first, because it assigns the prefs field the
 * other methods use.
 */
package com.FenvaTo.flashlight.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.FenvaTo.flashlight.R;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RateDialogHelper {

    private SharedPreferences prefs;
    /**
     * Once set, it stays true until the SECOND-style branch clears it.
     */
    private boolean recentlyInstalled = false;

    private enum RateStyle {
        FIRST,
        SECOND,
        THIRD
    }

    private RateStyle rateStyle;

    public RateDialogHelper() {

    }

    /**
     * Returns true only when a dialog is shown. firstLaunch is true on the path onLaunch takes for
     * stored counts 0, 2 and 5.
     */
    private boolean showRateDialog(final Context context, boolean firstLaunch) {
        boolean showFb = false;
        // Raw UTC offset in whole hours, truncated toward zero. Only offsets of -6 to -9 hours
        // pick FIRST, and a -9:30 zone gives -9 and counts too.
        int tz = (TimeZone.getDefault().getRawOffset()) / 3600000;
        String ln = Locale.getDefault().getLanguage().toLowerCase();
        String cn = Locale.getDefault().getCountry().toLowerCase();
        rateStyle = RateStyle.SECOND;
        if (tz < -5 && tz > -10) {
            rateStyle = RateStyle.FIRST;
        }
        // Later checks override earlier ones: Spanish forces SECOND over a FIRST time zone, and
        // the listed language or country codes force THIRD over both.
        if (ln.toLowerCase().indexOf("es") == 0) {
            rateStyle = RateStyle.SECOND;
        }
        if (ln.indexOf("ru") == 0 || ln.indexOf("hi") == 0 || cn.indexOf("ru") == 0 || cn.indexOf("in") == 0 || cn.indexOf("br") == 0 || cn.indexOf("mx") == 0 || ln.toLowerCase().indexOf("pt") == 0) {
            rateStyle = RateStyle.THIRD;
        }
        // On the very first launch onLaunch has just written firstin, so diff is near zero and the
        // app counts as recently installed.
        long time = prefs.getLong("firstin", 0);
        long diff = System.currentTimeMillis() - time;
        //app was installed less than 30 minutes ago
        if (diff < 30 * 60 * 1000) {
            recentlyInstalled = true;
        }
        // FIRST shows the feedback variant, but only on the path where firstLaunch is false.
        if (rateStyle == RateStyle.FIRST) {
            if (firstLaunch) {
                return false;
            }
            showFb = true;
        } else if (rateStyle == RateStyle.SECOND && recentlyInstalled) {
            recentlyInstalled = false;
            if (firstLaunch) {
                return false;
            }
            showFb = true;
        } else if ((rateStyle == RateStyle.SECOND && !recentlyInstalled ? !firstLaunch : rateStyle == RateStyle.THIRD ? !firstLaunch : firstLaunch)) {
            return false;
        }
        PreferenceStore.saveBoolean(context, "SHOW_RATE_DIALOG", true);
        AlertDialog.Builder dialog;
        // The feedback variant offers feedback (neutral) and rate (negative). The other offers
        // only rate, which also sets adblk.
        if (showFb) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.rt_title))
                    .setMessage(context.getResources().getString(R.string.rt_message));
            dialog.setNeutralButton(context.getResources().getString(R.string.rt_fb), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendFeedback(context);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(context.getResources().getString(R.string.rt_rt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openStore(context);
                    dialog.dismiss();
                }
            });
        } else {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.rt_title))
                    .setMessage(context.getResources().getString(R.string.rt_message2));
            dialog.setNegativeButton(context.getResources().getString(R.string.rt_rt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openStore(context);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("adblk", true);
                    ed.commit();
                    dialog.dismiss();
                }
            });
        }
        // The positive button carries the cancel label and only dismisses, leaving rted unset so
        // later listed launches can ask again.
        dialog.setPositiveButton(context.getResources().getString(R.string.rt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = dialog.show();
        // Colours are set after show(), once the buttons exist.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, android.R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(context, android.R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, android.R.color.white));

        return true;
    }

    /**
     * Marks the app rated, then opens its store listing, through the Play Store app when that app
     * can handle the market link and otherwise through the web listing.
     */
    private void openStore(Context context) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("rted", true);
        ed.commit();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));

        PackageManager pm = context.getPackageManager();
        // Lists every app that can open market links and launches the Play Store one explicitly,
        // so no other market app is chosen.
        List<ResolveInfo> list = pm.queryIntentActivities(rateIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean marketFound = false;
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals("com.android.vending")) {
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                rate.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                context.startActivity(rate);
                marketFound = true;
                break;
            }
        }

        if (!marketFound) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + context.getPackageName()));
            context.startActivity(web);
        }
    }

    /**
     * Marks the app rated even when no mail app exists. In that case a non-cancellable dialog
     * shows the no-mail-app message with the feedback address.
     */
    private void sendFeedback(Context c) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("rted", true);
        ed.commit();
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:feedback@flashlight.example"));

        i.putExtra(Intent.EXTRA_SUBJECT, "Flashlight Support");
        i.putExtra(Intent.EXTRA_TEXT, "Edit My suggestion");

        try {
            c.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(c);
            dialog.setMessage(c.getString(R.string.no_sending_emails_app) +
                    c.getString(R.string.email_address_for_feedback));
            dialog.setPositiveButton(c.getString(R.string.dialog_confirm_button_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog show = dialog.create();
            show.setCancelable(false);
            show.setCanceledOnTouchOutside(false);
            show.show();
        }
    }

    public boolean onLaunch(Context context) {
        boolean result = false;
        prefs = context.getSharedPreferences("flashlight.dat", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        boolean rated = prefs.getBoolean("rted", false);

        // launchCount is the count before this launch is added, so 0 means the first launch.
        int launchCount = prefs.getInt("launchcnt", 0);
        long time = prefs.getLong("firstin", 0);
        ed.putInt("launchcnt", launchCount + 1);
        // firstin is written only once, and it is committed before showRateDialog reads it.
        if (time == 0) {
            time = System.currentTimeMillis();
            ed.putLong("firstin", time);
            ed.commit();
        }
        ed.commit();
        //app launch for 2, 4, 7 times
        if ((launchCount == 1 || launchCount == 3 || launchCount == 6) && !rated) {
            result = showRateDialog(context, false);
        }
        //app launch for 1, 3, 6 times
        if ((launchCount == 0 || launchCount == 2 || launchCount == 5) && !rated) {
            result = showRateDialog(context, true);
        }
        return result;
    }
}
