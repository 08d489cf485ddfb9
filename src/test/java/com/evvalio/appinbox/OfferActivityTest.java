/*
 * Exercises OfferActivity: with the rewards flag set it loads the rewards page and, for demo-app,
 * passes loadAds the display_offer URL of the stored user; premium-app gets no offers and its
 * dialog closes when the page finishes. With the flag cleared it shows the inbox page instead.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.evvalio.appinbox.utils.StringConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OfferActivityTest extends ServerTestSupport {

	private static final String PAGE = "a_mobile_responsive_rewardsbox.html";

	@Before
	public void rewardsVariant() {
		// The flag is static and set before every test; the last test clears it itself.
		StringConstants.IS_REWARDBOX_SDK = true;
	}

	private OfferActivity open(String appId) throws Exception {
		register(appId);
		OfferActivity offer = Robolectric.buildActivity(OfferActivity.class).setup().get();
		// A non-empty last message id marks that the messages have loaded.
		waitFor(() -> !prefs().getStringValue(StringConstants.PREF_LAST_MESSAGE_ID).isEmpty());
		return offer;
	}

	@Test
	public void freePlanPageHidesHeaderAndGetsOffers() throws Exception {
		OfferActivity offer = open("demo-app");
		assertTrue(RecordingWebView.loaded.contains("file:///android_asset/" + PAGE));
		String loadAds = pageFinished(offer, PAGE, "loadAds(");
		// The offer URL is the server base, then display_offer/, then the registered user id.
		assertEquals("javascript:loadAds('" + server.baseUrl() + "display_offer/" + prefs().getStringValue(StringConstants.PREF_USER_ID) + "')", loadAds);
		// The page's message header is hidden on the offers page.
		assertTrue(RecordingWebView.loaded.contains("javascript:$('#message_box_header').hide();"));
		WebView web = field(offer, "webContent");
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());

		menuRow(offer, "Settings").performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		menuRow(offer, "Close").performClick();
		assertTrue(offer.isFinishing());
	}

	@Test
	public void otherPlanPageClosesDialogWithoutOffers() throws Exception {
		OfferActivity offer = open("premium-app");
		ProgressDialog dialog = field(offer, "mDialog");
		// The progress dialog shows from the start until the page finishes loading.
		assertTrue(dialog.isShowing());
		assertNull(pageFinished(offer, PAGE, "loadAds("));
		assertFalse(dialog.isShowing());

		menuRow(offer, "Privacy policy").performClick();
		Intent privacy = shadowOf(offer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://console.vendor.example/android-privacy", privacy.getDataString());
		// Privacy policy finishes the activity after opening the page.
		assertTrue(offer.isFinishing());
	}

	@Test
	public void dialogClosesWhenResumedAgainAndOnInboxPage() throws Exception {
		// Cleared so the activity loads the inbox page, checked by its loadMsg call.
		StringConstants.IS_REWARDBOX_SDK = false;
		register("premium-app");
		ActivityController<OfferActivity> controller = Robolectric.buildActivity(OfferActivity.class).setup();
		ProgressDialog first = field(controller.get(), "mDialog");
		controller.pause().resume();
		// A pause and resume dismisses the old dialog and shows a new one in mDialog.
		assertFalse(first.isShowing());

		ProgressDialog second = field(controller.get(), "mDialog");
		assertTrue(second.isShowing());
		waitFor(() -> !prefs().getStringValue(StringConstants.PREF_LAST_MESSAGE_ID).isEmpty());
		pageFinished(controller.get(), "a_mobile_responsive_evvalio.html", "loadMsg(");
		// The second dialog closes once the inbox page finishes.
		assertFalse(second.isShowing());
	}
}
