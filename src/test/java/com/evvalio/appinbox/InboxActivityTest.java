/*
 * Exercises InboxActivity against the local web service: which message it shows and marks read,
 * navigation, the menu's reply, share, delete, settings, privacy and close rows, its state across
 * resume and recreation, and the calls it makes into its web page. demo-app has three messages,
 * Welcome, Spring sale and Your order has shipped, with ids 1 to 3; premium-app has one, Hello.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvalio.appinbox.utils.StringConstants;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InboxActivityTest extends ServerTestSupport {

	private static final String PAGE = "a_mobile_responsive_evvalio.html";

	/** Registers a user of that app and opens the inbox as the host does, until the shown message is marked read. */
	private InboxActivity open(String appId, Intent intent) throws Exception {
		register(appId);
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
		// Waiting for markasread means the message list has arrived and one message is shown.
		waitFor(() -> lastRequest("markasread") != null);
		return inbox;
	}

	private InboxActivity open(String appId) throws Exception {
		return open(appId, new Intent(app, InboxActivity.class));
	}

	private int storedMessages() throws Exception {
		// Counts the messages cached in PREF_MESSAGES.
		return new JSONArray(prefs().getStringValue(StringConstants.PREF_MESSAGES)).length();
	}

	@Test
	public void withoutUserShowsInboxUnavailableAndSendsNothing() throws Exception {
		Robolectric.buildActivity(InboxActivity.class).setup();
		assertEquals("Inbox is unavailable", ShadowToast.getTextOfLatestToast());
		// The pause gives any background request time to arrive before checking that none did.
		Thread.sleep(200);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void showsNewestMessageAndMarksItRead() throws Exception {
		String userId = register("demo-app");
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
		// Reading the newest of three messages leaves two unread, so a broadcast of 2 marks the
		// load as done.
		waitFor(() -> "2".equals(lastUnreadBroadcast()));

		assertEquals("Your order has shipped", header(inbox));
		assertEquals(3, storedMessages());
		assertEquals("3", lastRequest("markasread").get("message_id"));
		assertEquals(2, server.unreadCount(userId));
		String loadMsg = pageFinished(inbox, PAGE, "loadMsg(");
		// loadMsg gets the app name and the message HTML as quoted strings, with the slash of the
		// closing tag escaped by a backslash.
		assertTrue(loadMsg, loadMsg.startsWith("javascript:loadMsg(\"Demo Shop\", \"<p>It will arrive on Friday.<\\/p>\")"));
		WebView web = field(inbox, "webContent");
		// The page's WebView must not let file URLs reach other files or origins.
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
	}

	@Test
	public void nextAndPreviousMoveThroughMessages() throws Exception {
		InboxActivity inbox = open("demo-app");
		View next = field(inbox, "llNext");
		View previous = field(inbox, "llPrivious");
		// The newest message is last, so Next starts hidden; Previous hides on the oldest.
		assertEquals(View.INVISIBLE, next.getVisibility());

		tap(previous);
		assertEquals("Spring sale", header(inbox));
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());
		tap(previous);
		assertEquals("Welcome", header(inbox));
		assertEquals(View.INVISIBLE, previous.getVisibility());
		tap(next);
		assertEquals("Spring sale", header(inbox));
		// The close bar stays hidden while there are several messages.
		assertEquals(View.GONE, ((View) field(inbox, "llBottomClose")).getVisibility());
	}

	@Test
	public void singleMessageShowsHeaderAndCloseBarAndNoAds() throws Exception {
		InboxActivity inbox = open("premium-app");
		assertEquals("Hello", header(inbox));
		ViewGroup closeBar = field(inbox, "llBottomClose");
		assertEquals(View.VISIBLE, closeBar.getVisibility());
		assertEquals(View.GONE, ((View) field(inbox, "llPreviousNextParent")).getVisibility());
		// The single-message app's page gets no loadAds call.
		assertNull(pageFinished(inbox, PAGE, "loadAds("));

		// Child 2 of the close bar is its close control, which finishes the activity.
		tap(closeBar.getChildAt(2));
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void opensOnMessageNamedInIntent() throws Exception {
		// PUT_EX_MESSAGE_ID overrides the newest-first default and is also the message marked
		// read.
		InboxActivity inbox = open("demo-app", new Intent(app, InboxActivity.class).putExtra(StringConstants.PUT_EX_MESSAGE_ID, "1"));
		assertEquals("Welcome", header(inbox));
		assertEquals("1", lastRequest("markasread").get("message_id"));
	}

	@Test
	public void replyReachesServerOnlyWhereAccepted() throws Exception {
		InboxActivity inbox = open("demo-app");
		// Reply is offered only for some messages: not for the newest or Welcome, but for Spring
		// sale, whose reply carries owner 1 and message id 2.
		assertNull(menuRow(inbox, "Reply"));

		tap(field(inbox, "llPrivious"));
		menuRow(inbox, "Reply").performClick();
		assertEquals(View.VISIBLE, ((View) field(inbox, "llReplyParent")).getVisibility());
		((EditText) field(inbox, "edtReplyMessage")).setText("Thanks!");
		((ImageView) field(inbox, "imgReplySend")).performClick();
		waitFor(() -> "Your reply has been sent".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> reply = lastRequest("reply_message");
		assertEquals("Thanks!", reply.get("body"));
		assertEquals("1", reply.get("owner"));
		assertEquals("2", reply.get("message_id"));

		tap(field(inbox, "llPrivious"));
		assertNull(menuRow(inbox, "Reply"));
		// Welcome offers Ad feedback instead of Reply.
		assertNotNull(menuRow(inbox, "Ad feedback"));
	}

	@Test
	public void shareSendsBodyAsPlainText() throws Exception {
		InboxActivity inbox = open("demo-app");
		menuRow(inbox, "Share").performClick();
		// The started activity is a chooser wrapping the send intent; the HTML body arrives as
		// plain text, trimmed of surrounding whitespace.
		Intent send = shadowOf(inbox).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("It will arrive on Friday.", send.getStringExtra(Intent.EXTRA_TEXT).trim());
	}

	@Test
	public void deleteRemovesMessageAndShowsAnother() throws Exception {
		InboxActivity inbox = open("demo-app");
		// Deleting the newest message shows the next newest, Spring sale.
		menuRow(inbox, "Delete").performClick();
		assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, storedMessages());
		assertEquals("Spring sale", header(inbox));

		menuRow(inbox, "Delete").performClick();
		menuRow(inbox, "Delete").performClick();
		// With nothing left the header is empty, the page gets empty strings and its header box is
		// hidden.
		assertEquals(0, storedMessages());
		assertEquals("", header(inbox));
		assertEquals("javascript:loadMsg(\"\", \"\")", pageFinished(inbox, PAGE, "loadMsg("));
		assertTrue(RecordingWebView.loaded.contains("javascript:$('#message_box_header').hide();"));
	}

	@Test
	public void resumeAndRecreationStayOnShownMessage() throws Exception {
		register("demo-app");
		ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class).setup();
		waitFor(() -> "2".equals(lastUnreadBroadcast()));
		// Kept to check that the first instance's dialog is dismissed after pause and recreation.
		ProgressDialog first = field(controller.get(), "mDialog");

		for (Runnable comeBack : new Runnable[] { () -> controller.pause().resume(), controller::recreate }) {
			int answers = shadowOf(app).getBroadcastIntents().size();
			comeBack.run();
			// A new broadcast marks that the returning activity has reloaded; it must still show
			// message 3 and mark 3 read.
			waitFor(() -> shadowOf(app).getBroadcastIntents().size() > answers);
			assertEquals("Your order has shipped", header(controller.get()));
			assertEquals("3", lastRequest("markasread").get("message_id"));
		}
		assertFalse(first.isShowing());
	}

	@Test
	public void menuOpensSettingsAndPrivacyPolicyAndCloses() throws Exception {
		InboxActivity inbox = open("demo-app");
		menuRow(inbox, "Settings").performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
		// Settings leaves the inbox open, while Privacy policy finishes it.
		assertFalse(inbox.isFinishing());
		menuRow(inbox, "Privacy policy").performClick();
		Intent privacy = shadowOf(inbox).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://console.apps-vendor.example/android-privacy", privacy.getDataString());
		assertTrue(inbox.isFinishing());

		// A second instance, opened without waiting for its load, is closed from the menu.
		InboxActivity second = Robolectric.buildActivity(InboxActivity.class).setup().get();
		menuRow(second, "Close").performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void freePlanHandsPageSuggestedAppsAndPageCallsReachActivity() throws Exception {
		InboxActivity inbox = open("demo-app");
		String loadAds = pageFinished(inbox, PAGE, "loadAds(");
		assertNotNull(loadAds);
		// The suggested-apps URL handed to loadAds carries the key, category and rating, the
		// device's release and locale, and the package as source.
		for (String part : new String[] { "api_key=demo-key", "&category=7", "&content_rating=everyone", "&os_ver=" + Build.VERSION.RELEASE,
				"&country_code=" + Locale.getDefault().getCountry(), "&source=com.evvalio.appinbox", "&lang=" + Locale.getDefault().getLanguage() }) {
			assertTrue(loadAds, loadAds.contains(part));
		}

		WebView web = field(inbox, "webContent");
		InboxActivity.JSInterface page = (InboxActivity.JSInterface) shadowOf(web).getJavascriptInterface("jsinterface");
		// openLink appends the package name to a store link that ends in id=; the progress dialog
		// stays up until the page calls closeDialog.
		page.openLink("market://details?id=");
		assertEquals("market://details?id=com.evvalio.appinbox", shadowOf(inbox).getNextStartedActivity().getDataString());
		ProgressDialog dialog = field(inbox, "mDialog");
		assertTrue(dialog.isShowing());
		page.closeDialog();
		assertFalse(dialog.isShowing());
	}
}
