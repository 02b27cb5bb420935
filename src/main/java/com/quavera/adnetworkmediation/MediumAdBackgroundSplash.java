/*
 * Shows a banner layout that was built elsewhere on an otherwise empty black activity. The two
 * static fields must be set before the activity starts. Back detaches the layout, tells the
 * interface and finishes.
 */
package com.quavera.adnetworkmediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

// a plain black screen behind the medium rectangle banner
public class MediumAdBackgroundSplash extends Activity {

	public static RelativeLayout bannerLayout;
	/**
	 * Receives the close notice. It must be non-null by the time back is pressed.
	 */
	public static RRMediumBannerInterface mediumBannerInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout screen = new FrameLayout(this);
		screen.setBackgroundColor(Color.BLACK);
		// A view can have only one parent, so the layout is first detached from wherever it sits,
		// or addView would throw.
		removeBannerLayout();
		screen.addView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(screen);
	}

	@Override
	public void onBackPressed()
	{
		removeBannerLayout();
		mediumBannerInterface.onMediumBannerClosed();
		finish();
	}

	/**
	 * Detaching a layout that has no parent does nothing.
	 */
	private static void removeBannerLayout()
	{
		ViewGroup parent = (ViewGroup) bannerLayout.getParent();
		if (parent != null)
			parent.removeView(bannerLayout);
	}
}
