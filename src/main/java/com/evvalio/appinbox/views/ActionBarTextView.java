/*
 * A clickable menu row styled in code: text, colors and padding are set in the constructor, an
 * asset icon sits on its left, and every click is passed to the subclass's onTextViewClicked.
 */
package com.evvalio.appinbox.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;

/**
 * A row of the action bar's menu: its text with the named image of the assets beside it.
 */
public abstract class ActionBarTextView extends TextView {

	public ActionBarTextView(Context context, String text, String imageFileName) {
		super(context);
		setText(text);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(30, context));
		setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
		setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Dim.getDp(10, context), Dim.getDp(12, context), Dim.getDp(10, context), Dim.getDp(12, context));
		setCompoundDrawablePadding(Dim.getDp(10, context));
		// The icon is square, Dim.getW(40) on both sides, so it follows the width multiplier; when
		// the asset can't be read the row shows no icon.
		setCompoundDrawablesWithIntrinsicBounds(Utility.getDrawableImage(imageFileName, context, Dim.getW(40), Dim.getW(40)), null, null, null);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTextViewClicked();
			}

		});
	}

	public abstract void onTextViewClicked();
}
