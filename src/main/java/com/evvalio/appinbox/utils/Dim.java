/*
 * Converts sizes to pixels: getW and getH scale design pixels by shared static multipliers, getDp
 * uses screen density, and getSp combines the width multiplier with the font scale.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Scales the sizes of the 768 x 1280 reference design to the screen. The activities set the
 * multipliers in onCreate.
 */
public class Dim {

	public static boolean isLandscape = false;
	public static float wReference = 768f;
	public static float hReference = 1280f;
	public static float wMultiplier = 1f;
	public static float hMultiplier = 1f;

	public static int getW(int value) {
		// With wMultiplier at 1.40625, getW(40) gives 56.25, rounded to 56.
		return Math.round(value * wMultiplier);
	}

	public static int getH(int value) {
		return Math.round(value * hMultiplier);
	}

	public static int getDp(int value, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
	}

	/**
	 * A text size in pixels: the design size scaled to the screen, and by the user's font scale.
	 */
	public static int getSp(int value, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// scaledDensity divided by density is the user's font scale: 30 with a multiplier of 1 and
		// a font scale of 1.15 gives 34.5, rounded to 35.
		return Math.round(value * wMultiplier * metrics.scaledDensity / metrics.density);
	}
}
