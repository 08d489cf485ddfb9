/*
 * Shows one inbox message at a time in a WebView inside a layout built entirely in code, sized to
 * 90% of the screen height. On each resume it picks a message id from the intent extra, from the
 * saved index, or none. It renders the cached list at once, then posts "get_messages", merges new
 * server messages into the JSON array cached in shared preferences, and renders again.
 * currentIndex is the state shared by the lifecycle, loading and button handlers, and it survives
 * recreation through saved state. setupUI must run before any render, because loadMessageAtIdex
 * uses the views it creates. The loaded page calls back through a JavaScript bridge to open links
 * or close the progress dialog.
 */
package com.evvalio.appinbox;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.views.ActionBarTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferActivity extends Activity {

	/**
	 * In-memory copy of the cached message array. loadMessageInWebView reloads it from
	 * preferences, and loadMessageAtIdex writes it back.
	 */
	JSONArray messages = null;

	/**
	 * Index into messages of the shown message. -1 means nothing is chosen yet, so onResume loads
	 * without an id and loadMessageInWebView falls back to the last cached entry.
	 */
	int currentIndex = -1;

	/**
	 * Set again from "pricing_plan" on every successful get_messages response. onPageFinished
	 * reads it to choose between calling loadAds in the page and closing the dialog.
	 */
	private boolean isFreeAccount = false;

	private TextView txtHeader;

	private LinearLayout llNext;
	private LinearLayout llPrivious;
	private LinearLayout llBottom, llBottomClose;

	private LinearLayout llPreviousNextParent;

	private LinearLayout llReplyParent;
	private TextView txtHorizontalLine;

	private LinearLayout llReplyMessage;
	private EditText edtReplyMessage;
	private ImageView imgReplySend;

	/**
	 * Filled from the selected message's JSON by loadMessageAtIdex.
	 */
	private String subject = "";
	private String body = "";
	private boolean isNoMessage = true;

	String from = "";
	/**
	 * Built in loadMessageAtIdex as the web-service base plus "display_offer/" plus the stored
	 * user id, and passed to the page's loadAds.
	 */
	String suggestedApps = "";

	/**
	 * Only one dialog is kept at a time. loadMessages dismisses the old one before creating a
	 * replacement.
	 */
	private ProgressDialog mDialog;

	private WebView webContent;

	private PopupWindow popupWindow;

	/**
	 * 90% of the screen size, computed by getScreenHeight. perHeight becomes the height of the
	 * main layout.
	 */
	private int perWidth;
	private int perHeight;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read back in onCreate.
		outState.putInt("current_index", currentIndex);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restoring the index lets onResume reopen the same message after recreation, for
			// example after a rotation.
			currentIndex = savedInstanceState.getInt("current_index");
		}
		// Must run before setupUI, which sizes the main layout with perHeight.
		getScreenHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float height, width;

		// In landscape, both width and height take the shorter side. A 1920x1080 landscape screen
		// gives width = height = 1080, so scaled sizes stay close to their portrait values.
		if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
			width = displaymetrics.heightPixels;
			height = width;
			Dim.isLandscape = true;
		} else {
			width = displaymetrics.widthPixels;
			height = displaymetrics.heightPixels;
			Dim.isLandscape = false;
		}
		// These multipliers scale the reference-pixel sizes passed to Dim.getW and Dim.getH, so
		// they must be set before setupUI builds the views.
		Dim.hMultiplier = height / Dim.hReference;
		Dim.wMultiplier = width / Dim.wReference;
		setupUI();
		// Only the layout views paint colour; the rest of the window is transparent, since the
		// main layout is only perHeight tall.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (NoSuchMethodError ignore) {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		float screenWidth = size.x;
		float screenHeight = size.y;
		perWidth = Math.round(0.9f * screenWidth);
		perHeight = Math.round(0.9f * screenHeight);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent, so storing the new intent makes it read the new message
		// id extra instead of the one that started the activity.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Priority order: an explicit message id in the intent, then the message at the saved
		// index, then no id, which shows the newest message.
		if(getIntent().hasExtra("put_ex_message_id")) {

			String msgId = getIntent().getStringExtra("put_ex_message_id");

			loadMessages(msgId);

		} else {

			if (currentIndex < 0) {

				loadMessages(null);

			} else if (currentIndex >= 0) {

				String msgId = null;
				try {
					// Reads the id at the saved index from the cached list. If the cache cannot be
					// parsed or the index is out of range, a JSONException leaves msgId null.
					msgId = new JSONArray(AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_MESSAGES, "[]")).getJSONObject(currentIndex).getString("id");
				} catch (JSONException e) {
				}
				loadMessages(msgId);
			}
		}
	}

	/**
	 * Without a stored user id, this only shows a toast and renders nothing. Otherwise it renders
	 * from the cache first, so content appears before the network answers. It then posts the user
	 * id, plus the last seen message id when one is stored.
	 */
	private void loadMessages(String msgId){
		RequestParams params = new RequestParams();
		String userId = AIBSharedPreference.getInstance(this).getStringValue(
				StringConstants.PREF_USER_ID, null);

		if (userId == null) {
			Toast.makeText(this, I18N.l("inbox_unavailable"), Toast.LENGTH_LONG).show();
		} else {
			String lastMessageId = AIBSharedPreference.getInstance(this)
					.getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);
			params.put("user_id", userId);
			if (lastMessageId != null)
				params.put("last_message_id", lastMessageId);

			loadMessageInWebView(msgId);

			boolean isOptout = AIBSharedPreference.getInstance(this)
					.getBooleanValue(StringConstants.PREF_OPT_OUT, false);

			// Dismissing the previous dialog keeps repeated resumes from stacking dialogs on
			// screen.
			if (mDialog != null)
				mDialog.dismiss();
			mDialog = new ProgressDialog(this);

			// When the user has opted out, the dialog is created but never shown. Later dismiss
			// calls still find a non-null field.
			if (!isOptout) {
				mDialog.setMessage("Loading...");
				mDialog.setCancelable(false);
				mDialog.show();
			}
			AppInBoxWS.post(this, "get_messages", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							try {
								JSONObject res = new JSONObject(content);
								// The numeric "success" flag is converted through BooleanUtils. A
								// false flag leaves the cache and the earlier render untouched.
								if (BooleanUtils.toBoolean(res.getInt("success"))) {
									AIBSharedPreference.getInstance(
											OfferActivity.this).setStringValue(
											StringConstants.PREF_EB_API_KEY,
											res.getString("everbadge_api_key"));
									AIBSharedPreference.getInstance(
											OfferActivity.this).setStringValue(
											StringConstants.PREF_APP_CATEGORY_ID,
											res.getString("app_category_id"));
									AIBSharedPreference.getInstance(
											OfferActivity.this).setStringValue(
											StringConstants.PREF_CONTENT_RATING,
											res.getString("content_rating"));
									// The cache is re-read here rather than taken from the field,
									// so the merge starts from what is persisted.
									String sMessages = AIBSharedPreference
											.getInstance(OfferActivity.this)
											.getStringValue(
													StringConstants.PREF_MESSAGES,
													"[]");
									JSONArray messages = new JSONArray(
											sMessages);
									JSONArray responseMessages = res
											.getJSONArray("messages");
									String lastID = AIBSharedPreference
											.getInstance(OfferActivity.this)
											.getStringValue(
													StringConstants.PREF_LAST_MESSAGE_ID,
													null);
									// Appends only messages whose id is not already cached, so
									// repeated fetches add no duplicates. lastID always ends as
									// the id of the final response message, even a duplicate. With
									// an empty response it keeps the stored value.
									for (int i = 0; i < responseMessages.length(); i++) {
										JSONObject message = responseMessages
												.getJSONObject(i);
										if (!Utility.hasMessage(messages, message.getString("id"))) {
											messages.put(message);
										}
										lastID = message.getString("id");
									}

									// Forwards the server's unread count as a broadcast only when
									// the response includes it.
									if (res.has("unread_count")) {
										Utility.sendMessageUnreadBroadcast(
												res.getString("unread_count"),
												OfferActivity.this);
									}
									// Reset on each response, so only an exact "Free" plan turns
									// the flag on.
									isFreeAccount = false;
									if (res.has("pricing_plan")
											&& res.getString("pricing_plan")
													.equals("Free")) {
										isFreeAccount = true;

									}
									// Both values are persisted before rendering, because
									// loadMessageInWebView reads the list back from preferences.
									AIBSharedPreference
											.getInstance(OfferActivity.this)
											.setStringValue(
													StringConstants.PREF_LAST_MESSAGE_ID,
													lastID);
									AIBSharedPreference
											.getInstance(OfferActivity.this)
											.setStringValue(
													StringConstants.PREF_MESSAGES,
													messages.toString());
									// A requested id wins. Otherwise the newest response message
									// is shown. Otherwise null keeps currentIndex or falls back to
									// the last cached entry. Example: with no msgId and response
									// ids "7" and "8", message "8" is shown.
									if (msgId != null) {
										loadMessageInWebView(msgId);
									} else if (responseMessages.length() > 0) {
										loadMessageInWebView(lastID);
									} else {
										loadMessageInWebView(msgId);
									}

								}
							} catch (JSONException e) {
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// On network failure the dialog is closed and the cached render from
							// before the request stays on screen.
							mDialog.hide();
							mDialog.dismiss();
						}
					});
		}
	}

	/**
	 * If no cached message matches msgId, currentIndex is left unchanged. The match uses
	 * String.equals against the raw JSON value, so only string-typed ids match. Example: three
	 * cached messages, no match, and currentIndex -1 gives index 2. An empty cache gives -1, which
	 * loadMessageAtIdex treats as having no message.
	 */
	private void loadMessageInWebView(String msgId) {
		try {
			String sMessages = AIBSharedPreference.getInstance(OfferActivity.this)
					.getStringValue(StringConstants.PREF_MESSAGES, "[]");
			messages = new JSONArray(sMessages);
			if (msgId != null) {
				for (int i = 0; i < messages.length(); i++) {

					if (msgId.equals(((JSONObject) messages.get(i)).get("id"))) {
						currentIndex = i;
						break;
					}
				}
			}

			if (currentIndex == -1)
				currentIndex = messages.length() - 1;
			loadMessageAtIdex(currentIndex);
		} catch (JSONException e) {
			
		}
	}

	/**
	 * The bridge object exposed to the page as "jsinterface". It is replaced on every render.
	 */
	private JSInterface JSInterface;

	/**
	 * The parameter shadows the field, and the first line stores it. Both branches hide Previous
	 * and Next and show the close bar, so this method never makes the navigation row visible. A
	 * missing "body", "app_name" or "subject" key throws and is logged, and the WebView setup
	 * below is skipped.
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


				llPrivious.setVisibility(View.INVISIBLE);
				llNext.setVisibility(View.INVISIBLE);
				llBottom.setVisibility(View.GONE);
				llBottomClose.setVisibility(View.VISIBLE);
			} else {
				llPrivious.setVisibility(View.INVISIBLE);
				llNext.setVisibility(View.INVISIBLE);
				llBottom.setVisibility(View.GONE);
				llBottomClose.setVisibility(View.VISIBLE);
			}

			// JavaScript and the bridge are set up before loadUrl, because an added interface only
			// becomes visible to the page on the next page load.
			webContent.setWebChromeClient(new WebChromeClient());
			webContent.getSettings().setJavaScriptEnabled(true);
			JSInterface = new JSInterface(this);
			webContent.addJavascriptInterface(JSInterface, "jsinterface");
			// The asset page is chosen by the IS_REWARDBOX_SDK build constant. onPageFinished
			// tells the two apart by URL suffix.
			if (StringConstants.IS_REWARDBOX_SDK) {
				webContent
						.loadUrl("file:///android_asset/a_mobile_responsive_rewardsbox.html");
			} else {
				webContent
						.loadUrl("file:///android_asset/a_mobile_responsive_evvalio.html");
			}

			// This is assigned after loadUrl, but the load is asynchronous, so the field is ready
			// before onPageFinished reads it on the main thread.
			suggestedApps = AppInBoxWS.WS_BASE_URL + "display_offer" + "/"+ AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID);
			// On API 16 and later, pages from file URLs cannot read other file URLs or
			// cross-origin content. General file access stays on so the asset page can still load.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				webContent.getSettings().setAllowUniversalAccessFromFileURLs(
						false);
				webContent.getSettings().setAllowFileAccessFromFileURLs(false);
				webContent.getSettings().setAllowFileAccess(true);

			}

			webContent.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					
					// For the rewards page, the header element is hidden through a jQuery call. A
					// free account then has loadAds called with suggestedApps, and the dialog is
					// left for the page to close through closeDialog. Otherwise the dialog is
					// closed here.
					if (url.endsWith("a_mobile_responsive_rewardsbox.html")) {
						webContent
								.loadUrl("javascript:$('#message_box_header').hide();");
						if (isFreeAccount) {
							

							webContent.loadUrl("javascript:loadAds('"
									+ suggestedApps + "')");
						} else {
							if (mDialog != null && mDialog.isShowing())
								mDialog.dismiss();
						}

					} else if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
		} catch (JSONException e) {
			Log.e(StringConstants.SDK_NAME,
					"JSON Exception ::: " + e.getMessage());
		}
		// This runs even when the JSON handling above failed, so the in-memory list is written
		// back to preferences after every render.
		AIBSharedPreference.getInstance(OfferActivity.this).setStringValue(
				StringConstants.PREF_MESSAGES, messages.toString());

	}

	class JSInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JSInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void openLink(String link) {
			// Appends this app's package name to the link given by the page, then opens the result
			// with ACTION_VIEW. For example, "...?id=" becomes "...?id=" followed by the package
			// name.
			String url = link + getPackageName();
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		}

		@JavascriptInterface
		public void closeDialog() {
			closeMDialog();
		}

	}

	/**
	 * Posts to the UI thread because the bridge calls it off the main thread. It expects mDialog
	 * to exist, which holds once loadMessages has passed its user-id check.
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
	 * Builds the view tree from top to bottom: a header with title and menu icon, a content area
	 * holding the WebView, a reply row with Previous and Next, and a close bar.
	 * requestWindowFeature has to come before setContentView, and setContentView is called at the
	 * end of this method.
	 */
	private void setupUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		// ****** Main Parent lay out ********//
		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llMainParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, perHeight);
		llMain.setLayoutParams(llMainParam);

		// ****** Header setup ********//

		LinearLayout.LayoutParams llHeaderParam = new LinearLayout.LayoutParams(
				Dim.getW(768), Dim.getW(96));

		LinearLayout llHeader = new LinearLayout(this);
		llHeader.setLayoutParams(llHeaderParam);
		llHeader.setBackgroundColor(Color.parseColor("#333333"));
		llHeader.setPadding(Dim.getDp(10, this), Dim.getDp(0, this),
				Dim.getDp(10, this), Dim.getDp(0, this));
		llHeader.setOrientation(LinearLayout.HORIZONTAL);
		llHeader.setGravity(Gravity.CENTER_VERTICAL);

		// Text View for Title
		txtHeader = new TextView(this);
		// The size is given in raw pixels because Dim.getSp has already converted and scaled it.
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setSingleLine();
		txtHeader.setTextColor(Color.parseColor("#ffffff"));
		txtHeader.setText("");
		txtHeader.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams txtHeaderParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		txtHeader.setLayoutParams(txtHeaderParams);

		// Image view for actionbar icon
		ImageView imgActionBarIcon = new ImageView(this);
		imgActionBarIcon.setImageDrawable(Utility.getDrawableImage(
				"img_actionbar.png", this, Dim.getW(40), Dim.getW(40)));
		LinearLayout.LayoutParams imgActionBarIconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgActionBarIcon.setPadding(Dim.getDp(10, this), 0,
				Dim.getDp(10, this), 0);
		imgActionBarIcon.setLayoutParams(imgActionBarIconParams);
		// Tapping the icon opens the menu popup anchored to the icon.
		imgActionBarIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayPopWindow(v);
			}
		});

		llHeader.addView(txtHeader);
		llHeader.addView(imgActionBarIcon);

		// ****** Content view setup ********//
		RelativeLayout rlContentView = new RelativeLayout(this);
		rlContentView.setBackgroundColor(Color.WHITE);
		rlContentView.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams llContentViewParam = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Dim.getH(750));
		rlContentView.setLayoutParams(llContentViewParam);

		webContent = new WebView(this);
		webContent.setBackgroundColor(Color.parseColor("#D3D6DB"));
		LinearLayout.LayoutParams webContentParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webContent.setLayoutParams(webContentParam);
		rlContentView.addView(webContent);

		llBottom = new LinearLayout(this);
		llBottom.setOrientation(LinearLayout.VERTICAL);
		llBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams llBottomParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottom.setLayoutParams(llBottomParam);
		{
			llReplyParent = new LinearLayout(this);
			// The reply section starts hidden and is hidden again after a send and after each
			// Previous or Next tap.
			llReplyParent.setVisibility(View.GONE);
			llReplyParent.setOrientation(LinearLayout.VERTICAL);
			llReplyParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
			LinearLayout.LayoutParams llReplyParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llReplyParent.setLayoutParams(llReplyParam);
			{
				txtHorizontalLine = new TextView(this);
				LinearLayout.LayoutParams txtHorizontalLineParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						Dim.getDp(2, this));
				txtHorizontalLine.setLayoutParams(txtHorizontalLineParam);
				txtHorizontalLine.setBackgroundColor(Color
						.parseColor("#33b5e5"));

			}
			{
				llReplyMessage = new LinearLayout(this);
				LinearLayout.LayoutParams llReplyMessageParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llReplyMessage.setLayoutParams(llReplyMessageParam);
				llReplyMessage.setGravity(Gravity.CENTER_VERTICAL);
				llReplyMessage.setPadding(0, Dim.getDp(7, this), 0,
						Dim.getDp(5, this));
				llReplyMessage.setOrientation(LinearLayout.HORIZONTAL);

				{

					edtReplyMessage = new EditText(this);
					LinearLayout.LayoutParams edtReplyMessageParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					edtReplyMessageParam.setMargins(Dim.getDp(5, this), 0, 0, 0);
					edtReplyMessage.setLayoutParams(edtReplyMessageParam);
					edtReplyMessage.setHint("Type message");

					imgReplySend = new ImageView(this);
					LinearLayout.LayoutParams btnReplySendParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					btnReplySendParam.setMargins(Dim.getDp(18, this), 0,
							Dim.getDp(10, this), 0);
					imgReplySend.setLayoutParams(btnReplySendParam);

					// Before API 16, setBackground does not exist, so the deprecated
					// setBackgroundDrawable is used.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						imgReplySend
								.setBackgroundDrawable(Utility.getDrawableImage(
										"img_reply_send_btn.png", this,
										Dim.getW(60), Dim.getW(60)));
					} else {
						imgReplySend.setBackground(Utility.getDrawableImage(
								"img_reply_send_btn.png", this, Dim.getW(60),
								Dim.getW(60)));
					}
					// Posts the user id and the typed text to "reply_message", and on success
					// shows the server's "message" as a toast. The keyboard is hidden and the
					// section collapsed at once, without waiting for the response. The typed text
					// is not cleared.
					imgReplySend.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							
							String userId = AIBSharedPreference.getInstance(
									OfferActivity.this).getStringValue(
									StringConstants.PREF_USER_ID, null);

							RequestParams params = new RequestParams();
							params.put("user_id", userId);
							params.put("body", String
									.valueOf(edtReplyMessage.getText()));

							AppInBoxWS.post(OfferActivity.this, "reply_message",
									params, new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode, headers,
													content);
											JSONObject res;
											try {
												res = new JSONObject(content);
												if (BooleanUtils.toBoolean(res
														.getInt("success"))) {
													String message = res
															.getString("message");
													Toast.makeText(
															OfferActivity.this,
															message,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

							InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(
									edtReplyMessage.getWindowToken(), 0);
							llReplyParent.setVisibility(View.GONE);

						}
					});
				}
				llReplyMessage.addView(edtReplyMessage);
				llReplyMessage.addView(imgReplySend);
			}

			llReplyParent.addView(txtHorizontalLine);
			llReplyParent.addView(llReplyMessage);
		}
		{// ****** Layout for Previous and Next Button ********//
			llPreviousNextParent = new LinearLayout(this);
			llPreviousNextParent.setBackgroundColor(Color.parseColor("#333333"));
			llPreviousNextParent.setGravity(Gravity.CENTER_VERTICAL);
			llPreviousNextParent.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llPreviousNextParentParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llPreviousNextParent.setLayoutParams(llPreviousNextParentParam);

			// ****** Layout for Previous Button ********//
			llPrivious = new LinearLayout(this);
			llPrivious.setBackgroundColor(Color.parseColor("#333333"));
			llPrivious.setGravity(Gravity.CENTER);
			llPrivious.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llPriviousParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			llPrivious.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
			llPrivious.setLayoutParams(llPriviousParam);

			// Image view for previous icon
			ImageView imgPrivous = new ImageView(this);
			imgPrivous.setImageDrawable(Utility.getDrawableImage(
					"img_previous.png", this, Dim.getW(25), Dim.getW(42)));
			LinearLayout.LayoutParams imgPrivousParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgPrivous.setLayoutParams(imgPrivousParams);

			// Text View for Previous Title
			TextView txtPrivous = new TextView(this);
			txtPrivous
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
			txtPrivous.setTypeface(null, Typeface.BOLD);
			txtPrivous.setTextColor(Color.parseColor("#ffffff"));
			txtPrivous.setText(I18N.l("previous_button"));
			LinearLayout.LayoutParams txtPrivousParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtPrivousParam.setMargins(Dim.getDp(30, this), 0, 0, 0);
			txtPrivous.setLayoutParams(txtPrivousParam);

			llPrivious.addView(imgPrivous);
			llPrivious.addView(txtPrivous);

			// ****** Layout for Next Button ********//
			llNext = new LinearLayout(this);
			llNext.setBackgroundColor(Color.parseColor("#333333"));
			llNext.setGravity(Gravity.CENTER);
			llNext.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llNextParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			llNext.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
			llNext.setLayoutParams(llNextParam);

			// Text View for Next Title
			TextView txtNext = new TextView(this);
			txtNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
			txtNext.setTypeface(null, Typeface.BOLD);
			txtNext.setTextColor(Color.parseColor("#ffffff"));
			txtNext.setText(I18N.l("next_button"));
			LinearLayout.LayoutParams txtNextParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtNextParam.setMargins(0, 0, Dim.getDp(30, this), 0);
			txtNext.setLayoutParams(txtNextParam);

			// Image view for next icon
			ImageView imgNext = new ImageView(this);
			imgNext.setImageDrawable(Utility.getDrawableImage("img_next.png",
					this, Dim.getW(25), Dim.getW(42)));
			LinearLayout.LayoutParams imgNextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			imgNext.setLayoutParams(imgNextParams);

			llNext.addView(txtNext);
			llNext.addView(imgNext);

			// Press highlights the button, and release restores the colour and moves one message
			// forward. Returning true consumes the whole gesture, so ACTION_UP reaches this
			// listener.
			llNext.setOnTouchListener(new View.OnTouchListener() {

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

			// Mirrors the Next handler but steps back one message.
			llPrivious.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llPrivious.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;
					case MotionEvent.ACTION_UP:
						llPrivious
								.setBackgroundColor(Color.parseColor("#333333"));
						loadMessageAtIdex(currentIndex - 1);
						llReplyParent.setVisibility(View.GONE);
						break;
					}
					return true;
				}
			});
			// A divider separates Previous from Next. Both buttons have weight 1, so they split
			// the row evenly.
			ImageView imgDeviderNP = new ImageView(this);
			imgDeviderNP.setImageDrawable(Utility.getDrawableImage(
					"img_devider.png", this, Dim.getW(2), Dim.getW(55)));
			LinearLayout.LayoutParams imgDeviderParamsNP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgDeviderNP.setLayoutParams(imgDeviderParamsNP);

			llPreviousNextParent.addView(llPrivious);
			llPreviousNextParent.addView(imgDeviderNP);
			llPreviousNextParent.addView(llNext);
		}
		{
			llBottom.addView(llReplyParent);
			llBottom.addView(llPreviousNextParent);
		}

		// ****** Layout for Close Button Layout ********//
		llBottomClose = new LinearLayout(this);
		llBottomClose.setBackgroundColor(Color.parseColor("#333333"));
		llBottomClose.setGravity(Gravity.CENTER_VERTICAL);
		llBottomClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBottomCloseParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottomClose.setLayoutParams(llBottomCloseParam);

		// ****** Layout for left side blank area ********//
		LinearLayout llBlank = new LinearLayout(this);
		llBlank.setBackgroundColor(Color.parseColor("#333333"));
		llBlank.setGravity(Gravity.CENTER);
		llBlank.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBlankParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llBlank.setLayoutParams(llBlankParam);

		// Image view for divider
		ImageView imgDevider = new ImageView(this);
		imgDevider.setImageDrawable(Utility.getDrawableImage("img_devider.png",
				this, Dim.getW(2), Dim.getW(55)));
		LinearLayout.LayoutParams imgDeviderParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDevider.setLayoutParams(imgDeviderParams);

		// ****** Layout for close area ********//
		LinearLayout llClose = new LinearLayout(this);
		llClose.setBackgroundColor(Color.parseColor("#333333"));
		llClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
		llClose.setGravity(Gravity.CENTER);
		llClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llCloseParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llClose.setLayoutParams(llCloseParam);

		// Image view for close icon
		ImageView imgClose = new ImageView(this);
		imgClose.setImageDrawable(Utility.getDrawableImage("img_close.png",
				this, Dim.getW(42), Dim.getW(42)));
		LinearLayout.LayoutParams imgCloseParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgClose.setLayoutParams(imgCloseParams);

		// Text View for close Title
		TextView txtClose = new TextView(this);
		txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtClose.setTypeface(null, Typeface.BOLD);
		txtClose.setTextColor(Color.parseColor("#ffffff"));
		txtClose.setText(I18N.l("close_option"));
		LinearLayout.LayoutParams txtCloseParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtCloseParam.setMargins(Dim.getW(26), 0, 0, 0);
		txtClose.setLayoutParams(txtCloseParam);

		llClose.addView(imgClose);
		llClose.addView(txtClose);

		// Highlights on press and finishes the activity on release. Consuming the gesture ensures
		// the release is delivered here.
		llClose.setOnTouchListener(new View.OnTouchListener() {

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

		// The children are stacked in this order: header, content, navigation and reply row, close
		// bar.
		llMain.addView(llHeader);
		llMain.addView(rlContentView);
		llMain.addView(llBottom);
		llMain.addView(llBottomClose);

		this.setContentView(llMain);
	}

	/**
	 * Builds a vertical menu of three ActionBarTextView entries separated by 2-pixel dividers,
	 * each 600 scaled pixels wide. They go in a focusable popup of 424 by 700 scaled pixels, shown
	 * below the anchor at a scaled offset. The popup is stored in a field so each entry's click
	 * handler can dismiss it.
	 */
	private void displayPopWindow(View v) {

		LinearLayout mLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(mParams);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				Dim.getW(600), LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(
				Dim.getW(600), 2);

		ActionBarTextView txtSetting = new ActionBarTextView(this,
				I18N.l("settings_option"), "img_settings.png") {

			@Override
			public void onTextViewClicked() {
				popupWindow.dismiss();
				Intent setting = new Intent(OfferActivity.this,
						SettingActivity.class);
				startActivity(setting);

			}
		};

		mLinearLayout.addView(txtSetting, textParams);
		TextView txtDevider4 = new TextView(this);

		txtDevider4.setBackgroundColor(Color.parseColor("#d7d7d7"));
		mLinearLayout.addView(txtDevider4, deviderParams);

		ActionBarTextView txtPrivacyPolicy = new ActionBarTextView(this,
				I18N.l("privacypolicy_option"), "img_privacy.png") {

			@Override
			public void onTextViewClicked() {

				// Dismisses the popup and finishes this activity, then opens the privacy page in
				// the browser with ACTION_VIEW.
				popupWindow.dismiss();
				finish();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://console.vendor.example/android-privacy"));
				startActivity(browserIntent);

			}
		};

		mLinearLayout.addView(txtPrivacyPolicy, textParams);
		TextView txtDevider5 = new TextView(this);

		txtDevider5.setBackgroundColor(Color.parseColor("#d7d7d7"));
		mLinearLayout.addView(txtDevider5, deviderParams);

		ActionBarTextView txtClose = new ActionBarTextView(this,
				I18N.l("close_option"), "img_close_menu.png") {

			@Override
			public void onTextViewClicked() {
				// Closes the popup and then the whole activity.
				popupWindow.dismiss();
				finish();
			}
		};

		mLinearLayout.addView(txtClose, textParams);

		popupWindow = new PopupWindow(mLinearLayout, Dim.getW(424),
				Dim.getW(700), true);
		// Setting a background drawable lets the popup be dismissed by touching outside it on
		// older platforms.
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popupWindow.showAsDropDown(v, Dim.getW(327), Dim.getH(37));
	}


	/**
	 * Masks the screen-size bits of the layout configuration. Returns true for the LARGE and
	 * XLARGE size classes, since these compare at or above LARGE.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
