/*
 * Turns a drug's calc settings plus an optional weight and age into display strings in a
 * DoseResult. compute picks one handler by calc.type. Handlers that need weight return only a
 * message when it is null, and those reading calc.value return an empty result when it is missing.
 * Otherwise they fill headline, subhead and lines and set computed. Every number shown passes
 * through fmtNum or range, so output is rounded to two decimals. No state is kept between calls.
 */
package com.lordavan.paedsdoses

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToLong

/** Pure dose calculator. */
object DoseEngine {

    /**
     * Rounds half up to two decimals, then prints whole values with no decimal point (12.0 gives
     * "12") and others with trailing zeros trimmed: 7.456 becomes 7.46, and 2.5 formats as "2.50"
     * and is trimmed to "2.5". If the default locale formats with a separator other than '.', the
     * string is returned untrimmed.
     */
    fun fmtNum(x: Double): String {
        val v = (x * 100.0).roundToLong() / 100.0
        if (v == floor(v) && !v.isInfinite()) return v.toLong().toString()
        val s = "%.2f".format(v)
        return if (s.contains('.')) s.trimEnd('0').trimEnd('.') else s
    }

    /**
     * Ends closer than 1e-9 collapse to one value, so (5, 5) gives "5" and (5, 10) gives "5–10".
     */
    private fun range(lo: Double, hi: Double): String =
        if (abs(lo - hi) < 1e-9) fmtNum(lo) else "${fmtNum(lo)}–${fmtNum(hi)}"

    /**
     * Maps doses per day to the usual abbreviations; any other count, such as 6, gives "6×/day".
     */
    private fun divName(d: Int): String = when (d) { 1 -> "OD"; 2 -> "BD"; 3 -> "TDS"; 4 -> "QDS"; else -> "${d}×/day" }

    /**
     * An unknown calc.type yields a default DoseResult: all fields are empty and computed is
     * false.
     */
    fun compute(drug: Drug, weightKg: Double?, ageMonths: Int?): DoseResult {
        val c = drug.calc
        return when (c.type) {
            "mcg_kg_min" -> mcgKgMin(c, weightKg)
            "neonatal_fluid" -> neonatalFluid(weightKg)
            "maintenance_fluid" -> maintenanceFluid(weightKg)
            "mcg_kg_dose" -> mcgKgDose(c, weightKg)
            "ml_kg_dose" -> mlKg(c, weightKg, perDose = true)
            "mg_kg_dose" -> mgKgDose(drug, c, weightKg)
            "resus_fluid" -> resusFluid(weightKg, ageMonths)
            "mg_kg_day" -> mgKgDay(drug, c, weightKg)
            "ml_kg_day" -> mlKg(c, weightKg, perDose = false)
            "age_band" -> band(c, ageMonths, weightKg, byAge = true)
            "weight_band" -> band(c, ageMonths, weightKg, byAge = false)
            else -> DoseResult()
        }
    }

    private val noWeight = "Enter the child's weight to calculate the dose."

    /** Per-formulation volume lines for a per-dose drug. */
    private fun mlConversionLines(drug: Drug, perDoseLo: Double, perDoseHi: Double, freqTag: String): List<DoseLine> {
        val lines = mutableListOf<DoseLine>()
        for (f in drug.forms) {
            // Forms without a concentration get no line. The mg dose is divided by the
            // concentration, so 250 mg at concentration 50 shows "5 ml/dose".
            val conc = f.concentration ?: continue
            lines += DoseLine(f.label, "${range(perDoseLo / conc, perDoseHi / conc)} ml/dose$freqTag")
        }
        return lines
    }

    // mg/kg/day: min/max per day, split by frequency when set.
    private fun mgKgDay(drug: Drug, c: Calc, w: Double?): DoseResult {
        if (w == null) return DoseResult(message = noWeight)
        // A missing value returns an empty result even when a weight was entered.
        val minPd = c.value ?: return DoseResult()
        val maxPd = c.valueMax ?: minPd
        var totalLo = minPd * w
        var totalHi = maxPd * w
        var capNote: String? = null
        // Example: 30–60 mg/kg/day at 20 kg gives 600–1200, and a cap of 1000 makes it 600–1000.
        // If the low end also exceeds the cap, both ends become the cap and range prints a single
        // value.
        c.maxPerDay?.let { cap ->
            if (totalHi > cap) { if (totalLo > cap) totalLo = cap; capNote = "Capped at max ${fmtNum(cap)} mg/day"; totalHi = cap }
        }
        val lines = mutableListOf<DoseLine>()
        if (c.freqDiv.isNotEmpty()) {
            for (dd in c.freqDiv) {
                // A label from the calc is used only when there is a single divisor; otherwise the
                // abbreviation for each divisor is used.
                val dName = if (c.freqDiv.size == 1 && c.freqLabel.isNotEmpty()) c.freqLabel else divName(dd)
                lines += DoseLine("Per dose ($dName)", "${range(totalLo / dd, totalHi / dd)} mg", emphasis = true)
            }
            // This runs as a second loop so that all mg per-dose lines come before any volume
            // lines. With more than one divisor, each volume line is tagged with its frequency.
            for (dd in c.freqDiv) {
                val freqTag = if (c.freqDiv.size == 1) "" else " (${divName(dd)})"
                lines += mlConversionLines(drug, totalLo / dd, totalHi / dd, freqTag)
            }
        } else {
            // Without divisors, no per-dose or volume lines are produced.
            lines += DoseLine("Frequency", c.freqLabel.ifEmpty { "not specified in source — see dose text" })
        }
        // When a cap applied, the cap note replaces the weight in the subhead.
        return DoseResult(headline = "${range(totalLo, totalHi)} mg/day",
            subhead = capNote ?: "for ${fmtNum(w)} kg", lines = lines, computed = true)
    }

