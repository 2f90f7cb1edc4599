/*
 * Shows a full-screen solid color whose value is saved in preferences, with a color picker and a
 * back icon over it. onCreate first computes the layout units from the screen size and then builds
 * the views, because every size in buildLayout is a multiple of those units. Each color the picker
 * reports is saved under "COLOR" and painted as the background, and onResume reads that key back.
 * Tapping the background animates the picker and back icon in or out.
 */
package com.FenvaTo.flashlight.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.FenvaTo.flashlight.R;
import com.FenvaTo.flashlight.util.PreferenceStore;
import com.FenvaTo.flashlight.util.ScreenMetrics;
import com.FenvaTo.flashlight.util.StateDrawableFactory;
import com.FenvaTo.flashlight.widget.ColorPickerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Full screen color light with a color picker.
 */
public class ColorActivity extends FullscreenActivity {

	/** adView **/
	private AdView adView;

	/** adView container **/
	private FrameLayout adLayout;
	
	/** color picker view **/
	private ColorPickerView colorPicker;

	/** root container **/
	private RelativeLayout container;

	/** back icon **/
	private ImageView backImage;

	/**
	 * Pixels per unit along the longer screen side, which is divided into 1280 units; set by
	 * computeUnits.
	 */
	private float heightUnit;

	/**
	 * Pixels per unit along the shorter screen side, which is divided into 720 units; set by
	 * computeUnits.
	 */
	private float widthUnit;

	private Handler handler = new Handler();

	/**
	 * Uses heightUnit and widthUnit, so computeUnits must run first.
	 */
	private void buildLayout(Context context) {
		container = findViewById(R.id.container);

		// add touch shield on back icon
		int marginWidth = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
		int marginHeight = (int) (getResources().getDimension(R.dimen.margin_morse_btn) + 0.5f);
		// The touch shield is larger than the icon by the margin dimension in each direction, so
		// taps near the icon also close the screen. It gets no position rules, so RelativeLayout
		// places it at the container's top-left, and the icon sits in its bottom-right corner.
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int) (marginWidth + 81 * widthUnit + 0.5f),
				(int) (marginHeight + 63 * heightUnit + 0.5f));
		RelativeLayout back = new RelativeLayout(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with the same two animations that show and hide the picker.
				finish();
				overridePendingTransition(R.anim.show_color_picker, R.anim.hide_color_picker);
			}
		});
		container.addView(back, l);

		// add back icon
		l = new RelativeLayout.LayoutParams((int) (81 * widthUnit + 0.5f), (int) (63 * heightUnit + 0.5f));
		l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		backImage = new ImageView(this);
		backImage.setBackgroundDrawable(getResources().getDrawable(R.mipmap.morse_back));
		backImage.setBackgroundDrawable(StateDrawableFactory.createStateDrawable(this, backImage, -50));
		backImage.setLayoutParams(l);

		back.addView(backImage);

		// build color picker view
		ColorPickerView.OnColorChangedListener listener = new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Each change is saved under "COLOR", the key onResume reads, and is painted at
				// once.
				PreferenceStore.saveInt(ColorActivity.this, "COLOR", color);
				container.setBackgroundColor(color);
			}
		};
		// Sizes are 600 height units and 500 width units, rounded to whole pixels by adding 0.5
		// and truncating; with heightUnit 1.5 the first argument is 900.
		colorPicker = new ColorPickerView(context, (int) (600 * heightUnit + 0.5f), (int) (500 * widthUnit + 0.5f));
		int color = PreferenceStore.loadInt(this, "COLOR", Color.WHITE);
		// The picker starts from the transformed color, not from the saved value itself.
		int convertedColor = toDisplayColor(color);
		colorPicker.setmInitialColor(convertedColor);
		colorPicker.setmListener(listener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ABOVE, R.id.ad_layout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(colorPicker, params);
	}

	/**
	 * Inverts a 0–255 channel, then moves the inverted value out of the middle bands. Channel 255
	 * gives 0, 155 gives 100 then 36, and 100 gives 155 then 219. The boundary 64 itself is left
	 * as is, so 191 gives 64. Results stay within 0–255, since c + 64 with c < 192 is at most 255.
	 */
	public static int adjustChannel(int channel) {
		int c = 255 - channel;
		if (c > 64 && c < 128) {
			c = c - 64;
		} else if (c >= 128 && c < 192) {
			c = c + 64;
		}
		return c;
	}

	/**
	 * Applies adjustChannel to each channel and drops alpha, because Color.rgb returns an opaque
	 * color; the default white becomes black.
	 */
	public static int toDisplayColor(int color) {
		return Color.rgb(/*r*/adjustChannel(Color.red(color)),/*g*/adjustChannel(Color.green(color)), /*b*/adjustChannel(Color.blue(color)));
	}

	/**
	 * Compute the unit of width & height, so we can control the layout by unit instead of px or dp.
	 */
	private void computeUnits() {
		int deviceWidth = ScreenMetrics.getInstance(this).getWidthPixels();
		int deviceHeight = ScreenMetrics.getInstance(this).getHeightPixels();
		// The longer side always maps to 1280 units and the shorter side to 720, whatever the
		// orientation. On a 1080×1920 screen both units are 1.5.
		int heightPixels = deviceHeight > deviceWidth ? deviceHeight : deviceWidth;
		heightUnit = (heightPixels + 0.0f) / 1280;
		int widthPixels = deviceWidth < deviceHeight ? deviceWidth : deviceHeight;
		widthUnit = (widthPixels + 0.0f) / 720;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// compute layout units
		computeUnits();


		// Ads are set up only while "adblk" is false; otherwise adView stays null.
		if(!PreferenceStore.loadBoolean(getApplicationContext(), "adblk", false)) {
			container = findViewById(R.id.container);

			// display ads
			adLayout = findViewById(R.id.ad_layout);
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		}
		
		// full backlight brightness, keep the screen on and show it over the lock screen
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Must run after computeUnits, since every size it sets is a multiple of the units.
		buildLayout(this);

		// The picker and icon become VISIBLE only when the show animation ends, so the visibility
		// test in the click listener flips only after an animation finishes.
		final Animation show = AnimationUtils.loadAnimation(this, R.anim.show_color_picker);
		show.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backImage.setVisibility(View.VISIBLE);
				colorPicker.setVisibility(View.VISIBLE);
			}
		});

		// Sets GONE at the end of the hide animation, so the next tap on the background shows the
		// views again.
		final Animation hide = AnimationUtils.loadAnimation(this, R.anim.hide_color_picker);
		hide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backImage.setVisibility(View.GONE);
				colorPicker.setVisibility(View.GONE);
			}
		});

		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice rests on backImage alone; a tap during a show animation finds it not
				// yet VISIBLE and restarts the show.
				if (backImage.getVisibility() != View.VISIBLE) {
					backImage.startAnimation(show);
					colorPicker.startAnimation(show);
				} else {
					backImage.startAnimation(hide);
					colorPicker.startAnimation(hide);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Repaints from the saved color on every resume, white when none is saved.
		container.setBackgroundColor(PreferenceStore.loadInt(this, "COLOR", Color.WHITE));
		super.onResume();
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
