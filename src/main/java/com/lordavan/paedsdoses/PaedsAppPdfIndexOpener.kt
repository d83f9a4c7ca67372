/*
 * Takes a page number and passes Screen.Pdf(page), unchecked, with the stack to push.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppPdfIndexOpener(private val stack: MutableState<List<Screen>>) : (Int) -> Unit {
    override fun invoke(page: Int) {
        push(stack, Screen.Pdf(page))
    }
}
