/*
 * Groups a type string with optional numeric values and caps, a divisor list and Band entries;
 * unset fields default to null or empty.
 */
package com.lordavan.paedsdoses

data class Calc(
    val type: String,
    val value: Double? = null,
    val valueMax: Double? = null,
    val freqDiv: List<Int> = emptyList(),
    val freqLabel: String = "",
    val maxPerDay: Double? = null,
    val maxPerDose: Double? = null,
    val bands: List<Band> = emptyList(),
    val label: String = ""
)
