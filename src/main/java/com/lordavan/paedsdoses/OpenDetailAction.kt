package com.lordavan.paedsdoses

import android.app.Activity
import androidx.compose.runtime.MutableState

/**
 * Binds the activity and shared state once, so callers pass only the string and openDetail
 * does all the handling.
 */
class OpenDetailAction(
    private val activity: Activity,
    private val stack: MutableState<List<Screen>>,
    private val adsRemoved: MutableState<Boolean>,
    private val detailOpens: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(id: String) = openDetail(activity, stack, adsRemoved, detailOpens, id)
}
