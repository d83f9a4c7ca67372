/*
 * No-argument callback that passes the shared screen stack and Screen.About to push.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppAboutOpener(private val stack: MutableState<List<Screen>>) : () -> Unit {
    override fun invoke() {
        push(stack, Screen.About)
    }
}
