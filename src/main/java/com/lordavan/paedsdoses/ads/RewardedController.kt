/*
 * Applies the same load-once, show-once pattern as the interstitial controller to rewarded ads.
 * preload fills the single slot. show empties it, shows the ad and reloads after dismissal, and
 * the caller's onReward is passed as the earned-reward listener.
 */
package com.lordavan.paedsdoses.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Keeps one rewarded ad loaded; onReward runs only when the user earns the reward. */
object RewardedController {
    // Google's published test unit for rewarded ads.
    private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    private var ad: RewardedAd? = null
    private var loading = false

    fun preload(activity: Activity) {
        if (ad != null || loading) return
        loading = true
        RewardedAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(loaded: RewardedAd) { ad = loaded; loading = false }
            override fun onAdFailedToLoad(error: LoadAdError) { loading = false }
        })
    }

    /** Shows the loaded ad; with none loaded yet, nothing shows and one starts loading. */
    fun show(activity: Activity, onReward: () -> Unit) {
        // With nothing loaded, show returns without calling onReward, so a tap that finds no ad
        // grants nothing until a later tap finds one.
        val current = ad ?: return preload(activity)
        ad = null
        current.fullScreenContentCallback = object : FullScreenContentCallback() {
            // Dismissal reloads whether or not the reward was earned, since the reward listener is
            // separate from this callback.
            override fun onAdDismissedFullScreenContent() = preload(activity)
        }
        current.show(activity) { onReward() }
    }
}
