package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

class PushPdfAction(
    private val stack: MutableState<List<Screen>>
) : () -> Unit {
    /**
     * Every call passes the same Screen.Pdf(1) to push; only the stack state is captured.
     */
    override fun invoke() = push(stack, Screen.Pdf(1))
}
