/*
 * No-argument callback that hands the shared screen stack to pop.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppPop(private val stack: MutableState<List<Screen>>) : () -> Unit {
    override fun invoke() {
        pop(stack)
    }
}