    // mg/kg/dose: headline is the per-dose value from mg/kg, capped by max-per-dose.
    private fun mgKgDose(drug: Drug, c: Calc, w: Double?): DoseResult {
        if (w == null) return DoseResult(message = noWeight)
        val minPd = c.value ?: return DoseResult()
        val maxPd = c.valueMax ?: minPd
        var perLo = minPd * w
        var perHi = maxPd * w
        var capNote: String? = null
        // The cap applies per dose, with the same collapse rule as the daily cap.
        c.maxPerDose?.let { cap ->
            if (perHi > cap) { if (perLo > cap) perLo = cap; capNote = "Capped at max ${fmtNum(cap)} mg/dose"; perHi = cap }
        }
        val lines = mutableListOf<DoseLine>()
        if (c.freqDiv.isNotEmpty()) {
            for (dd in c.freqDiv) {
                val dName = if (c.freqDiv.size == 1 && c.freqLabel.isNotEmpty()) c.freqLabel else divName(dd)
                // Daily totals are computed from the capped per-dose values. For example, 15 mg/kg
                // at 10 kg given QDS is 150 mg/dose, which shows as 600 mg/day.
                lines += DoseLine("Total per day ($dName)", "${range(perLo * dd, perHi * dd)} mg")
            }
        }
        // Volumes are per dose and untagged, one line for each form with a concentration.
        lines += mlConversionLines(drug, perLo, perHi, "")
        return DoseResult(headline = "${range(perLo, perHi)} mg/dose",
            subhead = capNote ?: ("for ${fmtNum(w)} kg" + if (c.freqLabel.isNotEmpty()) " · ${c.freqLabel}" else ""),
            lines = lines, computed = true)
    }

    // ml/kg, per dose or per day.
    private fun mlKg(c: Calc, w: Double?, perDose: Boolean): DoseResult {
        if (w == null) return DoseResult(message = "Enter the child's weight to calculate.")
        val min = c.value ?: return DoseResult()
        val max = c.valueMax ?: min
        // Example: 10–20 ml/kg at 15 kg gives "150–300 ml/dose", or ml/day when perDose is false.
        val lo = min * w; val hi = max * w
        val unit = if (perDose) "ml/dose" else "ml/day"
        return DoseResult(headline = "${range(lo, hi)} $unit",
            subhead = "for ${fmtNum(w)} kg" + if (c.label.isNotEmpty()) " · ${c.label}" else "", computed = true)
    }

    // mcg/kg/min (continuous infusions).
    private fun mcgKgMin(c: Calc, w: Double?): DoseResult {
        if (w == null) return DoseResult(message = "Enter the child's weight to calculate the infusion rate.")
        val min = c.value ?: return DoseResult(); val max = c.valueMax ?: min
        // The result is the total rate, no longer per kg: 0.1–1 mcg/kg/min at 12 kg gives "1.2–12
        // mcg/min".
        val lo = min * w; val hi = max * w
        return DoseResult(headline = "${range(lo, hi)} mcg/min",
            subhead = "infusion · for ${fmtNum(w)} kg", computed = true)
    }

    // mcg/kg/dose.
    private fun mcgKgDose(c: Calc, w: Double?): DoseResult {
        if (w == null) return DoseResult(message = "Enter the child's weight to calculate.")
        val min = c.value ?: return DoseResult(); val max = c.valueMax ?: min
        val lo = min * w; val hi = max * w
        return DoseResult(headline = "${range(lo, hi)} mcg",
            subhead = (if (c.label.isNotEmpty()) "${c.label} · " else "") + "for ${fmtNum(w)} kg", computed = true)
    }

