/*
 * Binds the activity and the three shared states so that opening a detail needs only an id; every
 * call is handed to openDetail with all of them.
 */
package com.lordavan.paedsdoses

import android.app.Activity
import androidx.compose.runtime.MutableState

internal class PaedsAppOpenDetailHandler(
    private val activity: Activity?,
    private val stack: MutableState<List<Screen>>,
    private val adsRemoved: MutableState<Boolean>,
    private val detailOpens: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(id: String) {
        openDetail(activity, stack, adsRemoved, detailOpens, id)
    }
}
