/*
 * Runs a sample game script on a thread named Unity while the test thread keeps the main looper
 * going, printing each call, answer and received message. The script inits, shows a banner, then
 * loads and shows an interstitial and a rewarded video.
 */
package com.quavera.adnetworkmediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

/** Plays Unity's part: a game activity, and a game script calling the plug-in from Unity's thread. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception
	{
		// Sends log output to standard output so the run shows it.
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		FutureTask<Void> game = new FutureTask<Void>(UnityHostExample::script, null);
		new Thread(game, "Unity").start();
		// Draining the looper lets the plug-in's posted UI work and ad answers run while the
		// script waits.
		while (!game.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		// Rethrows any failure raised in the script.
		game.get();
	}

	private static void script()
	{
		RRAdNetworkMediation ads = RRAdNetworkMediation.instance();
		call("init, setTestDevices, createBanner at the bottom centre");
		ads.init("banner-unit");
		ads.setTestDevices(new String[] { "my-phone" });
		ads.createBanner("banner-unit", 0, 5, 0);
		call("requestInterstital");
		ads.requestInterstital("interstitial-unit");
		// Readiness stays false until the posted load answer runs, so the script polls like a game
		// checking each frame.
		while (!answered("isInterstitalReady", ads.isInterstitalReady()))
			waitForAds();
		call("displayInterstital");
		ads.displayInterstital();
		call("requestRewardVideoAd");
		ads.requestRewardVideoAd("reward-unit");
		while (!answered("isRewardVideoLoaded", ads.isRewardVideoLoaded()))
			waitForAds();
		call("displayRewardVideo");
		ads.displayRewardVideo();
		waitForAds();
		// Reads the plug-in's _layout field directly to report whether the banner is still
		// attached.
		call("banner in the activity's content: " + (ads._layout.getParent() != null));
	}

	private static void call(String what)
	{
		System.out.println("game calls " + what);
	}

	private static boolean answered(String check, boolean answer)
	{
		System.out.println(check + " answered " + answer);
		return answer;
	}

	/** as a game's frames go by while the ads load */
	private static void waitForAds()
	{
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the interruption is not lost.
			Thread.currentThread().interrupt();
		}
	}
}
