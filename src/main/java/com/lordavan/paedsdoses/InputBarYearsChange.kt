/*
 * Forwards the raw years text, unparsed, to Inputs.onYearsChange.
 */
package com.lordavan.paedsdoses

internal class InputBarYearsChange(private val inputs: Inputs) : (String) -> Unit {
    override fun invoke(raw: String) {
        inputs.onYearsChange(raw)
    }
}
