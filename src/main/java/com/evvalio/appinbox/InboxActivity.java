/*
 * Shows a locally stored list of server messages one at a time inside a window-sized WebView, with
 * a header menu and previous/next/close bars. The shared state is a JSON array kept in shared
 * preferences under PREF_MESSAGES, and the messages field is a parsed copy of it. onResume picks a
 * message id, and loadMessages first renders the cached copy, then posts get_messages, merges the
 * reply into the stored array and renders again. loadMessageInWebView resolves the id to
 * currentIndex. loadMessageAtIdex copies that message into subject, body and from, and reloads a
 * bundled HTML page whose onPageFinished callback pushes those fields into the page through
 * javascript: URLs.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.views.ActionBarTextView;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends Activity {

	private TextView txtHorizontalLine;
	private LinearLayout llReplyParent;
	private LinearLayout llReplyMessage;
	private EditText edtReplyMessage;
	private ImageView imgReplySend;

	/**
	 * Parsed copy of the stored array, replaced on every loadMessageInWebView call; currentIndex,
	 * delete and navigation all index into this copy.
	 */
	JSONArray messages = null;
	/**
	 * Position of the shown message in messages; -1 means none is chosen yet, so the next load
	 * falls back to the newest. It survives recreation through onSaveInstanceState.
	 */
	int currentIndex = -1;
	/**
	 * Ninety percent of the screen size in pixels, set by getScreenHeight before setupUI runs;
	 * perHeight becomes the height of the root layout.
	 */
	private int perWidth;
	private int perHeight;
	private LinearLayout llBottomClose;
	private LinearLayout llBottom;
	private LinearLayout llPreviousNextParent;
	private LinearLayout llNext;
	private LinearLayout llPrivious;
	/**
	 * Rebuilt each time the header icon is tapped; every menu item's handler dismisses the current
	 * instance.
	 */
	private PopupWindow popupWindow;
	private TextView txtHeader;
	private WebView webContent;
	/**
	 * Reset on every successful get_messages reply; true only when pricing_plan is exactly "Free",
	 * and then the page is told to load ads.
	 */
	private boolean isFreeAccount =	false;
	/**
	 * subject, body and from are read later by onPageFinished, so loadMessageAtIdex must set them
	 * before it calls loadUrl.
	 */
	private String subject = "";
	private String body = "";
	/**
	 * True while no message index exists; the page then hides its message header.
	 */
	private boolean isNoMessage = true;
	/**
	 * Counts loadMessageInWebView calls. The rewards page skips loadMsg while it is 1, which is
	 * the render from the cache before the first get_messages reply arrives.
	 */
	private int loadCount = 0;

	String from = "";
	/**
	 * URL handed to the page's loadAds function; rebuilt by loadMessageAtIdex on each render.
	 */
	String suggestedApps = "";

	/**
	 * Stores the index so that a recreated activity reopens the same message; onResume maps it
	 * back to a message id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_index", currentIndex);
	}

	/**
	 * Adds nothing to the default handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters here: getScreenHeight fills perHeight and the Dim multipliers are set before
	 * setupUI, because the layout sizes in setupUI come from perHeight and the Dim calls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored index takes the place of -1, so onResume looks up that message instead of the
		// newest.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("current_index");
		}

		getScreenHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float width;
		float height;
		// In landscape both width and height are taken from the shorter side. For example,
		// 1920x1080 gives width = height = 1080, so widths scale as they would in portrait.
		if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
			width = displaymetrics.heightPixels;
			height = displaymetrics.heightPixels;
			Dim.isLandscape = true;
		} else {
			width = displaymetrics.widthPixels;
			height = displaymetrics.heightPixels;
			Dim.isLandscape = false;
		}

		// Each multiplier is the measured size divided by Dim's reference size, stored statically
		// for the Dim calls made while building the layout.
		Dim.hMultiplier = height / Dim.hReference;
		Dim.wMultiplier = width / Dim.wReference;

		setupUI();
		// With a transparent window background, the area outside the 90%-height layout shows what
		// lies behind the activity.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Display.getSize is missing on old platform versions, which throws NoSuchMethodError, so the
	 * deprecated getWidth and getHeight are used instead. For example, a 1080x1920 screen gives
	 * perWidth 972 and perHeight 1728.
	 */
	@SuppressWarnings("deprecation")
	private void getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		try {
			display.getSize(size);
		} catch (java.lang.NoSuchMethodError ignore) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		float screenWidth = size.x;
		float screenHeight = size.y;

		perWidth = Math.round(screenWidth * 0.90f);
		perHeight = Math.round(screenHeight * 0.90f);
	}

	/**
	 * setIntent makes the onResume that follows read the new intent's message id instead of the
	 * old one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Priority order: an explicit message id extra, then the newest message when no index is set,
	 * then the message at the saved index. The extra stays on the intent, so every resume reopens
	 * that message.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (getIntent().hasExtra("put_ex_message_id")) {
			String msgId = getIntent().getStringExtra("put_ex_message_id");
			loadMessages(msgId);
		} else if (currentIndex < 0) {
			loadMessages(null);
		} else if (currentIndex >= 0) {
			String msgId = null;
			try {
				// The index is turned back into an id because the fetch can change the array. If
				// the lookup throws, msgId stays null and loadMessageInWebView keeps the current
				// index.
				msgId = new JSONArray(AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_MESSAGES, "[]")).getJSONObject(currentIndex).getString("id");
			} catch (JSONException e) {}
			loadMessages(msgId);
		}
	}

	/**
	 * Without a stored user id it only shows a toast. Otherwise it renders the cached messages at
	 * once, shows a progress dialog and posts get_messages with the user id and, when one exists,
	 * the last stored message id.
	 */
	private void loadMessages(final String msgId) {
		RequestParams params = new RequestParams();
		
		String userId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null);
		if (userId == null) {
			Toast.makeText(this, I18N.l("inbox_unavailable"), Toast.LENGTH_LONG).show();
		} else {
			String lastMessageId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);

			params.put("user_id", userId);
			if (lastMessageId != null) {
				params.put("last_message_id", lastMessageId);
			}
			
			// Renders from the cache before the network call, so stored messages appear even while
			// the request is pending.
			loadMessageInWebView(msgId);
			
			boolean isOptout = AIBSharedPreference.getInstance(this).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
			// Dismisses the dialog from an earlier resume so that dialogs do not stack.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// The dialog is created even when the user has opted out, so later dismiss calls
			// always find an object; it is only shown when not opted out.
			mDialog = new ProgressDialog(this);
			if (!isOptout) {
				mDialog.setMessage("Loading...");
				mDialog.setCancelable(false);
				mDialog.show();
			}
			AppInBoxWS.post(InboxActivity.this, "get_messages", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					try {
						JSONObject res = new JSONObject(content);

						// success is an integer flag converted through BooleanUtils; a failed
						// reply leaves storage and the view untouched.
						if (BooleanUtils.toBoolean(res.getInt("success"))) {
							// These keys are read back in loadMessageAtIdex to build the suggested
							// apps URL.
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_EB_API_KEY, res.getString("everbadge_api_key"));
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_APP_CATEGORY_ID, res.getString("app_category_id"));
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_CONTENT_RATING, res.getString("content_rating"));

							String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_MESSAGES, "[]");
							JSONArray messages = new JSONArray(sMessages);

							JSONArray responseMessages = res.getJSONArray("messages");

							String lastID = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);
							// Merges by id: a message is appended only if its id is not already
							// stored, while lastID takes the id of every response message in turn.
							// For example, stored [a, b] with response [b, c] becomes [a, b, c]
							// with lastID c; an empty response keeps the previous lastID.
							for (int i = 0; i < responseMessages.length(); i++) {
								JSONObject message = responseMessages.getJSONObject(i);
								if (!Utility.hasMessage(messages, message.getString("id"))) {
									messages.put(message);
								}
								lastID = message.getString("id");
							}

							// Passes the server's unread count on as a broadcast.
							if (res.has("unread_count")) {
								Utility.sendMessageUnreadBroadcast(res.getString("unread_count"), InboxActivity.this);
							}

							isFreeAccount = false;
							if (res.has("pricing_plan") && res.getString("pricing_plan").equals("Free")) {
								isFreeAccount = true;
							}

							// Both values are persisted before rendering, because
							// loadMessageInWebView re-reads the array from preferences.
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_LAST_MESSAGE_ID, lastID);
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());

							// The requested id wins. Otherwise the last message in the response is
							// shown, and with an empty response null keeps the current index. For
							// example, a plain open that receives [x, y] shows y.
							if (msgId != null) {
								loadMessageInWebView(msgId);
							} else { 
								if (responseMessages.length() > 0) {
									loadMessageInWebView(lastID);
								} else {
									loadMessageInWebView(msgId);
								}
							}
						}
					} catch (JSONException e) {}
				}

				// Only the failure path closes the dialog here; after a success it is closed by
				// onPageFinished or by the page calling closeDialog.
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					mDialog.hide();
					mDialog.dismiss();
				}

			});
		}
	}

	/**
	 * Re-reads the stored array and moves currentIndex to the message with msgId, if it is found.
	 * A JSON parse error skips the render.
	 */
	private void loadMessageInWebView(String msgId) {
		try {
			loadCount++;
			String sMessages = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_MESSAGES, "[]");
			messages = new JSONArray(sMessages);

			if (msgId != null) {
				for (int i = 0; i < messages.length(); i++) {
					if (msgId.equals(((JSONObject)messages.get(i)).get("id"))) {
						currentIndex = i;
						break;
					}
				}
			}

			// With no match and no earlier index it takes the last element: five messages give
			// index 4, and an empty array gives -1, which loadMessageAtIdex treats as the empty
			// state.
			if (currentIndex == -1) {
				currentIndex = messages.length() - 1;
			}

			loadMessageAtIdex(currentIndex);
		} catch (JSONException e) {}
	}

	/**
	 * Copies the message at the given index into the fields, sets the navigation bars, marks it
	 * read, then reloads the page and installs the callback that injects the fields. The array is
	 * written back to preferences at the end, even when a JSON error occurred.
	 */
	private void loadMessageAtIdex(int currentIndex) {
		this.currentIndex = currentIndex;

		try {
			if (currentIndex >= 0) {
				isNoMessage = false;

				JSONObject message = (JSONObject) messages.get(currentIndex);
				body = message.getString("body");
				from = message.getString("app_name");
				subject = message.getString("subject");

				// Both buttons are hidden first, then index 0 shows only Next, the last index only
				// Previous, and any other index both. For example, with 3 messages index 0 shows
				// Next, index 1 both and index 2 Previous.
				llPrivious.setVisibility(View.INVISIBLE);
				llNext.setVisibility(View.INVISIBLE);
				if (currentIndex == 0) {
					llNext.setVisibility(View.VISIBLE);
				} else if (currentIndex == messages.length() - 1) {
					llPrivious.setVisibility(View.VISIBLE);
				} else {
					llNext.setVisibility(View.VISIBLE);
					llPrivious.setVisibility(View.VISIBLE);
				}

				// A single message has nowhere to navigate, so the close bar replaces the
				// previous/next bar.
				if (currentIndex == 0 && messages.length() == 1) {
					llBottomClose.setVisibility(View.VISIBLE);
					llPreviousNextParent.setVisibility(View.GONE);
				} else {
					llBottomClose.setVisibility(View.GONE);
					llPreviousNextParent.setVisibility(View.VISIBLE);
				}

				// The local is_read flag is written to preferences at the end of this method, so
				// markasread is posted only the first time a message is shown.
				if (!message.has("is_read")) {
					String msgId = message.getString("id");
					markMessageAsRead(msgId);
					message.put("is_read", true);
				}

			} else {
				// The empty state clears all three fields, so the page shows nothing and only the
				// close bar stays.
				isNoMessage = true;
				subject = body = from = "";
				llBottomClose.setVisibility(View.VISIBLE);
				llPreviousNextParent.setVisibility(View.GONE);
			}

			txtHeader.setText(subject);

			// A new bridge object is registered under the name jsinterface on every load; the page
			// script uses that name to call openLink and closeDialog.
			webContent.setWebChromeClient(new WebChromeClient());
			webContent.getSettings().setJavaScriptEnabled(true);
			JSInterface = new JSInterface(this);
			webContent.addJavascriptInterface(JSInterface, "jsinterface");

			// A build flag chooses which bundled page is loaded, and onPageFinished branches on
			// the file name.
			if (StringConstants.IS_REWARDBOX_SDK) {
				webContent.loadUrl("file:///android_asset/a_mobile_responsive_rewardsbox.html");
			} else {
				webContent.loadUrl("file:///android_asset/a_mobile_responsive_evvalio.html");
			}

			DeviceInfo deviceInfo = new DeviceInfo(this);

			String ebKey = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_EB_API_KEY);
			String contentRating = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_CONTENT_RATING);
			String appCate = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_APP_CATEGORY_ID);
			String adId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_ANDROID_AD_ID, "");

			// The query carries the stored API key, category and content rating, the OS version,
			// tablet as 0 or 1, the country code, the package name, the default language and the
			// stored advertising id (empty string if none).
			if (!StringConstants.IS_REWARDBOX_SDK) {
				suggestedApps = "http://suggested.apps-vendor.example?api_key=" + ebKey + "&category=" + appCate + "&os=" + "android&content_rating=" + contentRating + "&os_ver="
						+ deviceInfo.getDeviceOSVersion() + "&tablet=" + BooleanUtils.toInt(isTablet(InboxActivity.this)) + "&country_code=" + deviceInfo.getIso2Code() + "&source="
						+ getApplicationContext().getPackageName() + "&lang=" + Locale.getDefault().getLanguage() + "&device_id=" + adId;
			} else {
				// The alternative is the web service base URL plus "display_offer/" and the stored
				// user id.
				suggestedApps = AppInBoxWS.WS_BASE_URL + "display_offer" + "/" + AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID);
			}

			// On API 16 and later, the asset page may read files but cannot reach other file URLs
			// or any-origin URLs through file access.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				webContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webContent.getSettings().setAllowFileAccessFromFileURLs(false);
				webContent.getSettings().setAllowFileAccess(true);
			}

			// loadUrl is asynchronous, so the message and ads are injected only once the page
			// reports that loading finished; each javascript: URL runs as script in that page.
			webContent.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// The default page always gets loadMsg, and gets loadAds when the account is
					// free or the build flag is set.
					if (url.endsWith("a_mobile_responsive_evvalio.html")) {
						webContent.loadUrl("javascript:loadMsg(" + toJsString(from) + ", " + toJsString(body.trim()) + ")");
						if (isFreeAccount || StringConstants.IS_REWARDBOX_SDK) {
							webContent.loadUrl("javascript:loadAds(" + toJsString(suggestedApps) + ")");
						}

						if (isNoMessage) {
							webContent.loadUrl("javascript:$('#message_box_header').hide();");
						} else {
							webContent.loadUrl("javascript:$('#message_box_header').show();");
						}
					} else if (url.endsWith("a_mobile_responsive_rewardsbox.html")) {
						if (isNoMessage) {
							webContent.loadUrl("javascript:$('#message_box_header').hide();");
						} else {
							webContent.loadUrl("javascript:$('#message_box_header').show();");
						}

						// On this page loadMsg is skipped for the first render from the cache; see
						// loadCount.
						if (loadCount != 1) {
							webContent.loadUrl("javascript:loadMsg(" + toJsString(from) + ", " + toJsString(body.trim()) + ")");
						}

						// Without ads the dialog is closed here; with ads it stays open until the
						// page calls closeDialog.
						if (isFreeAccount) {
							webContent.loadUrl("javascript:loadAds(" + toJsString(suggestedApps) + ")");
						} else {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					}
				}

			});
		} catch (JSONException e) {
			Log.e(StringConstants.SDK_NAME, "JSON Exception ::: " + e.getMessage());
		}

		// Persists the array so that the is_read flag set above survives.
		AIBSharedPreference.getInstance(this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
	}

	private static String toJsString(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	private JSInterface JSInterface;

	class JSInterface {

		Context mContext;

		JSInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void openLink(String link) {
			// The package name is appended to the link the page supplies, and the result is opened
			// with an ACTION_VIEW intent.
			String url = link + getPackageName();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}

		@JavascriptInterface
		public void closeDialog() {
			InboxActivity.this.closeMDialog();
		}

	}

	/**
	 * Progress dialog shared by the fetch, the page callback and the JavaScript bridge; replaced
	 * on each loadMessages call.
	 */
	private ProgressDialog mDialog;

	/**
	 * Posts to the UI thread because the bridge calls it from the WebView's own thread.
	 */
	public void closeMDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.hide();
				mDialog.dismiss();
			}

		});
	}

	/**
	 * Removes the message and persists the shorter array. The same index then shows the message
	 * that moved into its place, or the previous one if the last was removed. For example,
	 * deleting index 2 of 3 shows index 1, and deleting the only message gives -1, the empty
	 * state.
	 */
	private void deleteMessageAtIdex(int currentIndex) {
		messages = Utility.removeFromJSONArray(currentIndex, messages);
		AIBSharedPreference.getInstance(this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());

		if (currentIndex >= messages.length()) {
			loadMessageAtIdex(currentIndex - 1);
		} else {
			loadMessageAtIdex(currentIndex);
		}
	}

	/**
	 * Returns null when the index is out of range, including -1, because JSONArray.get throws
	 * JSONException.
	 */
	private JSONObject getMessageAtIndex(int currentIndex) {
		JSONObject message = null;
		try {
			message = (JSONObject) messages.get(currentIndex);
		} catch (JSONException e) {}
		return message;
	}

	/**
	 * Posts the read receipt and rebroadcasts the returned unread count. A failure is not retried,
	 * and the caller's local is_read flag stays set.
	 */
	private void markMessageAsRead(String msgId) {
		String userId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null);

		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("message_id", msgId);

		AppInBoxWS.post(this, "markasread", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("unread_count")) {
						Utility.sendMessageUnreadBroadcast(json.getString("unread_count"), InboxActivity.this);
					}
				} catch (JSONException e) {}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

		});

	}

	/**
	 * requestWindowFeature runs first because the platform requires it before setContentView. The
	 * root layout stacks the header, the WebView area, the reply/navigation block and the close
	 * bar.
	 */
	private void setupUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, perHeight);
		llMain.setLayoutParams(llMainParam);

		// Header size comes from Dim scaling, so it depends on the multipliers set in onCreate.
		LinearLayout.LayoutParams llHeaderParam = new LinearLayout.LayoutParams(Dim.getW(768), Dim.getW(96));
		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setLayoutParams(llHeaderParam);
		llHeader.setBackgroundColor(Color.parseColor("#333333"));
		llHeader.setPadding(Dim.getDp(10, this), Dim.getDp(0, this), Dim.getDp(10, this), Dim.getDp(0, this));
		llHeader.setOrientation(LinearLayout.HORIZONTAL);
		llHeader.setGravity(Gravity.CENTER_VERTICAL);

		txtHeader = new TextView(this);
		// Text size is given in pixels because Dim.getSp already returns a pixel value.
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setSingleLine();
		txtHeader.setTextColor(Color.parseColor("#ffffff"));
		txtHeader.setText("");
		txtHeader.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayout.LayoutParams txtHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		txtHeader.setLayoutParams(txtHeaderParams);

		ImageView imgActionBarIcon = new ImageView(this);
		imgActionBarIcon.setImageDrawable(Utility.getDrawableImage("img_actionbar.png", this, Dim.getW(40), Dim.getW(40)));
		LinearLayout.LayoutParams imgActionBarIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgActionBarIcon.setPadding(Dim.getDp(10, this), 0, Dim.getDp(10, this), 0);
		imgActionBarIcon.setLayoutParams(imgActionBarIconParams);
		imgActionBarIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayPopWindow(v);
			}

		});

		llHeader.addView(txtHeader);
		llHeader.addView(imgActionBarIcon);

		RelativeLayout rlContentView = new RelativeLayout(this);
		rlContentView.setBackgroundColor(Color.WHITE);
		rlContentView.setGravity(Gravity.BOTTOM);
		// The content area height comes from Dim.getH, while the root layout height comes from
		// perHeight.
		RelativeLayout.LayoutParams llContentViewParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dim.getH(750));
		rlContentView.setLayoutParams(llContentViewParam);

		webContent = new WebView(this);
		webContent.setBackgroundColor(Color.parseColor("#D3D6DB"));
		LinearLayout.LayoutParams webContentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		webContent.setLayoutParams(webContentParam);
		rlContentView.addView(webContent);

		llBottom = new LinearLayout(this);
		llBottom.setOrientation(LinearLayout.VERTICAL);
		llBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams llBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottom.setLayoutParams(llBottomParam);

		llReplyParent = new LinearLayout(this);
		// Hidden until the menu's reply item is chosen.
		llReplyParent.setVisibility(View.GONE);
		llReplyParent.setOrientation(LinearLayout.VERTICAL);
		llReplyParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams llReplyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llReplyParent.setLayoutParams(llReplyParam);

		txtHorizontalLine = new TextView(this);
		LinearLayout.LayoutParams txtHorizontalLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dim.getDp(2, this));
		txtHorizontalLine.setLayoutParams(txtHorizontalLineParam);
		txtHorizontalLine.setBackgroundColor(Color.parseColor("#33b5e5"));

		llReplyMessage = new LinearLayout(this);
		LinearLayout.LayoutParams llReplyMessageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llReplyMessage.setLayoutParams(llReplyMessageParam);
		llReplyMessage.setGravity(Gravity.CENTER_VERTICAL);
		llReplyMessage.setPadding(0, Dim.getDp(7, this), 0, Dim.getDp(5, this));
		llReplyMessage.setOrientation(LinearLayout.HORIZONTAL);

		edtReplyMessage = new EditText(this);
		LinearLayout.LayoutParams edtReplyMessageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		edtReplyMessageParam.setMargins(Dim.getDp(5, this), 0, 0, 0);
		edtReplyMessage.setLayoutParams(edtReplyMessageParam);
		edtReplyMessage.setHint("Type message");

		imgReplySend = new ImageView(this);
		LinearLayout.LayoutParams btnReplySendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnReplySendParam.setMargins(Dim.getDp(18, this), 0, Dim.getDp(10, this), 0);
		imgReplySend.setLayoutParams(btnReplySendParam);
		// setBackground exists only from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			imgReplySend.setBackgroundDrawable(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60), Dim.getW(60)));
		} else {
			imgReplySend.setBackground(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60), Dim.getW(60)));
		}

		// Posts reply_message with the user id, the typed body, and the current message's owner
		// and message_id when those fields exist.
		imgReplySend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * Send the typed reply for the current message to the server.
				 */

				String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_USER_ID, null);
				JSONObject message = getMessageAtIndex(currentIndex);
				RequestParams params = new RequestParams();
				params.put("user_id", userId);

				if (message.has("owner")) {
					try {
						params.put("owner", message.getString("owner"));
					} catch (JSONException e1) {}
				}

				if (message.has("message_id")) {
					try {
						params.put("message_id", message.getString("message_id"));
					} catch (JSONException e1) {}
				}

				params.put("body", String.valueOf(edtReplyMessage.getText()));

				AppInBoxWS.post(InboxActivity.this, "reply_message", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						try {
							JSONObject res = new JSONObject(content);
							// On success the server's message text is shown as a toast.
							if (BooleanUtils.toBoolean(res.getInt("success"))) {
								String message = res.getString("message");
								Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				});
				
				//close keypad and reply message
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(edtReplyMessage.getWindowToken(), 0);
				llReplyParent.setVisibility(View.GONE);

			}

		});

		llReplyMessage.addView(edtReplyMessage);
		llReplyMessage.addView(imgReplySend);

		llReplyParent.addView(txtHorizontalLine);
		llReplyParent.addView(llReplyMessage);

		llPreviousNextParent = new LinearLayout(this);
		llPreviousNextParent.setBackgroundColor(Color.parseColor("#333333"));
		llPreviousNextParent.setGravity(Gravity.CENTER_VERTICAL);
		llPreviousNextParent.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llPreviousNextParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llPreviousNextParent.setLayoutParams(llPreviousNextParentParam);

		llPrivious = new LinearLayout(this);
		llPrivious.setBackgroundColor(Color.parseColor("#333333"));
		llPrivious.setGravity(Gravity.CENTER);
		llPrivious.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llPriviousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		llPrivious.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
		llPrivious.setLayoutParams(llPriviousParam);

		ImageView imgPrivous = new ImageView(this);
		imgPrivous.setImageDrawable(Utility.getDrawableImage("img_previous.png", this, Dim.getW(25), Dim.getW(42)));
		LinearLayout.LayoutParams imgPrivousParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgPrivous.setLayoutParams(imgPrivousParams);

		TextView txtPrivous = new TextView(this);
		txtPrivous.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtPrivous.setTypeface(null, Typeface.BOLD);
		txtPrivous.setTextColor(Color.parseColor("#ffffff"));
		txtPrivous.setText(I18N.l("previous_button"));
		LinearLayout.LayoutParams txtPrivousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtPrivousParam.setMargins(Dim.getDp(30, this), 0, 0, 0);
		txtPrivous.setLayoutParams(txtPrivousParam);

		llPrivious.addView(imgPrivous);
		llPrivious.addView(txtPrivous);

		llNext = new LinearLayout(this);
		llNext.setBackgroundColor(Color.parseColor("#333333"));
		llNext.setGravity(Gravity.CENTER);
		llNext.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		llNext.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
		llNext.setLayoutParams(llNextParam);

		TextView txtNext = new TextView(this);
		txtNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtNext.setTypeface(null, Typeface.BOLD);
		txtNext.setTextColor(Color.parseColor("#ffffff"));
		txtNext.setText(I18N.l("next_button"));
		LinearLayout.LayoutParams txtNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtNextParam.setMargins(0, 0, Dim.getDp(30, this), 0);
		txtNext.setLayoutParams(txtNextParam);

		ImageView imgNext = new ImageView(this);
		imgNext.setImageDrawable(Utility.getDrawableImage("img_next.png", this, Dim.getW(25), Dim.getW(42)));
		LinearLayout.LayoutParams imgNextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNext.setLayoutParams(imgNextParams);

		llNext.addView(txtNext);
		llNext.addView(imgNext);

		// Highlights on press, and on release restores the colour and moves forward one position.
		// Returning true keeps the touch stream, so the release arrives here. The navigation does
		// not touch loadCount.
		llNext.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llNext.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llNext.setBackgroundColor(Color.parseColor("#333333"));
						loadMessageAtIdex(currentIndex + 1);
						llReplyParent.setVisibility(View.GONE);
						break;
				}
				return true;
			}

		});

		// Mirrors the Next handler, stepping back one position; loadMessageAtIdex hides Previous
		// at index 0.
		llPrivious.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llPrivious.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llPrivious.setBackgroundColor(Color.parseColor("#333333"));
						loadMessageAtIdex(currentIndex - 1);
						llReplyParent.setVisibility(View.GONE);
						break;
				}
				return true;
			}

		});

		ImageView imgDeviderNP = new ImageView(this);
		imgDeviderNP.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2), Dim.getW(55)));
		LinearLayout.LayoutParams imgDeviderParamsNP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeviderNP.setLayoutParams(imgDeviderParamsNP);

		llPreviousNextParent.addView(llPrivious);
		llPreviousNextParent.addView(imgDeviderNP);
		llPreviousNextParent.addView(llNext);

		llBottom.addView(llReplyParent);
		llBottom.addView(llPreviousNextParent);
		// Shown instead of the navigation bar when there are zero or one messages. It holds an
		// empty spacer, a divider and the close button.
		llBottomClose = new LinearLayout(this);

		llBottomClose.setBackgroundColor(Color.parseColor("#333333"));
		llBottomClose.setGravity(Gravity.CENTER_VERTICAL);
		llBottomClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBottomCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottomClose.setLayoutParams(llBottomCloseParam);

		LinearLayout llBlank = new LinearLayout(this);
		llBlank.setBackgroundColor(Color.parseColor("#333333"));
		llBlank.setGravity(Gravity.CENTER);
		llBlank.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBlankParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		llBlank.setLayoutParams(llBlankParam);

		ImageView imgDevider = new ImageView(this);
		imgDevider.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2), Dim.getW(55)));
		LinearLayout.LayoutParams imgDeviderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDevider.setLayoutParams(imgDeviderParams);

		final LinearLayout llClose = new LinearLayout(this);
		llClose.setBackgroundColor(Color.parseColor("#333333"));
		llClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
		llClose.setGravity(Gravity.CENTER);
		llClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		llClose.setLayoutParams(llCloseParam);

		ImageView imgClose = new ImageView(this);
		imgClose.setImageDrawable(Utility.getDrawableImage("img_close.png", this, Dim.getW(42), Dim.getW(42)));
		LinearLayout.LayoutParams imgCloseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgClose.setLayoutParams(imgCloseParams);

		TextView txtClose = new TextView(this);
		txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtClose.setTypeface(null, Typeface.BOLD);
		txtClose.setTextColor(Color.parseColor("#ffffff"));
		txtClose.setText(I18N.l("close_option"));
		LinearLayout.LayoutParams txtCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtCloseParam.setMargins(Dim.getW(26), 0, 0, 0);
		txtClose.setLayoutParams(txtCloseParam);

		llClose.addView(imgClose);
		llClose.addView(txtClose);

		// Same press highlight as the navigation buttons; release finishes the activity.
		llClose.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llClose.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llClose.setBackgroundColor(Color.parseColor("#333333"));
						finish();
						break;
				}
				return true;
			}

		});

		llBottomClose.addView(llBlank);
		llBottomClose.addView(imgDevider);
		llBottomClose.addView(llClose);

		// The order of addView calls sets the vertical order of the sections.
		llMain.addView(llHeader);
		llMain.addView(rlContentView);
		llMain.addView(llBottom);
		llMain.addView(llBottomClose);

		setContentView(llMain);
	}

	/**
	 * Builds the menu anew on every tap. When a message exists, the menu offers reply (only if
	 * accept_response is "1") and share. When an index exists it adds delete, and it always ends
	 * with settings, privacy policy and close.
	 */
	private void displayPopWindow(View v) {
		LinearLayout mLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(mParams);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(Dim.getW(600), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(Dim.getW(600), 2);

		final JSONObject message = getMessageAtIndex(currentIndex);
		if (message != null) {
			String replyText = I18N.l("reply_option");
			String replyImage = "img_reply.png";
			try {
				// An owner of "2" turns the reply item into an ad feedback item; a missing owner
				// field throws and keeps the default reply label.
				if (message.getString("owner").equals("2")) {
					replyText = I18N.l("ad_feedback");
					replyImage = "img_ad_feedback.png";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			ActionBarTextView txtReply = new ActionBarTextView(this, replyText, replyImage) {

				@Override
				public void onTextViewClicked() {
					// Clears any earlier draft before showing the reply panel.
					edtReplyMessage.setText("");
					llReplyParent.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
				}

			};

			try {
				if (message.getString("accept_response").equals("1")) {
					mLinearLayout.addView(txtReply, textParams);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			TextView txtDevider = new TextView(this);
			txtDevider.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider, deviderParams);

			ActionBarTextView txtShare = new ActionBarTextView(this, I18N.l("share_option"), "img_share.png") {

				@Override
				public void onTextViewClicked() {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					String shareMsg = "";
					try {
						shareMsg = message.getString("body");
						// The body is converted from HTML to plain text before it is shared.
						shareMsg = Html.fromHtml(shareMsg).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Sharing Message..."));
					popupWindow.dismiss();
				}
			};
			mLinearLayout.addView(txtShare, textParams);

			TextView txtDevider2 = new TextView(this);
			txtDevider2.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider2, deviderParams);
		}

		if (currentIndex >= 0) {
			// The handler reads the currentIndex field at click time, not when the menu was built.
			ActionBarTextView txtDelete = new ActionBarTextView(this, I18N.l("delete_option"), "img_delete.png") {
				@Override
				public void onTextViewClicked() {
					deleteMessageAtIdex(currentIndex);
					Toast.makeText(InboxActivity.this, I18N.l("delete_toast"), 200).show();
					popupWindow.dismiss();
				}
			};
			mLinearLayout.addView(txtDelete, textParams);

			TextView txtDevider3 = new TextView(this);
			txtDevider3.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider3, deviderParams);

			// Opening the menu for a message closes any open reply panel.
			llReplyParent.setVisibility(View.GONE);
		}

		ActionBarTextView txtSetting = new ActionBarTextView(this, I18N.l("settings_option"), "img_settings.png") {
			@Override
			public void onTextViewClicked() {
				popupWindow.dismiss();
				Intent setting = new Intent(InboxActivity.this, SettingActivity.class);
				startActivity(setting);
			}
		};
		mLinearLayout.addView(txtSetting, textParams);

		TextView txtDevider4 = new TextView(this);
		txtDevider4.setBackgroundColor(Color.parseColor("#d7d7d7"));
		mLinearLayout.addView(txtDevider4, deviderParams);

		ActionBarTextView txtPrivacyPolicy = new ActionBarTextView(this, I18N.l("privacypolicy_option"), "img_privacy.png") {
			@Override
			public void onTextViewClicked() {
				// The activity finishes before the browser is opened.
				popupWindow.dismiss();
				finish();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://console.apps-vendor.example/android-privacy"));
				startActivity(browserIntent);
			}
		};
		mLinearLayout.addView(txtPrivacyPolicy, textParams);

		TextView txtDevider5 = new TextView(this);
		txtDevider5.setBackgroundColor(Color.parseColor("#d7d7d7"));
		mLinearLayout.addView(txtDevider5, deviderParams);

		ActionBarTextView txtClose = new ActionBarTextView(this, I18N.l("close_option"), "img_close_menu.png") {
			@Override
			public void onTextViewClicked() {
				popupWindow.dismiss();
				finish();
			}
		};
		mLinearLayout.addView(txtClose, textParams);

		// The popup is focusable and has a background drawable, which older platform versions need
		// before outside touches and back close a popup. Its size and its offset from the icon
		// come from Dim.
		popupWindow = new PopupWindow(mLinearLayout, Dim.getW(424), Dim.getW(700), true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(v, Dim.getW(327), Dim.getH(37));
	}

	/**
	 * Compares the screen size bits with SCREENLAYOUT_SIZE_LARGE, so large and xlarge screens
	 * count as tablets and normal and small do not. The result is sent as 1 or 0 in the suggested
	 * apps URL.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}	

}
