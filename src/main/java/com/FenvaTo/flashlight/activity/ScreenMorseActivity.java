/*
 * Plays typed text as Morse by flashing a full-screen overlay instead of the camera. onCreate
 * wires the overlay, pause and transmit buttons, builds the back button, starts a MorsePlayerTask
 * on a thread pool and loads a banner ad. The task calls back onSignalOn and onSignalOff, which
 * turn the screenLight overlay white or black, while the buttons drive the task through the shared
 * AppState flags and notifyAll. The hideScreen flag links a tap on the overlay to the next signal
 * callback, which hides the overlay and clears the flag.
 */
package com.FenvaTo.flashlight.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.callbacks.SignalListener;
import com.FenvaTo.flashlight.state.AppState;
import com.FenvaTo.flashlight.util.BrightnessUtil;
import com.FenvaTo.flashlight.util.FlashController;
import com.FenvaTo.flashlight.util.MorsePlayerTask;
import com.FenvaTo.flashlight.util.MorseParser;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.util.ScreenMetrics;
import com.FenvaTo.flashlight.util.StateDrawableFactory;
import com.FenvaTo.flashlight.widget.MorseInputEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenMorseActivity extends FullscreenActivity {

    private static final String className = ScreenMorseActivity.class.getSimpleName();
    private float heightScale;
    private float widthScale;
    private MorseInputEditText inputEditText;
    private LinearLayout editLayout;
    private Button pauseButton;
    private Button transmitButton;
    private EditText morseInput;
    /**
     * Shared with the MorsePlayerTask; the buttons change its paused and muted flags and then call
     * notifyAll on this object.
     */
    private final AppState state = new AppState();
    private ExecutorService executor;
    /**
     * Created in startMorseTask; the overlay tap, resumeTransmit and the transmit click all
     * dereference it.
     */
    MorsePlayerTask morseTask;
    private List<String> morseParts;
    /**
     * False only until the first start, since nothing here sets it back; its value is passed to
     * setStopRequested.
     */
    private boolean transmitting = false;
    private FrameLayout screenLight;
    /**
     * Set by a tap on the overlay; the next onSignalOn or onSignalOff hides the overlay and clears
     * it, and starting a transmission clears it as well.
     */
    private boolean hideScreen = false;

    private FrameLayout adLayout;
    private AdView adView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startMorseTask() {
        executor = Executors.newCachedThreadPool();

        String morseText = inputEditText.getText().toString();
        morseParts = MorseParser.parse(morseText);

        morseTask = new MorsePlayerTask(this,
                morseParts, state);
        SignalListener callback = new SignalListener() {
            @Override
            public void onSignalOn() {
                // Each onSignalOn call shows the overlay in white, bringing it above the other
                // views.
                screenLight.bringToFront();
                screenLight.setVisibility(View.VISIBLE);
                screenLight.setBackgroundColor(Color.WHITE);
                // Checked after the overlay has been shown and painted, so a pending tap still
                // leaves it hidden when this call returns.
                if (hideScreen) {
                    screenLight.setVisibility(View.GONE);
                    hideScreen = false;
                }
            }

            @Override
            public void onSignalOff() {
                // onSignalOff only paints the overlay black and does not change its visibility.
                screenLight.setBackgroundColor(Color.BLACK);
                if (hideScreen) {
                    screenLight.setVisibility(View.GONE);
                    hideScreen = false;
                }
            }
        };


        morseTask.setProgressListener(callback);
        morseTask.executeOnExecutor(executor);
    }

    /**
     * Longer side over 1280 gives heightScale and shorter side over 720 gives widthScale; a 720 by
     * 1280 screen gives 1.0 for both.
     */
    private void computeScale() {
        int screenWidth = ScreenMetrics.getInstance(this).getWidthPixels();
        int screenHeight = ScreenMetrics.getInstance(this).getHeightPixels();
        int tmpHeightScale = (screenWidth >= screenHeight ? screenWidth : screenHeight);
        int tmpWidthScale = (screenWidth >= screenHeight ? screenHeight : screenWidth);
        heightScale = tmpHeightScale / 1280f;
        widthScale = tmpWidthScale / 720f;
    }

    /**
     * The back button built here only finishes the activity; playback is stopped and the pool shut
     * down in onDestroy.
     */
    private void setupBackButton() {
        RelativeLayout containerLayout = findViewById(R.id.container);
        int mBtnHor = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
        int mBtnVer = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mBtnHor + 81f * widthScale + 0.5f), (int) (mBtnVer + 63f * heightScale + 0.5f));

        RelativeLayout morseBackButton = new RelativeLayout(this);
        morseBackButton.setId(R.id.morse_back_btn_label);
        morseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.show_color_picker, R.anim.hide_color_picker);
            }
        });
        containerLayout.addView(morseBackButton, layoutParams);


        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (81f * widthScale + 0.5f), (int) (63f * heightScale + 0.5f));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView backImageView = new ImageView(this);
        backImageView.setBackgroundDrawable(this.getResources().getDrawable(R.mipmap.morse_back));
        backImageView.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this, backImageView, -50));
        backImageView.setLayoutParams(layoutParams2);
        morseBackButton.addView(backImageView);

        final LinearLayout editLayout = findViewById(R.id.morse_input_container);
        RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        layout_description.addRule(RelativeLayout.BELOW, R.id.morse_back_btn_label);
        editLayout.setLayoutParams(layout_description);
    }

    /**
     * Gives the task a fresh parse of the input through setPatterns, clears paused and muted, then
     * wakes any thread waiting on state.
     */
    private void resumeTransmit() {
        String morseText = inputEditText.getText().toString();
        List<String> tmpMorseParts = MorseParser.parse(morseText);

        morseTask.setPatterns(tmpMorseParts);
        state.paused = false;
        state.muted = false;

        synchronized (state) {
            state.notifyAll();
        }
    }

    /**
     * Mutes and unpauses, then wakes waiters so they read the new flags; onDestroy calls this
     * before shutting down the pool.
     */
    private void stopTransmit() {
        state.paused = false;
        state.muted = true;

        synchronized (state) {
            state.notifyAll();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_morse);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        computeScale();

        screenLight = findViewById(R.id.screen_light_label);
        // Starts hidden; it is shown for a steady light from the pause button or when the task
        // signals on.
        screenLight.setVisibility(View.GONE);
        screenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ends whatever the overlay shows: it hides it, restores the brightness that
                // morseTask reports, resets both buttons to their idle text, re-enables the input
                // and pauses the state.
                v.setVisibility(View.GONE);
                BrightnessUtil.setBrightness(ScreenMorseActivity.this, morseTask.getBrightness());
                pauseButton.setActivated(false);
                pauseButton.setText(getString(R.string.morse_on));
                transmitButton.setActivated(false);
                transmitButton.setText(getString(R.string.morse_transmit));
                inputEditText.setEnabled(true);
                state.paused = true;
                // Makes the next signal callback hide the overlay again, because onSignalOn shows
                // it.
                hideScreen = true;
            }
        });


        editLayout = findViewById(R.id.edit_label);

        inputEditText = findViewById(R.id.input);
        morseInput = findViewById(R.id.morse_input);
        morseInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click first pauses the shared state; only the transmitting branch below
                // resumes it.
                state.paused = true;
                boolean activatedPause = v.isActivated();
                v.setActivated(!activatedPause);
                boolean activatedTransmit = transmitButton.isActivated();
                if (activatedPause) {
                    pauseButton.setText(getResources().getString(R.string.morse_on));
                } else {
                    pauseButton.setText(getResources().getString(R.string.morse_off));
                }

                if (activatedPause) {
                    if (!activatedTransmit) {
                        screenLight.setVisibility(View.GONE);
                    }

                } else {
                    // With no transmission running the pause button lights the overlay white at
                    // brightness 255; during one it resumes playback at that brightness.
                    if (!activatedTransmit) {
                        screenLight.bringToFront();
                        screenLight.setVisibility(View.VISIBLE);
                        BrightnessUtil.setBrightness(ScreenMorseActivity.this, 255);
                        screenLight.setBackgroundColor(Color.WHITE);
                    } else {
                        resumeTransmit();
                        BrightnessUtil.setBrightness(ScreenMorseActivity.this, 255);
                    }
                }
            }
        });

        transmitButton = findViewById(R.id.transmit);
        transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera flash is still switched off here whenever the permission preference
                // is set.
                if (PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().off();
                }
                state.paused = true;
                boolean activatedPause = pauseButton.isActivated();
                boolean activatedTransmit = transmitButton.isActivated();

                transmitButton.setActivated(!activatedTransmit);

                // True means this click stops a transmission: the pause button is reset, the input
                // is recolored dark and re-enabled, and the output is cleared.
                if (activatedTransmit) {
                    if (activatedPause) {
                        pauseButton.setActivated(!activatedPause);
                        pauseButton.setText(getString(R.string.morse_on));
                    }

                    final SpannableString styledText= new SpannableString(inputEditText.getText().toString());
                    int mColor = getResources().getColor(R.color.color_morse_btn_dark);
                    styledText.setSpan(new ForegroundColorSpan(mColor), 0, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEditText.setText(styledText);
                    inputEditText.setEnabled(true);

                    morseInput.setText("");
                    transmitButton.setText(getResources().getString(R.string.morse_transmit));
                } else {
                    if (!activatedPause) {
                        pauseButton.setActivated(!activatedPause);
                        pauseButton.setText(getString(R.string.morse_off));
                    }
                    // Only starts after the first pass true to setStopRequested.
                    morseTask.setStopRequested(transmitting);
                    // A tap on the steady light sets hideScreen with nothing playing to clear it.
                    hideScreen = false;
                    resumeTransmit();
                    // Playback runs at full brightness; the overlay tap restores the value from
                    // morseTask.
                    BrightnessUtil.setBrightness(ScreenMorseActivity.this, 255);
                    // The input stays disabled while transmitting, so the text and the parsed
                    // patterns stay in step.
                    inputEditText.setEnabled(false);
                    transmitButton.setText(getResources().getString(R.string.morse_stop));
                    transmitting = true;
                }
            }
        });

        setupBackButton();
        startMorseTask();

        adLayout = findViewById(R.id.ad_layout);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        adView.setAdUnitId(adUnitId);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops playback and shuts down the pool before the ad is released; adView is always built
        // in onCreate here, so it is destroyed without a check.
        stopTransmit();
        if (executor != null) {
            executor.shutdown();
        }
        adView.destroy();
        super.onDestroy();
    }
}
