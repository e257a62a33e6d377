// Stand-in for the AdColony SDK: only the members this project calls.
package com.adcolony.sdk;

import android.app.Activity;

// The connector finds the shown ad through the activity's AdColonyInterstitial field.
public class AdColonyInterstitialActivity extends Activity {
    AdColonyInterstitial interstitial;
}
