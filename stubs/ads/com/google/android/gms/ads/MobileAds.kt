// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which the
// Maven registry here does not serve: just the members this app calls. Ads load at once, showing
// one logs it under the tag "Ads" and closes it at once, and a rewarded ad reports its reward.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Calls the listener at once on the calling thread with an empty status, whereas the SDK
        // reports completion later.
        listener.onInitializationComplete(object : InitializationStatus {})
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** Never raised here: the stand-in's ads always load. */
class LoadAdError

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

/** What every stand-in ad does when shown: it opens, is logged, and is closed at once. */
internal fun showAndClose(kind: String, callback: FullScreenContentCallback?, whileOpen: () -> Unit = {}) {
    Log.i("Ads", "$kind ad shown")
    whileOpen()
    callback?.onAdDismissedFullScreenContent()
}
