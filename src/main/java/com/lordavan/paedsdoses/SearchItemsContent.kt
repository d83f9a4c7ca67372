/*
 * Renders the entry at a given lazy-list index as a DrugRow with the shared inputs and drug
 * callback.
 */
package com.lordavan.paedsdoses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class SearchItemsContent(
    private val items: List<Any?>,
    private val inputs: Inputs,
    private val onDrug: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the entry is not a Drug.
        val drug = items[i] as Drug
        DrugRow(drug, inputs, onDrug)
    }
}
