// Stand-in for the Google Mobile Ads SDK's initialization types; see ../MobileAds.kt.
package com.google.android.gms.ads.initialization

/**
 * Has no members here, unlike the SDK's adapter status map.
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
