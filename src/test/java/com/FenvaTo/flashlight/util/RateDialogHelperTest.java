/*
 * Tests RateDialogHelper.onLaunch, which decides whether a launch shows the rating dialog, and
 * which variant, from state in the flashlight.dat preferences, the default time zone and the
 * default locale. setUp sets the time zone to UTC so that the default style applies. tearDown puts
 * back the time zone and locale saved when the test object was created, since both apply to the
 * whole JVM. Clearing flashlight.dat restarts the launch count.
 */
package com.FenvaTo.flashlight.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.activity.ColorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RateDialogHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone timeZone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
        Locale.setDefault(locale);
    }

    /** Which of seven launches show the dialog; from launch `later` on, install was an hour ago. */
    private String launches(int later) {
        StringBuilder shown = new StringBuilder();
        for (int launch = 1; launch <= 7; launch++) {
            if (launch == later) {
                app.getSharedPreferences("flashlight.dat", 0).edit()
                        .putLong("firstin", System.currentTimeMillis() - 3600 * 1000).commit();
            }
            // Each launch uses a new helper, so whatever marks launches 2, 4 and 7 must carry over
            // between helper objects.
            shown.append(new RateDialogHelper().onLaunch(activity) ? 'Y' : '-');
        }
        return shown.toString();
    }

    private void resetLaunches() {
        app.getSharedPreferences("flashlight.dat", 0).edit().clear().commit();
    }

    @Test
    public void dialogShowsOnTheLaunchesThatTheStyleGives() {
        // Default style, first 30 minutes: the feedback variant on launches 2, 4 and 7.
        assertEquals("-Y-Y--Y", launches(8));
        // The variants differ in the neutral button's text, which is rt_fb in the feedback
        // variant.
        assertEquals(app.getString(R.string.rt_fb),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Default style later on: the plain variant on launches 3 and 6.
        resetLaunches();
        assertEquals("--Y--Y-", launches(2));
        // Central time zones: the feedback variant on 2, 4 and 7, whenever.
        resetLaunches();
        // Here firstin is backdated from launch 2 on, yet launches 2, 4 and 7 still show, so the
        // install time does not matter in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
        assertEquals("-Y-Y--Y", launches(2));
        // Portuguese and a few other languages and countries: the plain variant on 1, 3 and 6.
        resetLaunches();
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("Y-Y--Y-", launches(8));
        // Never once rated.
        resetLaunches();
        app.getSharedPreferences("flashlight.dat", 0).edit().putBoolean("rted", true).commit();
        assertEquals("-------", launches(8));
    }

    @Test
    public void plainRateOpensTheStoreAndStopsTheBanners() {
        Locale.setDefault(new Locale("pt", "BR"));
        assertTrue(new RateDialogHelper().onLaunch(activity));

        // In the plain variant the negative button rates. After idling, the next started activity
        // carries this package's store address, rted is stored, and a new ColorActivity leaves its
        // ad_layout empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.FenvaTo.flashlight", store.getDataString());
        assertTrue(PreferenceStore.loadBoolean(app, "rted", false));
        ColorActivity screen = Robolectric.setupActivity(ColorActivity.class);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void feedbackWithoutAMailAppShowsTheAddress() {
        // checkActivities makes starting an activity fail when no activity handles the intent, so
        // no mail app answers the feedback button. The second launch is the first to show the
        // feedback variant.
        shadowOf(app).checkActivities(true);
        new RateDialogHelper().onLaunch(activity);
        assertTrue(new RateDialogHelper().onLaunch(activity));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();

        // Instead, a support-library AlertDialog shows a message ending in the feedback address
        // string, and the user cannot cancel it.
        Dialog address = ShadowDialog.getLatestDialog();
        assertTrue(address instanceof android.support.v7.app.AlertDialog);
        assertTrue(address.isShowing());
        assertTrue(((TextView) address.findViewById(android.R.id.message)).getText().toString()
                .endsWith(" " + app.getString(R.string.email_address_for_feedback)));
        assertFalse(shadowOf(address).isCancelable());
    }
}
