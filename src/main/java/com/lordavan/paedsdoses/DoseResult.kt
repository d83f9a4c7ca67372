/*
 * Holds one calculation's display text; computed marks an actual result.
 */
package com.lordavan.paedsdoses

data class DoseResult(
    val headline: String? = null,
    val subhead: String? = null,
    val lines: List<DoseLine> = emptyList(),
    val message: String? = null,
    val computed: Boolean = false
)
