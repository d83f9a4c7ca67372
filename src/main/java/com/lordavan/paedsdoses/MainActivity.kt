/*
 * Loads the drug list, starts the ad SDK and preloads interstitial and rewarded ads, then shows
 * AppRoot inside PaedsTheme. Every step runs in onCreate, and the data load comes before
 * setContent so the UI is built after it.
 */
package com.lordavan.paedsdoses

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.lordavan.paedsdoses.ads.InterstitialController
import com.lordavan.paedsdoses.ads.RewardedController
import com.google.android.gms.ads.MobileAds

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load the drug list before the UI starts.
        Repository.load(applicationContext)

        // Start the ad SDK and preload ads.
        MobileAds.initialize(this) {}
        // The initialize callback is empty, so preloading starts without waiting for setup to
        // finish.
        InterstitialController.preload(this)
        RewardedController.preload(this)

        setContent {
            PaedsTheme {
                Surface(modifier = Modifier.fillMaxSize()) { AppRoot() }
            }
        }
    }
}
