/*
 * Passes Screen.Pdf(1) with the stack to push, so it always starts at page 1.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppPdfOpener(private val stack: MutableState<List<Screen>>) : () -> Unit {
    override fun invoke() {
        push(stack, Screen.Pdf(1))
    }
}
