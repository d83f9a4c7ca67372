/*
 * Unit tests for DoseEngine.compute and fmtNum that need no Android. Each test wraps a single Calc
 * in a throwaway Drug, then checks the strings compute returns. These are a headline, a subhead,
 * labelled DoseLines with an emphasis flag, a prompt message, and the computed flag. Numbers are
 * formatted by fmtNum, and ranges join the low and high values with an en dash, collapsing to one
 * figure when both are equal.
 */
package com.lordavan.paedsdoses

import com.lordavan.paedsdoses.DoseEngine.compute
import com.lordavan.paedsdoses.DoseEngine.fmtNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DoseEngineTest {
    /**
     * Only the Calc and the formulations vary from test to test; the other Drug fields stay fixed.
     */
    private fun drug(calc: Calc, vararg forms: Formulation) =
        Drug("d", "c", "B", "G", "", calc, forms.toList(), "", "", "", "", 1)

    /**
     * 120 mg in 5 ml is 24 mg per ml. The tablet's null volume keeps it out of the ml lines.
     */
    private val syrup = Formulation("120 mg/5 ml", 120.0, 5.0)
    private val tablet = Formulation("500 mg tab", 500.0, null)

    @Test
    fun mgPerKgPerDoseGivesTotalsPerFrequencyAndMlPerForm() {
        // At 12 kg, 5–10 mg/kg gives 60–120 mg a dose. Three and four doses give the daily totals,
        // and dividing by 24 mg/ml gives 2.5–5 ml.
        val r = compute(drug(Calc("mg_kg_dose", 5.0, 10.0, listOf(3, 4)), syrup, tablet), 12.0, null)
        assertEquals("60–120 mg/dose", r.headline)
        assertEquals("for 12 kg", r.subhead)
        assertEquals(listOf(
            DoseLine("Total per day (TDS)", "180–360 mg"), DoseLine("Total per day (QDS)", "240–480 mg"),
            DoseLine("120 mg/5 ml", "2.5–5 ml/dose")), r.lines)
        assertTrue(r.computed)
        // A freqLabel replaces the TDS/QDS name and joins the subhead after a middle dot. 15 mg/kg
        // at 10 kg is 150 mg, and four doses make 600 mg.
        val labelled = compute(drug(Calc("mg_kg_dose", 15.0, freqDiv = listOf(4), freqLabel = "6-hourly")), 10.0, null)
        assertEquals("for 10 kg · 6-hourly", labelled.subhead)
        assertEquals(DoseLine("Total per day (6-hourly)", "600 mg"), labelled.lines.single())
    }

    @Test
    fun perDoseCapClampsOnlyWhatExceedsIt() {
        val calc = Calc("mg_kg_dose", 10.0, 20.0, maxPerDose = 400.0)
        // At 30 kg the range is 300–600, so only the upper end clamps to 400 and the subhead names
        // the cap. At 50 kg both ends clamp and the range collapses to one figure.
        val partly = compute(drug(calc), 30.0, null)
        assertEquals("300–400 mg/dose", partly.headline)
        assertEquals("Capped at max 400 mg/dose", partly.subhead)
        assertEquals("400 mg/dose", compute(drug(calc), 50.0, null).headline)
        // At 10 kg neither end reaches the cap, so the subhead gives only the weight.
        assertEquals("for 10 kg", compute(drug(calc), 10.0, null).subhead)
    }

    @Test
    fun mgPerKgPerDaySplitsIntoDosesAndCapsTheDay() {
        // At 20 kg, 10–15 mg/kg/day is 200–300 mg, capped to 250. BD splits this into 100–125 mg
        // and TDS into 66.67–83.33 mg. Dividing by 24 mg/ml gives 4.17–5.21 and 2.78–3.47 ml.
        val r = compute(drug(Calc("mg_kg_day", 10.0, 15.0, listOf(2, 3), maxPerDay = 250.0), syrup), 20.0, null)
        assertEquals("200–250 mg/day", r.headline)
        assertEquals("Capped at max 250 mg/day", r.subhead)
        assertEquals(listOf(
            DoseLine("Per dose (BD)", "100–125 mg", true), DoseLine("Per dose (TDS)", "66.67–83.33 mg", true),
            DoseLine("120 mg/5 ml", "4.17–5.21 ml/dose (BD)"), DoseLine("120 mg/5 ml", "2.78–3.47 ml/dose (TDS)")), r.lines)
        // With a single frequency the ml line carries no frequency suffix: 100 mg at 24 mg/ml is
        // 4.17 ml. Unlike mg_kg_dose, the freqLabel stays out of the subhead.
        val once = compute(drug(Calc("mg_kg_day", 10.0, freqDiv = listOf(1), freqLabel = "Once daily"), syrup), 10.0, null)
        assertEquals("for 10 kg", once.subhead)
        assertEquals(listOf(DoseLine("Per dose (Once daily)", "100 mg", true), DoseLine("120 mg/5 ml", "4.17 ml/dose")), once.lines)
        // With no frequencies, a single line points the user to the dose text.
        assertEquals(DoseLine("Frequency", "not specified in source — see dose text"),
            compute(drug(Calc("mg_kg_day", 10.0)), 10.0, null).lines.single())
        // Without a label, a divisor of 5 reads 5×/day; only the first divisor's line is checked.
        assertEquals("Per dose (5×/day)", compute(drug(Calc("mg_kg_day", 10.0, freqDiv = listOf(5, 1))), 10.0, null).lines[0].label)
    }

    @Test
    fun volumeAndMicrogramTypesScaleByWeightWithTheirLabels() {
        // 2 ml/kg at 8 kg is 16 ml, and the Calc label follows the weight in the subhead.
        assertEquals("16 ml/dose", compute(drug(Calc("ml_kg_dose", 2.0, label = "IV bolus")), 8.0, null).headline)
        assertEquals("for 8 kg · IV bolus", compute(drug(Calc("ml_kg_dose", 2.0, label = "IV bolus")), 8.0, null).subhead)
        assertEquals("10–30 ml/day", compute(drug(Calc("ml_kg_day", 1.0, 3.0)), 10.0, null).headline)
        // For mcg_kg_dose the label comes before the weight, the reverse of ml_kg_dose. mcg_kg_min
        // is given per minute with "infusion" in place of a label: 5–20 mcg times 4 kg is 20–80.
        val mcg = compute(drug(Calc("mcg_kg_dose", 10.0, label = "IV/IO")), 15.0, null)
        assertEquals("150 mcg" to "IV/IO · for 15 kg", mcg.headline to mcg.subhead)
        val infusion = compute(drug(Calc("mcg_kg_min", 5.0, 20.0)), 4.0, null)
        assertEquals("20–80 mcg/min" to "infusion · for 4 kg", infusion.headline to infusion.subhead)
    }

    @Test
    fun fluidTypesFollowTheirTables() {
        // At 3 kg, day 1 is 60 ml/kg term and 80 ml/kg preterm, and day 6 is 160 ml/kg for both.
        val neonatal = compute(drug(Calc("neonatal_fluid")), 3.0, null)
        assertEquals(6, neonatal.lines.size)
        assertEquals(DoseLine("Day 1", "Term 180 ml · Preterm 240 ml"), neonatal.lines.first())
        assertEquals(DoseLine("Day 6", "Term 480 ml · Preterm 480 ml"), neonatal.lines.last())
        // 100 ml/kg covers the first 10 kg, 50 the next 10, and 20 beyond that. So 15 kg gives
        // 1000 + 250 ml, and 25 kg gives 1000 + 500 + 100 = 1600 ml, which is 66.67 ml an hour
        // over 24 hours.
        assertEquals("1000 ml/day", compute(drug(Calc("maintenance_fluid")), 10.0, null).headline)
        assertEquals("1250 ml/day", compute(drug(Calc("maintenance_fluid")), 15.0, null).headline)
        val m = compute(drug(Calc("maintenance_fluid")), 25.0, null)
        assertEquals("1600 ml/day", m.headline)
        assertEquals(DoseLine("Hourly rate", "66.67 ml/hr", true), m.lines[0])
        // Phases are 30 then 70 ml/kg. Under 12 months the second phase runs over 5 hours and from
        // 12 months over 2.5 hours; without an age the timing is left out.
        val infant = compute(drug(Calc("resus_fluid")), 10.0, 11)
        assertEquals("300 ml → 700 ml", infant.headline)
        assertEquals(listOf(DoseLine("Phase 1 (30 ml/kg)", "300 ml over 1 hour", true),
            DoseLine("Phase 2 (70 ml/kg)", "700 ml over 5 hours", true)), infant.lines)
        assertEquals("700 ml over 2.5 hours", compute(drug(Calc("resus_fluid")), 10.0, 12).lines[1].value)
        assertEquals("enter age for timing · for 10 kg", compute(drug(Calc("resus_fluid")), 10.0, null).subhead)
    }

    @Test
    fun bandsMatchAgeBelowItsMaxAndWeightUpToItsMax() {
        // Age bands take minM as inclusive and maxM as exclusive: 59 months is Under 5, and 60
        // months is 5 and over, whose line alone is emphasised.
        val byAge = drug(Calc("age_band", bands = listOf(Band("Under 5", "2.5 mg", maxM = 60), Band("5 and over", "5 mg", minM = 60))))
        assertEquals("2.5 mg", compute(byAge, null, 59).headline)
        val five = compute(byAge, null, 60)
        assertEquals("5 mg" to "Band: 5 and over", five.headline to five.subhead)
        assertEquals(listOf(false, true), five.lines.map { it.emphasis })
        val byWeight = drug(Calc("weight_band", bands = listOf(
            Band("8-15", "2 mg", minKg = 8.0, maxKg = 15.0), Band("15-30", "4 mg", minKg = 15.0, maxKg = 30.0))))
        // Weight bands include their upper bound, so 15 kg matches both bands. The first band
        // gives the headline, while both lines are emphasised.
        val edge = compute(byWeight, 15.0, null)
        assertEquals("2 mg", edge.headline)
        assertEquals(listOf(true, true), edge.lines.map { it.emphasis })
        // A weight below every band leaves the headline null and computed false, with a message to
        // check the source, and still lists both bands.
        val outside = compute(byWeight, 5.0, null)
        assertNull(outside.headline)
        assertFalse(outside.computed)
        assertEquals("Outside the listed bands — review the source.", outside.message)
        assertEquals(2, outside.lines.size)
    }

    @Test
    fun missingValuesPromptInsteadOfComputing() {
        val prompts = mapOf(
            "mg_kg_dose" to "Enter the child's weight to calculate the dose.",
            "mg_kg_day" to "Enter the child's weight to calculate the dose.",
            "ml_kg_day" to "Enter the child's weight to calculate.",
            "mcg_kg_min" to "Enter the child's weight to calculate the infusion rate.",
            "neonatal_fluid" to "Enter weight to calculate neonatal daily volumes.",
            "maintenance_fluid" to "Enter weight to calculate maintenance fluid (Holliday-Segar).",
            "resus_fluid" to "Enter weight to calculate resuscitation volumes.",
            "weight_band" to "Enter weight to highlight the matching band.")
        // Each type, given an age but no weight, returns its own prompt with computed false. The
        // type is the assertion message, naming the failing case.
        for ((type, message) in prompts) {
            val r = compute(drug(Calc(type, 1.0)), null, 24)
            assertEquals(type, message, r.message)
            assertFalse(type, r.computed)
        }
        assertEquals("Enter age to highlight the matching band.", compute(drug(Calc("age_band")), 10.0, null).message)
        // A Calc missing its rate, or an unknown type, yields the empty DoseResult rather than an
        // error.
        assertEquals(DoseResult(), compute(drug(Calc("mg_kg_dose")), 10.0, null))
        assertEquals(DoseResult(), compute(drug(Calc("unknown", 1.0)), 10.0, 24))
    }

    @Test
    fun fmtNumRoundsToTwoPlacesAndDropsTrailingZeros() {
        // Rounds to two places, so 12.345 gives 12.35 and 999.999 gives 1000, then drops trailing
        // zeros, so 3.0 gives 3.
        assertEquals(listOf("3", "2.5", "12.35", "0.33", "1000"), listOf(3.0, 2.504, 12.345, 1 / 3.0, 999.999).map { fmtNum(it) })
    }
}
