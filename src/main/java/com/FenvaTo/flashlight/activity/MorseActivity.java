/*
 * Turns typed text into Morse and plays it on the camera flash, showing playback progress on
 * screen. onCreate wires the pause and transmit buttons, sets the steady flash from the launching
 * intent, builds the back button and starts a MorseTask on a thread pool. The buttons and the task
 * share one AppState: clicks set its paused and muted fields and call notifyAll on it, and
 * resumeTransmit re-parses the current input into the task before each start. The task reports
 * back through onProgress and onFinished, which recolor the Morse output and the input text. Every
 * FlashController call in this activity is gated by the "HAS_PERMISSION_CAMERA" preference, which
 * is refreshed on each permission check.
 */
package com.FenvaTo.flashlight.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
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
import com.FenvaTo.flashlight.state.AppState;
import com.FenvaTo.flashlight.util.AbstractMorseProgressListener;
import com.FenvaTo.flashlight.util.DialogUtil;
import com.FenvaTo.flashlight.util.FlashController;
import com.FenvaTo.flashlight.util.MorseParser;
import com.FenvaTo.flashlight.util.MorseTask;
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

public class MorseActivity extends FullscreenActivity {

    private static final String className = MorseActivity.class.getSimpleName();
    private float heightScale;
    private float widthScale;
    private MorseInputEditText inputEditText;
    private LinearLayout editLayout;
    private Button pauseButton;
    private Button transmitButton;
    private EditText morseInput;
    /**
     * Shared with the MorseTask; the buttons change its paused and muted flags and then call
     * notifyAll on this object.
     */
    private final AppState state = new AppState();
    private ExecutorService executor;
    /**
     * Created in startMorseTask; resumeTransmit and the transmit click dereference it, so it must
     * exist before any click.
     */
    MorseTask morseTask;
    private List<String> morseParts;
    /**
     * False only until the first start, since nothing here sets it back; its value is passed to
     * setSkipped.
     */
    private boolean transmitting = false;
    /**
     * Set when a transmission is stopped; the next onProgress call blanks the Morse output once
     * and resets it.
     */
    private boolean clearPending = false;

    /**
     * Created along with the activity; onFinished posts its setText through this handler.
     */
    private Handler handler = new Handler();

