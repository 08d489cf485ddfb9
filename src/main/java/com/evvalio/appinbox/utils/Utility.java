/*
 * Small helpers shared by the SDK: storing and announcing the unread count, searching and copying
 * the message JSON array, and loading scaled asset images.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {

	/**
	 * Keeps the unread count and tells the host app about it.
	 */
	public static void sendMessageUnreadBroadcast(String count, Context context) {
		// The count is stored before the broadcast goes out, so a receiver that reads the
		// preference sees the new value.
		AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_UNREAD_COUNT, count);
		Intent intent = new Intent(StringConstants.BC_EVENT_UPDATE_READ_COUNT);
		intent.putExtra(StringConstants.PUT_EX_UNREAD_COUNT, count);
		context.sendBroadcast(intent);
	}

	public static boolean hasMessage(JSONArray messages, String id) {
		for (int i = 0; i < messages.length(); i++) {
			// Compares ids as strings, so the id must be given in the same text form the service
			// sends.
			if (id.equals(messages.optJSONObject(i).optString(WSConstant.WS_KEY_ID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new array and leaves the input untouched; removing index 1 from [a, b, c] gives [a,
	 * c], and an index outside the range copies every element.
	 */
	public static JSONArray removeFromJSONArray(int index, JSONArray array) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				try {
					result.put(array.get(i));
				} catch (JSONException e) {}
			}
		}
		return result;
	}

	/**
	 * An image of the assets, scaled to the size given; null when it can't be read.
	 */
	public static Drawable getDrawableImage(String fileName, Context context, int width, int height) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scaled to exactly width by height, so an image of another aspect ratio is stretched.
			return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
		} catch (IOException e) {
			return null;
		}
	}
}
