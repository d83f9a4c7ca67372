/*
 * Callback object that forwards a clear action to the shared Inputs.
 */
package com.lordavan.paedsdoses

internal class InputBarClear(private val inputs: Inputs) : () -> Unit {
    override fun invoke() {
        inputs.clear()
    }
}