    private FrameLayout adLayout;
    private AdView adView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initFlashStatus() {
        Intent intent = getIntent();
        boolean initFlashStatus = intent.getBooleanExtra("INTENT_KEY_INIT_FLASH_STATUS", false);
        if (initFlashStatus ) {
            if (PreferenceStore.loadBoolean(this.getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                FlashController.getInstance().off();
                FlashController.getInstance().on();
            }
            pauseButton.setActivated(true);
            pauseButton.setText(getString(R.string.morse_off));
        } else {
            if(PreferenceStore.loadBoolean(this.getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                FlashController.getInstance().off();
            }
            pauseButton.setActivated(false);
            pauseButton.setText(getString(R.string.morse_on));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startMorseTask() {
        executor = Executors.newCachedThreadPool();

        String morseText = inputEditText.getText().toString();
        morseParts = MorseParser.parse(morseText);

        state.paused = true;
        morseTask = new MorseTask(getApplicationContext(),
                morseParts, state);

        AbstractMorseProgressListener callback = new AbstractMorseProgressListener() {
            @Override
            public void onFinished() {
                // Once the task reports it is done, the whole input is recolored dark; the styled
                // text is built here and set through handler.post.
                final SpannableString styledText= new SpannableString(inputEditText.getText().toString());
                int mColor = getResources().getColor(R.color.color_morse_btn_dark);
                styledText.setSpan(new ForegroundColorSpan(mColor), 0, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inputEditText.setText(styledText);
                    }
                });

            }

            @Override
            public void onProgress(int wordIndex, int symbolIndex) {
                // Re-parses the text now in the input on every call; the input is disabled while a
                // transmission runs, so it matches what resumeTransmit handed the task.
                morseParts = MorseParser.parse(inputEditText.getText().toString());
                // morseParts - all words

                // count index of current word/character
                int curWordSymbolIndex = 0;
                // Each earlier part adds its length plus the four-space separator. For parts ".."
                // and "-" with wordIndex 1 and symbolIndex 0 this gives 2 + 4 + 0 = 6, the offset
                // of "-" in "..    -".
                for (int i = 0; i < wordIndex; i++) {
                    curWordSymbolIndex += (morseParts.get(i).length() + "    ".length());
                }
                curWordSymbolIndex += symbolIndex;

                String morsePartText = "";
                // Joins the parts with four spaces and no trailing separator, so the offsets
                // counted above line up with this string.
                for (int a = 0; a < morseParts.size(); a++) {
                    if (a == morseParts.size() - 1) {
                        morsePartText += (morseParts.get(a));
                    } else {
                        morsePartText += (morseParts.get(a) + "    ");
                    }
                }

                SpannableString str = new SpannableString(morsePartText);
                SpannableString inputStr = new SpannableString(inputEditText.getText().toString());

                int mColor = getResources().getColor(R.color.color_morse_btn_dark);
                str.setSpan(new ForegroundColorSpan(mColor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colors everything up to and including the current symbol yellow over the dark
                // base; in the example above the span is 0 to 7, the whole string.
                str.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,(curWordSymbolIndex + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                morseInput.setText(str);
                // Puts the cursor on the current symbol so the scrolling output follows playback.
                morseInput.setSelection(curWordSymbolIndex, curWordSymbolIndex);



                // transmission was stopped: clear the morse output
                if (clearPending) {
                    // Runs after the setText above, so a stopped transmission ends with an empty
                    // output even when one more progress call arrives.
                    morseInput.setText("");
                    clearPending = false;
                }

                // last symbol of the word: highlight the input up to this word
                if (symbolIndex == morseParts.get(wordIndex).length() - 1){
                    inputStr.setSpan(new ForegroundColorSpan(mColor), 0, inputStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputStr.setSpan(new ForegroundColorSpan(Color.YELLOW), 0,(wordIndex + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEditText.setText(inputStr);
                }
            }
        };


        morseTask.setCallback(callback);
        morseTask.executeOnExecutor(executor);
    }

    /**
     * Derives layout scales from a 1280 by 720 reference, taking the longer screen side as height
     * and the shorter as width, so rotation does not change them. A 1080 by 1920 screen in either
     * orientation gives 1920 / 1280 = 1.5 and 1080 / 720 = 1.5.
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
     * Builds the back button in code: an outer touch area sized to the margin plus an 81 by 63
     * reference icon, with the icon pinned to its bottom right. With both scales at 1.5 the icon
     * is (int)(121.5 + 0.5) = 122 by (int)(94.5 + 0.5) = 95 pixels. Must run after computeScale,
     * because the sizes read the scales.
     */
    private void setupBackButton() {
        RelativeLayout containerLayout = findViewById(R.id.container);
        int mBtnHor = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
        int mBtnVer = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mBtnHor + 81f * widthScale + 0.5f), (int) (mBtnVer + 63f * heightScale + 0.5f));

        RelativeLayout morseBackButton = new RelativeLayout(this);

        // The id is what the input container is placed below at the end of this method.
        morseBackButton.setId(R.id.morse_back_btn_label);
        morseBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback and shuts down the pool before finishing, the same path as
                // onBackPressed.
                stopTransmit();
                if (executor != null) {
                    executor.shutdown();
                }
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
        // Replaces the background set on the line above with the drawable StateDrawableFactory
        // builds for this view.
        backImageView.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this, backImageView, -50));
        backImageView.setLayoutParams(layoutParams2);
        morseBackButton.addView(backImageView);

        // This local shadows the editLayout field and refers to a different view,
        // morse_input_container, which is moved below the back button.
        final LinearLayout editLayout = findViewById(R.id.morse_input_container);
        RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        layout_description.addRule(RelativeLayout.BELOW, R.id.morse_back_btn_label);
        editLayout.setLayoutParams(layout_description);
    }

    /**
     * Hands the task a fresh parse of the input, then clears paused and muted and calls notifyAll
     * on state so any thread waiting on it wakes and reads the new flags.
     */
    private void resumeTransmit() {
        String morseText = inputEditText.getText().toString();
        List<String> tmpMorseParts = MorseParser.parse(morseText);

        morseTask.setMorseWords(tmpMorseParts);
        state.paused = false;
        state.muted = false;

        synchronized (state) {
            state.notifyAll();
        }
    }

    /**
     * Sets muted and clears paused under the state lock, then wakes waiters, so a woken waiter
     * finds muted set and paused not set.
     */
    private void stopTransmit() {
        synchronized (state) {
            state.paused = false;
            state.muted = true;
            state.notifyAll();
        }
    }


    @Override
    public void onBackPressed() {
        stopTransmit();
        if (executor != null) {
            executor.shutdown();
        }
        super.onBackPressed();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_morse);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Records the camera permission up front; initFlashStatus below reads this preference.
        if (DialogUtil.checkPermission(this, 1, Manifest.permission.CAMERA)) {
            PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", true);
        } else {
            PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", false);
        }


        computeScale();

        editLayout = findViewById(R.id.edit_label);


        inputEditText = findViewById(R.id.input);
        morseInput = findViewById(R.id.morse_input);
        // Lets the Morse output scroll as it grows.
        morseInput.setMovementMethod(ScrollingMovementMethod.getInstance());

        pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click first pauses the shared state; only the transmitting branch below
                // resumes it.
                state.paused = true;
                // The state before this click: true means the user is turning the steady flash or
                // playback off.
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
                        if (PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                            FlashController.getInstance().off();
                        }
                    }

                } else {
                    // Permission is checked again each time the flash is turned on, so a grant
                    // made after onCreate is picked up.
                    if (DialogUtil.checkPermission(MorseActivity.this, 1, Manifest.permission.CAMERA)) {
                        PreferenceStore.saveBoolean(MorseActivity.this, "HAS_PERMISSION_CAMERA", true);
                    } else {
                        PreferenceStore.saveBoolean(MorseActivity.this, "HAS_PERMISSION_CAMERA", false);
                    }
                    // With no transmission running the pause button acts as a steady flash switch;
                    // during one it resumes playback.
                    if (!activatedTransmit) {
                        if (PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                            FlashController.getInstance().on();
                        }
                    } else {
                        resumeTransmit();
                    }

                }

            }
        });

        transmitButton = findViewById(R.id.transmit);
        transmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A steady flash left on by the pause button is switched off before a transmission
                // starts or stops.
                if (PreferenceStore.loadBoolean(getApplicationContext(), "HAS_PERMISSION_CAMERA", false)) {
                    FlashController.getInstance().off();
                }
                state.paused = true;
                boolean activatedPause = pauseButton.isActivated();
                boolean activatedTransmit = transmitButton.isActivated();

                transmitButton.setActivated(!activatedTransmit);

                // True means this click stops a transmission: the pause button is reset, the input
                // is recolored dark and re-enabled, the output is cleared, and clearPending clears
                // it again on the next progress call.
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
                    clearPending = true;
                    transmitButton.setText(getResources().getString(R.string.morse_transmit));
                } else {
                    // request camera permission
                    if (DialogUtil.checkPermission(MorseActivity.this, 1, Manifest.permission.CAMERA)) {
                        PreferenceStore.saveBoolean(MorseActivity.this, "HAS_PERMISSION_CAMERA", true);
                    } else {
                        PreferenceStore.saveBoolean(MorseActivity.this, "HAS_PERMISSION_CAMERA", false);
                    }


                    // Starting a transmission also puts the pause button in its active morse_off
                    // state.
                    if (!activatedPause) {
                        pauseButton.setActivated(!activatedPause);
                        pauseButton.setText(getString(R.string.morse_off));
                    }
                    // Only starts after the first pass true to setSkipped.
                    morseTask.setSkipped(transmitting);
                    resumeTransmit();
                    // The input stays disabled while transmitting, so the text and the parsed
                    // parts stay in step.
                    inputEditText.setEnabled(false);
                    transmitButton.setText(getResources().getString(R.string.morse_stop));
                    transmitting = true;
                }
            }
        });


        // This order matters: initFlashStatus uses pauseButton, setupBackButton uses the
        // scales, and startMorseTask must create morseTask before any click reaches
        // resumeTransmit.
        initFlashStatus();
        setupBackButton();
        startMorseTask();


        // The banner is built and loaded only when the "adblk" preference is false or absent.
        if (!PreferenceStore.loadBoolean(getApplicationContext(), "adblk", false)) {
            adLayout = findViewById(R.id.ad_layout);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            adView.setAdUnitId(adUnitId);
            adLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the code every checkPermission call in this activity passes.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //granted
                    PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", true);
                } else {
                    //not granted
                    if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        // A denial with no rationale to show means the system will not prompt
                        // again, so a dialog is shown instead.
                        DialogUtil.showDialog(this, R.string.permission_denied_dialog_title, R.string.permission_denied_dialog_message, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
                    }

                    // Any result other than a grant, including a cancelled request with empty
                    // arrays, stores false.
                    PreferenceStore.saveBoolean(this, "HAS_PERMISSION_CAMERA", false);

                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // adView stays null when the adblk preference is set.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
