/*
 * Callback through which the splash reports that the user closed the medium banner.
 */
package com.quavera.adnetworkmediation;

public interface RRMediumBannerInterface {
	void onMediumBannerClosed();
}
