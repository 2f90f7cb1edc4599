package com.FenvaTo.flashlight.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that the main screen opens; each lays itself out over the whole screen.
 */
public class FullscreenActivity extends AppCompatActivity {
}