    // Neonatal fluid: day-wise daily volumes for term and preterm babies from fixed ml/kg/day tables.
    private fun neonatalFluid(w: Double?): DoseResult {
        if (w == null) return DoseResult(message = "Enter weight to calculate neonatal daily volumes.")
        val ageDays = intArrayOf(1, 2, 3, 4, 5, 6)
        val termMlKg = intArrayOf(60, 80, 100, 120, 140, 160)
        val pretermMlKg = intArrayOf(80, 100, 120, 140, 160, 160)
        // Example: at 3 kg, day 1 is term 180 ml and preterm 240 ml. The preterm rate stays at 160
        // ml/kg on days 5 and 6.
        val lines = (0 until 6).map { i ->
            DoseLine("Day ${ageDays[i]}",
                "Term ${fmtNum(termMlKg[i] * w)} ml · Preterm ${fmtNum(pretermMlKg[i] * w)} ml")
        }
        return DoseResult(headline = "Day-wise volumes", subhead = "for ${fmtNum(w)} kg · max 160 ml/kg/day",
            lines = lines, computed = true)
    }

    private fun maintenanceFluid(w: Double?): DoseResult {
        if (w == null) return DoseResult(message = "Enter weight to calculate maintenance fluid (Holliday-Segar).")
        // The three bands meet at 1000 ml for 10 kg and 1500 ml for 20 kg. For example, 25 kg
        // gives 1500 + 5 × 20 = 1600 ml/day, which is 66.67 ml/hr.
        val ml = when {
            w <= 10 -> 100 * w
            w <= 20 -> 1000 + (w - 10) * 50
            else -> 1500 + (w - 20) * 20
        }
        return DoseResult(headline = "${fmtNum(ml)} ml/day",
            subhead = "Holliday-Segar · for ${fmtNum(w)} kg",
            lines = listOf(
                DoseLine("Hourly rate", "${fmtNum(ml / 24.0)} ml/hr", emphasis = true),
                DoseLine("Potassium", "Add 2 cc KCL per 100 ml")),
            computed = true)
    }

    // Phase 1: 30 ml/kg over 1 h (<1 yr) or 30 min otherwise. Phase 2: 70 ml/kg over 5 h (<1 yr) or 2.5 h otherwise.
    private fun resusFluid(w: Double?, ageMonths: Int?): DoseResult {
        if (w == null) return DoseResult(message = "Enter weight to calculate resuscitation volumes.")
        // An unknown age gets the over-one-year timings, while the subhead asks for the age.
        // Example: 8 kg gives 240 ml, then 560 ml.
        val infantLt1y = ageMonths != null && ageMonths < 12
        val p1 = 30.0; val p2 = 70.0
        val ml1 = p1 * w; val ml2 = p2 * w
        val rate1 = if (infantLt1y) "over 1 hour" else "over 30 minutes"
        val rate2 = if (infantLt1y) "over 5 hours" else "over 2.5 hours"
        return DoseResult(headline = "${fmtNum(ml1)} ml → ${fmtNum(ml2)} ml",
            subhead = (if (ageMonths == null) "enter age for timing" else if (infantLt1y) "<1 year timing" else ">1 year timing") + " · for ${fmtNum(w)} kg",
            lines = listOf(
                DoseLine("Phase 1 (30 ml/kg)", "${fmtNum(ml1)} ml $rate1", emphasis = true),
                DoseLine("Phase 2 (70 ml/kg)", "${fmtNum(ml2)} ml $rate2", emphasis = true)),
            computed = true)
    }

    // Age-band / weight-band handlers: list all bands and highlight the first matching one.
    private fun band(c: Calc, ageMonths: Int?, w: Double?, byAge: Boolean): DoseResult {
        val lines = mutableListOf<DoseLine>()
        var highlight: Band? = null
        for (b in c.bands) {
            // Age bands are half-open, minM ≤ age < maxM, and weight bands include both ends. A
            // null bound leaves that side open. A weight exactly on a shared boundary matches two
            // bands: both lines are emphasised, but only the first becomes the headline.
            val hit = if (byAge) (ageMonths != null && (b.minM == null || ageMonths >= b.minM) && (b.maxM == null || ageMonths < b.maxM))
            else (w != null && (b.minKg == null || w >= b.minKg) && (b.maxKg == null || w <= b.maxKg))
            if (hit && highlight == null) highlight = b
            lines += DoseLine(b.label, b.dose, emphasis = hit)
        }
        // A missing input is reported before a failed match, so no match is claimed without an age
        // or weight.
        val msg = when {
            byAge && ageMonths == null -> "Enter age to highlight the matching band."
            !byAge && w == null -> "Enter weight to highlight the matching band."
            highlight == null -> "Outside the listed bands — review the source."
            else -> null
        }
        // When no band matched, headline and subhead are null and computed is false, but all band
        // lines are still listed.
        return DoseResult(headline = highlight?.dose, subhead = highlight?.let { "Band: ${it.label}" },
            lines = lines, message = msg, computed = highlight != null)
    }
}
