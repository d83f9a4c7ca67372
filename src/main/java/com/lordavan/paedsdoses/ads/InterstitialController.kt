/*
 * Wraps the interstitial ad API in an app-wide object holding at most one loaded ad. preload
 * starts a load unless an ad is ready or a load is running. show hands out the ad, empties the
 * slot, and preloads again when the user dismisses the ad.
 */
package com.lordavan.paedsdoses.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Keeps one interstitial loaded; showing it loads the next. */
object InterstitialController {
    // Google's published test unit for interstitials.
    private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private var ad: InterstitialAd? = null
    private var loading = false

    fun preload(activity: Activity) {
        // The loading flag stops repeated calls from starting parallel loads. A failed load clears
        // it, so the next preload or show tries again.
        if (ad != null || loading) return
        loading = true
        InterstitialAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: InterstitialAd) { ad = loaded; loading = false }
            override fun onAdFailedToLoad(error: LoadAdError) { loading = false }
        })
    }

    /** Shows the loaded ad; with none loaded yet, nothing shows and one starts loading. */
    fun show(activity: Activity) {
        val current = ad ?: return preload(activity)
        // The slot is emptied before showing, so each ad shows once; a second show before the next
        // load finishes only starts a load.
        ad = null
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = preload(activity)
        }
        current.show(activity)
    }
}
