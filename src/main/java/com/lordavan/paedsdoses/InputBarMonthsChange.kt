/*
 * Forwards the raw months text, unparsed, to Inputs.onMonthsChange.
 */
package com.lordavan.paedsdoses

internal class InputBarMonthsChange(private val inputs: Inputs) : (String) -> Unit {
    override fun invoke(raw: String) {
        inputs.onMonthsChange(raw)
    }
}
