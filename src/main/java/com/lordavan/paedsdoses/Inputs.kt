package com.lordavan.paedsdoses

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shared inputs used by every calculator.
 *
 * Keeping these in one place lets the whole app share "weight" and "age",
 * so you do not re-enter them every time you use a different drug.
 * All UI input handling (digit filtering, range checks) lives here as state.
 */
class Inputs {

    companion object {
        // Range checks below these values are informational (a soft warning), not blocking.
        const val PLAUSIBLE_WEIGHT_KG = 150.0
        const val PLAUSIBLE_YEARS = 18

        // Upper bounds of accepted input; anything beyond is rejected.
        const val MAX_WEIGHT_KG = 500.0
        const val MAX_YEARS = 150
        const val MAX_MONTHS = 11
    }

    /** Body weight in kg, as text (typed by the user). */
    var weight by mutableStateOf("")
        private set

    /** Age: years part, as text. */
    var years by mutableStateOf("")
        private set

    /** Age: months part, as text. */
    var months by mutableStateOf("")
        private set

    /** Weight parsed to a usable positive number, or null. */
    val weightKg: Double?
        get() = weight.toDoubleOrNull()?.takeIf { it > 0 }

    /** Age in total months, or null if nothing entered. */
    val ageMonths: Int?
        get() {
            if (years.isBlank() && months.isBlank()) return null
            // A blank or non-numeric part counts as zero, so years "2" with months "" gives 24
            // months.
            return (years.toIntOrNull() ?: 0) * 12 + (months.toIntOrNull() ?: 0)
        }

    /** True when an entered value is clearly out of a realistic range (weight or age),
     *  and should show a confirm-before-use warning. */
    val implausible: Boolean
        get() {
            val w = weight.toDoubleOrNull()
            val y = years.toIntOrNull()
            // Only weight and years are checked here, since months can never pass MAX_MONTHS (11).
            return (w != null && w > PLAUSIBLE_WEIGHT_KG) || (y != null && y > PLAUSIBLE_YEARS)
        }

    val hasAny: Boolean get() = weight.isNotBlank() || years.isNotBlank() || months.isNotBlank()

    fun clear() {
        weight = ""; years = ""; months = ""
    }

    /** Keep digits and a single '.' (decimal point) in the weight field. Rejects weights
     *  above MAX_WEIGHT_KG and a second decimal point. Empty and partial input (".", "7.")
     *  are allowed so the number can be typed step by step. */
    fun onWeightChange(raw: String) {
        val filtered = raw.filter { it.isDigit() || it == '.' }
        // A second '.' rejects the whole keystroke, so the previous text stays in place.
        if (filtered.count { it == '.' } > 1) return
        // A lone "." does not parse as a number, so it is accepted here before the parse step.
        if (filtered.isEmpty() || filtered == ".") { weight = filtered; return }
        val v = filtered.toDoubleOrNull() ?: return
        if (v > MAX_WEIGHT_KG) return
        weight = filtered
    }

    /** Digits only; cap to MAX_YEARS. */
    fun onYearsChange(raw: String) {
        val filtered = raw.filter { it.isDigit() }
        if (filtered.isEmpty()) { years = filtered; return }
        // Digit strings too long for an Int parse to null, so that keystroke is ignored.
        val v = filtered.toIntOrNull() ?: return
        if (v <= MAX_YEARS) years = filtered
    }

    /** Digits only; cap to MAX_MONTHS. */
    fun onMonthsChange(raw: String) {
        val filtered = raw.filter { it.isDigit() }
        if (filtered.isEmpty()) { months = filtered; return }
        val v = filtered.toIntOrNull() ?: return
        if (v <= MAX_MONTHS) months = filtered
    }
}
