/*
 * No-argument callback that passes Screen.Search and the stack to push.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppSearchOpener(private val stack: MutableState<List<Screen>>) : () -> Unit {
    override fun invoke() {
        push(stack, Screen.Search)
    }
}
