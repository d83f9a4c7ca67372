/*
 * Parses a bundled JSON asset into in-memory drug records once and serves lookups over them. load
 * must run before byId, inCategory or search, which otherwise see empty lists. load reads the
 * top-level metadata, then hands each element of the drugs array to parseDrug, which builds the
 * nested Calc, Band and Formulation values with defaults for absent keys.
 */
package com.lordavan.paedsdoses

import android.content.Context
import org.json.JSONObject

/** Loads the bundled drug database (assets/drugs.json) once. */
object Repository {
    /**
     * These start with built-in defaults; load overwrites title and author only when the JSON has
     * those keys, while source resets to empty when absent.
     */
    var title = "Pediatric Dosages"
    var author = "Dr. Alex Example"
    var clinician = "Dr Sam Sample"
    var hospital = "Example General Hospital"
    var source = ""
    var categories: List<String> = emptyList()
    /**
     * The setter is private, so only load replaces this list.
     */
    var drugs: List<Drug> = emptyList()
        private set

    /**
     * This is set only at the end of load, so if parsing throws, the flag stays false and the next
     * call re-reads the asset.
     */
    private var loaded = false

    fun load(ctx: Context) {
        if (loaded) return
        val json = ctx.assets.open("drugs.json").bufferedReader().use { it.readText() }
        val root = JSONObject(json)
        title = root.optString("title", title)
        author = root.optString("author", author)
        source = root.optString("source", "")
        val catArr = root.optJSONArray("categories")
        // An empty categories array gives an empty list, which also triggers the fallback below.
        if (catArr != null) categories = (0 until catArr.length()).map { catArr.getString(it) }

        // getJSONArray throws when drugs is missing, so load stops before any drugs are stored.
        val arr = root.getJSONArray("drugs")
        drugs = (0 until arr.length()).map { i -> parseDrug(arr.getJSONObject(i)) }
        // Fall back to the categories the drugs themselves declare
        if (categories.isEmpty()) categories = drugs.map { it.category }.distinct()
        loaded = true
    }

    private fun parseDrug(o: JSONObject): Drug {
        // calc is required and getJSONObject throws without it, whereas every other key falls back
        // to a default.
        val calc = o.getJSONObject("calc")
        val freq = calc.optJSONObject("freq")
        val div = mutableListOf<Int>()
        // freqDiv stays empty when freq or its div array is absent.
        freq?.optJSONArray("div")?.let { a -> for (i in 0 until a.length()) div.add(a.getInt(i)) }
        val bands = mutableListOf<Band>()
        calc.optJSONArray("bands")?.let { a ->
            for (i in 0 until a.length()) {
                val b = a.getJSONObject(i)
                bands.add(Band(
                    label = b.optString("label", ""),
                    dose = b.optString("dose", ""),
                    minM = if (b.has("minM")) b.getInt("minM") else null,
                    maxM = if (b.has("maxM")) b.getInt("maxM") else null,
                    minKg = if (b.has("minKg")) b.getDouble("minKg") else null,
                    maxKg = if (b.has("maxKg")) b.getDouble("maxKg") else null,
                ))
            }
        }
        val calcObj = Calc(
            type = calc.optString("type", "none"),
            value = if (calc.has("value") && !calc.isNull("value")) calc.getDouble("value") else null,
            valueMax = if (calc.has("valueMax") && !calc.isNull("valueMax")) calc.getDouble("valueMax") else null,
            freqDiv = div,
            freqLabel = freq?.optString("label", "") ?: "",
            maxPerDay = if (calc.has("maxPerDay") && !calc.isNull("maxPerDay")) calc.getDouble("maxPerDay") else null,
            maxPerDose = if (calc.has("maxPerDose") && !calc.isNull("maxPerDose")) calc.getDouble("maxPerDose") else null,
            bands = bands,
            label = calc.optString("label", ""),
        )

        val forms = mutableListOf<Formulation>()
        o.optJSONArray("forms")?.let { a ->
            for (i in 0 until a.length()) {
                val f = a.getJSONObject(i)
                forms.add(Formulation(
                    label = f.optString("label", ""),
                    mg = if (f.has("mg") && !f.isNull("mg")) f.getDouble("mg") else null,
                    ml = if (f.has("ml") && !f.isNull("ml")) f.getDouble("ml") else null,
                ))
            }
        }
        return Drug(
            id = o.optString("id", ""),
            category = o.optString("category", ""),
            brand = o.optString("brand", ""),
            generic = o.optString("generic", ""),
            doseText = o.optString("doseText", ""),
            calc = calcObj,
            forms = forms,
            indications = o.optString("indications", ""),
            note = o.optString("note", ""),
            extra = o.optString("extra", ""),
            maxText = o.optString("maxText", ""),
            page = o.optInt("page", 0),
        )
    }

    /**
     * With duplicate ids, the earliest drug in file order wins.
     */
    fun byId(id: String) = drugs.firstOrNull { it.id == id }
    fun inCategory(cat: String) = drugs.filter { it.category == cat }
    fun search(q: String): List<Drug> {
        // Example: " Amox " becomes "amox", which matches a generic name "Amoxicillin" as a
        // substring.
        val t = q.trim().lowercase()
        // A blank query returns no results rather than every drug.
        if (t.isEmpty()) return emptyList()
        return drugs.filter {
            it.brand.lowercase().contains(t) || it.generic.lowercase().contains(t) ||
            it.indications.lowercase().contains(t) || it.category.lowercase().contains(t)
        }
    }
}
