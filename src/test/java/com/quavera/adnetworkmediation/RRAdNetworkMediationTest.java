/*
 * Robolectric tests of RRAdNetworkMediation at xhdpi (2 px per dp), calling it from a worker
 * thread as Unity does. Outcomes are read from the view tree, from the messages collected in
 * UnityPlayer.messages and from the log lines the ad classes write. Every test starts from a fresh
 * singleton and activity built in startGame.
 */
package com.quavera.adnetworkmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class RRAdNetworkMediationTest {

	private Activity game;
	private RRAdNetworkMediation ads;

	@Before
	public void startGame() throws Exception
	{
		// Clears the private singleton by reflection, so that instance() below builds a new one
		// against this test's activity.
		java.lang.reflect.Field instance = RRAdNetworkMediation.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		// The message list is static and outlives each test, so it is emptied here.
		UnityPlayer.messages.clear();
		ads = RRAdNetworkMediation.instance();
	}

	/** Calls the plug-in from a thread of its own, as Unity does, while the UI thread runs; then lets the ads answer. */
	private <T> T unity(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// The looper is drained while the call runs, so UI work the plug-in posts gets done and a
		// call waiting for it can return.
		while (!task.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		// One more drain delivers answers posted after the call returned, such as the load
		// callbacks that AdRequest.send posts.
		shadowOf(Looper.getMainLooper()).idle();
		// Rethrows, wrapped, anything the call threw.
		return task.get();
	}

	private void unity(Runnable call) throws Exception
	{
		unity(() -> { call.run(); return null; });
	}

	private String lastLog(String start)
	{
		// Keeps overwriting found, so the newest matching log line wins; null if none match.
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.startsWith(start))
				found = item.msg;
		return found;
	}

	private RelativeLayout banner(int type, int alignment) throws Exception
	{
		unity(() -> { ads.init("app"); ads.createBanner("banner-unit", type, alignment, 0); });
		ViewGroup content = game.findViewById(android.R.id.content);
		// Each call adds another layout, so the newest one is the content view's last child.
		return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void bannerIsPlacedSizedAndShownOnceLoaded() throws Exception
	{
		RelativeLayout layout = banner(0, 5);
		assertSame(RRAdNetworkMediation.instance(), ads);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
		View adView = layout.getChildAt(0);
		// BANNER is 320 by 50 dp; at 2 px per dp that is 640 by 100 px.
		assertEquals(640, adView.getLayoutParams().width);
		assertEquals(100, adView.getLayoutParams().height);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals("[RRAdNetworkMediationManager.onAdLoaded()]", UnityPlayer.messages.toString());

		// Indexed by banner type. Each row doubles the dp sizes (300x250 gives 600x500, 468x60
		// gives 936x120, 728x90 gives 1456x180). The last row keeps -1 and -2, that is
		// MATCH_PARENT and WRAP_CONTENT.
		int[][] sizes = { { 640, 100 }, { 600, 500 }, { 936, 120 }, { 1456, 180 }, { -1, -2 } };
		// Indexed by alignment 0 to 6, so alignment 5 is bottom centre.
		int[] gravities = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
				Gravity.CENTER, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT };
		for (int type = 0; type < sizes.length; type++) {
			ViewGroup.LayoutParams params = banner(type, 0).getChildAt(0).getLayoutParams();
			assertEquals(sizes[type][0], params.width);
			assertEquals(sizes[type][1], params.height);
		}
		for (int alignment = 0; alignment < gravities.length; alignment++)
			assertEquals(gravities[alignment], banner(0, alignment).getGravity());
	}

	@Test
	public void bannerFailsWithoutInitOrAdUnit() throws Exception
	{
		ViewGroup content = game.findViewById(android.R.id.content);
		// Without an app id nothing is added and no message is sent.
		unity(() -> { ads.init(null); ads.createBanner("banner-unit", 0, 5, 0); });
		assertEquals(0, content.getChildCount());
		assertTrue(UnityPlayer.messages.isEmpty());

		// An empty ad unit makes AdRequest.send post ERROR_CODE_INVALID_REQUEST, which reaches the
		// game as "Invalid request".
		unity(() -> { ads.init("app"); ads.createBanner("", 0, 5, 0); });
		assertEquals("[RRAdNetworkMediationManager.onAdFailedToLoad(onAdFailedToLoad: Invalid request)]", UnityPlayer.messages.toString());
		assertEquals("Internal error", ads.getErrorReason(AdRequest.ERROR_CODE_INTERNAL_ERROR));
		assertEquals("No fill", ads.getErrorReason(AdRequest.ERROR_CODE_NO_FILL));
		// An unknown code gives an empty reason.
		assertEquals("", ads.getErrorReason(99));
	}

	@Test
	public void tapOnBannerOpensLeavesAndCloses() throws Exception
	{
		RelativeLayout layout = banner(0, 5);
		UnityPlayer.messages.clear();
		// AdView.performClick fires opened, left application and closed, in that order.
		layout.getChildAt(0).performClick();
		assertEquals("[RRAdNetworkMediationManager.onAdOpened(), RRAdNetworkMediationManager.onAdLeftApplication(), "
				+ "RRAdNetworkMediationManager.onAdClosed()]", UnityPlayer.messages.toString());
	}

	@Test
	public void bannerControl() throws Exception
	{
		RelativeLayout layout = banner(0, 5);
		View adView = layout.getChildAt(0);
		// Compared as a floating value with no tolerance.
		assertEquals(100, ads.getAdViewHeight(), 0);

		unity(() -> ads.hideBanner(true));
		// Hiding uses INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, adView.getVisibility());
		unity(() -> ads.hideBanner(false));
		assertEquals(View.VISIBLE, adView.getVisibility());

		ShadowLog.clear();
		// pause and resume are logged by the AdView, and refreshAd sends a fresh request, logged
		// as loadAd.
		unity(() -> { ads.pause(); ads.resume(); ads.refreshAd(); });
		assertNotNull(lastLog("AdView banner-unit paused"));
		assertNotNull(lastLog("AdView banner-unit resumed"));
		assertNotNull(lastLog("loadAd banner-unit"));

		unity(() -> ads.destroyBanner());
		// Destroying detaches both the layout from the content and the ad view from the layout,
		// and the reported height drops to 0.
		assertNull(layout.getParent());
		assertNull(adView.getParent());
		assertEquals(0, ads.getAdViewHeight(), 0);
	}

	@Test
	public void mediumBannerOnBackgroundSplash() throws Exception
	{
		ViewGroup content = game.findViewById(android.R.id.content);
		// Type 1 with last argument 1 leaves the content empty and starts the splash activity
		// instead.
		unity(() -> { ads.init("app"); ads.createBanner("medium-unit", 1, 3, 1); });
		assertEquals(0, content.getChildCount());
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(MediumAdBackgroundSplash.class.getName(), started.getComponent().getClassName());
		// Resolving the intent checks that the splash is declared in the manifest.
		assertNotNull(game.getPackageManager().resolveActivity(started, 0));

		// The plug-in fills this static field before the activity is created.
		RelativeLayout layout = MediumAdBackgroundSplash.bannerLayout;
		View adView = layout.getChildAt(0);
		MediumAdBackgroundSplash splash = Robolectric.buildActivity(MediumAdBackgroundSplash.class, started).setup().get();
		assertSame(splash.getWindow().getDecorView(), layout.getRootView());
		assertEquals(View.VISIBLE, layout.getVisibility());

		UnityPlayer.messages.clear();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		assertNull(layout.getParent());
		// The close through RRMediumBannerInterface reaches the game as onAdClosed.
		assertEquals("[RRAdNetworkMediationManager.onAdClosed()]", UnityPlayer.messages.toString());

		unity(() -> ads.backButtonPressed());
		assertNull(adView.getParent());
	}

	@Test
	public void targetingGoesIntoEveryRequest() throws Exception
	{
		// Calendar months are zero-based, so 4 is May. The assertion therefore requires
		// setBirthday to pass its month on in the same form.
		String birthday = new GregorianCalendar(1990, 4, 17).getTime().toString();
		unity(() -> {
			ads.setTestDevices(new String[] { "phone" });
			ads.setTagForChildDirectedTreatment(true);
			ads.setGender(1);
			ads.setBirthday(17, 4, 1990);
			ads.init("app");
			ads.createBanner("banner-unit", 0, 5, 0);
			ads.requestInterstital("interstitial-unit");
		});
		// The emulator id follows the given devices because the request keeps insertion order.
		String carried = "testDevices=[phone, " + AdRequest.DEVICE_ID_EMULATOR + "] childDirected=true gender=1 birthday=" + birthday;
		assertEquals("loadAd banner-unit: " + carried, lastLog("loadAd banner-unit"));
		assertEquals("loadAd interstitial-unit: " + carried, lastLog("loadAd interstitial-unit"));

		unity(() -> { ads.setGender(3); ads.setTagForChildDirectedTreatment(false); ads.refreshAd(); });
		// An out-of-range gender falls back to -1, the request's unset value, and a false
		// child-directed tag leaves the field null.
		assertTrue(lastLog("loadAd banner-unit").contains("childDirected=null gender=-1 "));
	}

	@Test
	public void interstitialIsReadyOnceLoadedUntilDisplayed() throws Exception
	{
		assertFalse(unity(() -> ads.isInterstitalReady()));
		unity(() -> ads.requestInterstital("interstitial-unit"));
		// Readiness follows InterstitialAd.isLoaded, which turns true only once the posted load
		// answer has run.
		assertTrue(unity(() -> ads.isInterstitalReady()));
		unity(() -> ads.displayInterstital());
		// show() clears the loaded flag, so one load allows one display.
		assertFalse(unity(() -> ads.isInterstitalReady()));
		assertEquals("[RRAdNetworkMediationManager.interstitialReceivedAd(interstitial-unit), "
				+ "RRAdNetworkMediationManager.interstitialPresentingScreen(), "
				+ "RRAdNetworkMediationManager.interstitialDismissingScreen()]", UnityPlayer.messages.toString());

		// the ad closes between the game's check and the UI thread's answer: the game still gets one
		unity(() -> ads.requestInterstital("interstitial-unit"));
		FutureTask<Boolean> ready = new FutureTask<Boolean>(() -> ads.isInterstitalReady());
		new Thread(ready).start();
		// isIdle turns false once the readiness check has posted its work to the main looper. Only
		// then is the ad shown on this thread, ahead of that work.
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(1);
		ads.displayInterstital();
		shadowOf(Looper.getMainLooper()).idle();
		// The timeout makes a hang fail instead of blocking the run.
		assertFalse(ready.get(5, TimeUnit.SECONDS));

		UnityPlayer.messages.clear();
		unity(() -> ads.requestInterstital(""));
		assertFalse(unity(() -> ads.isInterstitalReady()));
		assertEquals("[RRAdNetworkMediationManager.interstitialFailedToReceiveAd(onAdFailedToLoad: Invalid request)]",
				UnityPlayer.messages.toString());
	}

	@Test
	public void rewardedVideoLoadsAndRewards() throws Exception
	{
		assertFalse(unity(() -> ads.isRewardVideoLoaded()));
		unity(() -> ads.requestRewardVideoAd("reward-unit"));
		assertTrue(unity(() -> ads.isRewardVideoLoaded()));
		String user = lastLog("rewarded video for user ");
		// The user id comes from RRMediationUtils.getAutoGenerated for the activity.
		assertEquals("rewarded video for user " + RRMediationUtils.getAutoGenerated(game), user);

		unity(() -> ads.displayRewardVideo());
		assertFalse(unity(() -> ads.isRewardVideoLoaded()));
		// RewardedVideoAd.show plays opened, started, the reward as type and amount, then closed.
		assertEquals("[www.repack.example.onRewardedVideoAdLoaded(), www.repack.example.onRewardedVideoAdOpened(), "
				+ "www.repack.example.onRewardedVideoStarted(), www.repack.example.onRewarded(coins,10), "
				+ "www.repack.example.onRewardedVideoAdClosed()]", UnityPlayer.messages.toString());

		// Rebuilding the singleton and activity must give the same user id, so it stays stable
		// across instances.
		startGame();
		unity(() -> ads.requestRewardVideoAd("reward-unit"));
		assertEquals(user, lastLog("rewarded video for user "));
	}

	/**
	 * A purchase result whose finishPurchase call is recorded in finished.
	 */
	private static final class Purchase implements InAppPurchaseResult {
		final int resultCode;
		final Intent data = new Intent();
		boolean finished;

		Purchase(int resultCode, int responseCode)
		{
			this.resultCode = resultCode;
			// The plug-in reads this extra as the billing response; 0 counts as paid.
			data.putExtra("RESPONSE_CODE", responseCode);
		}

		public int getResultCode() { return resultCode; }
		public String getProductId() { return "gems"; }
		public Intent getPurchaseData() { return data; }
		public void finishPurchase() { finished = true; }
	}

	@Test
	public void inAppPurchaseFromAnAd() throws Exception
	{
		assertTrue(ads.isValidPurchase("signed"));
		Purchase paid = new Purchase(Activity.RESULT_OK, 0);
		// A paid result (RESULT_OK with response 0) is finished and reported with its product id.
		ads.onInAppPurchaseFinished(paid);
		assertTrue(paid.finished);
		assertEquals("[www.repack.example.onInAppPurchaseFinished(gems)]", UnityPlayer.messages.toString());

		UnityPlayer.messages.clear();
		Purchase cancelled = new Purchase(Activity.RESULT_CANCELED, 0);
		ads.onInAppPurchaseFinished(cancelled);
		assertFalse(cancelled.finished);
		// A cancelled result, or an OK result with response 1, is neither finished nor reported.
		ads.onInAppPurchaseFinished(new Purchase(Activity.RESULT_OK, 1));
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void conversionIsReported() throws Exception
	{
		unity(() -> ads.conversionReport("123", "label", "9.99", true));
		// The report is logged with id, label, value and repeatable, in that order.
		assertNotNull(lastLog("conversion 123 label label value 9.99 repeatable true"));
	}

	@Test
	@Config(qualifiers = "large-xhdpi")
	public void largeDevice()
	{
		assertTrue(ads.isLargeDevice());
		assertFalse(ads.isXLargeDevice());
		// At xhdpi, 10 dp is 20 px and back.
		assertEquals(20, RRAdNetworkMediation.dpToPx(10));
		assertEquals(10, RRAdNetworkMediation.pxToDp(20));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xLargeDevice()
	{
		// An xlarge screen is not counted as large, so each check matches one size class.
		assertFalse(ads.isLargeDevice());
		assertTrue(ads.isXLargeDevice());
	}
}
