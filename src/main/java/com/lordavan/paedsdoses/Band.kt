/*
 * Holds a label and dose text with optional, nullable Int and Double bounds.
 */
package com.lordavan.paedsdoses

data class Band(
    val label: String,
    val dose: String,
    val minM: Int? = null,
    val maxM: Int? = null,
    val minKg: Double? = null,
    val maxKg: Double? = null
)
