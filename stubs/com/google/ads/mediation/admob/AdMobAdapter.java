// Stand-in for the AdMob mediation adapter (not served by any registry here): only its class names the network's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
