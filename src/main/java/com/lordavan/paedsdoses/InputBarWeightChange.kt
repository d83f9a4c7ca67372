/*
 * Forwards the raw weight text, unparsed, to Inputs.onWeightChange.
 */
package com.lordavan.paedsdoses

internal class InputBarWeightChange(private val inputs: Inputs) : (String) -> Unit {
    override fun invoke(raw: String) {
        inputs.onWeightChange(raw)
    }
}
