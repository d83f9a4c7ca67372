/*
 * Checks, under Robolectric, that Repository loads its bundled drug list into a title, categories
 * and drugs with their calc settings, and that its lookups answer from that list. Each test
 * reloads it first, so every count and value asserted here is tied to the bundled data and must
 * change with it.
 */
package com.lordavan.paedsdoses

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Before
    fun load() = Repository.load(RuntimeEnvironment.getApplication())

    @Test
    fun loadReadsTheBundledDrugList() {
        assertEquals("Paediatric Doses", Repository.title)
        assertEquals(5, Repository.categories.size)
        assertEquals(13, Repository.drugs.size)
        val paracetamol = Repository.byId("paracetamol")!!
        assertEquals(Calc("mg_kg_dose", 15.0, freqDiv = listOf(4), freqLabel = "6-hourly", maxPerDose = 1000.0), paracetamol.calc)
        assertEquals(listOf(24.0, 50.0, null), paracetamol.forms.map { it.concentration })
        assertEquals(Band("Under 5 years", "2.5 mg nebulised", maxM = 60), Repository.byId("salbutamol")!!.calc.bands[0])
        assertEquals(Band("8-15 kg", "2 mg", minKg = 8.0, maxKg = 15.0), Repository.byId("ondansetron")!!.calc.bands[0])
        assertEquals("IV bolus", Repository.byId("dextrose10")!!.calc.label)
        // Every calc type the engine handles is reached by some drug.
        assertEquals(11, Repository.drugs.map { it.calc.type }.toSet().size)
        // Calls DoseEngine.compute for every drug with the same inputs, 12.0 and 30; each result
        // must be computed or carry a message, so no drug falls through with neither.
        assertTrue(Repository.drugs.all { DoseEngine.compute(it, 12.0, 30).run { computed || message != null } })
    }

    @Test
    fun searchByIdAndCategoryAnswerFromTheList() {
        // Search ignores case and surrounding spaces and reaches drugs by more than their id, as
        // "asthma", "antibiotics" and the brand "ibugesic" show; a blank query yields nothing
        // rather than everything.
        assertEquals(listOf("Calpol"), Repository.search("PARACETAMOL").map { it.brand })
        assertEquals(listOf("Asthalin"), Repository.search(" asthma ").map { it.brand })
        assertEquals(listOf("Mox", "Azithral"), Repository.search("antibiotics").map { it.brand })
        assertEquals(listOf("Ibugesic"), Repository.search("ibugesic").map { it.brand })
        assertEquals(emptyList<Drug>(), Repository.search("  "))
        assertNull(Repository.byId("nope"))
        assertEquals(listOf("adrenaline", "dextrose10", "dopamine"), Repository.inCategory("Emergency").map { it.id })
    }
}
