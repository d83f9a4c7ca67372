/*
 * Shows a rewarded ad through RewardedController and passes a callback that sets adsRemoved to
 * true.
 */
package com.lordavan.paedsdoses

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.lordavan.paedsdoses.ads.RewardedController

internal class PaedsAppAdsGate(
    private val activity: Activity?,
    private val adsRemoved: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no Activity, nothing is shown and adsRemoved stays unchanged.
        if (activity != null) {
            RewardedController.show(activity, { adsRemoved.value = true })
        }
    }
}
