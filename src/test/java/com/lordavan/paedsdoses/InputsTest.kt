/*
 * Unit tests for how Inputs parses its fields. Each test feeds the three change handlers, as the
 * text fields do, then reads the derived weight, age in months, plausibility and hasAny.
 */
package com.lordavan.paedsdoses

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InputsTest {
    private fun inputs(weight: String = "", years: String = "", months: String = "") = Inputs().apply {
        onWeightChange(weight); onYearsChange(years); onMonthsChange(months)
    }

    @Test
    fun ageInMonthsCountsABlankPartAsZero() {
        assertNull(inputs(weight = "12").ageMonths)
        // Age is years × 12 + months, so 2 years and 7 months give 31; the result is null only
        // when both are blank.
        assertEquals(24, inputs(years = "2").ageMonths)
        assertEquals(7, inputs(months = "7").ageMonths)
        assertEquals(31, inputs(years = "2", months = "7").ageMonths)
    }

    @Test
    fun weightParsesOnlyToAPositiveNumber() {
        assertNull(inputs(weight = ".").weightKg)
        // A lone dot or a zero leaves weightKg null, which makes the engine prompt instead of
        // computing.
        assertNull(inputs(weight = "0").weightKg)
        assertEquals(7.5, inputs(weight = "7.5").weightKg!!, 0.0)
    }

    @Test
    fun implausibleAboveTheChildLimitsOnly() {
        // The limits are 150 kg and 18 years, both inclusive; 150.5 kg or 19 years crosses them.
        assertFalse(inputs(weight = "150", years = "18").implausible)
        assertTrue(inputs(weight = "150.5").implausible)
        assertTrue(inputs(years = "19").implausible)
    }

    @Test
    fun hasAnyWhileAnyFieldHoldsText() {
        assertFalse(Inputs().hasAny)
        assertTrue(inputs(months = "0").hasAny)
        assertFalse(inputs(weight = "3", years = "1").apply { clear() }.hasAny)
    }
}
